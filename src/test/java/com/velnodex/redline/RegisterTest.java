package com.velnodex.redline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.velnodex.redline.activity.LoginActivity;
import com.velnodex.redline.activity.RegisterActivity;
import com.velnodex.redline.fragment.RegisterInfoFragment;
import com.velnodex.redline.fragment.RegisterPasswordFragment;
import com.velnodex.redline.fragment.RegisterProfessionFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends Harness {
    private static final String PHONE = "13900000002";

    @Test
    public void codeWithItsCountdownThenRegistrationOpensLogin() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.tv_login_register).performClick();
        RegisterActivity register = (RegisterActivity) open(started(login));

        type(register, R.id.et_phone, PHONE);
        TextView get = register.findViewById(R.id.tv_verify_get);
        get.performClick();
        waitForToast("发送成功");
        advance(1000);
        assertEquals("59秒", get.getText().toString());
        assertFalse(get.isClickable());
        advance(59000);
        assertEquals("重新发送", get.getText().toString());
        assertTrue(get.isClickable());

        type(register, R.id.et_password, Backend.code(PHONE, "1"));
        type(register, R.id.et_password_pas, "pass_123");
        register.findViewById(R.id.tv_right).performClick();
        assertEquals(LoginActivity.class.getName(), started(register).getComponent().getClassName());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertTrue(register.isFinishing());
        assertEquals(200, call("/auth/login", "username", PHONE, "password", "pass_123").getInt("status_code"));
    }

    @Test
    public void refusedInputIsToldAndSendsNoRequest() {
        RegisterActivity register = launch(RegisterActivity.class);
        type(register, R.id.et_phone, "1390000000");
        register.findViewById(R.id.tv_verify_get).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertEquals("获取验证码", text(register.getWindow().getDecorView(), R.id.tv_verify_get));

        String[][] cases = {
                {"1390000000", "123456", "pass_123", "手机号格式有误"},
                {PHONE, "1", "pass_123", "验证码格式不正确"},
                {PHONE, "123456", "pass-123", "密码必须由数字、字母和下划线组成"},
                {PHONE, "123456", "pas_1", "密码必须为6到16位"}};
        for (String[] c : cases) {
            type(register, R.id.et_phone, c[0]);
            type(register, R.id.et_password, c[1]);
            type(register, R.id.et_password_pas, c[2]);
            register.findViewById(R.id.tv_right).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void failedRequestTakenNumberAndWrongCodeAreTold() {
        RegisterActivity register = launch(RegisterActivity.class);
        TextView get = register.findViewById(R.id.tv_verify_get);
        Backend.stop();
        type(register, R.id.et_phone, PHONE);
        get.performClick();
        waitForToast("连接出现了问题，请稍后再试！");
        assertEquals("重新发送", get.getText().toString());
        startBackend();
        type(register, R.id.et_phone, "13812345678");
        get.performClick();
        waitForToast("该手机号已注册");
        assertTrue(get.isClickable());

        type(register, R.id.et_phone, PHONE);
        get.performClick();
        waitForToast("发送成功");
        String wrong = Backend.code(PHONE, "1").equals("123456") ? "654321" : "123456";
        type(register, R.id.et_password, wrong);
        type(register, R.id.et_password_pas, "pass_123");
        register.findViewById(R.id.tv_right).performClick();
        waitForToast("验证码输入错误，请重新输入");
        assertFalse(register.isFinishing());
    }

    @Test
    public void profileStepPostsTheChosenIdentityAndNames() throws Exception {
        call("/auth/send", "username", PHONE, "type", "1");
        call("/auth/verify-code", "username", PHONE, "verifyCode", Backend.code(PHONE, "1"));
        RegisterActivity register = launch(RegisterActivity.class);
        register.phone = PHONE;
        show(register, new RegisterPasswordFragment());
        type(register, R.id.et_password1, "pass_123");
        type(register, R.id.et_password2, "pass_124");
        register.findViewById(R.id.tv_right).performClick();
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_password2, "pass_123");
        register.findViewById(R.id.tv_right).performClick();
        waitFor("the profile step", () -> shown(register) instanceof RegisterInfoFragment);
        assertEquals("设置密码成功", ShadowToast.getTextOfLatestToast());

        show(register, new RegisterProfessionFragment());
        register.findViewById(R.id.tv_right).performClick();
        assertEquals("请选择身份", ShadowToast.getTextOfLatestToast());
        register.findViewById(R.id.iv_register_nurse).performClick();
        register.findViewById(R.id.tv_right).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the profile step", () -> shown(register) instanceof RegisterInfoFragment);

        register.findViewById(R.id.tv_right).performClick();
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_register_realname, "李护士");
        register.findViewById(R.id.tv_right).performClick();
        assertEquals("请输入单位/医院", ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_register_organization, "社区卫生服务中心");
        register.findViewById(R.id.tv_right).performClick();
        assertEquals(LoginActivity.class.getName(), started(register).getComponent().getClassName());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        String token = call("/auth/login", "username", PHONE, "password", "pass_123").getJSONObject("data").getString("token");
        JSONObject profile = call("/user?token=" + token).getJSONObject("data").getJSONObject("profile");
        assertEquals("3", profile.getString("identity"));
        assertEquals("李护士", profile.getString("realname"));
        assertEquals("社区卫生服务中心", profile.getString("organization"));
    }

    private static void show(RegisterActivity register, Fragment fragment) {
        register.getSupportFragmentManager().beginTransaction().replace(R.id.ll_register_container, fragment).commitNow();
    }

    private static Fragment shown(RegisterActivity register) {
        return register.getSupportFragmentManager().findFragmentById(R.id.ll_register_container);
    }
}
