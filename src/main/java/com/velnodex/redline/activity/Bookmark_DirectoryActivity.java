/*
 * Shows a book's chapter list and its saved bookmarks in one ListView, switches between two
 * adapters through a radio group, and hands the picked location back to the calling activity. The
 * launching intent supplies the book id, the title and the current chapter index. Chapters are
 * queried when the screen opens, and bookmarks only the first time their tab is chosen. The
 * is_directory flag records which adapter is showing, so the click handler knows which list to
 * index. A click sets result code DIRECTORY with a chapter start, or BOOKMARK with a bookmark's
 * start and end, and then finishes.
 */
package com.velnodex.redline.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velnodex.redline.R;
import com.velnodex.redline.base.BaseActivity;
import com.velnodex.redline.base.SuperAdapter;
import com.velnodex.redline.db.BookMark;
import com.velnodex.redline.db.BookMarkDao;
import com.velnodex.redline.db.Chapter;
import com.velnodex.redline.db.ChapterDao;
import com.velnodex.redline.db.DBManager;

import java.util.List;

/**
 * 目录
 */

public class Bookmark_DirectoryActivity extends BaseActivity{
    /**
     * Result codes passed to setResult, so the caller can tell whether the returned extras
     * describe a chapter or a bookmark.
     */
    private int DIRECTORY = 110;
    private int BOOKMARK = 120;
    /**
     * Must change together with the adapter set on lv_bookmark, because the item click handler
     * relies on it to pick list_chapter or list_bookmark.
     */
    private boolean is_directory = true;
    private ListView lv_bookmark;
    private List<Chapter> list_chapter;
    private List<BookMark> list_bookmark;
    /**
     * Index of the current chapter, taken from the "position" extra; it is used both to scroll the
     * chapter list and to highlight that row.
     */
    private int directory_position;
    private int book_id;
    private BookmarkAdapter bookmarkAdapter;
    private MyListAdapter listAdapter;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark_directory);
        initView();
    }

    private void initView() {
        //返回键
        ((ImageButton)findViewById(R.id.ib_bookmark)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //没有书签时显示
        final LinearLayout ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
        //切换目录、书签
        RadioGroup rg_bookmark = (RadioGroup) findViewById(R.id.rg_bookmark);
        // The directory tab has no empty-state check, so the no-data view is always hidden when
        // switching back to it.
        rg_bookmark.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rb_directory:
                        ll_no_data.setVisibility(View.GONE);
                        // listAdapter is built in initView before any tab change can fire, so in
                        // practice this branch always runs.
                        if(listAdapter!=null) {
                            lv_bookmark.setAdapter(listAdapter);
                            is_directory = true;
                            lv_bookmark.setSelection(directory_position);
                        }
                        break;
                    case R.id.rb_bookmark:
                        // Bookmarks are loaded once and cached in list_bookmark; switching tabs
                        // again reuses the same list and adapter without querying again.
                        if(bookmarkAdapter==null){
                            list_bookmark = DBManager.getInstance(mContext).getDaoSession().getBookMarkDao()
                                    .queryBuilder().where(BookMarkDao.Properties.Book_id.eq(book_id)).list();
                            bookmarkAdapter = new BookmarkAdapter(list_bookmark);
                        }
                        // An empty result still gets its adapter set below, so the ListView shows
                        // no rows while ll_no_data covers the space.
                        if(list_bookmark==null||list_bookmark.size()==0) {
                            ll_no_data.setVisibility(View.VISIBLE);
                        }
                        else {
                            ll_no_data.setVisibility(View.GONE);
                        }
                        lv_bookmark.setAdapter(bookmarkAdapter);
                        is_directory = false;
                        break;
                }
            }
        });
        TextView tv_bookmark_title = (TextView) findViewById(R.id.tv_bookmark_title);
        lv_bookmark = (ListView) findViewById(R.id.lv_bookmark);
        RadioButton rb_directory = (RadioButton) findViewById(R.id.rb_directory);
        RadioButton rb_bookmark = (RadioButton) findViewById(R.id.rb_bookmark);
        // getExtras() must not be null, so the caller has to pass position, name and book_id;
        // Bundle.getInt returns 0 for a missing key.
        directory_position = getIntent().getExtras().getInt("position");
        String book_name = getIntent().getExtras().getString("name");
        book_id = getIntent().getExtras().getInt("book_id");
        tv_bookmark_title.setText(book_name);
        //得到章节信息
        list_chapter = DBManager.getInstance(this).getDaoSession().
                queryBuilder(Chapter.class).where(ChapterDao.Properties.Book_id.eq(book_id)).list();
        // The chapter adapter is shown first, which matches the initial true value of
        // is_directory.
        listAdapter = new MyListAdapter(list_chapter);
        lv_bookmark.setAdapter(listAdapter);
        lv_bookmark.setSelection(directory_position);
        // Positions index whichever list backs the current adapter, which is why is_directory is
        // checked before reading.
        lv_bookmark.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                if(is_directory) {
                    intent.putExtra("directory", list_chapter.get(position).getStart());
                    setResult(DIRECTORY, intent);
                    finish();
                }
                else{
                    intent.putExtra("bookmark_s",list_bookmark.get(position).getStart_position());
                    intent.putExtra("bookmark_e",list_bookmark.get(position).getEnd_position());
                    setResult(BOOKMARK, intent);
                    finish();
                }
            }
        });
    }
    /**
     * Renders one chapter per row and marks the row at directory_position as the current chapter.
     */
    class MyListAdapter extends SuperAdapter<Chapter>{
        public MyListAdapter(List<Chapter> list) {
            super(list);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewholder = null;
            if (convertView == null){
                viewholder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lv_bookmark, parent, false);
                viewholder.tv_item_directory = (TextView) convertView.findViewById(R.id.tv_item_directory);
                viewholder.tv_item_chapter = (TextView) convertView.findViewById(R.id.tv_item_chapter);
                viewholder.tv_item_bookmark = (TextView) convertView.findViewById(R.id.tv_item_bookmark);
                convertView.setTag(viewholder);
            }else{
                viewholder = (ViewHolder) convertView.getTag();
            }
            viewholder.tv_item_chapter.setText(list.get(position).getChapter_name());
            viewholder.tv_item_directory.setVisibility(View.VISIBLE);
            viewholder.tv_item_bookmark.setVisibility(View.GONE);
            // Rows are recycled, so both branches set every color and background; setting them
            // only for the highlighted row would let a reused view keep the highlight.
            if(position==directory_position) {
                viewholder.tv_item_directory.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                viewholder.tv_item_directory.setBackgroundResource(R.drawable.read_bg_a);
                viewholder.tv_item_chapter.setTextColor(ContextCompat.getColor(mContext, R.color.text_da6));
            }
            else{
                viewholder.tv_item_directory.setTextColor(ContextCompat.getColor(mContext, R.color.text_999));
                viewholder.tv_item_directory.setBackgroundResource(R.drawable.read_bg_d);
                viewholder.tv_item_chapter.setTextColor(ContextCompat.getColor(mContext, R.color.text_222));
            }
            // The directory text view shows the chapter's progress string, not a fixed label.
            viewholder.tv_item_directory.setText(list.get(position).getProgress());
            return convertView;
        }
    }
    /**
     * 书签
     */
    class BookmarkAdapter extends SuperAdapter<BookMark> {

        /**
         * Shares the row layout with the chapter adapter, but shows the bookmark text view and
         * hides the chapter marker.
         */
        public BookmarkAdapter(List<BookMark> bookmarks) {
            super(bookmarks);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewholder = null;
            if (convertView == null){
                viewholder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lv_bookmark, parent, false);
                viewholder.tv_item_bookmark = (TextView) convertView.findViewById(R.id.tv_item_bookmark);
                viewholder.tv_item_chapter = (TextView) convertView.findViewById(R.id.tv_item_chapter);
                viewholder.tv_item_directory = (TextView) convertView.findViewById(R.id.tv_item_directory);
                convertView.setTag(viewholder);
            }else{
                viewholder = (ViewHolder) convertView.getTag();
            }
            viewholder.tv_item_chapter.setText(list.get(position).getChapter_name());
            // INVISIBLE rather than GONE keeps the marker's space, so the text stays aligned with
            // the chapter rows' layout.
            viewholder.tv_item_directory.setVisibility(View.INVISIBLE);
            viewholder.tv_item_bookmark.setVisibility(View.VISIBLE);
            // The row text is the relative age from calculateTime, two spaces, then the saved
            // progress string.
            viewholder.tv_item_bookmark.setText(calculateTime(list.get(position).getTime()).concat("  ").
                    concat(list.get(position).getProgress()));
            return convertView;
        }
    }
    /**
     * Caches the three row views in the convertView tag, so recycled rows skip findViewById.
     */
    class ViewHolder{
        TextView tv_item_chapter;
        TextView tv_item_directory;
        TextView tv_item_bookmark;
    }
    /**
     * Turns a millisecond timestamp into a coarse "time ago" string that reports only the largest
     * nonzero unit: months as 30-day blocks, then days, hours and minutes.
     */
    private String calculateTime(long last){
        long present = System.currentTimeMillis();
        String time;
        // Each unit is taken from what remains after the larger units are removed; for a
        // difference of 3,720,000 ms, day is 0, hour is 1 and min is 2, so the hour form is
        // chosen.
        long del = present-last;
        long day=del/(24*60*60*1000);
        long hour=(del-day*24*60*60*1000)/(60*60*1000);
        long min=(del-day*24*60*60*1000-hour*60*60*1000)/(60*1000);
        if(day!=0){
            // Months are whole 30-day blocks: 45 days gives 1 month, and 29 days stays as 29 days.
            if(day/30!=0)
                time = String.valueOf(day/30).concat("个月前");
            else
                time = String.valueOf(day).concat("天前");
        }
        else if(hour!=0)
            time = String.valueOf(hour).concat("小时前");
        else {
            // Differences under one minute, including zero, are reported as 1 minute rather than
            // 0.
            if(min==0)
                min=1;
            time = String.valueOf(min).concat("分钟前");
        }
        return time;
    }
}
