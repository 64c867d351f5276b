/*
 * Exercises the home screen: the picture carousel and its dots, the module grid loaded from the
 * backend and shown from its cache when offline, the token check behind every module tap, and the
 * double back-press exit. Each test logs in with its own phone number before launching. cells()
 * draws the grid through its adapter, so names and update dots compare as one string.
 */
package com.velnodex.redline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.velnodex.redline.activity.LoginActivity;
import com.velnodex.redline.activity.MainActivity;
import com.velnodex.redline.activity.PersonalCenterActivity;
import com.velnodex.redline.utils.SPUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends Harness {

    @Test
    public void carouselShowsDotsAndTitleAdvancesAndOpensItsTargets() throws Exception {
        loggedIn("13900000101");
        final MainActivity main = launch(MainActivity.class);
        final View screen = main.getWindow().getDecorView();
        final LinearLayout dots = main.findViewById(R.id.ll_main_dot);
        // Three dots for three pictures, and the cover image is hidden once the carousel has
        // loaded.
        waitFor("the carousel", () -> dots.getChildCount() == 3);
        assertEquals(View.GONE, main.findViewById(R.id.iv_main_cover).getVisibility());
        assertEquals("宣传日主题活动", text(screen, R.id.tv_main_pic_title));
        // The shown picture's dot uses banner_dot_a and the others banner_dot_d.
        assertEquals(R.drawable.banner_dot_a, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.banner_dot_d, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());

        // Five seconds of real time on the screen's own timer thread.
        waitFor("the next picture", () -> "全国防治工作会议召开".equals(text(screen, R.id.tv_main_pic_title)));
        // After the switch the dots swap: the first becomes banner_dot_d and the second
        // banner_dot_a.
        assertEquals(R.drawable.banner_dot_d, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.banner_dot_a, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());

        // The pager holds the shown picture and its two neighbours, one of each kind of target.
        ViewGroup pager = main.findViewById(R.id.vp_main);
        // A set is used, so the order of the pager's child views does not matter.
        HashSet<String> targets = new HashSet<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).findViewById(R.id.iv_item_vp).performClick();
            Intent next = started(main);
            // Each target is keyed as short class name, module, id and text, with "null" for
            // absent extras, so the web page and two news articles compare as three strings.
            targets.add(next.getComponent().getShortClassName() + " " + next.getStringExtra("module") + " "
                    + next.getStringExtra("id") + " " + next.getStringExtra("text"));
        }
        assertEquals(new HashSet<>(Arrays.asList(
                ".activity.WebViewActivity http://web.service.example/campaign.html null null",
                ".activity.NewsDetailActivity null 1 文章详情",
                ".activity.NewsDetailActivity null 3 文章详情")), targets);
    }

    @Test
    public void gridComesFromTheBackendThenFromItsCacheWithUpdateDotsAndTheCentreBadge() throws Exception {
        loggedIn("13900000102");
        final MainActivity main = launch(MainActivity.class);
        final GridView grid = main.findViewById(R.id.gv_main);
        final View badge = main.findViewById(R.id.iv_main_index);
        waitFor("the modules", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 16);
        waitFor("the badge", () -> badge.getVisibility() == View.VISIBLE);
        // A new user has clicked nothing: every module with dated content gets its dot.
        assertEquals("防治指南*,健康学堂*,学术会议*,培训视频*,电子期刊*,观察视频*,杂志*,心脑视频*,医生指南*,公益组织,NGO助手,"
                + "自我检测,问卷调查*,定点医院,咨询热线,健康扶贫", cells(grid));
        // The reply is kept in the main_data preferences under main_json; the offline launch below
        // still shows 16 cells with the backend stopped.
        assertTrue(main.getSharedPreferences("main_data", 0).getString("main_json", "").contains("module_alleviation"));

        main.findViewById(R.id.tv_main_personal).performClick();
        // Opening the personal center hides the centre badge at once.
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(PersonalCenterActivity.class.getName(), started(main).getComponent().getClassName());

        Backend.stop();
        MainActivity offline = launch(MainActivity.class);
        GridView cached = offline.findViewById(R.id.gv_main);
        // Counted without waiting: the cached grid is in place when launch returns, before the
        // network-error toast.
        assertEquals(16, cached.getAdapter().getCount());
        waitForToast("网络连接异常");
        // The grid shown with the backend stopped has no update dots.
        assertEquals("防治指南,健康学堂,学术会议,培训视频,电子期刊,观察视频,杂志,心脑视频,医生指南,公益组织,NGO助手,"
                + "自我检测,问卷调查,定点医院,咨询热线,健康扶贫", cells(cached));

        // A reply without modules leaves the cached grid as it is.
        startBackend();
        // The account is registered and logged in again on the restarted backend before the module
        // list is made to fail with a 500.
        loggedIn("13900000102");
        answer("/common/default-info-list", "{\"status_code\":500,\"message\":\"服务器错误 12003\"}");
        MainActivity failing = launch(MainActivity.class);
        waitForAnswers();
        GridView kept = failing.findViewById(R.id.gv_main);
        assertEquals(16, kept.getAdapter().getCount());
        // tile() still finds the last module by name in the kept grid.
        assertEquals("健康扶贫", text(tile(failing, "健康扶贫"), R.id.tv_item_gv_main));
    }

    @Test
    public void eachModuleOpensItsScreenAfterTheTokenCheck() throws Exception {
        loggedIn("13900000103");
        MainActivity main = launch(MainActivity.class);
        GridView grid = main.findViewById(R.id.gv_main);
        waitFor("the modules", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 16);
        List<Intent> opened = new ArrayList<>();
        List<String> screens = new ArrayList<>();
        // Only the first 15 cells are tapped; each tap passes the token check and starts one
        // screen, collected in order.
        for (int i = 0; i < 15; i++) {
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            opened.add(started(main));
            // replaceAll keeps only the text after the last dot, the simple class name.
            screens.add(opened.get(i).getComponent().getClassName().replaceAll(".*\\.", ""));
        }
        assertEquals(Arrays.asList("NewsActivity", "NewsActivity", "AcademicConferenceActivity", "PublicHealthActivity",
                "BookListActivity", "HomeActivity", "AIDSJournalActivity", "ShipingActivity", "NewsInfoActivity", "PublicCharacterActivity",
                "NGozhushouActivity", "WebViewTitleActivity", "WebViewActivity", "WebViewActivity", "WebViewActivity"), screens);
        // HomeActivity comes from the com.velnodex.weijiguancha package, so it is checked by full
        // name.
        assertEquals("com.velnodex.weijiguancha.activity.HomeActivity", opened.get(5).getComponent().getClassName());
        assertEquals("http://api.service.example/article/category-children?id=1", opened.get(0).getStringExtra("url"));
        assertEquals("hiv_tab", opened.get(0).getStringExtra("tab"));
        assertEquals("school_tab", opened.get(1).getStringExtra("tab"));
        assertEquals("http://api.service.example/article/category-children?id=3", opened.get(2).getStringExtra("url"));
        assertEquals("4", opened.get(3).getStringExtra("id"));
        assertEquals("心脑视频", opened.get(7).getStringExtra("title"));
        // The self-check page arrives under the "module_check" extra, the questionnaire under
        // "module".
        assertEquals("http://web.service.example/check.html", opened.get(11).getStringExtra("module_check"));
        assertEquals("http://web.service.example/investigationquestion.html", opened.get(12).getStringExtra("module"));
    }

    @Test
    public void aTokenTheBackendDoesNotKnowLeadsToLogin() throws Exception {
        loggedIn("13900000104");
        MainActivity main = launch(MainActivity.class);
        GridView grid = main.findViewById(R.id.gv_main);
        waitFor("the modules", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 16);

        // With a token the backend doesn't know, the tap restarts MainActivity, finishes this one
        // and resets the stored token to "0".
        SPUtils.setToken("unknownToken", RuntimeEnvironment.getApplication());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent again = started(main);
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("0", SPUtils.getToken(RuntimeEnvironment.getApplication()));

        // The restarted screen sees the cleared token as it comes to the front and leaves for the
        // login; the backend's refusals of that token, arriving later, start nothing more.
        MainActivity restarted = (MainActivity) open(again);
        assertTrue(restarted.isFinishing());
        waitForToast("登录已过期,请重新登录");
        waitForAnswers();
        List<String> next = new ArrayList<>();
        // Every intent the restarted screen started is drained; exactly one, the login, is
        // expected.
        for (Intent i; (i = shadowOf(restarted).getNextStartedActivity()) != null; ) {
            next.add(i.getComponent().getClassName());
        }
        assertEquals(Collections.singletonList(LoginActivity.class.getName()), next);
    }

    @Test
    public void backTwiceInTwoSecondsCloses() throws Exception {
        loggedIn("13900000105");
        MainActivity main = launch(MainActivity.class);
        // The first back shows the press-again toast and keeps the screen; the second, with no
        // clock advance between them, closes it.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** Each cell's name as the grid's adapter draws it, with "*" where its update dot shows. */
    private static String cells(GridView grid) {
        ListAdapter adapter = grid.getAdapter();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            View cell = adapter.getView(i, null, grid);
            // i == 0 skips the comma before the first name; "*" follows a name whose dot view is
            // VISIBLE.
            names.append(i == 0 ? "" : ",").append(text(cell, R.id.tv_item_gv_main))
                    .append(cell.findViewById(R.id.iv_item_gv_dot).getVisibility() == View.VISIBLE ? "*" : "");
        }
        return names.toString();
    }
}
