/*
 * Tests the login screen against the backend: what a good login stores and opens, the favourites
 * sync that follows, local input checks, and the messages for refused or failed requests. A
 * favourites row with id "9" is stored before logging in, so the tests can see whether the sync
 * keeps or replaces rows. The login helper only fills the two fields and taps, so each check waits
 * on a toast, a started screen or the database.
 */
package com.velnodex.redline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.velnodex.redline.activity.LoginActivity;
import com.velnodex.redline.activity.MainActivity;
import com.velnodex.redline.utils.GetMD5;
import com.velnodex.redline.utils.SPUtils;
import com.velnodex.weijiguancha.bean.DB_Collection;

import java.lang.reflect.Field;
import java.util.List;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends Harness {

    @Test
    public void goodLoginStoresTokenAndPasswordSyncsFavouritesAndOpensMain() throws Exception {
        final LoginActivity login = launch(LoginActivity.class);
        DB_Collection stale = new DB_Collection();
        stale.setId("9");
        // A row the backend does not know goes into the favourites table before login.
        login.saveToDB(DB_Collection.class).saveOrUpdate(stale);

        login(login, "13812345678", "abc123");
        assertEquals(MainActivity.class.getName(), started(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals(Backend.token("13812345678"), SPUtils.getToken(login));
        // The password is kept as its MD5, not as typed.
        assertEquals(GetMD5.getMD5("abc123"), SPUtils.getPassword(login));
        assertEquals("13812345678", SPUtils.getString(login, "phone", ""));

        final DbUtils db = login.saveToDB(DB_Collection.class);
        // Two rows, both with titles from the backend, show the stale row "9" was not kept by the
        // sync.
        waitFor("the favourites synced", () -> favourites(db).size() == 2);
        List<DB_Collection> rows = favourites(db);
        assertEquals("1", rows.get(0).getArticle_id());
        assertEquals("基层防治一线纪实", rows.get(0).getTitle());
        assertEquals("走进检测门诊", rows.get(1).getTitle());
    }

    @Test
    public void aFailedFavouritesReplyKeepsTheStoredOnes() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        DB_Collection stored = new DB_Collection();
        stored.setId("9");
        login.saveToDB(DB_Collection.class).saveOrUpdate(stored);
        answer("/observation/favorites-list", "{\"status_code\":500,\"message\":\"服务器错误 12003\"}");
        login(login, "13812345678", "abc123");
        assertEquals(MainActivity.class.getName(), started(login).getComponent().getClassName());
        // The favourites request runs on HttpUtils's client, not the RequestCall client that
        // waitForAnswers watches, so this test drains that dispatcher itself; advance(0) then runs
        // the callbacks it posted.
        Field client = HttpUtils.class.getDeclaredField("CLIENT");
        client.setAccessible(true);
        final Dispatcher calls = ((OkHttpClient) client.get(null)).dispatcher();
        waitFor("the favourites", () -> calls.runningCallsCount() == 0);
        advance(0);
        // After a 500 reply the single stored row is left in place.
        assertEquals(1, favourites(login.saveToDB(DB_Collection.class)).size());
    }

    @Test
    public void refusedInputIsToldAndSendsNoRequest() {
        LoginActivity login = launch(LoginActivity.class);
        // Ten digits are refused locally; each toast is read at once, since no answer is awaited.
        login(login, "1381234567", "abc123");
        assertEquals("手机号格式有误", ShadowToast.getTextOfLatestToast());
        login(login, "13812345678", "abc1");
        assertEquals("密码至少5位", ShadowToast.getTextOfLatestToast());
        // No dialog opened and the backend issued no token for the number, so neither attempt
        // reached it.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(Backend.token("13812345678"));
    }

    @Test
    public void wrongPasswordUnknownUserAndFailedRequestAreTold() {
        LoginActivity login = launch(LoginActivity.class);
        login(login, "13812345678", "abc124");
        waitForToast("手机号或密码输入有误");
        login(login, "13700000000", "abc123");
        waitForToast("用户不存在");
        Backend.stop();
        login(login, "13812345678", "abc123");
        waitForToast("网络连接异常");
        // The token keeps its "0" value after the failures and the screen stays open.
        assertEquals("0", SPUtils.getToken(login));
        assertFalse(login.isFinishing());
    }

    private static void login(LoginActivity login, String phone, String password) {
        type(login, R.id.et_login_phone, phone);
        type(login, R.id.et_login_password, password);
        login.findViewById(R.id.tv_login).performClick();
    }

    /**
     * Wraps the checked exception so favourites works inside a waitFor lambda.
     */
    private static List<DB_Collection> favourites(DbUtils db) {
        try {
            return db.findAll(Selector.from(DB_Collection.class));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
