/*
 * Shows one news article. onCreate builds the views and WebView settings, prepares a loading
 * dialog, then requests the article by id with the stored token. On a successful response the
 * article body is wrapped in a small HTML page and loaded into the WebView. The title, author and
 * view count fill the text views, and the share button is wired to the article. The WebViewClient
 * shows the shared dialog when a page starts and dismisses it when it finishes, so showDialogWeb
 * must run before any page load. The id, the title text and the jpush flag come from the launching
 * Intent's extras.
 */
package com.velnodex.redline.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnodex.redline.R;
import com.velnodex.redline.api.HSDUrlConstant;
import com.velnodex.redline.base.BaseActivity;
import com.velnodex.redline.bean.NewsDetail;
import com.velnodex.redline.utils.GsonUtil;
import com.velnodex.redline.utils.LogUtils;
import com.velnodex.redline.utils.SPUtils;
import com.velnodex.redline.utils.ShareUtils;
import com.velnodex.redline.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;


public class NewsDetailActivity extends BaseActivity{

    private ImageView iv_right,iv_left;
    private TextView tv_title,tv_detail_title,tv_detail_author,tv_detail_copyright,tv_detail_count;
    private WebView wv_news_detail;
    /**
     * Read from the Intent extras; when true, backing out also starts MainActivity through
     * readyGo.
     */
    private boolean jpush;
    private String id;
    /**
     * Created once by showDialogWeb and reused by every page load; the page callbacks and
     * onDestroy dereference it, so it must be set before they run.
     */
    private Dialog dialog;//加载慢给提示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_news_detail);
        initView();
        // Must run before initData: the WebViewClient callbacks and onDestroy use dialog, and a
        // page load begins only after the article response arrives.
        showDialogWeb();
        initData();
    }

    private void initView(){

        wv_news_detail = (WebView) findViewById(R.id.wv_news_detail);
        wv_news_detail.getSettings().setJavaScriptEnabled(true);
        //设置WebChromeClient客户端,用于辅助WebView处理各种通知,请求事件
        wv_news_detail.setWebChromeClient(new WebChromeClient(){});

        tv_detail_title = (TextView) findViewById(R.id.tv_detail_title);
        tv_detail_author = (TextView) findViewById(R.id.tv_detail_author);
        tv_detail_count = (TextView) findViewById(R.id.tv_detail_count);
        tv_detail_copyright = (TextView) findViewById(R.id.tv_detail_copyright);
        tv_detail_copyright.setVisibility(View.GONE);

        WebSettings webSettings = wv_news_detail.getSettings();

        webSettings.setSaveFormData(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setJavaScriptEnabled(true);
        // 缩放操作的设置
        webSettings.setSupportZoom(true);
        //根据webview大小调整图片，设置了此项后，图片不大时不会放大至4:3，经常被误解为不能放大小图片
        webSettings.setLoadWithOverviewMode(true);
        wv_news_detail.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Dismisses only if the dialog is still showing, so repeated finish callbacks for
                // one load do no harm.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtils.i("info","正在加载");
                // The guard keeps a second onPageStarted from calling show on a dialog that is
                // already visible.
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });

        /**禁止图片被长按保存 */
        wv_news_detail.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so the WebView's own long-press handling
                // never runs.
                return true;
            }
        });

        // This later call replaces the earlier setSupportZoom(true), so zooming ends up disabled.
        wv_news_detail.getSettings().setSupportZoom(false);
        wv_news_detail.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        /**增加文件下载监听*/
        wv_news_detail.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are not handled in the app: the URL goes to whatever app resolves
                // ACTION_VIEW for it, and if none does, startActivity throws
                // ActivityNotFoundException.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                startActivity(intent);
            }
        });
        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        iv_right = (ImageView) findViewById(R.id.iv_right);
        // getExtras() is dereferenced directly, so the Intent that starts this screen must carry
        // extras; a missing jpush key reads as false and missing strings read as null.
        jpush = getIntent().getExtras().getBoolean("jpush");
        id = getIntent().getExtras().getString("id");
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getIntent().getExtras().getString("text"));
    }

    private void initData(){

        // The query carries the stored token and the id taken from the extras; the page is filled
        // only in onResponse below.
        OkHttpUtils.get().url(HSDUrlConstant.NEWS_DETAIL)
                .addParams("token", SPUtils.getToken(mContext))
                .addParams("id",id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        ToastUtils.toastShow(NewsDetailActivity.this,"网络连接异常");
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        //状态不是200(如404)时按文章出错处理
                        String status_code = GsonUtil.statusCode(s);
                        // Any status other than the string "200", including null, only shows the
                        // error toast and leaves the page blank.
                        if(!"200".equals(status_code)){
                            ToastUtils.toastShow(mContext,"文章出错");
                        }else{
                            Gson gson = new Gson();
                            final NewsDetail detail = gson.fromJson(s,NewsDetail.class);

                                // The style rule caps each image inside the article element at the
                                // view's width; for example, a 1200px-wide picture on a 360px-wide
                                // WebView is scaled down to 360px.
                                String html_head="<style type=\"text/css\"> .article img{ max-width:100%; }</style>";
                                String html="<article class=\"article\">"+detail.data.content+"</article>";
                                html=html_head+html;

                                // With a null base URL, the HTML string is shown as is, and
                                // relative links in the content have no page address to resolve
                                // against.
                                wv_news_detail.loadDataWithBaseURL(null, html, "text/html", "utf-8",null);

                            try {
                                tv_detail_title.setText(detail.data.title);
                                tv_detail_author.setText("作者:"+detail.data.author);
                                // Appending an empty string turns view_count into text whatever
                                // its type; an int passed straight to setText would be read as a
                                // resource id.
                                tv_detail_count.setText(detail.data.view_count+"");

                                iv_right.setOnClickListener(new View.OnClickListener() {

                                    // Built once, when the listener is created, from the article's
                                    // id.
                                    String shareUrl = "http://news.example/share.html?id="+detail.data.id;
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            // Without a cover image the share uses share2 with the
                                            // app icon resource; otherwise share gets the cover
                                            // URL.
                                            if(detail.data.cover_url==null||detail.data.cover_url.equals("")){
                                                ShareUtils.share2(NewsDetailActivity.this,detail.data.title,detail.data.title + shareUrl,shareUrl,R.drawable.icon);
                                            }else{
                                                ShareUtils.share(NewsDetailActivity.this,detail.data.title,detail.data.title + shareUrl,shareUrl,detail.data.cover_url);
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            } catch (Exception e) {
                            }


                        }
                    }
                });


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes this screen first; when it was opened with jpush true,
        // MainActivity is then also started through readyGo.
        if (jpush) {
            readyGo(MainActivity.class);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void showDialogWeb() {
        dialog = new Dialog(this);
        // The title feature has to be requested before setContentView, which comes last here.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window dialogWindow = dialog.getWindow();
        // 设置背景透明
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
        // Touches outside do not close the dialog; only the page callbacks, onDestroy or the back
        // key do.
        dialog.setCanceledOnTouchOutside(false);
        View loadingView = View.inflate(getApplication(), R.layout.loading, null);
        // 对话框界面配置
        dialog.setContentView(loadingView);
    }

}
