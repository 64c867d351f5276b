/*
 * Hosts the registration flow: it inflates its layout and puts a new RegisterNewFragment into
 * ll_register_container without a back-stack entry. The public phone and identity fields are never
 * set inside this class.
 */
package com.velnodex.redline.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.velnodex.redline.R;
import com.velnodex.redline.base.BaseActivity;
import com.velnodex.redline.fragment.RegisterNewFragment;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity {
    //注册的手机号
    public String phone;
    //身份 0医生 1公众 2卫生员 3护士
    public int identity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        RegisterNewFragment fragment = new RegisterNewFragment();
        skip2FragmentWithoutBS(R.id.ll_register_container, fragment);
    }
}
