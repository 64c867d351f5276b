/*
 * Exercises the e-journal shelf and reader under Robolectric against the local Backend: the read
 * time kept in sync with the server, expired logins, the paged store, downloads onto the local
 * shelf, pause and resume, failures with the backend down, and the reader's chapters, pages,
 * bookmarks, progress and read time. Store and local shelf are two tabs of BookListActivity chosen
 * by radio buttons; store(), localTab() and search() switch tabs and drive the search box. row()
 * here reads laid-out child views rather than building new ones. Books are read from the Book
 * table through the app's DaoSession by bookId, which for a store row is its position plus one.
 * The last five tests each call loggedIn with a different phone number.
 */
package com.velnodex.redline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.velnodex.redline.activity.BookListActivity;
import com.velnodex.redline.activity.MainActivity;
import com.velnodex.redline.activity.ReadActivity;
import com.velnodex.redline.application.RedApplication;
import com.velnodex.redline.db.Book;
import com.velnodex.redline.db.BookDao;
import com.velnodex.redline.db.Chapter;
import com.velnodex.redline.db.ChapterDao;
import com.velnodex.redline.db.DBManager;
import com.velnodex.redline.db.DaoSession;
import com.velnodex.redline.download.DownloadBean;
import com.velnodex.redline.download.DownloadCallBack;
import com.velnodex.redline.download.DownloadTask;
import com.velnodex.redline.utils.SPUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class EJournalTest extends Harness {

    @Test
    public void theLargerReadTimeWinsBothWays() throws Exception {
        // Logs in through the API and stores the token, so the shelf shows the server's 7500
        // seconds as 2小时5分 (7200 s for two hours plus 300 s for five minutes) and copies the value
        // into the local read_time setting.
        final String token = call("/auth/login", "username", "13812345678", "password", "abc123")
                .getJSONObject("data").getString("token");
        SPUtils.setToken(token, RuntimeEnvironment.getApplication());
        final BookListActivity shelf = launch(BookListActivity.class);
        waitFor("the server's read time", () -> "2小时5分".equals(text(shelf, R.id.tv_booklist_time)));
        assertEquals(7500, SPUtils.userSetting(shelf).getInt("read_time", 0));

        // A larger local value of 9000 s wins the other way: the new shelf shows 2小时30分 at once,
        // without a wait, and uploads 9000 until the server reports it.
        SPUtils.userSetting(shelf).edit().putInt("read_time", 9000).apply();
        BookListActivity again = launch(BookListActivity.class);
        assertEquals("2小时30分", text(again, R.id.tv_booklist_time));
        waitFor("the local time uploaded", () -> serverReadTime(token) == 9000);

        // a read time whose digits hold 403 is no expired login
        answer("/ejournal/read-duration", "{\"status_code\":200,\"data\":{\"read_duration\":\"14030\"}}");
        // The forced reply of 14030 s exceeds the local 9000 s, so it is shown as 3小时53分 (10800 s
        // plus 3230 s, 53 whole minutes), and the stored token is left untouched.
        BookListActivity third = launch(BookListActivity.class);
        waitForAnswers();
        assertEquals(token, SPUtils.getToken(third));
        assertEquals("3小时53分", text(third, R.id.tv_booklist_time));
    }

    @Test
    public void anExpiredTokenLeadsBackToTheMainScreen() {
        // A token the server rejects sends the user to MainActivity, resets the stored token to 0
        // and finishes the shelf.
        SPUtils.setToken("expired", RuntimeEnvironment.getApplication());
        BookListActivity shelf = launch(BookListActivity.class);
        assertEquals(MainActivity.class.getName(), started(shelf).getComponent().getClassName());
        assertEquals("0", SPUtils.getToken(shelf));
        assertTrue(shelf.isFinishing());
    }

    @Test
    public void theStorePagesRefreshesAndSearches() throws Exception {
        loggedIn("13900000061");
        BookListActivity shelf = launch(BookListActivity.class);
        final ListView store = store(shelf);
        assertEquals("预防知识读本", text(row(store, 0), R.id.tv_net_name));
        assertEquals("下载", text(row(store, 0), R.id.tv_net_download));

        View spring = shelf.findViewById(R.id.sv_net);
        drag(spring, -250);  // scrolls to the end of the list
        drag(spring, -250);  // pulls past it: the next page
        // Pages hold five books, so the second page brings the count to 6. Two more drags find
        // nothing further and toast.
        waitFor("page 2", () -> store.getCount() == 6);
        drag(spring, -250);
        drag(spring, -250);
        waitForToast("已经没有更多数据了");
        // Two downward drags, the mirror of the two upward ones, refresh the store and replace the
        // list with the first five books.
        drag(spring, 250);
        drag(spring, 250);
        waitFor("the refreshed first page", () -> store.getCount() == 5);

        // A store search for 检测 returns one book. An unmatched keyword empties the list and shows
        // the no-data view.
        search(shelf, "检测");
        waitFor("the search result", () -> store.getCount() == 1);
        assertEquals("检测与咨询", text(row(store, 0), R.id.tv_net_name));
        search(shelf, "没有这本");
        waitFor("no result", () -> shelf.findViewById(R.id.ll_base_no_data).getVisibility() == View.VISIBLE);
        assertEquals(0, store.getCount());
    }

    @Test
    public void aDownloadGoesOnTheShelfAndLocalSearchFindsIt() throws Exception {
        loggedIn("13900000062");
        BookListActivity shelf = launch(BookListActivity.class);
        ListView store = store(shelf);
        // A fresh download is marked is_first. The reader test shows the flag turning false once
        // the book is opened.
        final Book book = download(store, 0);
        assertEquals("预防知识读本", book.getName());
        assertTrue(book.is_first);
        // The stored file holds exactly the served bytes and is named after the bookId, 1.txt, in
        // DownloadTask's download folder. The cover is saved separately and later.
        assertArrayEquals(served("http://files.service.example/ejournal/e1.txt"), Files.readAllBytes(new File(book.localPath).toPath()));
        assertEquals(new File(new DownloadTask().DOWNLOAD_PATH, "1.txt").getAbsolutePath(), book.localPath);
        waitFor("the cover saved", () -> new File(book.coverPath).length() > 0);
        waitFor("the row marked", () -> "已下载".equals(text(row(store, 0), R.id.tv_net_download)));

        final AbsListView grid = localTab(shelf);
        assertEquals(2, grid.getCount());  // the book and the add tile
        assertEquals("预防知识读本", text(row(grid, 0), R.id.tv_booklist_name));
        assertEquals("未读", text(row(grid, 0), R.id.tv_booklist_isread));
        // Local search filters the shelf without the network. 关爱 matches nothing, which removes
        // even the add tile and shows the empty view; 预防 brings back the book and the tile, 2
        // cells.
        search(shelf, "关爱");
        assertEquals(0, grid.getCount());
        assertEquals(View.VISIBLE, shelf.findViewById(R.id.empty).getVisibility());
        search(shelf, "预防");
        assertEquals(2, grid.getCount());
        // the add tile, its image hidden while searching, recycled for the book's cell
        View tile = grid.getAdapter().getView(1, null, grid);
        View cell = grid.getAdapter().getView(0, tile, grid);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.iv_item_booklist_cover).getVisibility());

        // the shelf rebuilt after a rotation searches with the fragments it shows
        ActivityController<BookListActivity> turned = Robolectric.buildActivity(BookListActivity.class).setup().recreate();
        search(turned.get(), "预防");
        assertEquals(2, ((AbsListView) turned.get().findViewById(R.id.gv_book)).getCount());
        turned.pause().stop().destroy();

        // a book whose file is gone is not opened
        assertTrue(new File(book.localPath).delete());
        row(grid, 0).findViewById(R.id.iv_item_booklist_cover).performClick();
        assertEquals("文件不存在，请从书城重新下载", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(shelf).getNextStartedActivity());
    }

    @Test
    public void aPausedDownloadResumesWhereItStopped() throws Exception {
        loggedIn("13900000063");
        BookListActivity shelf = launch(BookListActivity.class);
        ListView store = store(shelf);
        // The first tap starts downloading book 2, and the second, right after it, pauses the
        // download.
        row(store, 1).findViewById(R.id.tv_net_download).performClick();
        row(store, 1).findViewById(R.id.tv_net_download).performClick();
        // The running download is the first bean in the application's list. The fragment's private
        // loadingList, read by reflection, drops it once the pause takes effect.
        final DownloadBean bean = RedApplication.getApplication().downloadBeanList.get(0);
        final List<?> running = ReflectionHelpers.getField(ReflectionHelpers.getField(shelf, "netFragment"), "loadingList");
        waitFor("the download paused", () -> !running.contains(bean));
        // part holds what arrived before the pause and must be above zero. Meanwhile the book's
        // loading field reads 0 and the row still shows a percentage.
        assertTrue(bean.part > 0);
        assertEquals("0", book("2").loading);
        assertTrue(text(row(store, 1), R.id.tv_net_download).endsWith("%"));

        // The third tap resumes. loading 3 marks the finished book, and the whole file must match
        // the served bytes.
        row(store, 1).findViewById(R.id.tv_net_download).performClick();
        waitFor("the download finished", () -> "3".equals(book("2").loading));
        assertArrayEquals(served("http://files.service.example/ejournal/e2.txt"), Files.readAllBytes(new File(book("2").localPath).toPath()));
    }

    @Test
    public void withTheBackendDownTheStoreShowsItsErrorAndADownloadFails() throws Exception {
        loggedIn("13900000064");
        BookListActivity shelf = launch(BookListActivity.class);
        ListView store = store(shelf);
        // With the backend stopped, a store download fails with a toast and the row returns to its
        // download label.
        Backend.stop();
        row(store, 0).findViewById(R.id.tv_net_download).performClick();
        waitForToast("下载失败");
        assertEquals("下载", text(row(store, 0), R.id.tv_net_download));
        // a part whose request fails reports where it stopped
        final long[] stopped = {-1};
        DownloadTask task = new DownloadTask();
        // Called directly with no server answering, the task hands pause the part 0, since nothing
        // arrived.
        task.down(new DownloadBean("1", "http://files.service.example/ejournal/e1.txt", "1.txt", 0, 99, task), new DownloadCallBack() {
            public void finish(long part) { }
            public void loading(long part, long mend) { }
            public void pause(long part) { stopped[0] = part; }
        });
        assertEquals(0, stopped[0]);
        // Neither failed download put a book on the local shelf.
        assertEquals(0, localTab(shelf).getCount());

        // A shelf launched with the backend down shows the error view once the store tab is
        // chosen.
        final BookListActivity offline = launch(BookListActivity.class);
        ((RadioButton) offline.findViewById(R.id.rb_net)).setChecked(true);
        waitFor("the error view", () -> offline.findViewById(R.id.ll_base_error).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theReaderSplitsChaptersTurnsPagesJumpsAndCountsTheTime() throws Exception {
        loggedIn("13900000065");
        // The shelf is kept through its controller so it can be paused while the reader runs, then
        // resumed to show the saved progress.
        ActivityController<BookListActivity> shelfScreen = Robolectric.buildActivity(BookListActivity.class).setup();
        BookListActivity shelf = shelfScreen.get();
        Book book = download(store(shelf), 0);
        String content = new String(Files.readAllBytes(new File(book.localPath).toPath()), StandardCharsets.UTF_8);
        // Tapping the downloaded book's cover starts the reader with the book's database id as
        // bookId.
        row(localTab(shelf), 0).findViewById(R.id.iv_item_booklist_cover).performClick();
        Intent open = started(shelf);
        shelfScreen.pause().stop();
        assertEquals((long) book.getId(), open.getLongExtra("bookId", 0));
        // opened is taken before the reader is set up, and shown after it. They bound the read
        // time checked at the end.
        final long opened = System.currentTimeMillis();
        ActivityController<ReadActivity> controller = Robolectric.buildActivity(ReadActivity.class, open).setup();
        ReadActivity reader = controller.get();
        final long shown = System.currentTimeMillis();

        // Opening the book splits its text into four chapters in the Chapter table, one per 第…章
        // heading, and clears is_first.
        List<String> chapters = new ArrayList<>();
        for (Chapter c : db().getChapterDao().queryBuilder().where(ChapterDao.Properties.Book_id.eq(book.getId())).list()) {
            chapters.add(c.getChapter_name());
        }
        assertEquals(List.of("第一章 认识疾病", "第二章 传播途径", "第三章 预防方法", "第四章 检测与治疗"), chapters);
        assertFalse(book(book.bookId).is_first);

        // Pages hold 600 characters: page one is the first 600 and page two the rest, so this text
        // is 601 to 1200 characters long. Paging before the first page or past the last only
        // toasts.
        assertEquals(content.substring(0, 600), text(reader, R.id.tv_read_content));
        reader.findViewById(R.id.tv_read_pre).performClick();
        assertEquals("已经是第一页了", ShadowToast.getTextOfLatestToast());
        reader.findViewById(R.id.tv_read_next).performClick();
        assertEquals(content.substring(600), text(reader, R.id.tv_read_content));
        reader.findViewById(R.id.tv_read_next).performClick();
        assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());
        reader.findViewById(R.id.tv_read_pre).performClick();
        assertEquals(content.substring(0, 600), text(reader, R.id.tv_read_content));

        // the bookmark tab of a book without bookmarks lists no chapters to tap
        Activity none = open(directory(reader, 0));
        ((RadioButton) none.findViewById(R.id.rb_bookmark)).setChecked(true);
        assertEquals(0, ((ListView) none.findViewById(R.id.lv_bookmark)).getCount());

        // The bookmark is set on page one of chapter one, which the bookmark tab later lists as
        // 第一章.
        reader.findViewById(R.id.tv_read_bookmark).performClick();
        assertEquals("添加书签成功", ShadowToast.getTextOfLatestToast());
        Intent request = directory(reader, 0);
        Activity directory = open(request);
        assertEquals("第三章 预防方法", text(row((ListView) directory.findViewById(R.id.lv_bookmark), 2), R.id.tv_item_chapter));
        // Picking chapter row 2 returns result code 110, and the reader jumps to the start of the
        // third chapter. The next request therefore carries chapter 2.
        pick(reader, request, directory, 2, 110);
        assertTrue(text(reader, R.id.tv_read_content).startsWith("第三章 预防方法"));

        request = directory(reader, 2);
        directory = open(request);
        ((RadioButton) directory.findViewById(R.id.rb_bookmark)).setChecked(true);
        advance(100);
        assertEquals("第一章 认识疾病", text(row((ListView) directory.findViewById(R.id.lv_bookmark), 0), R.id.tv_item_chapter));
        // Picking the bookmark returns code 120 and brings the reader back to page one.
        pick(reader, request, directory, 0, 120);
        assertEquals(content.substring(0, 600), text(reader, R.id.tv_read_content));
        // The reader ends on page two. Its start offset of 600 is what the saved progress
        // measures.
        reader.findViewById(R.id.tv_read_next).performClick();

        // the reader counts real seconds
        waitFor("a second of reading", () -> System.currentTimeMillis() - shown >= 1000);
        // Destroying the reader saves the progress as the current page's start over the text
        // length; for example, 600 of 1000 characters gives 60.0%. It also adds the whole seconds
        // read, between 1 and the seconds since opened, to read_time.
        controller.pause().stop().destroy();
        long seconds = (System.currentTimeMillis() - opened) / 1000;
        String progress = String.format("%.1f%%", 600 * 100.0 / content.length());
        assertEquals(progress, book(book.bookId).book_progress);
        int readTime = SPUtils.userSetting(reader).getInt("read_time", 0);
        assertTrue(readTime + " s read", readTime >= 1 && readTime <= seconds);
        // Restarting the shelf redraws the grid cell with 已阅读 and the same progress in place of
        // 未读.
        shelfScreen.restart().resume();
        advance(100);
        assertEquals("已阅读" + progress, text(row((AbsListView) shelf.findViewById(R.id.gv_book), 0), R.id.tv_booklist_isread));
        shelfScreen.pause().stop().destroy();
    }

    /** Taps the reader's directory action; returns the intent it starts the directory screen with. */
    private static Intent directory(ReadActivity reader, int chapter) {
        // The title bar's right action opens the directory. Its intent carries the current chapter
        // index as position and the book name.
        reader.findViewById(R.id.tv_base_title_right).performClick();
        Intent intent = started(reader);
        assertEquals(chapter, intent.getIntExtra("position", -1));
        assertEquals("预防知识读本", intent.getStringExtra("name"));
        return intent;
    }

    /** Taps a row of the directory screen and hands its result back to the reader. */
    private static void pick(ReadActivity reader, Intent request, Activity directory, int position, int code) {
        ListView list = directory.findViewById(R.id.lv_bookmark);
        // The click passes id 0 for any row. The directory finishes with a result code, which is
        // forwarded by hand because Robolectric does not deliver activity results on its own.
        list.performItemClick(row(list, position), position, 0);
        assertTrue(directory.isFinishing());
        assertEquals(code, shadowOf(directory).getResultCode());
        shadowOf(reader).receiveResult(request, code, shadowOf(directory).getResultIntent());
    }

    private static ListView store(BookListActivity shelf) {
        ((RadioButton) shelf.findViewById(R.id.rb_net)).setChecked(true);
        final ListView store = shelf.findViewById(R.id.lv_net);
        // Waiting for child views as well as a count makes sure rows are laid out, since row()
        // reads on-screen children.
        waitFor("the store list", () -> store.getCount() > 0 && store.getChildCount() > 0);
        return store;
    }

    private static AbsListView localTab(BookListActivity shelf) {
        ((RadioButton) shelf.findViewById(R.id.rb_local)).setChecked(true);
        AbsListView grid = shelf.findViewById(R.id.gv_book);
        advance(100);
        return grid;
    }

    /** Types into the search box and presses the keyboard's search action. */
    private static void search(BookListActivity shelf, String keyword) {
        // The search button opens the box first. The keyword then applies to whichever tab is
        // shown.
        shelf.findViewById(R.id.ib_search).performClick();
        EditText box = shelf.findViewById(R.id.et_booklist);
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        advance(100);
    }

    /** Taps the row's download control and waits until the book is on the shelf. */
    private static Book download(ListView store, int position) {
        row(store, position).findViewById(R.id.tv_net_download).performClick();
        waitForToast("下载成功");
        // Store row n holds bookId n+1, so position 0 returns book 1.
        return book(String.valueOf(position + 1));
    }

    /** A drag by dy pixels from the middle of the view, as a finger would make it. */
    private static void drag(View view, int dy) {
        // Ten moves 10 ms apart each add a tenth of dy; for dy -250 that is -25 px per step,
        // ending 250 px above the middle at 110 ms. A negative dy drags up.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + dy, 0));
        advance(500);
    }

    private static View row(AbsListView list, int position) {
        // Gives the laid-out child for that position, or null when it is scrolled out of view,
        // unlike a freshly built adapter view.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static DaoSession db() {
        return DBManager.getInstance(RuntimeEnvironment.getApplication()).getDaoSession();
    }

    private static Book book(String bookId) {
        // unique() returns null when no Book has that bookId.
        return db().getBookDao().queryBuilder().where(BookDao.Properties.BookId.eq(bookId)).unique();
    }

    private static byte[] served(String url) throws Exception {
        // Fetches the file straight from the file server to compare it byte for byte with the
        // downloaded copy.
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
    }

    private static int serverReadTime(String token) {
        // Reads the server's read time for the token. Checked failures become an AssertionError so
        // the call fits inside a waitFor condition.
        try {
            return call("/ejournal/read-duration?token=" + token).getJSONObject("data").getInt("read_duration");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
