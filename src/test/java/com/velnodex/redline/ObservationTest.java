/*
 * Drives the observation-video screens under Robolectric: HomeActivity's paged video list opened
 * from the main screen, and MyVideoCenterActivity, which lists an account's favourites and
 * downloads one through LoadService. A login through the login screen fills the favourites table,
 * and the download test reads DB_Collection and DB_Download rows straight from the MineInfo_DB
 * database through xUtils to check what was recorded. Row counting, row access, taps and the
 * open-file check come from ConferenceTest's helpers.
 */
package com.velnodex.redline;

import static com.velnodex.redline.ConferenceTest.assertOpens;
import static com.velnodex.redline.ConferenceTest.count;
import static com.velnodex.redline.ConferenceTest.row;
import static com.velnodex.redline.ConferenceTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.velnodex.redline.activity.LoginActivity;
import com.velnodex.redline.activity.MainActivity;
import com.velnodex.redline.activity.MyVideoCenterActivity;
import com.velnodex.redline.activity.WebViewActivity;
import com.velnodex.redline.utils.SPUtils;
import com.velnodex.weijiguancha.activity.HomeActivity;
import com.velnodex.weijiguancha.bean.DB_Collection;
import com.velnodex.weijiguancha.bean.DB_Download;
import com.velnodex.weijiguancha.service.LoadService;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ObservationTest extends Harness {

    @Test
    public void homeListsTheVideosOpensOneAndLeadsToMyVideos() throws Exception {
        // A token the backend does not know sends HomeActivity on to MainActivity and resets the
        // stored token to "0".
        SPUtils.setToken("no-such-token", RuntimeEnvironment.getApplication());
        HomeActivity expired = launch(HomeActivity.class);
        assertEquals(MainActivity.class.getName(), started(expired).getComponent().getClassName());
        assertEquals("0", SPUtils.getToken(expired));

        loggedIn("13900000301");
        HomeActivity home = (HomeActivity) openTile(launch(MainActivity.class), "观察视频");
        ListView list = home.findViewById(R.id.lv_home);
        // 5 videos on the first page plus 1 on the second make 6, and the next pull only brings
        // the end-of-list toast.
        waitFor("the videos", () -> count(list) == 5);
        pull(list, -300);
        waitFor("the second page", () -> count(list) == 6);
        assertEquals("青年学生宣传活动", text(row(list, 5), R.id.tv_item_home_title));
        pull(list, -300);
        waitForToast("已经没有更多数据了");
        View first = row(list, 0);
        assertEquals("基层防治一线纪实", text(first, R.id.tv_item_home_title));
        assertEquals("03:25", text(first, R.id.tv_item_home_duration));
        assertEquals("浏览了36次", text(first, R.id.tv_item_home_count));
        // Tapping row 1 opens WebViewActivity with that video's file address in the module extra.
        Intent video = tap(home, list, 1);
        assertEquals(WebViewActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://video.service.example/observation/o2.mp4", video.getStringExtra("module"));

        assertEquals("我的视频", text(home.getWindow().getDecorView(), R.id.tv_base_title_right));
        // The title bar's right label leads to MyVideoCenterActivity.
        home.findViewById(R.id.tv_base_title_right).performClick();
        assertEquals(MyVideoCenterActivity.class.getName(), started(home).getComponent().getClassName());
    }

    @Test
    public void aFavouriteDownloadsThroughTheServicePausesResumesAndOpens() throws Exception {
        Robolectric.setupService(LoadService.class);
        // Without a login the center has no favourites and shows its no-data view.
        MyVideoCenterActivity none = launch(MyVideoCenterActivity.class);
        waitFor("the no-data view", () -> visible(none, R.id.ll_base_no_data));

        // A login through the screen itself copies the account's 2 favourites into DB_Collection.
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.et_login_phone, "13812345678");
        type(login, R.id.et_login_password, "abc123");
        login.findViewById(R.id.tv_login).performClick();
        waitFor("the favourites synced", () -> rows(DB_Collection.class).size() == 2);

        MyVideoCenterActivity center = launch(MyVideoCenterActivity.class);
        // The list view may not exist until the favourites load, so the condition checks it for
        // null first.
        waitFor("the favourites", () -> center.findViewById(R.id.lv_my_video) != null
                && count(center.findViewById(R.id.lv_my_video)) == 2);
        ListView list = center.findViewById(R.id.lv_my_video);
        assertFalse(visible(center, R.id.ll_base_no_data));
        assertEquals("走进检测门诊", text(row(list, 1), R.id.tv_item_video_title));
        assertEquals("下载", control(list));

        // A proxy that takes the connection and never answers keeps the download running until paused.
        try (ServerSocket stalled = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(stalled.getLocalPort()));
            row(list, 0).findViewById(R.id.tv_item_video_download).performClick();
            // While the download runs, row 0's control shows a value containing a slash, and a
            // second tap pauses it.
            waitFor("the download running", () -> control(list).contains("/"));
            row(list, 0).findViewById(R.id.tv_item_video_download).performClick();
            assertEquals("已暂停", control(list));
        }
        // The paused download is the only row in its table, not complete, and holds the
        // favourite's video address.
        DB_Download paused = download();
        assertFalse(paused.complete);
        assertEquals("http://video.service.example/observation/o1.mp4", paused.video_url);

        startBackend();
        // Tapping the paused control resumes the download, which this time runs to completion.
        row(list, 0).findViewById(R.id.tv_item_video_download).performClick();
        waitFor("the download complete", () -> download().complete);
        DB_Download done = download();
        File file = new File(done.local);
        assertTrue(file.length() > 0);
        // On completion the stored size and the total size both equal the bytes on disk.
        assertEquals(file.length(), done.size);
        assertEquals(file.length(), done.totalsize);
        advance(1000);
        assertEquals("已下载", control(list));
        row(list, 0).findViewById(R.id.tv_item_video_download).performClick();
        assertOpens(started(center), file, "video/*");
    }

    /**
     * Returns false rather than failing when the view is absent.
     */
    private static boolean visible(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    private static String control(ListView list) {
        return text(row(list, 0), R.id.tv_item_video_download);
    }

    /**
     * Opens the MineInfo_DB database with xUtils and returns every row of the table for type; a
     * DbException becomes an AssertionError so the helper can run inside waitFor conditions.
     */
    private static <T> List<T> rows(Class<T> type) {
        DbUtils.DaoConfig config = new DbUtils.DaoConfig(RuntimeEnvironment.getApplication());
        config.setDbName("MineInfo_DB");
        try {
            return DbUtils.create(config).findAll(Selector.from(type));
        } catch (DbException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Fails unless the download table holds exactly one row, and returns that row.
     */
    private static DB_Download download() {
        List<DB_Download> rows = rows(DB_Download.class);
        assertEquals(1, rows.size());
        return rows.get(0);
    }
}
