/*
 * Runs the news screens under Robolectric against the local test backend: a category's tabs and
 * article list with paging, refresh and tab switching, the article detail reached from a row with
 * its share chooser, and the error and no-data views for a failed, empty or unreadable reply. Each
 * test logs an account in, launches NewsActivity or NewsDetailActivity with the extras guide() or
 * the test builds, and then checks views once the waits that follow are satisfied. answer() gives
 * one endpoint a fixed reply body, so a single screen sees a bad answer while the rest still talk
 * to the backend.
 */
package com.velnodex.redline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velnodex.redline.activity.NewsActivity;
import com.velnodex.redline.activity.NewsDetailActivity;
import com.velnodex.redline.api.HSDUrlConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class NewsTest extends Harness {

    @Test
    public void tabsRowsOfEachCoverPagingRefreshAndTheSharedDetail() throws Exception {
        loggedIn("13900000201");
        NewsActivity news = launch(NewsActivity.class, guide("1"));
        // The tabs view holds its strip of tab labels as its first child, and the strip has three
        // TextView labels once the category's children have loaded.
        ViewGroup strip = (ViewGroup) ((ViewGroup) news.findViewById(R.id.tabs)).getChildAt(0);
        waitFor("the tabs", () -> strip.getChildCount() == 3);
        assertEquals("最新动态", ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals("检测治疗", ((TextView) strip.getChildAt(2)).getText().toString());

        ListView list = news.findViewById(R.id.lv_news);
        waitFor("the first page", () -> list.getCount() == 5);
        assertEquals("全国防治工作会议召开 small,宣传日主题活动启动 none,社区检测服务点扩大覆盖 large,图解：预防知识要点 multi,"
                + "新型检测试剂获批上市 small", rows(list));
        // Asking the adapter for row 0 with no view to reuse gives a row whose labels can be read
        // whatever rows the list itself has laid out.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("58浏览", text(first, R.id.tv_item_news_look));
        assertEquals("今天", text(first, R.id.tv_item_news_timeago));

        // Judging by the waits after each pull, a negative distance loads the next page and a
        // positive one refreshes; here 5 rows plus a 2-row second page give 7.
        pull(list, -300);
        waitFor("the second page", () -> list.getCount() == 7);
        assertTrue(rows(list).endsWith("志愿者培训班顺利结业 none,基层医生能力提升项目启动 small"));
        // A further load past the second page is answered only by the end-of-list toast.
        pull(list, -300);
        waitForToast("已经没有更多数据了");
        // After a failed refresh the next page 1 replaces the rows.
        Backend.stop();
        // This refresh runs while the backend is stopped and so fails; its answer is awaited
        // before the backend and the login come back, so the failure cannot arrive after the next
        // request.
        pull(list, 300);
        waitForAnswers();
        startBackend();
        loggedIn("13900000201");
        pull(list, -300);
        // A count of 5 rather than 12 shows the earlier 7 rows were replaced by page 1, and the
        // refresh after it keeps the count at 5.
        waitFor("page 1 again", () -> list.getCount() == 5);
        pull(list, 300);
        waitFor("the refreshed first page", () -> list.getCount() == 5);

        // Swiping away and back before the answer starts no second request.
        strip.getChildAt(1).performClick();
        strip.getChildAt(0).performClick();
        strip.getChildAt(1).performClick();
        ListView second = news.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.lv_news);
        waitFor("the second tab's rows", () -> second.getCount() == 2);
        // The selected label is drawn with alpha 0xdd and the others with 0x88, so after the
        // clicks 1, 0, 1 the second tab is the selected one.
        assertEquals(0xddffffff, ((TextView) strip.getChildAt(1)).getCurrentTextColor());
        assertEquals(0x88ffffff, ((TextView) strip.getChildAt(0)).getCurrentTextColor());
        assertEquals("解读：免费检测政策 small,医保报销范围进一步扩大 none", rows(second));
        // Once every pending answer has arrived the second tab still holds 2 rows, so no extra
        // copy of its page was appended.
        waitForAnswers();
        assertEquals(2, second.getCount());

        // Tapping row 0 starts the detail screen with the article id and the tab's label as
        // extras, and open() then runs that intent.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent open = started(news);
        assertEquals("1", open.getStringExtra("id"));
        assertEquals("最新动态", open.getStringExtra("text"));
        NewsDetailActivity detail = (NewsDetailActivity) open(open);
        View screen = detail.getWindow().getDecorView();
        waitFor("the article", () -> text(screen, R.id.tv_detail_title).length() > 0);
        assertEquals("全国防治工作会议召开", text(screen, R.id.tv_detail_title));
        assertEquals("作者:新闻中心", text(screen, R.id.tv_detail_author));
        // The detail shows 59, one more than the 58 the list row showed for the same article.
        assertEquals("59", text(screen, R.id.tv_detail_count));
        assertEquals("最新动态", text(screen, R.id.tv_title));

        // The share button starts a chooser wrapping an ACTION_SEND whose text is the title
        // followed by the share address and whose stream is the article's cover image.
        detail.findViewById(R.id.iv_right).performClick();
        Intent chooser = started(detail);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("全国防治工作会议召开http://news.example/share.html?id=1", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("http://img.service.example/cover/a1.png"), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aFailedCategoryRequestCanBeRetriedAndALeafCategoryHasNoData() throws Exception {
        loggedIn("13900000202");
        Backend.stop();
        // With the backend stopped the category request fails and the error view shows; tapping it
        // after the restart and a fresh login requests the tabs again.
        NewsActivity news = launch(NewsActivity.class, guide("1"));
        View error = news.findViewById(R.id.ll_base_error);
        waitFor("the error view", () -> error.getVisibility() == View.VISIBLE);
        startBackend();
        loggedIn("13900000202");
        error.performClick();
        ViewGroup strip = (ViewGroup) ((ViewGroup) news.findViewById(R.id.tabs)).getChildAt(0);
        waitFor("the tabs", () -> strip.getChildCount() == 3);
        assertEquals(View.GONE, error.getVisibility());

        // A leaf category yields no tabs, so the screen shows its no-data view instead.
        NewsActivity leaf = launch(NewsActivity.class, guide("11"));
        waitFor("the no-data view", () -> leaf.findViewById(R.id.ll_base_no_data).getVisibility() == View.VISIBLE);

        // An HTML body where JSON is expected makes only the article list show no-data: the view
        // checked lies inside the pager's first page.
        answer("/article/list", "<html><body>502 Bad Gateway</body></html>");
        ViewGroup pager = launch(NewsActivity.class, guide("1")).findViewById(R.id.vp_area_news);
        waitFor("the list's no-data view", () -> pager.getChildCount() > 0
                && pager.getChildAt(0).findViewById(R.id.ll_base_no_data).getVisibility() == View.VISIBLE);
    }

    @Test
    public void anArticleTheBackendLacksIsReported() throws Exception {
        loggedIn("13900000203");
        // Id 999 is not on the backend, so loading it ends in the article error toast.
        launch(NewsDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class)
                .putExtra("id", "999").putExtra("text", "最新动态"));
        waitForToast("文章出错");

        answer("/article/info", "{\"status_code\":500,\"message\":\"服务器错误 12003\"}");
        // Clearing toasts means the next wait passes only on a toast from the second launch, which
        // here comes from the 500 status inside the reply body.
        ShadowToast.reset();
        launch(NewsDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class)
                .putExtra("id", "1").putExtra("text", "最新动态"));
        waitForToast("文章出错");
    }

    /**
     * Builds the intent NewsActivity is opened with: the children address for the category id plus
     * the tab key.
     */
    private static Intent guide(String category) {
        return new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class)
                .putExtra("url", HSDUrlConstant.NEWS_CHILDREN + "?id=" + category).putExtra("tab", "hiv_tab");
    }

    /** Each row's title and the cover layout it is drawn with. */
    private static String rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // A third image view marks a multi-image row and no image view a text-only row;
            // otherwise the root's orientation separates a small thumbnail beside the title
            // (horizontal) from a large cover, as with the first row of page one, read as small.
            String cover = row.findViewById(R.id.iv_item_news3) != null ? "multi"
                    : row.findViewById(R.id.iv_item_news) == null ? "none"
                    : ((LinearLayout) row).getOrientation() == LinearLayout.HORIZONTAL ? "small" : "large";
            rows.append(i == 0 ? "" : ",").append(text(row, R.id.tv_item_news_title)).append(" ").append(cover);
        }
        return rows.toString();
    }
}
