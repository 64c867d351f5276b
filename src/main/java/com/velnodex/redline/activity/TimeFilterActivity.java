/*
 * Lets the user pick a time range from a plain list and hands the choice back to the caller. Each
 * row shows a label from times. A tap returns the code at the same index of types under the "data"
 * extra, then closes the screen.
 */
package com.velnodex.redline.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velnodex.redline.R;
import com.velnodex.redline.base.BaseActivity;

/**
 * 时间筛选, 点击一项后以 RECOMMEND_CODE 返回 "data"(all/week/month/year)
 */
public class TimeFilterActivity extends BaseActivity {

    /**
     * Sent as the result code, not as a request code, with every pick.
     */
    private static final int RECOMMEND_CODE = 10086;

    private String[] times = {"全部", "近一周", "近一月", "近一年"};
    /**
     * Kept index-aligned with times: tapping row 1, 近一周, returns "week".
     */
    private String[] types = {"all", "week", "month", "year"};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_filter);
        // Empty right text hides the right button, and with no left listener the back button
        // closes the screen with no result set.
        initTitle("时间筛选", "", null);
        ListView lv_time_filter = (ListView) findViewById(R.id.lv_time_filter);
        lv_time_filter.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, times));
        lv_time_filter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("data", types[position]);
                setResult(RECOMMEND_CODE, intent);
                finish();
            }
        });
    }
}
