/*
 * Handles a password change. Submitting checks the three fields locally in a fixed order, then
 * compares the MD5 of the old password with the stored hash, and only then posts the change. On a
 * "200" reply, the MD5 of the new password replaces the stored one and the screen closes. Each eye
 * icon toggles its own field between the two input types through a separate click counter. Error
 * toasts are placed at the on-screen height of the field they concern.
 */
package com.velnodex.redline.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.velnodex.redline.R;
import com.velnodex.redline.api.HSDUrlConstant;
import com.velnodex.redline.base.BaseActivity;
import com.velnodex.redline.utils.GetMD5;
import com.velnodex.redline.utils.GsonUtil;
import com.velnodex.redline.utils.LogUtils;
import com.velnodex.redline.utils.SPUtils;
import com.velnodex.redline.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;


/**
 * 修改密码
 */
public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * This is the Y screen coordinate of the field the next toast is placed at.
     */
    private int tost_height;
    private ImageView iv_image_eye;
    private ImageView iv_image_eye_two;
    private ImageView iv_image_eye_three;
    /**
     * Allows one or more letters, digits or underscores, so an empty field fails.
     */
    private String pattern = "^[0-9a-zA-Z_]+$";
    /**
     * Each counter's parity gives its field's state. All start at 0, so the first click on an eye
     * takes the even branch.
     */
    private int count = 0;
    private int countTwo = 0;
    private int countThree = 0;
    /**
     * getLocationOnScreen fills this array as [x, y], and only index 1 is used.
     */
    private int[] tost_height_arry = new int[2];
    private EditText et_modify_pwd_old;
    private EditText et_modify_pwd_new, et_modify_pwd_new_a;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        initView();
    }

    private void initView() {
        initTitle("修改密码", "提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String old = et_modify_pwd_old.getText().toString();
                final String new_pwd = et_modify_pwd_new.getText().toString();
                String new_pwd_a = et_modify_pwd_new_a.getText().toString();

                // Only the old and new fields are pattern-checked here, since the confirmation
                // must equal the new one in the next check. For example, "abc_1" passes the
                // pattern but then fails the length check because 5 < 6.
                if (!old.matches(pattern) || !new_pwd.matches(pattern)) {
                    et_modify_pwd_new_a.getLocationOnScreen(tost_height_arry);
                    tost_height = tost_height_arry[1];
                    ToastUtils.toastShow(mContext, "密码只能是字母,数字,下划线", Gravity.TOP, 0, tost_height);
                } else if (!new_pwd.equals(new_pwd_a)) {
                    et_modify_pwd_new_a.getLocationOnScreen(tost_height_arry);
                    tost_height = tost_height_arry[1];
                    ToastUtils.toastShow(mContext, "两次输入的密码不一致", Gravity.TOP, 0, tost_height);
                } else if (new_pwd.length() < 6) {
                    et_modify_pwd_new.getLocationOnScreen(tost_height_arry);
                    tost_height = tost_height_arry[1];
                    ToastUtils.toastShow(mContext, "密码不能小于6位", Gravity.TOP, 0, tost_height);
                } else if (!SPUtils.getPassword(mContext).equals(GetMD5.getMD5(old))) {
                    et_modify_pwd_old.getLocationOnScreen(tost_height_arry);
                    tost_height = tost_height_arry[1];
                    ToastUtils.toastShow(mContext, "原密码不正确", Gravity.TOP, 0, tost_height);
                } else {
                    // The URL is the constant with TOKEN appended. All three fields are sent,
                    // including the confirmation.
                    OkHttpUtils.post().url(HSDUrlConstant.MODIFY_PASSWORD + TOKEN)
                            .addParams("old_password", old)
                            .addParams("password", new_pwd)
                            .addParams("password_confirmation", new_pwd_a)
                            .build().execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            LogUtils.i("error", e.toString());
                            ToastUtils.toastShow(mContext, "网络出现异常");
                        }

                        @Override
                        public void onResponse(String s, int i) {
                            LogUtils.i("response", s);
                            // The response's status_code is read: "200" is success and "401" is
                            // a wrong old password. Any other response shows nothing.
                            String status_code = GsonUtil.statusCode(s);
                            if (status_code.equals("200")) {
                                ToastUtils.toastShow(mContext, "修改成功");
                                // Storing the new hash keeps the local old-password check right
                                // for the next change.
                                SPUtils.setPassword(GetMD5.getMD5(new_pwd), mContext);
                                finish();
                            } else if (status_code.equals("401")) {
                                et_modify_pwd_old.getLocationOnScreen(tost_height_arry);
                                tost_height = tost_height_arry[1];
                                ToastUtils.toastShow(mContext, "请输入正确的原始密码", Gravity.TOP, 0, tost_height);
                            }
                        }
                    });
                }
            }
        });
        iv_image_eye = (ImageView) findViewById(R.id.iv_image_eye);
        iv_image_eye_two = (ImageView) findViewById(R.id.iv_image_eye_two);
        iv_image_eye_three = (ImageView) findViewById(R.id.iv_image_eye_three);
        et_modify_pwd_old = (EditText) findViewById(R.id.et_modify_pwd_old);
        et_modify_pwd_new = (EditText) findViewById(R.id.et_modify_pwd_new);
        et_modify_pwd_new_a = (EditText) findViewById(R.id.et_modify_pwd_new_a);
        iv_image_eye.setOnClickListener(this);
        iv_image_eye_two.setOnClickListener(this);
        iv_image_eye_three.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The three cases are identical apart from which field, icon and counter they use.
        switch (v.getId()) {
            case R.id.iv_image_eye: {
                if (count % 2 == 0) {
                    // The even branch sets 0x91, the type the comments in the other cases mark as
                    // visible. The odd branch sets 0x81, marked as hidden. Moving the selection to
                    // the end keeps the cursor after the text once the type changes.
                    et_modify_pwd_old.setInputType(0x91);
                    et_modify_pwd_old.setCursorVisible(true);// 设置可见
                    et_modify_pwd_old.setSelection(et_modify_pwd_old.length());
                    iv_image_eye.setImageResource(R.drawable.btn_eye_d);
                    count++;
                    LogUtils.i("tag", count + "---");
                } else {
                    et_modify_pwd_old.setInputType(0x81);
                    et_modify_pwd_old.setCursorVisible(true);
                    et_modify_pwd_old.setSelection(et_modify_pwd_old.length());
                    iv_image_eye.setImageResource(R.drawable.btn_eye_a);
                    count++;
                    LogUtils.i("tag", count + "---jjj");
                }
            }
            break;
            case R.id.iv_image_eye_two: {
                if (countTwo % 2 == 0) {
                    et_modify_pwd_new.setInputType(0x91);   // 设置可见
                    et_modify_pwd_new.setCursorVisible(true);
                    et_modify_pwd_new.setSelection(et_modify_pwd_new.length());
                    iv_image_eye_two.setImageResource(R.drawable.btn_eye_d);
                    countTwo++;
                    LogUtils.i("tag", countTwo + "---");
                } else {
                    et_modify_pwd_new.setInputType(0x81); // 设置不可见
                    et_modify_pwd_new.setCursorVisible(true);
                    et_modify_pwd_new.setSelection(et_modify_pwd_new.length());
                    iv_image_eye_two.setImageResource(R.drawable.btn_eye_a);
                    countTwo++;
                    LogUtils.i("tag", countTwo + "---jjj");
                }
            }
            break;
            case R.id.iv_image_eye_three: {
                if (countThree % 2 == 0) {
                    et_modify_pwd_new_a.setInputType(0x91);   // 设置可见
                    et_modify_pwd_new_a.setCursorVisible(true);
                    et_modify_pwd_new_a.setSelection(et_modify_pwd_new_a.length());
                    iv_image_eye_three.setImageResource(R.drawable.btn_eye_d);
                    countThree++;
                    LogUtils.i("tag", countThree + "---");
                } else {
                    et_modify_pwd_new_a.setInputType(0x81); // 设置不可见
                    et_modify_pwd_new_a.setCursorVisible(true);
                    et_modify_pwd_new_a.setSelection(et_modify_pwd_new_a.length());
                    iv_image_eye_three.setImageResource(R.drawable.btn_eye_a);
                    countThree++;
                    LogUtils.i("tag", countThree + "---jjj");
                }
            }
            break;
        }
    }
}
