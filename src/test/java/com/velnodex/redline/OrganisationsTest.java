/*
 * Tests the two list screens reached from the main screen, the organisations list and the NGO
 * list: each fetches its rows from the backend, and a tapped row opens WebViewActivity with the
 * row's page address in the module extra. The tests cover the loaded rows, a retry through the
 * error view after a failed fetch, the logout on a token the backend does not know, and replies
 * that are odd but must not break either screen. fromMain() builds the launch intent and tap()
 * taps a row and reads back the page it started.
 */
package com.velnodex.redline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.velnodex.redline.activity.MainActivity;
import com.velnodex.redline.activity.NGozhushouActivity;
import com.velnodex.redline.activity.PublicCharacterActivity;
import com.velnodex.redline.activity.WebViewActivity;
import com.velnodex.redline.api.UrlConstant;
import com.velnodex.redline.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class OrganisationsTest extends Harness {

    @Test
    public void organisationsListAndOpenTheirPage() throws Exception {
        loggedIn("13900000301");
        Activity list = launch(PublicCharacterActivity.class, fromMain(PublicCharacterActivity.class, "2", "news_tab"));
        ListView rows = list.findViewById(R.id.lv_public_character_listview);
        // The wait ends when the screen has set an adapter on the list, which marks the rows as
        // loaded.
        waitFor("the organisations", () -> rows.getAdapter() != null);
        // Position 1 is the second of the four organisations.
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals(4, rows.getAdapter().getCount());
        assertEquals("青春健康促进会", text(row, R.id.tv_gongyi_title));
        assertEquals("面向青年学生的健康教育", text(row, R.id.tv_gongyi_content));
        assertEquals("http://web.service.example/org/p2.html", tap(list, rows, 1));
    }

    @Test
    public void ngosListOpenTheirPageAndRetryAfterAFailure() throws Exception {
        loggedIn("13900000302");
        Backend.stop();
        // With the backend stopped the NGO fetch fails and the error view shows; after the restart
        // and a fresh login, tapping that view fetches again.
        Activity list = launch(NGozhushouActivity.class, fromMain(NGozhushouActivity.class, "3", "area_tab"));
        waitFor("the error view", () -> list.findViewById(R.id.ll_base_error).getVisibility() == View.VISIBLE);

        startBackend();
        loggedIn("13900000302");
        list.findViewById(R.id.ll_base_error).performClick();
        ListView rows = list.findViewById(R.id.lv_ngo_listview);
        waitFor("the NGOs", () -> rows.getAdapter() != null);
        View row = rows.getAdapter().getView(2, null, rows);
        assertEquals(4, rows.getAdapter().getCount());
        assertEquals("希望之家", text(row, R.id.tv_ngo_title));
        assertEquals("感染儿童的教育与照护", text(row, R.id.tv_ngo_content));
        assertEquals("http://web.service.example/ngo/n3.html", tap(list, rows, 2));
    }

    @Test
    public void aTokenTheBackendDoesNotKnowLogsOutToTheMainScreen() {
        // Both screens react to an unknown token the same way: MainActivity starts, the screen
        // finishes and the stored token becomes "0", all checked straight after launch with no
        // wait.
        for (Class<? extends Activity> screen : java.util.Arrays.asList(PublicCharacterActivity.class, NGozhushouActivity.class)) {
            SPUtils.setToken("unknownToken", RuntimeEnvironment.getApplication());
            Activity list = launch(screen, fromMain(screen, "2", "news_tab"));
            assertEquals(MainActivity.class.getName(), started(list).getComponent().getClassName());
            assertTrue(list.isFinishing());
            assertEquals("0", SPUtils.getToken(RuntimeEnvironment.getApplication()));
        }
    }

    @Test
    public void rowsWhoseTextHolds403AreListedAndAnErrorPageCrashesNothing() throws Exception {
        loggedIn("13900000303");
        // A normal reply whose title and summary contain 403 and 12401 and whose thumbnail address
        // is empty; both screens must still list the row and open its page.
        String body = "{\"status_code\":200,\"data\":[{\"title\":\"第403期互助小组\",\"summary\":\"热线 12401\","
                + "\"thumbnail_url\":\"\",\"url\":\"http://web.service.example/org/p403.html\"}]}";
        answer("/common/get-home-list", body);
        answer("/common/get-ngo-list", body);
        for (Class<? extends Activity> screen : java.util.Arrays.asList(PublicCharacterActivity.class, NGozhushouActivity.class)) {
            Activity list = launch(screen, fromMain(screen, "2", "news_tab"));
            ListView rows = list.findViewById(screen == NGozhushouActivity.class ? R.id.lv_ngo_listview : R.id.lv_public_character_listview);
            waitFor("the rows", () -> rows.getAdapter() != null);
            assertEquals("http://web.service.example/org/p403.html", tap(list, rows, 0));
        }

        // An HTML error page where JSON is expected must leave each screen open once all answers
        // have arrived.
        answer("/common/get-home-list", "<html><body>502 Bad Gateway</body></html>");
        answer("/common/get-ngo-list", "<html><body>502 Bad Gateway</body></html>");
        for (Class<? extends Activity> screen : java.util.Arrays.asList(PublicCharacterActivity.class, NGozhushouActivity.class)) {
            Activity list = launch(screen, fromMain(screen, "2", "news_tab"));
            waitForAnswers();
            assertFalse(list.isFinishing());
        }
    }

    /** The extras MainActivity gives these screens. */
    private static Intent fromMain(Class<? extends Activity> screen, String type, String tab) {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("url", UrlConstant.NEWS_TAB + "?type=" + type).putExtra("tab", tab);
    }

    /** Taps a row and returns the address of the web page it opens. */
    private static String tap(Activity list, ListView rows, int position) {
        // The position is passed both as the position and as the row id.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        Intent page = started(list);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        return page.getStringExtra("module");
    }
}
