/*
 * Single-screen password recovery: the user enters a phone number, requests a verification code,
 * types that code and a new password, then submits. Tapping the send button checks the number,
 * starts a 60-second TimeCount that disables the button and shows the remaining seconds, and POSTs
 * to VERIFY. Failures stop the timer and re-enable the button through onFinish. Submitting
 * validates all three fields and then chains two POSTs: REVERIFY checks the code, and only when it
 * returns 200 does FORGET_PASSWORD set the new password. After that, LoginActivity is started and
 * the host finishes; the phone number is also written to the host's shared phone field.
 */
package com.velnodex.redline.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnodex.redline.R;
import com.velnodex.redline.activity.ForgetPasswordActivity;
import com.velnodex.redline.activity.LoginActivity;
import com.velnodex.redline.api.HSDUrlConstant;
import com.velnodex.redline.base.BaseFragment;
import com.velnodex.redline.utils.LogUtils;
import com.velnodex.redline.utils.MatchUtils;
import com.velnodex.redline.utils.ToastUtils;
import com.velnodex.redline.utils.ViewUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordNewFragment extends BaseFragment implements View.OnClickListener {

    private TextView tv_right;
    private TextView tv_title;
    private View view;
    private TextView tv_verify_get;
    private TextView tv_verify_login;
    private EditText et_password_pas;
    /**
     * Created once per view in onCreateView and cancelled in onDestroyView. Its callbacks write to
     * tv_verify_get.
     */
    private TimeCount timeCount;
    private ForgetPasswordActivity activity;
    private EditText et_phone;
    /**
     * Holds the verification code rather than a password. Its trimmed text is sent as verifyCode.
     */
    private EditText et_password;
    private ImageView iv_image_eye;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_forgment_new, null);
        tv_right = (TextView) view.findViewById(R.id.tv_right);
        tv_right.setOnClickListener(this);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("找回密码");
        tv_right.setText("完成");
        tv_verify_login = (TextView) view.findViewById(R.id.tv_verify_login);
        tv_verify_login.setOnClickListener(this);
        // Cached for every click path and callback. The cast fails if the host is any other
        // activity type.
        activity = (ForgetPasswordActivity) getActivity();
        tv_verify_get = (TextView) view.findViewById(R.id.tv_verify_get);
        tv_verify_get.setOnClickListener(this);
        et_password_pas = (EditText) view.findViewById(R.id.et_password_pas);
        iv_image_eye = (ImageView) view.findViewById(R.id.iv_image_eye);
        et_password_pas.setOnClickListener(this);
        iv_image_eye.setOnClickListener(this);
        //设置时间
        timeCount = new TimeCount(60000, 1000);
        et_phone = (EditText) view.findViewById(R.id.et_phone);
        et_password = (EditText) view.findViewById(R.id.et_password);
        return view;
    }

    /**
     * Parity counter for the eye toggle: an even value means the text is masked, so the next tap
     * reveals it.
     */
    int count = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_image_eye:
                if (count % 2 == 0) {
                    et_password_pas.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    et_password_pas.setCursorVisible(true);
                    // Selects the whole text after the input type changes, rather than only
                    // placing the cursor at the end.
                    et_password_pas.setSelection(0, et_password_pas.length());
                    count++;
                    LogUtils.i("tag", count + "---");
                } else {
                    et_password_pas.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    et_password_pas.setCursorVisible(true);
                    et_password_pas.setSelection(0, et_password_pas.length());
                    count++;
                    LogUtils.i("tag", count + "---jjj");
                }

                break;
            case R.id.tv_verify_get:

                // Only a number that passes isMobileNO starts the timer and the request. Any other
                // input gets a toast and nothing else.
                if (MatchUtils.isMobileNO(et_phone.getText().toString())) {
                    // The countdown starts before the request goes out, so the button is already
                    // disabled while the request is in flight.
                    timeCount.start();
                    OkHttpUtils.post().url(HSDUrlConstant.VERIFY)
                            .addParams("username", et_phone.getText().toString())
                            .addParams("type", "2")
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int i) {
                                    // cancel stops further ticks. Calling onFinish directly then
                                    // restores the resend label and clickability at once, instead
                                    // of waiting out the 60 seconds.
                                    timeCount.cancel();
                                    timeCount.onFinish();
                                    ToastUtils.toastShow(activity, "连接出现了问题，请稍后再试！");
                                }

                                @Override
                                public void onResponse(String s, int i) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(s);
                                        // getString throws if "status_code" is missing. The catch
                                        // stops the countdown and tells the user. Codes other than
                                        // 200 and 401 leave it running, with no toast.
                                        String statusCode = jsonObject.getString("status_code");
                                        if (statusCode.equals("200")) {
                                            // Calling start a second time resets the 60-second
                                            // window so it is counted from this response.
                                            timeCount.start();
                                            ToastUtils.toastShow(activity, "发送成功");
                                            // Stores the number on the host only after the server
                                            // confirms the send.
                                            activity.phone=et_phone.getText().toString().trim();
                                        } else if (statusCode.equals("401")) {
                                            timeCount.cancel();
                                            timeCount.onFinish();
                                            ToastUtils.toastShow(activity, "该手机号未注册");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        timeCount.cancel();
                                        timeCount.onFinish();
                                        ToastUtils.toastShow(activity, "连接出现了问题，请稍后再试！");
                                    }
                                }
                            });
                } else {
                    ToastUtils.toastShow(activity, "请输入正确的手机号");
                }
                break;
            case R.id.tv_verify_login:

                // Goes to login and finishes the host, so the recovery screen is not left behind.
                readyGo(LoginActivity.class);
                activity.finish();
                break;
            case R.id.tv_right:

                //关闭键盘
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Dismisses the soft keyboard using the tapped view's window token before any
                // validation toast appears.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Set before any validation, so the host holds whatever was typed even when a
                // check below stops the flow.
                activity.phone = et_phone.getText().toString().trim();
                //验证手机号
                if (!MatchUtils.isMobileNO(ViewUtils.getEditText(et_phone))) {
                    ToastUtils.toastShow(mContext, "手机号格式不正确");
                    break;
                }

                // Accepts a code of 2 to 8 characters. For example, a 6-digit code passes, while 1
                // or 9 characters are rejected.
                if (ViewUtils.getEditText(et_password).length() > 8 || ViewUtils.getEditText(et_password).length() < 2) {
                    ToastUtils.toastShow(mContext, "验证码格式不正确");
                    break;
                }
                if (!MatchUtils.isPassWord(ViewUtils.getEditText(et_password_pas))) {
                    ToastUtils.toastShow(mContext, "密码必须由数字、字母和下划线组成");
                    break;
                }
                // Uses the same 6-to-12 length rule as the two-field reset screen.
                if (ViewUtils.getEditText(et_password_pas).length() > 12 || ViewUtils.getEditText(et_password_pas).length() < 6) {
                    ToastUtils.toastShow(mContext, "密码必须为6到16位");
                    break;
                }
                //请求网络
                activity.showDialog();
                // The code is checked first; only then is the new password sent to the reset.
                OkHttpUtils.post().url(HSDUrlConstant.REVERIFY)
                        .addParams("username", et_phone.getText().toString().trim())
                        .addParams("verifyCode", et_password.getText().toString().trim())
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int i) {
                                ToastUtils.toastShow(activity, "连接出现了问题，请稍后再试！");
                                activity.hideDialog();
                            }

                            @Override
                            public void onResponse(String s, int i) {
                                // The dialog is hidden first; the 200 branch shows it again for
                                // the second request.
                                activity.hideDialog();
                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    String statusCode = jsonObject.getString("status_code");
                                    // Only a 200 here leads on to the password reset. Codes 502,
                                    // 401 and 403 each show a toast. Any other code, or a body
                                    // that fails to parse, leaves the screen open with the dialog
                                    // hidden.
                                    if (statusCode.equals("200")) {
                                        activity.showDialog();
                                        // This screen has a single password field, so its text is
                                        // sent as both password and password_confirmation.
                                        OkHttpUtils.post().url(HSDUrlConstant.FORGET_PASSWORD)
                                                .addParams("username", et_phone.getText().toString().trim())
                                                .addParams("password", et_password_pas.getText().toString().trim())
                                                .addParams("password_confirmation", et_password_pas.getText().toString().trim())
                                                .build()
                                                .execute(new StringCallback() {
                                                    @Override
                                                    public void onError(Call call, Exception e, int i) {
                                                        ToastUtils.toastShow(activity, "连接出现了问题，请稍后再试！");
                                                        activity.hideDialog();
                                                    }

                                                    @Override
                                                    public void onResponse(String s, int i) {
                                                        activity.hideDialog();
                                                        try {
                                                            // A non-200 status or an unparsable body only hides
                                                            // the dialog, and the user stays on this screen.
                                                            if (new JSONObject(s).getString("status_code").equals("200")) {
                                                                //关闭键盘
                                                                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                                                // Dismisses the keyboard with the fragment's root
                                                                // view token before leaving the screen.
                                                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                                                ToastUtils.toastShow(activity, "重置密码成功");

                                                                // Starts LoginActivity directly and finishes the
                                                                // host, which ends recovery.
                                                                startActivity(new Intent(activity, LoginActivity.class));
                                                                activity.finish();
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                    } else if (statusCode.equals("502")) {
                                        ToastUtils.toastShow(activity, "验证码输入错误，请重新输入");

                                    } else if (statusCode.equals("401")) {

                                        ToastUtils.toastShow(activity, "手机号 已经存在");
                                    } else if (statusCode.equals("403")) {
                                        ToastUtils.toastShow(activity, "请检查手机号是否正确");
                                    }

                                } catch (JSONException e) {

                                }
                            }
                        });


                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops pending ticks so onTick no longer writes to tv_verify_get once the view is gone.
        timeCount.cancel();
    }

    /**
     * Declared as an inner, non-static class, so it reaches the fragment's tv_verify_get directly.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Besides firing when the countdown ends, this is called directly after cancel on the
            // failure paths to restore the button right away.
            tv_verify_get.setText("重新发送");
            tv_verify_get.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Keeps the button unclickable on every tick while the countdown runs.
            tv_verify_get.setClickable(false);
            // Shows whole seconds by integer division, followed by a unit suffix. For example,
            // 59400 ms shows 59 and 999 ms shows 0.
            tv_verify_get.setText(String.valueOf(millisUntilFinished / 1000).concat("秒"));
        }
    }
}
