/*
 * Hosts the forgot-password flow and starts it by placing ForgetPasswordVerifyFragment in its
 * container.
 */
package com.velnodex.redline.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.velnodex.redline.R;
import com.velnodex.redline.base.BaseActivity;
import com.velnodex.redline.fragment.ForgetPasswordVerifyFragment;

/**
 * 忘记密码
 */
public class ForgetPasswordActivity extends BaseActivity {
    /**
     * Public field on the activity, so fragments hosted here can read and write it.
     */
    public String phone;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        ForgetPasswordVerifyFragment fragment=new ForgetPasswordVerifyFragment();
        skip2FragmentWithoutBS(R.id.ll_forget_container,fragment);
    }

}
