/*
 * Covers the personal centre and the screens it opens: the profile reached from the main screen,
 * profile editing through picker popups, password and phone changes with their local checks and
 * server replies, the version-check popup on mobile and on Wi-Fi, logout, and an unknown token.
 * signIn() gets a real token from /auth/login and stores it with the MD5 of the password, the
 * state the screens expect. Outcomes are checked on screen and also by asking the backend again
 * through call(). The app field is set by signIn() or by the test itself, and network() and the
 * SPUtils checks need it set first.
 */
package com.velnodex.redline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.velnodex.redline.activity.EditDataActivity;
import com.velnodex.redline.activity.MainActivity;
import com.velnodex.redline.activity.ModifyPasswordActivity;
import com.velnodex.redline.activity.ModifyPhoneActivity;
import com.velnodex.redline.activity.PersonalCenterActivity;
import com.velnodex.redline.service.AppUpdateService;
import com.velnodex.redline.utils.GetMD5;
import com.velnodex.redline.utils.SPUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest extends Harness {
    /**
     * The demo account's number, used for logins and for the old-number label on the phone screen.
     */
    private static final String PHONE = "13812345678";
    /**
     * Application context for SPUtils and network(); null until signIn() or a test assigns it.
     */
    private Context app;

    @Test
    public void fromTheMainScreenTheCentreShowsTheProfile() throws Exception {
        signIn();
        MainActivity main = launch(MainActivity.class);
        // Tapping the personal entry on the main screen starts the centre, and next() opens it.
        final PersonalCenterActivity centre = (PersonalCenterActivity) next(main, R.id.tv_main_personal);
        waitFor("the name", () -> "王医生".equals(text(centre, R.id.tv_pc_name)));
        ImageView sex = centre.findViewById(R.id.iv_pc_sex);
        // The sex icon is checked by the resource id its drawable was created from.
        assertEquals(R.drawable.ico_m, shadowOf(sex.getDrawable()).getCreatedFromResId());
        waitFor("the update badge", () -> centre.findViewById(R.id.tv_personal_center_update).getVisibility() == View.VISIBLE);
    }

    @Test
    public void editedProfileWithAreasFromThePickersIsSaved() throws Exception {
        String token = signIn();
        final EditDataActivity edit = (EditDataActivity) next(launch(PersonalCenterActivity.class), R.id.rl_pc_person);
        // The district label filling in marks the profile as loaded.
        waitFor("the profile", () -> "东城区".equals(text(edit, R.id.tv_register_part)));
        assertEquals("王医生", text(edit, R.id.tv_register_identity_choice));
        assertEquals("男", text(edit, R.id.tv_register_sex));

        // Picking province row 1 clears the district, so the save below stops at the city check
        // with a toast.
        pick(edit, R.id.rl_register_provence, 1);
        assertEquals("广东省", text(edit, R.id.tv_register_provence));
        assertEquals("", text(edit, R.id.tv_register_part));
        edit.findViewById(R.id.tv_base_title_right).performClick();
        assertEquals("请选择市", ShadowToast.getTextOfLatestToast());
        // Reopens the province popup, taps row 2 and backs out with a key down and up, which must
        // not apply row 2; committing the city popup with no row tapped then fills the city for
        // the province already chosen.
        View pop = popup(edit, R.id.rl_register_provence);
        ((ListView) pop.findViewById(R.id.lv_pop_list)).performItemClick(null, 2, 0);
        pop.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pop.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        popup(edit, R.id.rl_register_city).findViewById(R.id.tv_pop_commit).performClick();
        assertEquals("广州市", text(edit, R.id.tv_register_city));
        // Row 1 of the city, district and sex pickers completes the profile, and the save then
        // succeeds and closes the screen.
        pick(edit, R.id.rl_register_city, 1);
        pick(edit, R.id.rl_register_part, 1);
        pick(edit, R.id.rl_register_sex, 1);
        edit.findViewById(R.id.tv_base_title_right).performClick();
        waitForToast("修改成功");
        assertTrue(edit.isFinishing());

        // The profile is read back from the backend with the same token, so the picks are shown to
        // be saved and not only displayed.
        JSONObject profile = call("/user?token=" + token).getJSONObject("data").getJSONObject("profile");
        assertEquals("广东省 深圳市 福田区 1 王医生", profile.getString("province") + " " + profile.getString("city") + " "
                + profile.getString("region") + " " + profile.getString("sex") + " " + profile.getString("realname"));
    }

    @Test
    public void passwordChangePassesEachCheckThenTheServer() throws Exception {
        signIn();
        ModifyPasswordActivity modify = (ModifyPasswordActivity) next(launch(PersonalCenterActivity.class), R.id.rl_pc_password);
        // Each case holds the old password, the new one, its repeat and the expected toast; each
        // toast is read at once with no wait: a space in the old password, a repeat that differs,
        // a 5-character new password, and an old password whose MD5 is not the stored one.
        String[][] cases = {{"abc 123", "new_pw2", "new_pw2", "密码只能是字母,数字,下划线"},
                {"abc123", "new_pw2", "new_pw3", "两次输入的密码不一致"},
                {"abc123", "new_p", "new_p", "密码不能小于6位"},
                {"abc124", "new_pw2", "new_pw2", "原密码不正确"}};
        for (String[] c : cases) {
            changePassword(modify, c);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // Storing the MD5 of another password lets that password pass the local check, so the
        // server is the one that rejects it with its own toast.
        SPUtils.setPassword(GetMD5.getMD5("zzz999"), app);
        changePassword(modify, new String[]{"zzz999", "new_pw2", "new_pw2"});
        waitForToast("请输入正确的原始密码");
        SPUtils.setPassword(GetMD5.getMD5("abc123"), app);
        changePassword(modify, new String[]{"abc123", "new_pw2", "new_pw2"});
        waitForToast("修改成功");
        // 4 local rejections, 1 server rejection and 1 success make 6 toasts.
        assertEquals(6, ShadowToast.shownToastCount());
        assertTrue(modify.isFinishing());
        // Success stores the new password's MD5, and the backend accepts the new password for
        // login.
        assertEquals(GetMD5.getMD5("new_pw2"), SPUtils.getPassword(app));
        assertEquals(200, call("/auth/login", "username", PHONE, "password", "new_pw2").getInt("status_code"));

        modify = launch(ModifyPasswordActivity.class);
        // A 500 reply to the change leaves the screen open and the stored MD5 unchanged.
        answer("/user/change", "{\"status_code\":500,\"message\":\"服务器错误 12003\"}");
        changePassword(modify, new String[]{"new_pw2", "new_pw3", "new_pw3"});
        waitForAnswers();
        assertFalse(modify.isFinishing());
        assertEquals(GetMD5.getMD5("new_pw2"), SPUtils.getPassword(app));
    }

    @Test
    public void phoneChangeNeedsAFreeNumberAndItsCode() throws Exception {
        signIn();
        final PersonalCenterActivity centre = launch(PersonalCenterActivity.class);
        waitFor("the profile", () -> "王医生".equals(text(centre, R.id.tv_pc_name)));
        ModifyPhoneActivity modify = (ModifyPhoneActivity) next(centre, R.id.rl_pc_edit);
        assertEquals(PHONE, text(modify, R.id.tv_modify_phone_old));

        // A 10-digit number and a 1-digit code each fail a format check, with the toast read at
        // once.
        changePhone(modify, "1390000000", "123456");
        assertEquals("手机号格式有误", ShadowToast.getTextOfLatestToast());
        changePhone(modify, "13900000003", "1");
        assertEquals("验证码格式不正确", ShadowToast.getTextOfLatestToast());
        // A code request for a number already registered is refused, and so is a change to it; the
        // reset makes the second wait need a toast of its own.
        type(modify, R.id.et_modify_phone_new, "13612345678");
        modify.findViewById(R.id.tv_verify_get).performClick();
        waitForToast("该手机号已注册");
        ShadowToast.reset();
        changePhone(modify, "13612345678", "123456");
        waitForToast("该手机号已注册");

        type(modify, R.id.et_modify_phone_new, "13900000003");
        modify.findViewById(R.id.tv_verify_get).performClick();
        waitForToast("发送成功");
        // One second after the code is sent the button has counted down to 59 seconds.
        advance(1000);
        assertEquals("59秒", text(modify, R.id.tv_verify_get));
        // Backend.code gives the code issued for the number, and the first attempt uses a
        // six-digit code chosen to differ from it.
        String code = Backend.code("13900000003", "1");
        changePhone(modify, "13900000003", code.equals("123456") ? "654321" : "123456");
        waitForToast("验证码输入错误，请重新输入");
        changePhone(modify, "13900000003", code);
        waitForToast("修改成功");
        assertTrue(modify.isFinishing());
        // The new number is stored locally and replaces the old one on the backend: with the same
        // password the old number's login gives 404 and the new one's 200.
        assertEquals("13900000003", SPUtils.getString(app, "phone", ""));
        assertEquals(404, call("/auth/login", "username", PHONE, "password", "abc123").getInt("status_code"));
        assertEquals(200, call("/auth/login", "username", "13900000003", "password", "abc123").getInt("status_code"));
    }

    @Test
    public void versionCheckShowsTheNewsAndDownloadsOnWifiOnly() throws Exception {
        signIn();
        PersonalCenterActivity centre = launch(PersonalCenterActivity.class);
        // On a mobile connection the popup shows the backend's update description and a Wi-Fi
        // notice, and confirming refuses to download, so no service is started.
        network(ConnectivityManager.TYPE_MOBILE);
        View pop = popup(centre, R.id.rl_pc_update);
        assertEquals(call("/common/check-update").getJSONObject("data").getString("description"),
                text(pop, R.id.tv_pop_update_feature));
        assertEquals(View.VISIBLE, pop.findViewById(R.id.tv_pop_update_wifi).getVisibility());
        pop.findViewById(R.id.tv_pop_update_ensure).performClick();
        assertEquals("当前不是wifi环境，不能下载新版本", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(centre).getNextStartedService());

        // On Wi-Fi the notice is hidden and confirming starts AppUpdateService.
        network(ConnectivityManager.TYPE_WIFI);
        pop = popup(centre, R.id.rl_pc_update);
        assertEquals(View.GONE, pop.findViewById(R.id.tv_pop_update_wifi).getVisibility());
        pop.findViewById(R.id.tv_pop_update_ensure).performClick();
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        assertEquals(AppUpdateService.class.getName(), shadowOf(centre).getNextStartedService().getComponent().getClassName());

        // With the backend down the update check itself fails with a network toast.
        Backend.stop();
        centre.findViewById(R.id.rl_pc_update).performClick();
        waitForToast("网络连接失败");
    }

    @Test
    public void logoutForgetsTheTokenAndReadTime() throws Exception {
        signIn();
        // Storing 7500 lets logout's reset be seen: reading 0 rather than the default -1 shows the
        // key was written as 0.
        SPUtils.userSetting(app).edit().putInt("read_time", 7500).commit();
        PersonalCenterActivity centre = launch(PersonalCenterActivity.class);
        centre.findViewById(R.id.tv_pc_exit).performClick();
        assertEquals(MainActivity.class.getName(), started(centre).getComponent().getClassName());
        assertTrue(centre.isFinishing());
        assertEquals("0", SPUtils.getToken(app));
        assertEquals(0, SPUtils.userSetting(app).getInt("read_time", -1));
    }

    @Test
    public void anUnknownTokenIsToldAndLeadsToTheMainScreen() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SPUtils.setToken("unknownToken", app);
        // With an unknown token the edit screen reports an expired login, and the centre returns
        // to the main screen, finishes and resets the token.
        launch(EditDataActivity.class);
        waitForToast("登录已过期,请重新登录");
        PersonalCenterActivity centre = launch(PersonalCenterActivity.class);
        assertEquals(MainActivity.class.getName(), started(centre).getComponent().getClassName());
        assertTrue(centre.isFinishing());
        assertEquals("0", SPUtils.getToken(app));

        loggedIn("13940300000");
        ShadowToast.reset();
        // With a valid token no expiry toast appears, and an empty /user reply still leaves the
        // centre open.
        launch(EditDataActivity.class);
        waitForAnswers();
        assertFalse(ShadowToast.showedToast("登录已过期,请重新登录"));
        answer("/user", "");
        centre = launch(PersonalCenterActivity.class);
        waitForAnswers();
        assertFalse(centre.isFinishing());
    }

    /** Logs the demo account in as LoginActivity leaves it: token and MD5 password stored. */
    private String signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        String token = call("/auth/login", "username", PHONE, "password", "abc123").getJSONObject("data").getString("token");
        SPUtils.setToken(token, app);
        SPUtils.setPassword(GetMD5.getMD5("abc123"), app);
        return token;
    }

    /**
     * Taps the view and opens the activity it started.
     */
    private static Activity next(Activity from, int id) throws ClassNotFoundException {
        from.findViewById(id).performClick();
        return open(started(from));
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Taps the view and returns the content of the popup window it opens. */
    private View popup(Activity activity, int id) {
        // Remembering the latest popup before the tap stops an older popup that is still showing
        // from ending the wait; only a newer popup that is showing does.
        final PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        activity.findViewById(id).performClick();
        waitFor("a popup", () -> {
            PopupWindow latest = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return latest != null && latest != before && latest.isShowing();
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private void pick(Activity activity, int id, int row) {
        // Opens the popup, selects the row by position with no row view passed, then commits the
        // choice.
        View pop = popup(activity, id);
        ((ListView) pop.findViewById(R.id.lv_pop_list)).performItemClick(null, row, 0);
        pop.findViewById(R.id.tv_pop_commit).performClick();
    }

    /**
     * Fills the old password, new password and repeat from c[0] to c[2] and saves; c[3], when
     * present, is the toast the caller expects.
     */
    private static void changePassword(Activity modify, String[] c) {
        type(modify, R.id.et_modify_pwd_old, c[0]);
        type(modify, R.id.et_modify_pwd_new, c[1]);
        type(modify, R.id.et_modify_pwd_new_a, c[2]);
        modify.findViewById(R.id.tv_base_title_right).performClick();
    }

    private static void changePhone(Activity modify, String phone, String code) {
        type(modify, R.id.et_modify_phone_new, phone);
        type(modify, R.id.et_modify_phone_code, code);
        modify.findViewById(R.id.tv_base_title_right).performClick();
    }

    /**
     * Sets the active network to a connected one of the given type, so the update popup sees
     * mobile or Wi-Fi.
     */
    private void network(int type) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }
}
