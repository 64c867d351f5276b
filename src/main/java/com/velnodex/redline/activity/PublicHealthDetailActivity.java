/*
 * Loads one public health item using the "id" extra and the token. On success it fills in the
 * intro, title and view count, starts a GiraffePlayer on the item's video url, and wires the share
 * button. The player exists only after a reply has been handled, so each lifecycle override
 * forwards to it only when it is non-null. The back press is offered to the player first and
 * reaches the activity only when the player does not consume it.
 */
package com.velnodex.redline.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnodex.redline.R;
import com.velnodex.redline.api.HSDUrlConstant;
import com.velnodex.redline.base.BaseActivity;
import com.velnodex.redline.bean.PublicHealthDetailBean;
import com.velnodex.redline.utils.GsonUtil;
import com.velnodex.redline.utils.SPUtils;
import com.velnodex.redline.utils.ShareUtils;
import com.velnodex.redline.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import tcking.github.com.giraffeplayer.GiraffePlayer;

public class PublicHealthDetailActivity extends BaseActivity {
    /**
     * Null until the detail reply is handled; every lifecycle forward checks for that.
     */
    private GiraffePlayer player;
    boolean first = true;
    private TextView detail, tv_title_play, tv_times_play;
    private ImageView ib_share_play;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_health_detail);
        detail = (TextView) findViewById(R.id.detail);
        tv_title_play = (TextView) findViewById(R.id.tv_title_play);
        tv_times_play = (TextView) findViewById(R.id.tv_times_play);
        ib_share_play = (ImageView) findViewById(R.id.ib_share_play);
        //初始化数据
        initData();
    }

    private void initData() {
        // The id comes from the list screen's "id" extra. A failure shows a toast and leaves the
        // screen empty.
        OkHttpUtils.get().url(HSDUrlConstant.PUB_HEAL_DEL).addParams("id", getIntent().getStringExtra("id")).addParams("token", SPUtils.getToken(mContext))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.toastShow(mContext, "网络连接异常");
            }

            @Override
            public void onResponse(String response, int id) {
                // Any exception in the try block, such as a null bean or null data, is caught and
                // shown as a toast. Steps that ran before the exception stay applied, so the title
                // may show even when the player never starts.
                final PublicHealthDetailBean bean = GsonUtil.fromJson(response, PublicHealthDetailBean.class);
                try {
                    detail.setText(bean.getData().getVideo_intro());
                    tv_title_play.setText(bean.getData().getTitle());
                    // The player is built with this activity once the text fields are filled, and
                    // it plays the video url straight away.
                    player = new GiraffePlayer(PublicHealthDetailActivity.this);
                    player.play(bean.getData().getVideo_url());
                    player.setTitle(bean.getData().getTitle());
                    player.setShowNavIcon(true);
                    tv_times_play.setText("已观看" + bean.getData().getView_count() + "次");
                    //分享事件
                    ib_share_play.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The shared link ends with the item's id, and the share text is
                                // the title followed directly by that link.
                                String shareUrl = "http://share-page.example" + "/share.html?id=" + bean.getData().getId();
                                // A null or empty cover url shares with the bundled icon drawable;
                                // otherwise the cover url is passed as the image.
                                if (bean.getData().getCover_url() == null || bean.getData().getCover_url().equals("")) {
                                    ShareUtils.share2(PublicHealthDetailActivity.this, bean.getData().getTitle(), bean.getData().getTitle() + shareUrl, shareUrl, R.drawable.icon);
                                } else {
                                    ShareUtils.share(PublicHealthDetailActivity.this, bean.getData().getTitle(), bean.getData().getTitle() + shareUrl, shareUrl, bean.getData().getCover_url()
                                    );
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                } catch (Exception e) {
                    ToastUtils.toastShow(mContext, "文章出错");
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing and resuming are forwarded so playback follows the activity's visibility.
        if (player != null) {
            player.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            player.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            // The player is released after the activity's own onDestroy has run.
            player.onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        // If player.onBackPressed returns true, the press is consumed there; otherwise, or when
        // there is no player yet, normal back handling closes the screen.
        if (player == null || !player.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
        // Forwards configuration changes so the player can adapt to the new configuration.
        if (player != null) {
            player.onConfigurationChanged(newConfig);
        }

    }

}
