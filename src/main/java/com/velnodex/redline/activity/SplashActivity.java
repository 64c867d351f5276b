/*
 * Entry screen that inflates activity_splash and puts a new SplashFragment into fl_splash,
 * replacing whatever was there, without a back-stack entry.
 */
package com.velnodex.redline.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.velnodex.redline.R;
import com.velnodex.redline.base.BaseActivity;
import com.velnodex.redline.fragment.SplashFragment;

/**
 * 启动页, 在 fl_splash 中显示 SplashFragment
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        SplashFragment splashFragment = new SplashFragment();
        skip2FragmentWithoutBS(R.id.fl_splash, splashFragment);
    }
}
