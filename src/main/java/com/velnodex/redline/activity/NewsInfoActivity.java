/*
 * Hosts a NewsInfoFragment in the fl_guide container, with back and menu buttons. The menu button
 * opens TimeFilterActivity for a result. onActivityResult then dispatches on the result code the
 * finished screen returns and forwards recommendation results to the fragment.
 */
package com.velnodex.redline.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;

import com.velnodex.redline.R;
import com.velnodex.redline.base.BaseActivity;
import com.velnodex.redline.fragment.NewsInfoFragment;

public class NewsInfoActivity extends BaseActivity implements View.OnClickListener{

    private static final int   GUIDE_TIME_CODE = 3837;
    private static final int GUIDE_CATEGORY_CODE = 3838;
    /**
     * These two are compared with resultCode, not requestCode, in onActivityResult.
     */
    private static final int RECOMMEND_CODE = 10086;
    private static final int CATEGORY_CODE = 10010;

    /**
     * Kept so that results can be forwarded; it is null only until initView runs.
     */
    private NewsInfoFragment newsInfoFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_doctor_guide);

        initView();
    }

    private void initView(){
        ImageButton ib_back = (ImageButton) findViewById(R.id.ib_guide_back);
        ib_back.setOnClickListener(this);

        ImageButton ib_menu = (ImageButton) findViewById(R.id.ib_guide_menu);
        ib_menu.setOnClickListener(this);

        newsInfoFragment = new NewsInfoFragment();
        skip2FragmentWithoutBS(R.id.fl_guide,newsInfoFragment);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ib_guide_back:
                onBackPressed();
                break;
            case R.id.ib_guide_menu:
                readyGoForResult(TimeFilterActivity.class,GUIDE_TIME_CODE);
                break;
         }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode){

            case RECOMMEND_CODE:
                // Passes requestCode, resultCode and the Intent on unchanged, so the fragment sees
                // the same values as the activity.
                if (newsInfoFragment!=null)newsInfoFragment.onActivityResult(requestCode,resultCode,data);break;

            case CATEGORY_CODE:
                // This branch dereferences data, so a CATEGORY_CODE result must come with an
                // Intent.
                String dataString = data.getStringExtra("data");
                break;

            default:break;
        }
    }
}
