/*
 * Drives the conference screens under Robolectric against the local Backend server: the conference
 * entry list, the materials list with paging, search and downloads, and the meeting manual
 * download. Each test builds its screen from an intent made by conference, materials or manual,
 * then waits on views, toasts or stored data. Stopping and restarting Backend reaches the offline
 * and error paths, and answer sets one endpoint's reply to force a server error. The
 * package-private helpers at the end read list rows through the adapter and check the view intents
 * that open stored files.
 */
package com.velnodex.redline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velnodex.redline.activity.AcademicConferenceActivity;
import com.velnodex.redline.activity.MeetingDataActivity;
import com.velnodex.redline.activity.MeetingManualActivity;
import com.velnodex.redline.activity.NewsActivity;
import com.velnodex.redline.activity.WebViewActivity;
import com.velnodex.redline.api.HSDUrlConstant;
import com.velnodex.redline.db.AIDS;
import com.velnodex.redline.db.DBManager;
import com.velnodex.redline.utils.SPUtils;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class ConferenceTest extends Harness {

    @Test
    public void conferenceEntriesRouteByNameAndTheLastListShowsOffline() throws Exception {
        // The first load runs with the backend down, so the screen starts on its error view and
        // the network toast instead of a list.
        Backend.stop();
        AcademicConferenceActivity first = launch(AcademicConferenceActivity.class, conference("3"));
        waitFor("the error view", () -> first.findViewById(R.id.ll_base_error).getVisibility() == View.VISIBLE);
        assertEquals("网络连接异常", ShadowToast.getTextOfLatestToast());

        // Tapping the error view retries the load, so the same screen fills its list without being
        // relaunched.
        startBackend();
        first.findViewById(R.id.ll_base_error).performClick();
        ListView list = first.findViewById(R.id.lv_academic_conference_listview);
        // Conference 3 has four entries. Each row opens a different screen below, and the ids 31,
        // 32 and 33 in the extras follow the row order.
        waitFor("the entries", () -> count(list) == 4);
        assertEquals("大会资料", text(row(list, 1), R.id.tv_academic_title));
        assertEquals("报告、视频与讲稿下载", text(row(list, 1), R.id.tv_academic_content));

        // tap returns the intent the row started. A news entry carries the child-news URL and the
        // meeting_tab extra.
        Intent news = tap(first, list, 0);
        assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
        assertEquals(HSDUrlConstant.NEWS_CHILDREN + "?id=31", news.getStringExtra("url"));
        assertEquals("meeting_tab", news.getStringExtra("tab"));
        // The materials entry passes only the category id, 32, as the id extra that materials()
        // also builds for the list tests below.
        Intent materials = tap(first, list, 1);
        assertEquals(MeetingDataActivity.class.getName(), materials.getComponent().getClassName());
        assertEquals("32", materials.getStringExtra("id"));
        Intent manual = tap(first, list, 2);
        assertEquals(MeetingManualActivity.class.getName(), manual.getComponent().getClassName());
        assertEquals(HSDUrlConstant.MEETING_MANUAL + "?id=33", manual.getStringExtra("url"));
        // The live entry opens a web view with its address in the module extra rather than in url.
        Intent live = tap(first, list, 3);
        assertEquals(WebViewActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("http://meeting.service.example/live.html", live.getStringExtra("module"));

        // With the backend stopped again, a fresh screen still shows four entries, so they come
        // from the list kept by the successful load above, not from the network.
        Backend.stop();
        AcademicConferenceActivity offline = launch(AcademicConferenceActivity.class, conference("3"));
        ListView cached = offline.findViewById(R.id.lv_academic_conference_listview);
        waitFor("the cached entries", () -> count(cached) == 4);
        assertEquals("大会动态", text(row(cached, 0), R.id.tv_academic_title));

        startBackend();
        // Conference 99 has no entries, which shows the no-data view rather than the error view.
        AcademicConferenceActivity empty = launch(AcademicConferenceActivity.class, conference("99"));
        waitFor("the no-data view", () -> empty.findViewById(R.id.ll_base_no_data).getVisibility() == View.VISIBLE);
    }

    @Test
    public void materialsPageAndSearch() {
        MeetingDataActivity data = launch(MeetingDataActivity.class, materials("32"));
        ListView list = data.findViewById(R.id.lv_medicine);
        waitFor("the first page", () -> count(list) == 5);
        assertEquals("作者:大会秘书处", text(row(list, 0), R.id.tv_item_author));
        // A drag of -300 pulls the list up to load the next page. This category holds seven items,
        // so the second page adds two and a third pull only toasts that there is no more.
        pull(list, -300);
        waitFor("the second page", () -> count(list) == 7);
        assertEquals("会议演示文稿", text(row(list, 6), R.id.tv_item_name));
        pull(list, -300);
        waitForToast("已经没有更多数据了");
        // Download on row 6 shows the unsupported-file toast instead of starting anything.
        row(list, 6).findViewById(R.id.tv_download).performClick();
        assertEquals("暂不支持该文件下载", ShadowToast.getTextOfLatestToast());

        EditText search = data.findViewById(R.id.et_medicine_search);
        // The search runs on the keyboard's search action, not on each typed character. 视频 matches
        // two materials.
        search.setText("视频");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the hits", () -> count(list) == 2);
        assertEquals("专家访谈视频", text(row(list, 1), R.id.tv_item_name));
        // A keyword with no match both toasts and shows the no-data view.
        search.setText("没有这份资料");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForToast("没有相关信息");
        assertEquals(View.VISIBLE, data.findViewById(R.id.ll_base_no_data).getVisibility());
        // The clear button drops the keyword and reloads the first page of five, hiding the
        // no-data view again.
        data.findViewById(R.id.iv_medicine_used_del).performClick();
        waitFor("the whole list", () -> count(list) == 5);
        assertEquals(View.GONE, data.findViewById(R.id.ll_base_no_data).getVisibility());
    }

    @Test
    public void aRefreshAfterAFailedPageReplacesTheListAndAServerErrorShowsTheErrorView() throws Exception {
        MeetingDataActivity data = launch(MeetingDataActivity.class, materials("32"));
        ListView list = data.findViewById(R.id.lv_medicine);
        waitFor("the first page", () -> count(list) == 5);
        // Stopping the backend after the first page makes the load-more pull fail with the network
        // toast.
        Backend.stop();
        pull(list, -300);
        waitForToast("网络连接异常");
        startBackend();
        // A downward pull of 300 refreshes. The count coming back as 5 rather than 10 shows that
        // the refresh replaced the list instead of appending to it.
        pull(list, 300);
        waitForAnswers();
        assertEquals(5, count(list));

        // Forcing a status_code 500 reply for the search-list endpoint makes a new screen show its
        // error view, as a failed connection does.
        answer("/article/search-list", "{\"status_code\":500,\"message\":\"服务器错误 12003\"}");
        MeetingDataActivity failed = launch(MeetingDataActivity.class, materials("32"));
        waitFor("the error view", () -> failed.findViewById(R.id.ll_base_error).getVisibility() == View.VISIBLE);
    }

    @Test
    public void oneMaterialDownloadsAtATimeAndOpensOnceStored() {
        MeetingDataActivity data = launch(MeetingDataActivity.class, materials("32"));
        ListView list = data.findViewById(R.id.lv_medicine);
        waitFor("the first page", () -> count(list) == 5);
        // Starting a download turns the button label into a percentage, such as 12%.
        row(list, 0).findViewById(R.id.tv_download).performClick();
        assertTrue(text(row(list, 0), R.id.tv_download).matches("\\d+%"));
        // While row 0 is downloading, a tap on a second row is refused with a toast, not queued.
        row(list, 1).findViewById(R.id.tv_download).performClick();
        assertEquals("一次只能下载一个", ShadowToast.getTextOfLatestToast());

        // The finished download becomes an AIDS row whose myid is the material id 1 and whose
        // location is a non-empty pdf under RedLine/aids on external storage.
        waitFor("the download stored", () -> !aids().isEmpty());
        AIDS stored = aids().get(0);
        assertEquals("1", stored.getMyid());
        File file = new File(stored.getLocation());
        assertTrue(file.getPath().startsWith(external() + "/RedLine/aids/") && file.getName().endsWith(".pdf"));
        assertTrue(file.length() > 0);
        assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
        // Only the downloaded row switches to the open label. Row 1 still shows its plain download
        // label.
        assertEquals("打开", text(row(list, 0), R.id.tv_download));
        assertEquals("下载", text(row(list, 1), R.id.tv_download));

        // Tapping open hands the stored file to a viewer as an ACTION_VIEW intent with the pdf
        // type.
        row(list, 0).findViewById(R.id.tv_download).performClick();
        assertOpens(started(data), file, "application/pdf");
    }

    @Test
    public void aClosedCategoryShowsItsMessageAnEmptyOneNoDataAndAFailedRequestTheErrorView() {
        // Category 6 is closed: its panel shows the closing message and the list has no rows at
        // all.
        MeetingDataActivity closed = launch(MeetingDataActivity.class, materials("6"));
        waitFor("the closed panel", () -> closed.findViewById(R.id.rl_meetingdata_close).getVisibility() == View.VISIBLE);
        assertEquals("历届大会资料已关闭，敬请关注下届大会", text(closed.getWindow().getDecorView(), R.id.tv_meetingdata_close));
        assertEquals(0, count(closed.findViewById(R.id.lv_medicine)));
        // Category 99 is empty and shows the no-data view, not the error view.
        MeetingDataActivity empty = launch(MeetingDataActivity.class, materials("99"));
        waitFor("the no-data view", () -> empty.findViewById(R.id.ll_base_no_data).getVisibility() == View.VISIBLE);

        // With the backend down, the materials screen shows the error view and the network toast,
        // unlike the empty category.
        Backend.stop();
        MeetingDataActivity failed = launch(MeetingDataActivity.class, materials("32"));
        waitFor("the error view", () -> failed.findViewById(R.id.ll_base_error).getVisibility() == View.VISIBLE);
        assertEquals("网络连接异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theManualDownloadsOnWifiAndThenOpensTheStoredCopy() {
        MeetingManualActivity manual = launch(MeetingManualActivity.class, manual("33"));
        TextView button = manual.findViewById(R.id.tv_meeting_manual);
        // The button gets its click listener only after the version check for manual 33 finishes,
        // so the test waits on that. With nothing stored yet, the label offers the download.
        waitFor("the version check", button::hasOnClickListeners);
        assertEquals("点击下载", button.getText().toString());

        // network(null) clears the active network, so the tap only toasts that none is available.
        network(null);
        button.performClick();
        assertEquals("没有可用网络", ShadowToast.getTextOfLatestToast());
        // On mobile data the tap asks for confirmation first. Cancelling leaves nothing
        // downloaded.
        network(ConnectivityManager.TYPE_MOBILE);
        button.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("现在不是wifi环境，确定要下载吗？", text(confirm.getWindow().getDecorView(), android.R.id.message));
        confirm.cancel();

        // On wifi the download starts at once. With the backend stopped it fails with a toast, and
        // the next tap after restarting retries it.
        network(ConnectivityManager.TYPE_WIFI);
        Backend.stop();
        button.performClick();
        waitForToast("下载失败");
        startBackend();
        button.performClick();
        // Success stores the manual's version 3 and the file location in SPUtils. -1 is the
        // default read back while nothing is stored.
        waitFor("the manual stored", () -> "3".equals(SPUtils.getString(manual, "version", "-1")));
        File file = new File(SPUtils.getString(manual, "location", "-1"));
        assertTrue(file.getPath().startsWith(external() + "/RedLine/chsc/") && file.length() > 0);
        assertEquals("下载成功", ShadowToast.getTextOfLatestToast());

        // Once stored, the button opens the pdf instead of downloading again, and a new screen for
        // the same manual finds the stored copy and labels the button open.
        button.performClick();
        assertOpens(started(manual), file, "application/pdf");
        MeetingManualActivity again = launch(MeetingManualActivity.class, manual("33"));
        waitFor("the version check", () -> "打开".equals(text(again.getWindow().getDecorView(), R.id.tv_meeting_manual)));
    }

    @Test
    public void withoutAServerManualTheBundledOneOpens() throws Exception {
        // Manual 99 has no server copy, so the tap copies the chsc.pdf asset to
        // RedLine/chsc/chsc.pdf and opens that file. The copy is byte for byte equal to the asset.
        MeetingManualActivity none = launch(MeetingManualActivity.class, manual("99"));
        TextView button = none.findViewById(R.id.tv_meeting_manual);
        waitFor("the version check", button::hasOnClickListeners);
        assertEquals("打开", button.getText().toString());
        button.performClick();
        File copy = new File(external() + "/RedLine/chsc/chsc.pdf");
        assertOpens(started(none), copy, "application/pdf");
        try (InputStream asset = none.getAssets().open("chsc.pdf")) {
            assertTrue(java.util.Arrays.equals(asset.readAllBytes(), Files.readAllBytes(copy.toPath())));
        }

        // When the version check fails because the backend is down, the button still gets a
        // listener, and tapping it falls back to the bundled copy written above.
        Backend.stop();
        MeetingManualActivity offline = launch(MeetingManualActivity.class, manual("33"));
        TextView retry = offline.findViewById(R.id.tv_meeting_manual);
        waitFor("the failed check", retry::hasOnClickListeners);
        retry.performClick();
        assertOpens(started(offline), copy, "application/pdf");
    }

    /**
     * The conference screen reads its entries from the url extra: the child-news URL with the
     * conference id as query.
     */
    private static Intent conference(String id) {
        return new Intent(RuntimeEnvironment.getApplication(), AcademicConferenceActivity.class)
                .putExtra("url", HSDUrlConstant.NEWS_CHILDREN + "?id=" + id);
    }

    private static Intent materials(String id) {
        return new Intent(RuntimeEnvironment.getApplication(), MeetingDataActivity.class).putExtra("id", id);
    }

    /**
     * The manual screen gets the manual URL with the id as query, and checks its version against
     * it.
     */
    private static Intent manual(String id) {
        return new Intent(RuntimeEnvironment.getApplication(), MeetingManualActivity.class)
                .putExtra("url", HSDUrlConstant.MEETING_MANUAL + "?id=" + id);
    }

    /**
     * Reads every stored AIDS row through the app's DaoSession. An empty list means no material
     * download has finished yet.
     */
    private static List<AIDS> aids() {
        return DBManager.getInstance(RuntimeEnvironment.getApplication()).getDaoSession().getAIDSDao().queryBuilder().list();
    }

    /**
     * Sets the network that the shadowed ConnectivityManager reports. null removes the active
     * network; otherwise the network is connected and available, of the given type with subtype 0.
     */
    private static void network(Integer type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type == null ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    // ---- shared with the other screen tests of this group ----

    static String external() {
        // Root of external storage, used to check where downloads and the bundled copy land.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * A list that has not loaded yet has no adapter, which counts as zero rows, so waits can poll
     * it before the first load.
     */
    static int count(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** The row the list shows at that position, as its adapter draws it now. */
    static View row(ListView list, int position) {
        // Passing no recycled view builds a fresh row from the current data. This works for
        // positions off screen, such as row 6, and clicks on its controls reach that row's
        // listeners.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the row and returns the screen it opens. */
    static Intent tap(Activity from, ListView list, int position) {
        // The row view is passed with position and id both set to the position, as a real tap
        // would.
        list.performItemClick(row(list, position), position, position);
        return started(from);
    }

    static void assertOpens(Intent view, File file, String type) {
        // Checks that a view intent opens the file: ACTION_VIEW, the same file URI, the given MIME
        // type, and that the file is still on disk.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(file), view.getData());
        assertEquals(type, view.getType());
        assertTrue(file.exists());
    }
}
