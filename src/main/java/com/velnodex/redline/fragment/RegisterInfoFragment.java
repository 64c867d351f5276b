/*
 * Final registration step: collects a real name and an organisation, then posts them with the
 * phone number and identity held by the hosting RegisterActivity. onCreateView inflates the
 * layout, wires the title bar and caches the host as ra. onClick validates the two fields, shows
 * ra's dialog and sends the request. Both callbacks close the dialog. A status_code of "200" opens
 * LoginActivity and finishes the host; any other code or an unparseable body leaves the user here
 * with no message.
 */
package com.velnodex.redline.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.velnodex.redline.utils.ToastUtils;
import com.velnodex.redline.utils.ViewUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册的资料步骤: 真实姓名和单位/医院, 与 ra.phone、ra.identity 一起提交, 成功后去登录
 */
public class RegisterInfoFragment extends BaseFragment implements View.OnClickListener {

    private ImageView iv_left;
    private TextView tv_right;
    private TextView tv_title;
    /**
     * Host activity that supplies phone and identity, shows and hides the progress dialog, and is
     * finished on back or on success.
     */
    private RegisterActivity ra;

    private View view;

    private EditText et_register_realname;
    private EditText et_register_organization;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated with a null parent, so layout_ attributes on the layout's root are not resolved
        // against the container.
        view = inflater.inflate(R.layout.fragment_register_info, null);

        iv_left = (ImageView) view.findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        tv_right = (TextView) view.findViewById(R.id.tv_right);
        tv_right.setOnClickListener(this);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("完善资料");
        tv_right.setText("完成");

        // The cast throws ClassCastException if this fragment is placed in any other activity;
        // every click and callback below relies on ra.
        ra = (RegisterActivity) getActivity();
        et_register_realname = (EditText) view.findViewById(R.id.et_register_realname);
        et_register_organization = (EditText) view.findViewById(R.id.et_register_organization);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                // Finishes the whole host activity, so the back arrow ends registration from this
                // step.
                ra.finish();
                break;
            case R.id.tv_right:
                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) ra.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Uses the clicked view's window token, so the keyboard closes before a toast or
                // the dialog appears.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // getEditText trims its input, so a name of only spaces counts as empty. The name
                // is checked before the organisation, so only the first missing field is reported.
                if (ViewUtils.getEditText(et_register_realname).isEmpty()) {
                    ToastUtils.toastShow(ra, "请输入真实姓名");
                } else if (ViewUtils.getEditText(et_register_organization).isEmpty()) {
                    ToastUtils.toastShow(ra, "请输入单位/医院");
                } else {
                    // Shown before the request starts; both onError and onResponse hide it again.
                    ra.showDialog();
                    OkHttpUtils.post()
                            .url(HSDUrlConstant.REGISTER_INFO)
                            .addParams("username", ra.phone)
                            .addParams("realname", ViewUtils.getEditText(et_register_realname))
                            .addParams("organization", ViewUtils.getEditText(et_register_organization))
                            .addParams("identity", String.valueOf(ra.identity))
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int i) {
                                    // Any transport failure ends here: the dialog closes and a
                                    // generic network toast appears.
                                    ra.hideDialog();
                                    ToastUtils.toastShow(ra, "网络连接异常");
                                }

                                @Override
                                public void onResponse(String s, int i) {
                                    ra.hideDialog();
                                    LogUtils.i("response", s);
                                    try {
                                        JSONObject jsonObject = new JSONObject(s);
                                        // getString throws JSONException when the key is absent,
                                        // which lands in the catch below. A numeric 200 in the
                                        // body is returned as the text "200", so it passes the
                                        // check too.
                                        String status_code = jsonObject.getString("status_code");
                                        if (status_code.equals("200")) {
                                            ToastUtils.toastShow(ra, "注册成功");
                                            // Starts login from the fragment, then finishes the
                                            // host so Back does not return to the registration
                                            // screens.
                                            startActivity(new Intent(ra, LoginActivity.class));
                                            ra.finish();
                                        }
                                    } catch (JSONException e) {
                                        // A malformed body is only printed; the dialog is already
                                        // hidden and no toast is shown.
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
                break;
        }
    }
}
