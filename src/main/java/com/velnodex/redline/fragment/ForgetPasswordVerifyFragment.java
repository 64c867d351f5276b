/*
 * Runs the verification step of password recovery: the phone number is checked locally, a code is
 * requested from the server, and the code the user typed is checked before ForgetPasswordFragment
 * replaces this one in the same container. A 60-second TimeCount locks the request button between
 * sends. The callbacks stop it early with cancel() followed by a direct onFinish() call, which
 * restores the button text and clickability at once. The phone number is stored on the hosting
 * ForgetPasswordActivity, and this fragment must be attached to that activity because onCreateView
 * casts getActivity() to it.
 */
package com.velnodex.redline.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.Gravity;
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
import com.velnodex.redline.utils.GsonUtil;
import com.velnodex.redline.utils.MatchUtils;
import com.velnodex.redline.utils.ToastUtils;
import com.velnodex.redline.utils.ViewUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordVerifyFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    private ImageView iv_left;
    private TextView tv_right;
    private TextView tv_title, tv_verify_get, tv_verify_login;
    private EditText et_phone, et_password;

    private ForgetPasswordActivity forgetPasswordActivity;
    private TimeCount timeCount;
    /**
     * Reused buffer for getLocationOnScreen. Index 1 holds the field's top edge in screen pixels,
     * which is passed as the y offset of TOP-gravity toasts so the message appears at the height
     * of the field it concerns.
     */
    private int[] tost_height_arry = new int[2];
    private int tost_height;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_register_verify, null);
        iv_left = (ImageView) view.findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        tv_right = (TextView) view.findViewById(R.id.tv_right);
        tv_right.setOnClickListener(this);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("找回密码");
        tv_verify_login = (TextView) view.findViewById(R.id.tv_verify_login);
        tv_verify_login.setOnClickListener(this);
        // Because this view is hidden here, the tv_verify_login case in onClick runs only if the
        // view is made visible again later.
        tv_verify_login.setVisibility(View.GONE);
        forgetPasswordActivity = (ForgetPasswordActivity) getActivity();
        tv_verify_get = (TextView) view.findViewById(R.id.tv_verify_get);
        tv_verify_get.setOnClickListener(this);
        // 60000 ms in total with 1000 ms ticks gives a 60-second lock; onTick shows whole seconds
        // left, so 59999 ms remaining displays "59秒".
        timeCount = new TimeCount(60000, 1000);
        et_phone = (EditText) view.findViewById(R.id.et_phone);
        et_password = (EditText) view.findViewById(R.id.et_password);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                forgetPasswordActivity.finish();
                break;
            case R.id.tv_verify_get:
                // The number is checked with MatchUtils before any request is sent; an invalid
                // number only produces a toast at the phone field's height.
                if (MatchUtils.isMobileNO(et_phone.getText().toString())) {
                    // The countdown starts before the request goes out, so the button is locked
                    // while the request is in flight. Status codes other than 200 and 401 leave it
                    // running.
                    timeCount.start();
                    OkHttpUtils.post()
                            .url(HSDUrlConstant.VERIFY)
                            .addParams("username", et_phone.getText().toString())
                            .addParams("type", "2")
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    // CountDownTimer.cancel() does not call onFinish itself, so
                                    // onFinish is called directly to set the retry text and make
                                    // the button clickable again.
                                    timeCount.cancel();
                                    timeCount.onFinish();
                                    ToastUtils.toastShow(forgetPasswordActivity, "连接出现了问题，请稍后再试！");
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    // The body must be JSON with a status_code readable as a
                                    // string; a non-JSON body or a missing key throws
                                    // JSONException, which is handled like a network error below.
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        String status_code = jsonObject.getString("status_code");
                                        if (status_code.equals("200")) {
                                            // Calling start() again resets the timer's deadline,
                                            // so the 60 seconds count from the server's
                                            // confirmation rather than from the tap.
                                            timeCount.start();
                                            ToastUtils.toastShow(forgetPasswordActivity, "发送成功");
                                            // The trimmed number is saved on the activity only
                                            // after a successful send; the tv_right handler
                                            // overwrites it on every tap anyway.
                                            forgetPasswordActivity.phone = et_phone.getText().toString().trim();
                                        }
                                        else if (status_code.equals("401")) {
                                            timeCount.cancel();
                                            timeCount.onFinish();
                                            et_phone.getLocationOnScreen(tost_height_arry);
                                            tost_height = tost_height_arry[1];
                                            ToastUtils.toastShow(forgetPasswordActivity, "该手机号未注册", Gravity.TOP, 0, tost_height);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        timeCount.cancel();
                                        timeCount.onFinish();
                                        ToastUtils.toastShow(forgetPasswordActivity, "连接出现了问题，请稍后再试！");
                                    }
                                }
                            });
                } else {
                    et_phone.getLocationOnScreen(tost_height_arry);
                    tost_height = tost_height_arry[1];
                    ToastUtils.toastShow(forgetPasswordActivity, "请输入正确的手机号", Gravity.TOP, 0, tost_height);
                }
                break;
            case R.id.tv_verify_login:
                readyGo(LoginActivity.class);
                forgetPasswordActivity.finish();
                break;
            case R.id.tv_right:
                // The onClick parameter shadows the view field, so the keyboard is hidden using
                // the window token of the tapped tv_right.
                InputMethodManager imm = (InputMethodManager) forgetPasswordActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // The number is stored before it is validated, so the activity holds whatever was
                // typed even when the checks below fail.
                forgetPasswordActivity.phone = et_phone.getText().toString().trim();
                if (MatchUtils.isMobileNO(ViewUtils.getEditText(et_phone))) {
                    // The code must be 2 to 8 characters long, both limits included; "123456" (6)
                    // goes to the server, while "1" or a 9-character code shows the format toast.
                    if (ViewUtils.getEditText(et_password).length() <= 8 && ViewUtils.getEditText(et_password).length() >= 2) {
                        // Both callbacks hide this dialog first, so it is removed after either a
                        // reply or a failure.
                        forgetPasswordActivity.showDialog();
                        OkHttpUtils.post()
                                .url(HSDUrlConstant.REVERIFY)
                                .addParams("username", et_phone.getText().toString().trim())
                                .addParams("verifyCode", et_password.getText().toString().trim())
                                .build()
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        forgetPasswordActivity.hideDialog();
                                        ToastUtils.toastShow(forgetPasswordActivity, "连接出现了问题，请稍后再试");
                                    }

                                    @Override
                                    public void onResponse(String response, int id) {
                                        forgetPasswordActivity.hideDialog();
                                        // The body's status_code is read: "200" passes, "501" is
                                        // an expired code, and anything else a wrong one.
                                        String status_code = GsonUtil.statusCode(response);
                                        if (status_code.equals("200")) {
                                            // Only a "200" reply moves the flow on:
                                            // ForgetPasswordFragment takes this fragment's place
                                            // in ll_forget_container.
                                            skip2FragmentWithoutBS(R.id.ll_forget_container, new ForgetPasswordFragment());
                                        }
                                        else if (status_code.equals("501")) {
                                            et_password.getLocationOnScreen(tost_height_arry);
                                            tost_height = tost_height_arry[1];
                                            ToastUtils.toastShow(forgetPasswordActivity, "验证过期", Gravity.TOP, 0, tost_height);
                                        }
                                        else {
                                            et_password.getLocationOnScreen(tost_height_arry);
                                            tost_height = tost_height_arry[1];
                                            ToastUtils.toastShow(forgetPasswordActivity, "验证码输入错误", Gravity.TOP, 0, tost_height);
                                        }
                                    }
                                });

                    } else {
                        et_password.getLocationOnScreen(tost_height_arry);
                        tost_height = tost_height_arry[1];
                        ToastUtils.toastShow(mContext, "验证码格式不正确", Gravity.TOP, 0, tost_height);
                    }

                } else {
                    et_phone.getLocationOnScreen(tost_height_arry);
                    tost_height = tost_height_arry[1];
                    ToastUtils.toastShow(mContext, "手机号格式不正确", Gravity.TOP, 0, tost_height);
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        timeCount.cancel();
    }

    /**
     * Declared as an inner class so it can reach tv_verify_get. Each tick keeps the button
     * unclickable and shows the seconds left, and onFinish unlocks it; the request callbacks also
     * call onFinish directly.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            tv_verify_get.setText("重新验证");
            tv_verify_get.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tv_verify_get.setClickable(false);
            tv_verify_get.setText(String.valueOf(millisUntilFinished / 1000) + "秒");
        }
    }
}
