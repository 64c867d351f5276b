/*
 * Lets the user change their phone number: it shows the current number from the hosting
 * ModifyPhoneActivity, sends a verification code to a new number, and submits the number and code
 * from the title bar's action. The "get code" text view checks the new number, starts a 60-second
 * TimeCount that locks the button, and posts the code request. The title bar action checks the
 * number and code length, posts both to MODIFY_PHONE with the token, stores the new number under
 * "phone" on success and finishes the activity. Both request callbacks share the timer and the
 * toast-position fields.
 */
package com.velnodex.redline.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velnodex.redline.R;
import com.velnodex.redline.activity.ModifyPhoneActivity;
import com.velnodex.redline.api.HSDUrlConstant;
import com.velnodex.redline.base.BaseFragment;
import com.velnodex.redline.utils.LogUtils;
import com.velnodex.redline.utils.MatchUtils;
import com.velnodex.redline.utils.SPUtils;
import com.velnodex.redline.utils.ToastUtils;
import com.velnodex.redline.utils.ViewUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改手机号: 显示当前手机号, 给新手机号发验证码, 标题栏的"完成"提交新手机号和验证码
 */
public class ModifyPhone1Fragment extends BaseFragment {

    private View view;
    private ModifyPhoneActivity mpa;
    private TextView tv_modify_phone_old;
    private EditText et_modify_phone_new;
    private EditText et_modify_phone_code;
    private TextView tv_verify_get;
    /**
     * Shared by the click handler and the failure branches. Those branches call cancel and then
     * onFinish directly, so the button is re-enabled at once instead of staying locked for the
     * rest of the minute.
     */
    private TimeCount timeCount;
    /**
     * Buffer reused by every getLocationOnScreen call. Index 1 is the field's y on screen, so
     * error toasts at Gravity.TOP sit level with the field they refer to.
     */
    private int[] tost_height_arry = new int[2];
    private int tost_height;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated with a null parent, so no parent supplies layout params for the
        // root view.
        view = inflater.inflate(R.layout.fragment_modify_phone1, null);
        // The cast throws ClassCastException under any other activity. The old number (content),
        // the title bar and the progress dialog all come from this activity.
        mpa = (ModifyPhoneActivity) getActivity();

        tv_modify_phone_old = (TextView) view.findViewById(R.id.tv_modify_phone_old);
        tv_modify_phone_old.setText(mpa.content);
        et_modify_phone_new = (EditText) view.findViewById(R.id.et_modify_phone_new);
        et_modify_phone_code = (EditText) view.findViewById(R.id.et_modify_phone_code);
        tv_verify_get = (TextView) view.findViewById(R.id.tv_verify_get);
        //一分钟倒计时, 每秒刷新一次
        timeCount = new TimeCount(60000, 1000);

        tv_verify_get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An invalid number only gets a toast. It starts no timer and sends no request.
                if (MatchUtils.isMobileNO(ViewUtils.getEditText(et_modify_phone_new))) {
                    //开启定时器
                    timeCount.start();
                    //发送验证码请求, 新手机号须未注册
                    OkHttpUtils.post()
                            .url(HSDUrlConstant.VERIFY)
                            .addParams("username", ViewUtils.getEditText(et_modify_phone_new))
                            .addParams("type", "1")
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    // On a network failure the countdown is reset, so the user can
                                    // retry immediately.
                                    ToastUtils.toastShow(mpa, "连接出现了问题，请稍后再试！");
                                    timeCount.cancel();
                                    timeCount.onFinish();
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    LogUtils.i("response", response);
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        // A missing "status_code" key throws JSONException. That
                                        // is caught below and only printed, so the countdown keeps
                                        // running.
                                        String status_code = jsonObject.getString("status_code");
                                        if (status_code.equals("200")) {
                                            ToastUtils.toastShow(mpa, "发送成功");
                                        } else if (status_code.equals("401")) {
                                            timeCount.cancel();
                                            timeCount.onFinish();
                                            et_modify_phone_new.getLocationOnScreen(tost_height_arry);
                                            tost_height = tost_height_arry[1];
                                            ToastUtils.toastShow(mpa, "该手机号已注册", Gravity.TOP, 0, tost_height);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                } else {
                    et_modify_phone_new.getLocationOnScreen(tost_height_arry);
                    tost_height = tost_height_arry[1];
                    ToastUtils.toastShow(mpa, "请输入正确的手机号", Gravity.TOP, 0, tost_height);
                }
            }
        });

        // Checks run in a fixed order: first the number format, then a code length from 2 to 8
        // inclusive. For example "123456" passes and "1" fails; only input that passes both is
        // sent.
        mpa.initTitleBar("修改手机号", "完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declared final because the success callback captures it and saves it to
                // preferences.
                final String phone = ViewUtils.getEditText(et_modify_phone_new);
                String code = ViewUtils.getEditText(et_modify_phone_code);
                if (!MatchUtils.isMobileNO(phone)) {
                    et_modify_phone_new.getLocationOnScreen(tost_height_arry);
                    tost_height = tost_height_arry[1];
                    ToastUtils.toastShow(mpa, "手机号格式有误", Gravity.TOP, 0, tost_height);
                } else if (code.length() > 8 || code.length() < 2) {
                    et_modify_phone_code.getLocationOnScreen(tost_height_arry);
                    tost_height = tost_height_arry[1];
                    ToastUtils.toastShow(mpa, "验证码格式不正确", Gravity.TOP, 0, tost_height);
                } else {
                    // Both callbacks hide the dialog first, so it is dismissed on a network error,
                    // on any status and even when parsing fails.
                    mpa.showDialog();
                    // TOKEN from BaseFragment is appended straight onto the endpoint URL; phone
                    // and code travel as form params.
                    OkHttpUtils.post()
                            .url(HSDUrlConstant.MODIFY_PHONE + TOKEN)
                            .addParams("phone", phone)
                            .addParams("verifyCode", code)
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    mpa.hideDialog();
                                    ToastUtils.toastShow(mpa, "网络连接异常");
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    mpa.hideDialog();
                                    LogUtils.i("response", response);
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        String status_code = jsonObject.getString("status_code");
                                        if (status_code.equals("200")) {
                                            ToastUtils.toastShow(mpa, "修改成功");
                                            //存储新手机号
                                            SPUtils.putString(mpa, "phone", phone);
                                            // Finishing the host activity closes the screen only
                                            // after the new number is stored.
                                            mpa.finish();
                                        } else if (status_code.equals("401")) {
                                            et_modify_phone_new.getLocationOnScreen(tost_height_arry);
                                            tost_height = tost_height_arry[1];
                                            ToastUtils.toastShow(mpa, "该手机号已注册", Gravity.TOP, 0, tost_height);
                                        } else if (status_code.equals("502")) {
                                            et_modify_phone_code.getLocationOnScreen(tost_height_arry);
                                            tost_height = tost_height_arry[1];
                                            ToastUtils.toastShow(mpa, "验证码输入错误，请重新输入", Gravity.TOP, 0, tost_height);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            }
        });
        return view;
    }

    /**
     * 获取验证码按钮的倒计时
     */
    class TimeCount extends CountDownTimer {
        /**
         * Built with 60000 ms and a 1000 ms interval, so the label counts down from about 60
         * seconds in whole seconds.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        //计时完毕时触发
        @Override
        public void onFinish() {
            tv_verify_get.setText("重新发送");
            tv_verify_get.setClickable(true);   //重新获得点击
        }

        //计时过程显示
        @Override
        public void onTick(long millisUntilFinished) {
            // Every tick keeps the button unclickable; only onFinish restores it.
            tv_verify_get.setClickable(false);//防止重复点击
            // Integer division drops the remainder, e.g. 59999 ms shows "59秒".
            tv_verify_get.setText(String.valueOf((millisUntilFinished / 1000)) + "秒");  //毫秒转成秒
        }
    }
}
