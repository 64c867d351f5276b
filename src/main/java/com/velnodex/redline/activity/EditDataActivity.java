/*
 * Hosts the profile-editing screen: it loads EditDataNormalFragment into its container when
 * created and exposes the header view and a title-bar setter that passes straight through to
 * initTitle.
 */
package com.velnodex.redline.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.velnodex.redline.R;
import com.velnodex.redline.base.BaseActivity;
import com.velnodex.redline.fragment.EditDataNormalFragment;

/**
 * 编辑资料
 */
public class EditDataActivity extends BaseActivity {
    public String response;
    private String type;
    public View view;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_data);
        view = findViewById(R.id.in_header);
        EditDataNormalFragment editDataFragment = new EditDataNormalFragment();
        skip2FragmentWithoutBS(R.id.ll_edit_data_container_formal,editDataFragment);
    }

    /**
     * Public wrapper, so code holding this activity can set the title, right-hand text and its
     * click handler.
     */
    public void initTitleBar(String title, String rightText, View.OnClickListener rightTextListener) {
        initTitle(title, rightText, rightTextListener);
    }
}
