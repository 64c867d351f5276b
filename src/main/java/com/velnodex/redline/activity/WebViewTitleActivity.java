/*
 * Shows a web page whose address comes from the "module_check" intent extra, with a title bar back
 * button, a loading dialog during page loads, and a GoBack script bridge. MyWebViewClient loads
 * each navigation request itself and stores its address in cur_url. The floating image and the
 * hardware back key then use cur_url, the WebView history and the jpush flag to choose between
 * going back a page, finishing, or opening MainActivity. showDialogWeb runs in onCreate before the
 * first load. onDestroy dismisses the dialog if it is still visible.
 */
package com.velnodex.redline.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.velnodex.redline.R;
import com.velnodex.redline.base.BaseActivity;
import com.velnodex.redline.utils.LogUtils;
import com.velnodex.redline.utils.ToastUtils;

/**
 * Implements OnClickListener so the title bar's ib_back button can use onClick below.
 */
public class WebViewTitleActivity extends BaseActivity implements View.OnClickListener {

    private WebView wv;
    private String url;
    /**
     * If cur_url contains this substring, the floating image finishes instead of going back in
     * history.
     */
    private String finishKeyword = "investigationquestion";
    /**
     * Only shouldOverrideUrlLoading updates this. The empty starting value keeps the equals and
     * contains checks safe before any link is followed.
     */
    private String cur_url = "";
    private Dialog dialog;
    private boolean jpush = false;
    private ImageView iv_webview;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_title);
        ImageButton ibBack = (ImageButton) findViewById(R.id.ib_back);
        // The title button calls onBackPressed directly, bypassing the history check in onKeyDown.
        ibBack.setOnClickListener(this);
        LogUtils.i("tag33", "自我检查。。");
        wv = (WebView) findViewById(R.id.wv);
        iv_webview = (ImageView) findViewById(R.id.iv_webview);
        iv_webview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With history, a cur_url containing finishKeyword finishes the activity and any
                // other cur_url goes back one page. Without history, jpush decides between
                // MainActivity and finish.
                if (wv.canGoBack()) {
                    if (cur_url.contains(finishKeyword)) {
                        finish();
                    } else {
                        wv.goBack();
                    }
                } else {
                    if (jpush) {
                        readyGo(MainActivity.class);
                    } else {
                        finish();
                    }
                }
            }
        });
        // Creates the dialog before the client is attached, so onPageStarted and onDestroy find it
        // set.
        showDialogWeb();

        WebSettings webSettings = wv.getSettings();
        webSettings.setSaveFormData(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        // JavaScript must be on for page script to reach the GoBack bridge.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);

        wv.setWebViewClient(new MyWebViewClient());
        // Page script can call GoBack.goBack() to leave this screen.
        wv.addJavascriptInterface(new GoBackJavaScriptInterface(), "GoBack");
        // Consume long clicks so the page shows no context menu
        wv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        url = getIntent().getStringExtra("module_check");
        jpush = getIntent().getBooleanExtra("jpush", false);
        // A missing or empty "module_check" extra shows a toast and finishes without loading.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.toastShow(mContext, "网络连接异常");
            finish();
        } else {
            wv.loadUrl(url);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {
            // If url is null the activity has already finished, and equals(null) returns false
            // without throwing. Example: launched with A and back at A through a link, so the
            // activity finishes.
            if (cur_url.equals(url)) {
                finish();
            } else {
                wv.goBack();
            }
            // Consumes the key so default back handling does not also run.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        // Default handling finishes first. A jpush launch then starts MainActivity.
        super.onBackPressed();
        if (jpush) {
            readyGo(MainActivity.class);
        }
    }

    class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads the address itself and records it in cur_url for the back checks.
            view.loadUrl(url);
            cur_url = url;
            LogUtils.i("url", url);
            LogUtils.i("can", wv.canGoBack() + "");
            // Returning true tells the WebView the app handled the request. The loadUrl call above
            // is what actually loads the page.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The isShowing guard stops show from being called again if a page starts while the
            // dialog is up.
            if (!dialog.isShowing()) {
                dialog.show();
            }
            LogUtils.i("url123", url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    class GoBackJavaScriptInterface {

        public GoBackJavaScriptInterface() {

        }

        @JavascriptInterface
        public void goBack() {
            if (jpush) {
                readyGo(MainActivity.class);
            } else {
                finish();
            }
        }
    }

    class H5CallJavaScriptInterface {

        public H5CallJavaScriptInterface() {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog left showing when the activity is destroyed mid-load, so the dialog
        // window does not outlive the activity.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void showDialogWeb() {
        // No title, a transparent background and no dismissal on outside touch. Content comes from
        // R.layout.loading.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
        dialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(this.getApplication(), R.layout.loading, null);
        dialog.setContentView(view);
    }
}
