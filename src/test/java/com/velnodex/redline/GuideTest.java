/*
 * Covers the doctor-guide list on NewsInfoActivity: paging by pull-up, a time filter chosen on
 * TimeFilterActivity and handed back as an activity result, and the detail screen whose shares the
 * backend counts. Rows are read through the list adapter by row(), and the backend's share count
 * by shares(). Each test logs in first, so the token check behind the home tile passes. The second
 * test stops and restarts the backend to check that a failed first page and a failed load-more can
 * both be retried.
 */
package com.velnodex.redline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.velnodex.redline.activity.MainActivity;
import com.velnodex.redline.activity.NewsArticleDetailActivity;
import com.velnodex.redline.activity.NewsDetailActivity;
import com.velnodex.redline.activity.NewsInfoActivity;
import com.velnodex.redline.activity.TimeFilterActivity;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import server.Backend;

/** The doctor-guide articles, from the home grid's 医生指南 tile. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest extends Harness {

    @Test
    public void guidesPageFilterByTimeAndOpenADetailWhoseSharesAreCounted() throws Exception {
        loggedIn("13900000501");
        MainActivity main = launch(MainActivity.class);
        ImageView picture = tile(main, "医生指南").findViewById(R.id.iv_item_gv_main);
        // The tile's picture is awaited before tapping, so its image load has finished.
        waitFor("the tile's picture", () -> picture.getDrawable() != null);
        NewsInfoActivity guides = (NewsInfoActivity) openTile(main, "医生指南");
        ListView list = guides.findViewById(R.id.lv_guide_recommend);
        // The first page holds 5 rows; one pull-up adds 3 for 8, and another finds nothing and
        // shows the no-more toast.
        waitFor("the first page", () -> list.getCount() == 5);
        assertEquals("暴露前预防用药指导 临床专家组 46", row(list, 0));
        pull(list, -300);
        waitFor("the second page", () -> list.getCount() == 8);
        assertEquals("防治指南要点回顾 指南编写组 87", row(list, 7));
        pull(list, -300);
        waitForToast("已经没有更多数据了");

        guides.findViewById(R.id.ib_guide_menu).performClick();
        // The filter is started for a result, so it is taken from the started-for-result queue
        // rather than through started().
        ShadowActivity.IntentForResult request = shadowOf(guides).getNextStartedActivityForResult();
        assertEquals(TimeFilterActivity.class.getName(), request.intent.getComponent().getClassName());
        TimeFilterActivity filter = (TimeFilterActivity) open(request.intent);
        ListView times = filter.findViewById(R.id.lv_time_filter);
        // Choosing the second time range finishes the filter, and receiveResult hands its result
        // code and intent back to the guides screen.
        times.performItemClick(times.getAdapter().getView(1, null, times), 1, 1);
        assertTrue(filter.isFinishing());
        shadowOf(guides).receiveResult(request.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // The user drags the list while the filter's answer is on its way.
        for (int y = 100; y <= 400; y += 100) {
            // ACTION_DOWN at y 100, then moves at 200, 300 and 400, all before the looper handles
            // the filter's reply; the list must still end at the week's 3 rows.
            list.dispatchTouchEvent(MotionEvent.obtain(0, y, y == 100 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        waitFor("the week's guides", () -> list.getCount() == 3);
        assertEquals("抗病毒治疗启动时机 临床专家组 38", row(list, 2));

        // Tapping the second row starts the detail with that guide's id, "2".
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent open = started(guides);
        assertEquals("2", open.getStringExtra("id"));
        NewsArticleDetailActivity detail = (NewsArticleDetailActivity) open(open);
        View screen = detail.getWindow().getDecorView();
        waitFor("the guide", () -> text(screen, R.id.tv_detail_title).length() > 0);
        assertEquals("检测结果解读指南", text(screen, R.id.tv_detail_title));
        assertEquals("作者:  检验专家组", text(screen, R.id.tv_detail_author));
        // The expected date is today minus three days, so the assertion holds on any day the test
        // runs.
        assertEquals(LocalDate.now().minusDays(3).toString(), text(screen, R.id.tv_detail_time));
        assertEquals("73", text(screen, R.id.tv_detail_count));
        assertEquals("文章详情", text(screen, R.id.tv_title));

        detail.findViewById(R.id.iv_right).performClick();
        // The share tap starts a chooser; the intent under EXTRA_INTENT carries the title followed
        // by the share link for id 2.
        Intent share = started(detail).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("检测结果解读指南http://share.example/cydk.html?id=2", share.getStringExtra(Intent.EXTRA_TEXT));
        // share_count reaching 6 on the backend shows the share was reported.
        waitFor("the share counted", () -> "6".equals(shares("2")));

        // Once the guide is closed, sharing a news article counts nothing for it.
        close(detail);
        NewsDetailActivity news = launch(NewsDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                NewsDetailActivity.class).putExtra("id", "1").putExtra("text", "最新动态"));
        waitFor("the article", () -> text(news.getWindow().getDecorView(), R.id.tv_detail_title).length() > 0);
        news.findViewById(R.id.iv_right).performClick();
        started(news);
        // waitForAnswers lets any request from the news share finish, so the unchanged count is
        // not just an early read.
        waitForAnswers();
        assertEquals("6", shares("2"));
    }

    @Test
    public void aFailedListCanBeRetriedAndAGuideTheBackendLacksIsReported() throws Exception {
        loggedIn("13900000502");
        // With the backend down at launch the error view shows; after restarting, a tap on it
        // loads the first page.
        Backend.stop();
        NewsInfoActivity guides = launch(NewsInfoActivity.class);
        View error = guides.findViewById(R.id.ll_base_error);
        waitFor("the error view", () -> error.getVisibility() == View.VISIBLE);
        startBackend();
        error.performClick();
        ListView list = guides.findViewById(R.id.lv_guide_recommend);
        waitFor("the first page", () -> list.getCount() == 5);
        // A failed load-more asks for the same page again.
        Backend.stop();
        pull(list, -300);
        // The failed load-more finishes before the backend returns; reaching 8 rows on the next
        // pull shows the second page was asked for again.
        waitForAnswers();
        startBackend();
        pull(list, -300);
        waitFor("the second page", () -> list.getCount() == 8);

        // An id the backend lacks ends in the article-error toast.
        launch(NewsArticleDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewsArticleDetailActivity.class)
                .putExtra("id", "99").putExtra("text", "文章详情"));
        waitForToast("文章出错");
    }

    /**
     * Joins title, author name and view count with single spaces, the form the assertions compare.
     */
    private static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return text(row, R.id.tv_guide_special_title) + " " + text(row, R.id.tv_guide_special_name) + " "
                + text(row, R.id.tv_guide_special_times);
    }

    /**
     * Checked exceptions become AssertionError so shares can run inside waitFor's BooleanSupplier.
     */
    private static String shares(String id) {
        try {
            return call("/guide/info?id=" + id).getJSONObject("data").getString("share_count");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
