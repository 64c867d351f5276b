/*
 * Shows a book stored on the device as pages of a fixed number of characters and keeps the reading
 * state in the database. onCreate loads the Book row and reads the whole file into content. On the
 * first open it splits the text into chapters, then loads the chapters sorted by start and shows
 * the page at the saved begin offset. Page turns, directory picks and bookmark picks only move
 * begin and call showPage, which works out end. onPause writes begin and its percentage back to
 * the Book and adds this session's seconds to read_time.
 */
package com.velnodex.redline.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velnodex.redline.R;
import com.velnodex.redline.base.BaseActivity;
import com.velnodex.redline.db.Book;
import com.velnodex.redline.db.BookDao;
import com.velnodex.redline.db.BookMark;
import com.velnodex.redline.db.Chapter;
import com.velnodex.redline.db.ChapterDao;
import com.velnodex.redline.db.DBManager;
import com.velnodex.redline.db.DaoSession;
import com.velnodex.redline.utils.SPUtils;
import com.velnodex.redline.utils.ToastUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 阅读: 按固定字数分页显示已下载的书, 目录、书签, 离开时保存进度和阅读时长
 */
public class ReadActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Pages are cut by character count, not by screen size, so a page may need scrolling; a
     * 1500-character text gives pages starting at 0, 600 and 1200.
     */
    private static final int PAGE_SIZE = 600;//每页字数
    /**
     * Request code for the directory screen; onActivityResult tells results apart by resultCode,
     * not by this value.
     */
    private static final int REQUEST_DIRECTORY = 100;
    /**
     * Result code whose data carries a chapter start offset under "directory".
     */
    private int DIRECTORY = 110;
    /**
     * Result code whose data carries a bookmark's page start under "bookmark_s".
     */
    private int BOOKMARK = 120;
    private DaoSession daoSession;
    private BookDao bookDao;
    private Book book;
    private int book_id;
    private String content = "";//全文
    /**
     * This book's chapters, sorted by start ascending; getChapterPosition relies on that order.
     */
    private List<Chapter> list_chapter;
    private int begin;//当前页开头的字符位置
    private int end;//当前页结尾(不含)
    private long startTime;//本次开始阅读的时间
    private ScrollView sv_read;
    private TextView tv_read_content;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read);
        daoSession = DBManager.getInstance(this).getDaoSession();
        bookDao = daoSession.getBookDao();
        // Loads the row whose id came in the "bookId" extra; getLongExtra gives 0 when the extra
        // is absent.
        book = bookDao.load(getIntent().getLongExtra("bookId", 0));
        book_id = book.getId().intValue();
        initTitle(book.getName(), "目录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, Bookmark_DirectoryActivity.class);
                // Passes the index of the current chapter, or 0 when the page lies before the
                // first chapter heading.
                intent.putExtra("position", Math.max(getChapterPosition(), 0));
                intent.putExtra("name", book.getName());
                intent.putExtra("book_id", book_id);
                startActivityForResult(intent, REQUEST_DIRECTORY);
            }
        });
        sv_read = (ScrollView) findViewById(R.id.sv_read);
        tv_read_content = (TextView) findViewById(R.id.tv_read_content);
        findViewById(R.id.tv_read_pre).setOnClickListener(this);
        findViewById(R.id.tv_read_next).setOnClickListener(this);
        findViewById(R.id.tv_read_bookmark).setOnClickListener(this);
        // Resumes from the character offset saved by onPause; showPage resets it to 0 if it no
        // longer fits the text.
        begin = book.begin;
        try {
            // The file must be read before splitting, because splitChapter and getProgress both
            // work on content.
            content = readFile(book.localPath);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.toastShow(mContext, "文件读取失败");
            // If the read fails the activity closes and returns at once, so no chapters are split
            // and no page is shown.
            finish();
            return;
        }
        // is_first is cleared and saved right after splitting, so the chapter scan runs only on
        // the first successful open.
        if (book.is_first) {
            splitChapter();
            book.is_first = false;
            bookDao.update(book);
        }
        // The query runs after splitting, so chapters inserted just now are included.
        list_chapter = daoSession.getChapterDao().queryBuilder()
                .where(ChapterDao.Properties.Book_id.eq(book_id))
                .orderAsc(ChapterDao.Properties.Start).list();
        showPage();
    }

    private String readFile(String path) throws IOException {
        // The whole file is held in memory as UTF-8 text; offsets stored in chapters and bookmarks
        // are char indexes into this string.
        StringBuilder sb = new StringBuilder();
        InputStreamReader reader = new InputStreamReader(new FileInputStream(path), "UTF-8");
        try {
            char[] buffer = new char[8192];
            int len;
            while ((len = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, len);
            }
        } finally {
            // Closing in finally releases the file even when read throws.
            reader.close();
        }
        return sb.toString();
    }

    /**
     * 第一次打开时按章节标题行分章, 保存每章的开头位置和进度
     */
    private void splitChapter() {
        ChapterDao chapterDao = daoSession.getChapterDao();
        // 重新下载的书会再分一次, 先删掉旧的章节
        chapterDao.queryBuilder().where(ChapterDao.Properties.Book_id.eq(book_id))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        // MULTILINE makes ^ and $ match at every line, so a heading is a whole line that starts
        // with 第, then Chinese numerals or digits, then 章, 节 or 回.
        Matcher matcher = Pattern.compile("^第[一二三四五六七八九十百千0-9]+[章节回].*$", Pattern.MULTILINE).matcher(content);
        while (matcher.find()) {
            // The match starts at the start of the heading line; that offset becomes the chapter's
            // start, and getProgress turns it into the chapter's percentage.
            chapterDao.insert(new Chapter(null, book_id, matcher.group().trim(), matcher.start(), getProgress(matcher.start())));
        }
    }

    /**
     * 例: 全文 1000 字, 位置 125 -> "12.5%"
     */
    private String getProgress(int position) {
        // Guards against dividing by zero when the file is empty.
        if (content.length() == 0) {
            return "0.0%";
        }
        return String.format("%.1f%%", position * 100.0 / content.length());
    }

    /**
     * 当前位置所在章节的序号, 在第一章之前时为 -1
     */
    private int getChapterPosition() {
        int position = -1;
        // Scans every chapter without stopping early: with sorted starts 0, 500 and 1200 and begin
        // 600, the result is index 1, the last chapter that does not start after begin.
        for (int i = 0; i < list_chapter.size(); i++) {
            if (list_chapter.get(i).getStart() <= begin) {
                position = i;
            }
        }
        return position;
    }

    /**
     * 显示从 begin 开始的一页
     */
    private void showPage() {
        // An out-of-range begin, such as a saved offset beyond a shorter text, goes back to the
        // first page; for empty content begin and end both become 0.
        if (begin < 0 || begin >= content.length()) {
            begin = 0;
        }
        // The last page may be short: with 1500 characters and begin 1200, end is 1500.
        end = Math.min(begin + PAGE_SIZE, content.length());
        tv_read_content.setText(content.substring(begin, end));
        // Each new page is shown scrolled to the top.
        sv_read.scrollTo(0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_read_pre:
                if (begin > 0) {
                    // Steps back a full page but never below 0; after a jump to offset 650, the
                    // earlier pages start at 50 and then 0.
                    begin = Math.max(begin - PAGE_SIZE, 0);
                    showPage();
                } else {
                    ToastUtils.toastShow(mContext, "已经是第一页了");
                }
                break;
            case R.id.tv_read_next:
                if (end < content.length()) {
                    // The next page starts where the current one ended, so no character is skipped
                    // or shown twice.
                    begin = end;
                    showPage();
                } else {
                    ToastUtils.toastShow(mContext, "已经是最后一页了");
                }
                break;
            case R.id.tv_read_bookmark:
                int position = getChapterPosition();
                // Before the first chapter heading, the book name is used in place of a chapter
                // name.
                String chapter_name = position == -1 ? book.getName() : list_chapter.get(position).getChapter_name();
                // Stores both page bounds, the progress of the page start and the current time,
                // all tied to this book.
                BookMark bookMark = new BookMark(null, chapter_name, getProgress(begin), begin, end, book_id, System.currentTimeMillis());
                daoSession.getBookMarkDao().insert(bookMark);
                ToastUtils.toastShow(mContext, "添加书签成功");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the screen returns no data, for example after back, the page stays as it was.
        if (data == null) {
            return;
        }
        if (resultCode == DIRECTORY) {
            // showPage clamps the offset if it falls outside the text.
            begin = data.getIntExtra("directory", 0);
            showPage();
        } else if (resultCode == BOOKMARK) {
            // 书签记下的是一页的开头和结尾, 从开头显示即是同一页
            begin = data.getIntExtra("bookmark_s", 0);
            showPage();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume starts a new timing span, which onPause closes.
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the position and its percentage so that the next open resumes from this page.
        book.begin = begin;
        book.book_progress = getProgress(begin);
        bookDao.update(book);
        // 阅读时长按整秒累加, BookListActivity 显示并同步到服务器
        int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
        SharedPreferences sp = SPUtils.userSetting(this);
        sp.edit().putInt("read_time", sp.getInt("read_time", 0) + seconds).apply();
    }
}
