/*
 * Subclasses PublicHealthActivity and changes only the title, taken from the "title" extra, and
 * the list address it reports.
 */
package com.velnodex.redline.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.velnodex.redline.R;
import com.velnodex.redline.api.UrlConstant;

/**
 * 心脑视频: 与培训视频一样的列表, 只是地址不同, 标题来自 "title"
 */
public class ShipingActivity extends PublicHealthActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_base_title)).setText(getIntent().getStringExtra("title"));
    }

    @Override
    protected String getListUrl(String url) {
        // Ignores the url argument; every call returns the same constant.
        return UrlConstant.XIN_NAO_LIE_BIAO;
    }
}
