/*
 * Robolectric tests of the training-video list, the heart-video list and the shared video detail
 * screen, run against the in-process Backend. The tests sign in (or plant a token), launch a list
 * activity from an Intent and wait for rows loaded from the backend. They then pull the list to
 * page or refresh it and tap a row to open the detail activity, whose player field and view-count
 * text are read back. Backend.stop and answer() change what the server returns, so the logout,
 * no-data and error paths can be checked as well.
 */
package com.velnodex.redline;

import static com.velnodex.redline.ConferenceTest.count;
import static com.velnodex.redline.ConferenceTest.row;
import static com.velnodex.redline.ConferenceTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.velnodex.redline.activity.MainActivity;
import com.velnodex.redline.activity.PublicHealthActivity;
import com.velnodex.redline.activity.PublicHealthDetailActivity;
import com.velnodex.redline.activity.ShipingActivity;
import com.velnodex.redline.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import server.Backend;
import tcking.github.com.giraffeplayer.GiraffePlayer;

@RunWith(RobolectricTestRunner.class)
public class TrainingTest extends Harness {

    @Test
    public void trainingVideosPageAndTheDetailPlaysCountsViewsAndShares() throws Exception {
        loggedIn("13900000101");
        PublicHealthActivity training = launch(PublicHealthActivity.class, training("4"));
        ListView list = training.findViewById(R.id.lv_health);
        waitFor("the first page", () -> count(list) == 5);
        View first = row(list, 0);
        assertEquals("检测咨询规范培训", text(first, R.id.tv_item_news_title));
        assertEquals("浏览了34次", text(first, R.id.tv_item_news_look));
        assertEquals("2天前", text(first, R.id.tv_item_news_timeago));
        // After a failed load-more a refresh still replaces the list.
        Backend.stop();
        // A negative pull loads the next page; with the backend stopped, that request fails.
        pull(list, -300);
        waitForAnswers();
        startBackend();
        // The same number signs in again after the restart, before the refresh is tried.
        loggedIn("13900000101");
        pull(list, 300);
        waitForAnswers();
        // Five rows again, not more, shows that the refresh replaced the list rather than
        // appending to it.
        assertEquals(5, count(list));
        pull(list, -300);
        // The second page holds a single row, so 5 + 1 = 6 rows.
        waitFor("the second page", () -> count(list) == 6);
        assertEquals("心理支持与沟通", text(row(list, 5), R.id.tv_item_news_title));
        pull(list, -300);
        // A third load-more finds no further page, so the category has two pages in all.
        waitForToast("已经没有更多数据了");

        // tap returns the Intent the row click started; row 0 is the article whose id is "17".
        Intent open = tap(training, list, 0);
        assertEquals(PublicHealthDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("17", open.getStringExtra("id"));
        Activity detail = open(open);
        waitFor("the video", () -> player(detail) != null);
        assertEquals("http://video.service.example/training/t17.mp4", player(detail).url);
        assertEquals("检测咨询规范培训", text(detail.getWindow().getDecorView(), R.id.tv_title_play));
        assertEquals("本讲介绍检测前后咨询的流程与沟通要点。", text(detail.getWindow().getDecorView(), R.id.detail));
        // The figure shown on this first open is the baseline for the next check.
        int views = views(detail);

        Activity again = open(open);
        waitFor("the video again", () -> player(again) != null);
        // Opening the same article a second time must show a higher count, so each open is counted
        // as a view.
        assertTrue(views(again) > views);
        again.findViewById(R.id.ib_share_play).performClick();
        // The share click starts a chooser, and Android's chooser carries the real send Intent in
        // EXTRA_INTENT.
        Intent send = started(again).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the title followed directly by the share page URL for id 17, with no
        // separator.
        assertEquals("检测咨询规范培训http://share-page.example/share.html?id=17", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("http://img.service.example/cover/t17.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void heartVideosPageAndOpenTheirDetail() throws Exception {
        loggedIn("13900000102");
        ShipingActivity heart = launch(ShipingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShipingActivity.class).putExtra("title", "心脑视频"));
        // The "title" extra passed in the Intent becomes the screen's header text.
        assertEquals("心脑视频", text(heart.getWindow().getDecorView(), R.id.tv_base_title));
        ListView list = heart.findViewById(R.id.lv_health);
        waitFor("the first page", () -> count(list) == 5);
        assertEquals("心血管健康讲座", text(row(list, 0), R.id.tv_item_news_title));
        pull(list, -300);
        waitFor("the second page", () -> count(list) == 6);
        pull(list, -300);
        waitForToast("已经没有更多数据了");

        // Row 5 is the single row that came from the second page.
        Intent open = tap(heart, list, 5);
        assertEquals(PublicHealthDetailActivity.class.getName(), open.getComponent().getClassName());
        Activity detail = open(open);
        waitFor("the video", () -> player(detail) != null);
        assertEquals("http://video.service.example/heart/h28.mp4", player(detail).url);
    }

    @Test
    public void anUnknownTokenLogsOutAnEmptyCategoryShowsNoDataAndAFailedRequestTheErrorView() throws Exception {
        SPUtils.setToken("no-such-token", RuntimeEnvironment.getApplication());
        PublicHealthActivity expired = launch(PublicHealthActivity.class, training("4"));
        // A token the backend does not know sends the user to MainActivity and resets the stored
        // token to "0".
        assertEquals(MainActivity.class.getName(), started(expired).getComponent().getClassName());
        assertEquals("0", SPUtils.getToken(expired));
        assertTrue(expired.isFinishing());
        // The token is planted again because the previous launch reset it to "0".
        SPUtils.setToken("no-such-token", RuntimeEnvironment.getApplication());
        ShipingActivity heart = launch(ShipingActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShipingActivity.class));
        assertEquals(MainActivity.class.getName(), started(heart).getComponent().getClassName());
        assertEquals("0", SPUtils.getToken(heart));

        loggedIn("13900000103");
        // Category "99" yields an empty list, so the no-data view is shown instead of rows.
        PublicHealthActivity empty = launch(PublicHealthActivity.class, training("99"));
        waitFor("the no-data view", () -> empty.findViewById(R.id.ll_base_no_data).getVisibility() == View.VISIBLE);

        // With the backend stopped the first load fails, which must show the error view.
        Backend.stop();
        PublicHealthActivity failed = launch(PublicHealthActivity.class, training("4"));
        waitFor("the error view", () -> failed.findViewById(R.id.ll_base_error).getVisibility() == View.VISIBLE);
    }

    @Test
    public void rowsWhoseFiguresHold403AreListedAndAServerErrorShowsTheErrorView() throws Exception {
        loggedIn("13900000104");
        // The canned answer gives view_count as the string "401", and it must still appear in the
        // row text.
        answer("/article/list", "{\"status_code\":200,\"data\":[{\"id\":\"40\",\"title\":\"第403讲\",\"view_count\":\"401\","
                + "\"human_date\":\"今天\",\"cover_url\":\"\"}],\"meta\":{\"pagination\":{\"total_pages\":1}}}");
        PublicHealthActivity training = launch(PublicHealthActivity.class, training("4"));
        ListView list = training.findViewById(R.id.lv_health);
        waitFor("the row", () -> count(list) == 1);
        assertEquals("浏览了401次", text(row(list, 0), R.id.tv_item_news_look));

        // A body whose status_code is 500 must lead to the error view, just as a stopped backend
        // does.
        answer("/article/list", "{\"status_code\":500,\"message\":\"服务器错误 12003\"}");
        PublicHealthActivity failed = launch(PublicHealthActivity.class, training("4"));
        waitFor("the error view", () -> failed.findViewById(R.id.ll_base_error).getVisibility() == View.VISIBLE);
    }

    /**
     * Builds the launch Intent for the training list; id selects the category.
     */
    private static Intent training(String id) {
        return new Intent(RuntimeEnvironment.getApplication(), PublicHealthActivity.class).putExtra("id", id);
    }

    private static GiraffePlayer player(Activity detail) {
        // Reads the activity's private "player" field by reflection; it stays null until the
        // detail screen has created its player.
        return ReflectionHelpers.getField(detail, "player");
    }

    private static int views(Activity detail) {
        // Parses the count from the view-count label; for "已观看35次", removing every non-digit
        // leaves "35", which gives 35.
        String shown = text(detail.getWindow().getDecorView(), R.id.tv_times_play);
        // The label must match the expected pattern first; if it does not, the failure message is
        // the text actually shown.
        assertTrue(shown, shown.matches("已观看\\d+次"));
        return Integer.parseInt(shown.replaceAll("\\D", ""));
    }
}
