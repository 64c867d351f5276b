package com.velnodex.redline;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.velnodex.redline.api.HSDUrlConstant;
import com.velnodex.redline.api.UrlConstant;
import com.velnodex.redline.db.Book;
import com.velnodex.redline.db.DBManager;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends Harness {

    @Test
    public void everyActivityOfTheManifestComesUpWithTheExtrasItsCallerGives() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        loggedIn("13900000002");
        File text = new File(app.getFilesDir(), "1.txt");
        Files.write(text.toPath(), "第一章 认识疾病\n正文。\n".getBytes(UTF_8));
        Book book = new Book();
        book.bookId = "1";
        book.name = "预防知识读本";
        book.localPath = text.getPath();
        book.is_first = true;
        long bookId = DBManager.getInstance(app).getDaoSession().getBookDao().insert(book);

        Map<String, Intent> given = new HashMap<>();
        given.put("AcademicConferenceActivity", new Intent().putExtra("url", HSDUrlConstant.NEWS_CHILDREN + "?id=3"));
        given.put("Bookmark_DirectoryActivity", new Intent().putExtra("position", 0).putExtra("name", book.name).putExtra("book_id", (int) bookId));
        given.put("MeetingDataActivity", new Intent().putExtra("id", "32"));
        given.put("MeetingManualActivity", new Intent().putExtra("url", HSDUrlConstant.MEETING_MANUAL + "?id=33"));
        given.put("ModifyPhoneActivity", new Intent().putExtra("type", "0").putExtra("content", "13900000002"));
        given.put("NGozhushouActivity", new Intent().putExtra("url", UrlConstant.NEWS_TAB + "?type=3").putExtra("tab", "area_tab"));
        given.put("PublicCharacterActivity", new Intent().putExtra("url", UrlConstant.NEWS_TAB + "?type=2").putExtra("tab", "news_tab"));
        given.put("NewsActivity", new Intent().putExtra("url", HSDUrlConstant.NEWS_CHILDREN + "?id=1").putExtra("tab", "hiv_tab"));
        given.put("NewsArticleDetailActivity", new Intent().putExtra("id", "1").putExtra("text", "文章详情"));
        given.put("NewsDetailActivity", new Intent().putExtra("id", "1").putExtra("text", "文章详情"));
        given.put("PublicHealthActivity", new Intent().putExtra("id", "4"));
        given.put("PublicHealthDetailActivity", new Intent().putExtra("id", "17"));
        given.put("ReadActivity", new Intent().putExtra("bookId", bookId));
        given.put("ShipingActivity", new Intent().putExtra("title", "心脑视频"));
        given.put("WebViewActivity", new Intent().putExtra("module", "http://web.service.example/hospital.html"));
        given.put("WebViewTitleActivity", new Intent().putExtra("module", "http://web.service.example/check.html")
                .putExtra("module_check", "http://web.service.example/check.html"));

        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            String name = info.name.substring(info.name.lastIndexOf('.') + 1);
            Activity screen = open((given.containsKey(name) ? given.get(name) : new Intent()).setClassName(app, info.name));
            assertFalse(name, screen.isFinishing());
            assertTrue(name, ((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount() > 0);
        }
        // The screens' first answers arrive and bind, so a missing view or resource there shows too.
        final long settled = System.currentTimeMillis() + 1000;
        waitFor("the first answers", () -> System.currentTimeMillis() > settled);
    }
}
