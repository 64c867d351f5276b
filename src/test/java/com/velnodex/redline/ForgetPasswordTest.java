/*
 * Drives the password-reset screens against the backend: a two-step flow (code verification, then
 * new passwords on ForgetPasswordFragment), a one-step ForgetPasswordNewFragment form, and the
 * messages for refused or failed requests. The private helpers fill fields and tap tv_right, the
 * submit id both forms share. Each test then waits on a toast or on the fragment in
 * ll_forget_container, since answers are handled on the main looper. verify and the one-step form
 * rely on sendCode having run first, so the backend holds a code for PHONE.
 */
package com.velnodex.redline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.velnodex.redline.activity.ForgetPasswordActivity;
import com.velnodex.redline.activity.LoginActivity;
import com.velnodex.redline.fragment.ForgetPasswordFragment;
import com.velnodex.redline.fragment.ForgetPasswordNewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest extends Harness {
    private static final String PHONE = "13612345678";
    /**
     * A 500 reply body that answer() serves for a single path, to check the screens without a
     * successful answer.
     */
    private static final String FAILED = "{\"status_code\":500,\"message\":\"服务器错误 12003\"}";

    @Test
    public void codeVerificationAndNewPasswordThenItLogsIn() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.tv_login_foget).performClick();
        ForgetPasswordActivity forget = (ForgetPasswordActivity) open(started(login));
        sendCode(forget);
        verify(forget, Backend.code(PHONE, "2"));
        // The container switching to ForgetPasswordFragment is the sign that the code was
        // accepted; the password fields are used only after that.
        waitFor("the new password step", () -> forget.getSupportFragmentManager()
                .findFragmentById(R.id.ll_forget_container) instanceof ForgetPasswordFragment);

        String[][] cases = {{"new-pw1", "new-pw1", "密码必须由数字、字母和下划线组成"},
                {"new_p", "new_p", "密码必须为6到16位"}, {"new_pw1", "new_pw2", "两次密码不一致"}};
        for (String[] c : cases) {
            setPassword(forget, c[0], c[1]);
            // Each refused pair is checked right after the tap without waiting, so these rules act
            // before any answer: a hyphen, five characters, and two different entries.
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        setPassword(forget, "new_pw1", "new_pw1");
        waitForToast("重置密码成功");
        // The accepted underscore password must not also have shown the character-rule message.
        assertFalse(ShadowToast.showedToast("密码只能是字母,数字,下划线"));
        assertTrue(forget.isFinishing());

        login = launch(LoginActivity.class);
        type(login, R.id.et_login_phone, PHONE);
        type(login, R.id.et_login_password, "new_pw1");
        login.findViewById(R.id.tv_login).performClick();
        waitForToast("登录成功");
        // The new password logs in through the app, and a direct login with "abc123" is answered
        // 401.
        assertEquals(401, call("/auth/login", "username", PHONE, "password", "abc123").getInt("status_code"));
    }

    @Test
    public void theOneStepFormResetsAnExistingAccount() throws Exception {
        ForgetPasswordActivity forget = launch(ForgetPasswordActivity.class);
        // commitNow puts the one-step form's views in place at once, so they can be filled on the
        // next lines.
        forget.getSupportFragmentManager().beginTransaction()
                .replace(R.id.ll_forget_container, new ForgetPasswordNewFragment()).commitNow();
        sendCode(forget);
        // This form takes the code in et_password and the new password in et_password_pas, sent
        // with one tap.
        type(forget, R.id.et_password, Backend.code(PHONE, "2"));
        type(forget, R.id.et_password_pas, "new_pw1");
        forget.findViewById(R.id.tv_right).performClick();
        waitForToast("重置密码成功");
        assertEquals(200, call("/auth/login", "username", PHONE, "password", "new_pw1").getInt("status_code"));
    }

    @Test
    public void unknownNumberWrongAndExpiredCodesAndFailedRequestAreTold() throws Exception {
        ForgetPasswordActivity forget = launch(ForgetPasswordActivity.class);
        type(forget, R.id.et_phone, "13900000009");
        forget.findViewById(R.id.tv_verify_get).performClick();
        waitForToast("该手机号未注册");

        sendCode(forget);
        String code = Backend.code(PHONE, "2");
        // The wrong code always differs from the real one: if the backend issued 123456, 654321 is
        // typed, otherwise 123456.
        verify(forget, code.equals("123456") ? "654321" : "123456");
        waitForToast("验证码输入错误");
        // After expiry the correct code gets the expired message, not the wrong-code one.
        Backend.expireCodes();
        verify(forget, code);
        waitForToast("验证过期");
        Backend.stop();
        verify(forget, code);
        waitForToast("连接出现了问题，请稍后再试");
        // startBackend points the proxy at the restarted backend, and answer then puts a relay in
        // front that returns FAILED for verify-code only.
        startBackend();
        answer("/auth/verify-code", FAILED);
        verify(forget, code);
        waitForToast("验证码输入错误");
        // A 500 reply shows the wrong-code message and the screen does not move to the password
        // step.
        assertFalse(forget.getSupportFragmentManager().findFragmentById(R.id.ll_forget_container) instanceof ForgetPasswordFragment);

        // forget.phone is set directly because this password step is reached without a passing
        // verification.
        forget.phone = PHONE;
        forget.getSupportFragmentManager().beginTransaction()
                .replace(R.id.ll_forget_container, new ForgetPasswordFragment()).commitNow();
        answer("/auth/forget-password", FAILED);
        setPassword(forget, "new_pw1", "new_pw1");
        // With no toast to wait for, waitForAnswers lets the failed reset reply be handled before
        // checking that the screen stayed open.
        waitForAnswers();
        assertFalse(forget.isFinishing());
    }

    private static void sendCode(Activity forget) {
        type(forget, R.id.et_phone, PHONE);
        forget.findViewById(R.id.tv_verify_get).performClick();
        waitForToast("发送成功");
    }

    private static void verify(Activity forget, String code) {
        type(forget, R.id.et_password, code);
        forget.findViewById(R.id.tv_right).performClick();
    }

    private static void setPassword(Activity forget, String password, String again) {
        type(forget, R.id.et_password1, password);
        type(forget, R.id.et_password2, again);
        forget.findViewById(R.id.tv_right).performClick();
    }
}
