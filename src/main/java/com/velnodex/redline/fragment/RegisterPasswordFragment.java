/*
 * Second registration step, with two password fields. When tv_right is tapped, their values and
 * the phone saved in ra.phone are posted to HSDUrlConstant.PASSWORD. A 200 reply resets
 * ra.identity to 0 and swaps RegisterInfoFragment into ll_register_container, and a 401 reply
 * reports disallowed characters.
 */
package com.velnodex.redline.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.velnodex.redline.R;
import com.velnodex.redline.activity.RegisterActivity;
import com.velnodex.redline.api.HSDUrlConstant;
import com.velnodex.redline.base.BaseFragment;
import com.velnodex.redline.utils.GsonUtil;
import com.velnodex.redline.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;


public class RegisterPasswordFragment extends BaseFragment implements View.OnClickListener {

    private TextView tv_right;
    private TextView tv_title;
    /**
     * Hosting activity; supplies the phone, the identity field, the progress dialog and the input
     * method service.
     */
    private RegisterActivity ra;

    private View view;

    /**
     * Declared as TextView, so only getText and getWindowToken are used on them.
     */
    private TextView et_password1;
    private TextView et_password2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.fragment_register_password, null);

        tv_right = (TextView) view.findViewById(R.id.tv_right);
        tv_right.setOnClickListener(this);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("密码输入");

        // The cast requires the hosting activity to be a RegisterActivity.
        ra = (RegisterActivity) getActivity();
        et_password1 = (TextView) view.findViewById(R.id.et_password1);
        et_password2 = (TextView) view.findViewById(R.id.et_password2);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                // Lengths are measured on the trimmed text that the request below sends.
                if (et_password1.getText().toString().trim().length() < 6 || et_password2.getText().toString().trim().length() < 6) {
                    ToastUtils.toastShow(ra, "密码能少于6位");
                } else if (!(et_password1.getText().toString().equals(et_password2.getText().toString()))) {
                    ToastUtils.toastShow(ra, "两次密码不一致");
                } else {
                    // Shown before the request, and both callbacks hide it first.
                    ra.showDialog();
                    OkHttpUtils.post()
                            .url(HSDUrlConstant.PASSWORD)
                            .addParams("username", ra.phone)
                            .addParams("password",et_password1.getText().toString().trim())
                            .addParams("password_confirmation",et_password2.getText().toString().trim())
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int i) {
                                    ra.hideDialog();
                                    ToastUtils.toastShow(ra, "网络连接异常");
                                }
                                @Override
                                public void onResponse(String s, int i) {
                                    ra.hideDialog();
                                    // Success is a status_code of "200". Any body other than
                                    // "200" or "401" only closes the dialog.
                                    String status_code = GsonUtil.statusCode(s);
                                    if (status_code.equals("200")) {
                                        ToastUtils.toastShow(ra, "设置密码成功");
                                        //隐藏软键盘
                                        InputMethodManager imm = (InputMethodManager) ra.getSystemService(Context.INPUT_METHOD_SERVICE);
                                        // The keyboard is hidden through et_password1's window
                                        // token before the screen is replaced.
                                        imm.hideSoftInputFromWindow(et_password1.getWindowToken(), 0);
                                        // Sets identity to 0, the value RegisterProfessionFragment
                                        // assigns for the doc choice, before RegisterInfoFragment
                                        // is shown.
                                        ra.identity = 0;
                                        RegisterInfoFragment rif = new RegisterInfoFragment();
                                        // The new fragment goes into ll_register_container through
                                        // BaseFragment's skip2FragmentWithoutBS.
                                        skip2FragmentWithoutBS(R.id.ll_register_container, rif);
                                    }else if (status_code.equals("401")){
                                        ToastUtils.toastShow(ra, "密码只能是字母,数字,下划线");}
                                }
                            });
                }
                break;
        }


    }
}
