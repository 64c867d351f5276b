/*
 * Hosts the change-phone flow. It keeps the "content" intent extra in a public field, puts
 * ModifyPhone1Fragment into the container without adding it to the back stack, and lets fragments
 * set the title bar through initTitleBar.
 */
package com.velnodex.redline.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.velnodex.redline.R;
import com.velnodex.redline.base.BaseActivity;
import com.velnodex.redline.fragment.ModifyPhone1Fragment;

public class ModifyPhoneActivity extends BaseActivity {
    public String content;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_phone);
        content = getIntent().getStringExtra("content");
        ModifyPhone1Fragment mp1 = new ModifyPhone1Fragment();
        skip2FragmentWithoutBS(R.id.fl_modify_phone,mp1);
    }

    public void initTitleBar(String title,String tvRight,View.OnClickListener listener){
        initTitle(title, tvRight, listener);
    }

}
