/*
 * Shows the video center fragment inside this activity. It exposes the base title views and a
 * setTitle pass-through as public members, so the fragment can change the header. tv_title and
 * tv_right point at the base title views only after initTitle has run.
 */
package com.velnodex.redline.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.velnodex.redline.R;
import com.velnodex.redline.base.BaseActivity;
import com.velnodex.redline.fragment.MyVideoCenterFragment;

public class MyVideoCenterActivity extends BaseActivity {
    public MyVideoCenterFragment myVideoCenterFragment;
    public TextView tv_title;
    public TextView tv_right;
    public View layout_header;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_video_center);
        layout_header = findViewById(R.id.layout_header);
        initTitle("我的视频中心", "", null);
        tv_title = tv_base_title;
        tv_right = tv_base_title_right;
        myVideoCenterFragment = new MyVideoCenterFragment();
        skip2FragmentWithoutBS(R.id.fl_my_video_center,myVideoCenterFragment);
    }

    /**
     * This overload takes three arguments, so it does not replace Activity.setTitle(CharSequence).
     * It only forwards to initTitle.
     */
    public void setTitle(String title,String right,View.OnClickListener listener){
        initTitle(title,right,listener);
    }
}
