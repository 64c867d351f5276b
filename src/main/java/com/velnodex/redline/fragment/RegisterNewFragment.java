/*
 * Runs the first registration step, with a phone field, a verification-code field (et_password)
 * and a password field (et_password_pas). Tapping tv_verify_get checks the phone number, starts a
 * 60-second TimeCount that locks and relabels that button, and posts the phone to
 * HSDUrlConstant.VERIFY. Tapping tv_right validates the three fields in a fixed order and posts
 * them to HSDUrlConstant.REGISTER, and a 200 reply opens LoginActivity. A 200 verify reply and
 * every tv_right press write the trimmed phone into ra.phone, which RegisterPasswordFragment later
 * sends as username. Each validation or server error appears as a toast placed at the screen y of
 * the field it concerns.
 */
package com.velnodex.redline.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnodex.redline.R;
import com.velnodex.redline.activity.LoginActivity;
import com.velnodex.redline.activity.RegisterActivity;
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

/**
 * Handles every click itself through onClick, which switches on the view id; onCreateView
 * registers the views as listeners.
 */
public class RegisterNewFragment extends BaseFragment implements View.OnClickListener {

    private ImageView iv_left;
    private TextView tv_right;
    private TextView tv_title;
    /**
     * Hosting activity, cast once in onCreateView; used for toasts, the progress dialog, the
     * shared phone value and finishing the screen.
     */
    private RegisterActivity ra;
    private EditText et_password;
    private EditText et_phone;
    /**
     * One timer instance is reused across sends: start() runs it again, and the failure branches
     * call cancel() and then onFinish() to unlock the button at once.
     */
    private TimeCount timeCount;
    private TextView tv_verify_get;
    private TextView tv_verify_login;
    private EditText et_password_pas;
    private ImageView iv_image_eye;
    /**
     * Tap counter for the eye icon. An even value means the next tap shows the password and an odd
     * value means it hides it; for example 0 shows it and becomes 1, then 1 hides it and becomes
     * 2.
     */
    int count=0;
    /**
     * Kept in a field so the register success callback can take a window token from it to hide the
     * keyboard.
     */
    private View view;
    private int et_phone_height;
    private int et_password_height;
    private int et_password_pas_height;
    /**
     * Scratch buffers for getLocationOnScreen, which fills index 0 with x and index 1 with y. Only
     * the y is used, as the toast's top offset, and the *_height fields above just hold that
     * copied y.
     */
    private int[] location_et_phone_height = new int[2];
    private int[] location_etpassword_height = new int[2];
    private int[] location_et_password_pas_height = new int[2];


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent, so the root's layout_ attributes are not applied against
        // container.
        view = inflater.inflate(R.layout.fragment_register_new, null);

        iv_left = (ImageView) view.findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        tv_right = (TextView) view.findViewById(R.id.tv_right);
        tv_right.setOnClickListener(this);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("注册");
        tv_right.setText("完成");

        tv_verify_login = (TextView) view.findViewById(R.id.tv_verify_login);
        tv_verify_login.setOnClickListener(this);
        // getActivity() must be a RegisterActivity, or this cast throws ClassCastException.
        ra = (RegisterActivity) getActivity();

        tv_verify_get = (TextView) view.findViewById(R.id.tv_verify_get);
        tv_verify_get.setOnClickListener(this);
        et_password_pas = (EditText) view.findViewById(R.id.et_password_pas);
        iv_image_eye = (ImageView) view.findViewById(R.id.iv_image_eye);
        et_password_pas.setOnClickListener(this);
        iv_image_eye.setOnClickListener(this);

        //new出定时器类 两个参数表明 定时时间以及定时的周期 这里设置的是时间总长是1分钟，触发间隔为1秒，也就是说
        //每隔一秒 onTick会走一次，并刷新按钮上的文字显示
        timeCount = new TimeCount(60000, 1000);

        et_phone = (EditText) view.findViewById(R.id.et_phone);
        et_password = (EditText) view.findViewById(R.id.et_password);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back arrow and the login link (tv_verify_login) both just finish the hosting
            // activity.
            case R.id.iv_left:
                ra.finish();
                break;
            case R.id.iv_image_eye:
                if (count%2==0) {
                    et_password_pas.setInputType(EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);   //设置为可见的密码
                    et_password_pas.setCursorVisible(true);//指定光标显示
                    // Runs after setInputType so the caret ends at the text's end whatever the
                    // type change did to it.
                    et_password_pas.setSelection(et_password_pas.length());//设置光标位于最末端
                    iv_image_eye.setImageResource(R.drawable.btn_eye_d);//眼睛睁开
                    count++;
                   LogUtils.i("tag",count+"---");
                }else {
                    et_password_pas.setInputType(EditorInfo.TYPE_CLASS_TEXT |EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);  //设置为不可见的密码
                    et_password_pas.setCursorVisible(true);//指定光标显示
                    et_password_pas.setSelection(et_password_pas.length());//设置光标位于最末端
                    iv_image_eye.setImageResource(R.drawable.btn_eye_a); //眼睛闭上
                    count++;
                    LogUtils.i("tag",count+"---jjj");
                }
                break;
            case R.id.tv_verify_get:
                   // Only a number accepted by MatchUtils.isMobileNO starts the timer and the
                   // request. Otherwise a toast appears at the phone field and nothing is sent.
                   if (MatchUtils.isMobileNO(et_phone.getText().toString())){
                    //开启定时器
                    timeCount.start();
                    //发送验证码请求
                    OkHttpUtils
                            .post()
                            .url(HSDUrlConstant.VERIFY)
                            .addParams("username", et_phone.getText().toString())//手机号
                            .addParams("type", "1")
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int i) {
                                    ToastUtils.toastShow(ra, "连接出现了问题，请稍后再试！");
                                    timeCount.cancel();
                                    // CountDownTimer.cancel() does not invoke onFinish, so it is
                                    // called by hand to set the button back to 重新发送 and make it
                                    // clickable.
                                    timeCount.onFinish();
                                }

                                @Override
                                public void onResponse(String s, int i) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(s);
                                        // getString throws JSONException when status_code is
                                        // absent, and a body that is not JSON throws in the
                                        // constructor. Both land in the catch below with no toast
                                        // and the countdown still running.
                                        String status_code = jsonObject.getString("status_code");
                                        if (status_code.equals("200")) {
                                             ToastUtils.toastShow(ra, "发送成功");
                                            // Only a 200 reply stores the phone here; tv_right
                                            // stores it again before it validates.
                                            ra.phone=et_phone.getText().toString().trim();
                                        }else if(status_code.equals("401")){
                                            timeCount.cancel();
                                            timeCount.onFinish();
                                            et_phone.getLocationOnScreen(location_et_phone_height);
                                            et_phone_height=location_et_phone_height[1];
                                            ToastUtils.toastShow(ra, "该手机号已注册",Gravity.TOP,0,et_phone_height);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }else {
                    et_phone.getLocationOnScreen(location_et_phone_height);
                    et_phone_height=location_et_phone_height[1];
                    ToastUtils.toastShow(ra, "请输入正确的手机号",Gravity.TOP,0,et_phone_height);
                }
                break;
            case R.id.tv_verify_login:
                ra.finish();
                break;
            case R.id.tv_right:
                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) ra.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Stored before any check, so ra.phone holds the last typed number even when
                // validation below fails.
                ra.phone=et_phone.getText().toString().trim();
                // Checks run in this order and stop at the first failure: phone format, code
                // length, password characters via MatchUtils.isPassWord, then password length.
                // Each press shows at most one toast.
                if (!MatchUtils.isMobileNO(ViewUtils.getEditText(et_phone))) {
                    et_phone.getLocationOnScreen(location_et_phone_height);
                    et_phone_height=location_et_phone_height[1];
                    ToastUtils.toastShow(mContext, "手机号格式有误",Gravity.TOP,0,et_phone_height);
                }  else if (ViewUtils.getEditText(et_password).length()>8||ViewUtils.getEditText(et_password).length()<2){
                    et_password.getLocationOnScreen(location_etpassword_height);
                    et_password_height=location_etpassword_height[1];
                    ToastUtils.toastShow(mContext,"验证码格式不正确",Gravity.TOP,0,et_password_height);
                } else if (!MatchUtils.isPassWord(ViewUtils.getEditText(et_password_pas))) {
                    et_password_pas.getLocationOnScreen(location_et_password_pas_height);
                    et_password_pas_height=location_et_password_pas_height[1];
                    ToastUtils.toastShow(mContext, "密码必须由数字、字母和下划线组成",Gravity.TOP,0,et_password_pas_height);
                }else if (ViewUtils.getEditText(et_password_pas).length() > 12 || ViewUtils.getEditText(et_password_pas).length() < 6) {
                    et_password_pas.getLocationOnScreen(location_et_password_pas_height);
                    et_password_pas_height=location_et_password_pas_height[1];
                    ToastUtils.toastShow(mContext, "密码必须为6到16位",Gravity.TOP,0,et_password_pas_height);
                } else {
                    // The dialog is shown before the request, and both callbacks hide it.
                    ra.showDialog();
                    OkHttpUtils
                            .post()
                            .url(HSDUrlConstant.REGISTER)
                            .addParams("username", et_phone.getText().toString().trim())  //手机号
                            .addParams("verifyCode",et_password.getText().toString().trim())   //验证码
                            .addParams("password", et_password_pas.getText().toString().trim())      //密码
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int i) {
                                    ToastUtils.toastShow(ra,"连接出现了问题，请稍后再试！");
                                    ra. hideDialog();
                                }

                                @Override
                                public void onResponse(String s, int i) {
                                    // Hidden before parsing, so every reply closes the dialog
                                    // whatever its code.
                                    ra.hideDialog();
                                    try {
                                        JSONObject jsonObject = new JSONObject(s);
                                        String status_code = jsonObject.getString("status_code");
                                        if (status_code.equals("200")) {
                                            InputMethodManager imm = (InputMethodManager) ra.getSystemService(Context.INPUT_METHOD_SERVICE);
                                            // The keyboard is hidden through the root view's
                                            // window token before the screen is left.
                                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                            ToastUtils.toastShow(ra,"注册成功");
                                            // Opens LoginActivity and then finishes the hosting
                                            // activity, so the registration screen is removed from
                                            // the task.
                                            startActivity(new Intent(ra, LoginActivity.class));
                                            ra.finish();
                                        }else if(status_code.equals("502")){
                                            et_password.getLocationOnScreen(location_etpassword_height);
                                            et_password_height=location_etpassword_height[1];
                                            ToastUtils.toastShow(ra,"验证码输入错误，请重新输入",Gravity.TOP,0,et_password_height);
                                        }else if (status_code.equals("401")){
                                            et_phone.getLocationOnScreen(location_et_phone_height);
                                            et_phone_height=location_et_phone_height[1];
                                            ToastUtils.toastShow(ra,"手机号 已经存在",Gravity.TOP,0,et_phone_height);
                                        }else if(status_code.equals("403")){
                                            et_phone.getLocationOnScreen(location_et_phone_height);
                                            et_phone_height=location_et_phone_height[1];
                                            ToastUtils.toastShow(ra,"请检查手机号是否正确",Gravity.TOP,0,et_phone_height);
                                        }
                                    } catch (JSONException e) {

                                    }
                                }
                            });
                }
                break;
        }

    }
    //TimeCount类的构造需要重载构造方法，而且要显示的调父类构造方法 ，否则报错
    class TimeCount extends CountDownTimer {
        /**
         * Built once in onCreateView with 60000 ms total and a 1000 ms interval.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//millisInFuture总计时长   countDownInterval时间间隔，即每多少ms，onTick方法调用一次
        }

        //计时完毕时触发
        @Override
        public void onFinish() {
            // Besides the natural end of the countdown, the error branches call this directly
            // after cancel().
            tv_verify_get.setText("重新发送");
            tv_verify_get.setClickable(true);   //重新获得点击
        }

        //计时过程显示
        @Override
        public void onTick(long millisUntilFinished) {
            // Clickability is switched off on every tick, and only onFinish switches it back on.
            tv_verify_get.setClickable(false);//防止重复点击
            // Integer division floors the value: 59999 ms left shows 59秒, and 999 ms shows 0秒.
            tv_verify_get.setText(String.valueOf((millisUntilFinished / 1000))+"秒");  //毫秒转成秒
        }
    }
}
