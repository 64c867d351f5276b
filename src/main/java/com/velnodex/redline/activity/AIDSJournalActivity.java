/*
 * Reuses the meeting-data screen and changes only two things: the title text, which is set once
 * the parent has finished its setup, and the list address it reports.
 */
package com.velnodex.redline.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.velnodex.redline.R;
import com.velnodex.redline.api.HSDUrlConstant;

/**
 * 杂志: 与大会资料相同的列表、下载和打开, 只是列表地址和标题不同
 */
public class AIDSJournalActivity extends MeetingDataActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_base_title)).setText("艾滋病杂志");
    }

    @Override
    protected String getListUrl(String url) {
        // Ignores the url argument and returns the same constant on every call.
        return HSDUrlConstant.ZAZHI;
    }
}
