package com.velnodex.redline.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnodex.redline.R;
import com.velnodex.redline.api.UrlConstant;
import com.velnodex.redline.base.BaseActivity;
import com.velnodex.redline.bean.NewsArticleDetailBean;
import com.velnodex.redline.utils.GsonUtil;
import com.velnodex.redline.utils.LogUtils;
import com.velnodex.redline.utils.ShareUtils;
import com.velnodex.redline.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;


/**
 * @des 新闻文章详情界面
 */

public class NewsArticleDetailActivity extends BaseActivity {


    private WebView wv_news_detail;
    private TextView tv_detail_title;
    private TextView tv_detail_author;
    private TextView tv_detail_time;
    private TextView tv_detail_count;
    private ImageView iv_left;
    private ImageView iv_right;
    /**
     * Article id from the "id" extra, used for the detail request, the share link and the
     * share-count post.
     */
    private String id;
    private TextView tv_detail_copyright;
    /**
     * Set from the "jpush" extra; when true, onBackPressed starts MainActivity after the default
     * back handling.
     */
    private boolean jpush;
    private TextView tv_title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_news_detail);

        // Must run before initData, because initView is where id is read from the intent.
        initView();
        initErrorAndLoading(new OnErrorListener() {
            @Override
            public void onClick() {
                initData();
            }
        });
        showLoading();
        initData();

        isShareSuccess();
    }

    private void initData() {
        // TOKEN is concatenated onto the endpoint string, while the article id is sent as a
        // separate "id" parameter.
        OkHttpUtils.get().url(UrlConstant.DOCTOR_GUIDE_ACTICLE_DETAIL + TOKEN).addParams("id", id).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.i("error", e.toString());
                showError();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.i("response", response);
                hideErrorAndLoading();
                String status_code = GsonUtil.statusCode(response);
                // A 404 status only shows a toast and leaves the views empty; any other status is
                // parsed as an article.
                if ("404".equals(status_code)) {
                    ToastUtils.toastShow(mContext, "文章出错");
                } else {
                    final NewsArticleDetailBean detail = GsonUtil.fromJson(response, NewsArticleDetailBean.class);

                    if (detail != null && detail.data != null) {

                        // The body is wrapped in an article element with CSS that caps image width
                        // at 100%, so wide images shrink to fit the WebView.
                        String content = "<style type=\"text/css\"> .article img{ max-width:100%; }</style><article class=\"article\">" + detail.data.content + "</article>";
                        // With a null base URL the WebView treats the content as about:blank, and
                        // the content is given as UTF-8 HTML.
                        wv_news_detail.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                        tv_detail_title.setText(detail.data.title);
                        // Author and date are applied only when non-empty; the time view is made
                        // visible only when a date exists.
                        if (!TextUtils.isEmpty(detail.data.author))
                            tv_detail_author.setText("作者:  ".concat(detail.data.author));
                        if (!TextUtils.isEmpty(detail.data.date)) {
                            tv_detail_time.setVisibility(View.VISIBLE);
                            tv_detail_time.setText(detail.data.date);
                        }
                        tv_detail_count.setText(detail.data.view_count);
                        tv_detail_copyright.setVisibility(View.VISIBLE);

                        // The share button gets its listener only after a successful load, so it
                        // does nothing until the detail arrives; detail is final so the click
                        // handler can read it.
                        iv_right.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The callback's own int parameter is also named id and hides the
                                // field, so the article id has to be reached through
                                // NewsArticleDetailActivity.this.
                                String shareUrl = "http://share.example/cydk.html?id=" + NewsArticleDetailActivity.this.id;
                                // With a cover URL, that image goes with the share. Otherwise
                                // share2 sends the app icon drawable. In both cases the text is
                                // the title followed by the link.
                                if (!TextUtils.isEmpty(detail.data.cover_url)) {
                                    ShareUtils.share(NewsArticleDetailActivity.this, detail.data.title, detail.data.title + shareUrl, shareUrl, detail.data.cover_url);
                                } else {
                                    ShareUtils.share2(NewsArticleDetailActivity.this, detail.data.title, detail.data.title + shareUrl, shareUrl, R.drawable.icon);
                                }
                            }
                        });

                    }
                }

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 离开后别的界面的分享不再算到这篇指南上
        ShareUtils.setShareSuccessListener(null);
    }

    //分享成功 计数
    private void isShareSuccess() {
        ShareUtils.setShareSuccessListener(new ShareUtils.ShareSuccessListener() {
            @Override
            public void shareSuccess() {
                // The result of the count post is only logged; a failure is not retried or shown
                // to the user.
                OkHttpUtils.post().url(UrlConstant.DOCTOR_GUIDE_SHARE_COUNT + TOKEN).addParams("id", id).build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.i("error", e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.i("response", response);
                    }
                });
            }
        });
    }

    //初始化控件
    private void initView() {
        wv_news_detail = (WebView) findViewById(R.id.wv_news_detail);
        wv_news_detail.getSettings().setJavaScriptEnabled(true);
        wv_news_detail.setWebChromeClient(new WebChromeClient());
        tv_detail_title = (TextView) findViewById(R.id.tv_detail_title);
        tv_detail_author = (TextView) findViewById(R.id.tv_detail_author);
        tv_detail_count = (TextView) findViewById(R.id.tv_detail_count);
        tv_detail_copyright = (TextView) findViewById(R.id.tv_detail_copyright);
        tv_detail_copyright.setVisibility(View.GONE);
        // Turns on form-data saving, DOM storage, file access, zoom and overview mode for the
        // article WebView.
        WebSettings webSettings = wv_news_detail.getSettings();
        webSettings.setSaveFormData(true);
        webSettings.setDomStorageEnabled(true);// 启用或禁用DOM存储API，默认情况禁用。
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);

        wv_news_detail.setWebViewClient(new WebViewClient());
        // Returning true consumes the long press, so the WebView's default long-press handling,
        // such as text selection, does not start.
        wv_news_detail.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_right = (ImageView) findViewById(R.id.iv_right);
        tv_detail_time = (TextView) findViewById(R.id.tv_detail_time);
        jpush = getIntent().getExtras().getBoolean("jpush");
        id = getIntent().getExtras().getString("id");
        tv_title = (TextView)findViewById(R.id.tv_title);
        // The header title comes from the caller's "text" extra rather than from the fetched
        // article.
        tv_title.setText(getIntent().getExtras().getString("text"));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (jpush)
            readyGo(MainActivity.class);
    }
}
