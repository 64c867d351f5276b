/*
 * Second step of a password reset: the user types a new password twice, can reveal each field with
 * its eye icon, and submits. On submit the fragment validates both entries and POSTs them, with
 * the phone number held by ForgetPasswordActivity, to FORGET_PASSWORD. onCreateView registers this
 * fragment as the click listener on every clickable view and caches the host, so onClick routes by
 * view id. Two separate counters keep each field's show/hide state. A loading dialog on the host
 * spans the request and is hidden on both the error and response paths, and a 200 status closes
 * the host activity.
 */
package com.velnodex.redline.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnodex.redline.R;
import com.velnodex.redline.activity.ForgetPasswordActivity;
import com.velnodex.redline.api.HSDUrlConstant;
import com.velnodex.redline.base.BaseFragment;
import com.velnodex.redline.utils.GsonUtil;
import com.velnodex.redline.utils.LogUtils;
import com.velnodex.redline.utils.MatchUtils;
import com.velnodex.redline.utils.ToastUtils;
import com.velnodex.redline.utils.ViewUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;


public class ForgetPasswordFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    private ImageView iv_image_eye_one;
    private ImageView iv_image_eye_two;
    private ImageView iv_left;
    private TextView tv_right;
    private TextView tv_title;
    private ForgetPasswordActivity activity;
    private EditText et_password1;
    private EditText et_password2;
    /**
     * Tap counter for the first field's eye icon. An even value means the text is currently
     * masked, so the next tap reveals it. The counter only grows, and only its parity matters.
     */
    private int count = 0;
    /**
     * Same parity scheme as count, but for et_password2, so the two fields toggle independently.
     */
    private int twoCount = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_register_password, null);
        iv_left = (ImageView) view.findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        tv_right = (TextView) view.findViewById(R.id.tv_right);
        tv_right.setOnClickListener(this);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("重置密码");
        // The host is cached once and used by every click path. The cast throws ClassCastException
        // if the fragment sits in any other activity type.
        activity = (ForgetPasswordActivity) getActivity();
        et_password1 = (EditText) view.findViewById(R.id.et_password1);
        et_password2 = (EditText) view.findViewById(R.id.et_password2);
        iv_image_eye_one = (ImageView) view.findViewById(R.id.iv_image_eye_one);
        iv_image_eye_two = (ImageView) view.findViewById(R.id.iv_image_eye_two);
        iv_image_eye_one.setOnClickListener(this);
        iv_image_eye_two.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Each case is keyed on the id of a view that onCreateView registered with this listener.
        switch (v.getId()) {
            case R.id.iv_left:
                activity.onBackPressed();
                break;
            case R.id.iv_image_eye_two:
                // Worked case: on the first tap twoCount is 0, so the text is revealed and the
                // counter becomes 1. The second tap sees 1, masks the text again and makes it 2.
                if (twoCount % 2 == 0) {
                    et_password2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    et_password2.setCursorVisible(true);
                    // Puts the cursor after the last character, so typing continues at the end
                    // after the input type changes.
                    et_password2.setSelection(et_password2.length());
                    iv_image_eye_two.setImageResource(R.drawable.btn_eye_d);
                    twoCount++;
                    LogUtils.i("tag", twoCount + "---");
                } else {
                    et_password2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    et_password2.setCursorVisible(true);
                    et_password2.setSelection(et_password2.length());
                    iv_image_eye_two.setImageResource(R.drawable.btn_eye_a);
                    twoCount++;
                    LogUtils.i("tag", twoCount + "---jjj");
                }
                break;
            case R.id.iv_image_eye_one:
                // Same reveal/mask toggle as above, driven by count for the first field and its
                // own icon.
                if (count % 2 == 0) {
                    et_password1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    et_password1.setCursorVisible(true);
                    et_password1.setSelection(et_password1.length());
                    iv_image_eye_one.setImageResource(R.drawable.btn_eye_d);
                    count++;
                    LogUtils.i("tag", count + "---");
                } else {
                    et_password1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    et_password1.setCursorVisible(true);
                    et_password1.setSelection(et_password1.length());
                    iv_image_eye_one.setImageResource(R.drawable.btn_eye_a);
                    count++;
                    LogUtils.i("tag", count + "---jjj");
                }
                break;
            case R.id.tv_right:
                // Checks run in a fixed order: the first field's pattern and length, then the
                // second field's, then equality. The first failure shows a toast and breaks out of
                // the switch, so no request is sent.
                if (!MatchUtils.isPassWord(ViewUtils.getEditText(et_password1))) {
                    ToastUtils.toastShow(mContext, "密码必须由数字、字母和下划线组成");
                    break;
                }
                // Accepts 6 to 12 characters. For example, 5 or 13 characters are rejected, while
                // 6 and 12 pass.
                if (ViewUtils.getEditText(et_password1).length() > 12 || ViewUtils.getEditText(et_password1).length() < 6) {
                    ToastUtils.toastShow(mContext, "密码必须为6到16位");
                    break;
                }
                if (!MatchUtils.isPassWord(ViewUtils.getEditText(et_password2))) {
                    ToastUtils.toastShow(mContext, "密码必须由数字、字母和下划线组成");
                    break;
                }
                if (ViewUtils.getEditText(et_password2).length() > 12 || ViewUtils.getEditText(et_password2).length() < 6) {
                    ToastUtils.toastShow(mContext, "密码必须为6到16位");
                    break;
                }
                // Compares the text as typed, without trimming, while the request below sends the
                // trimmed values.
                if (!et_password1.getText().toString().equals(et_password2.getText().toString())) {
                    ToastUtils.toastShow(activity, "两次密码不一致");
                    break;
                }
                //请求
                activity.showDialog();
                // The username comes from activity.phone, which the verification step stores on
                // the host. The dialog shown just before this call is hidden again in both
                // callbacks.
                OkHttpUtils.post().url(HSDUrlConstant.FORGET_PASSWORD)
                        .addParams("username", activity.phone)
                        .addParams("password", et_password1.getText().toString().trim())
                        .addParams("password_confirmation", et_password2.getText().toString().trim())
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int i) {
                                activity.hideDialog();
                                ToastUtils.toastShow(activity, "网络连接异常");
                            }

                            @Override
                            public void onResponse(String s, int i) {
                                activity.hideDialog();
                                // The body's status_code is read. A body with neither "200" nor
                                // "401" shows no toast and leaves this screen open.
                                String status_code = GsonUtil.statusCode(s);
                                if (status_code.equals("200")) {
                                    ToastUtils.toastShow(activity, "重置密码成功");
                                    // Finishing the host closes the whole reset flow, not just
                                    // this fragment.
                                    activity.finish();
                                } else if (status_code.equals("401")) {
                                    ToastUtils.toastShow(activity, "密码只能是字母,数字,下划线");
                                }
                            }
                        });

                break;
        }
    }

}
