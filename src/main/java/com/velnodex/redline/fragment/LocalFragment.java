/*
 * Shows the books whose Loading column equals "3" from the local database in a grid, most recent
 * LastTime first, with one extra tile at the end that switches the hosting BookListActivity to the
 * second child of its radio group. The list is loaded in onCreateView and reloaded in onResume,
 * where it is also filtered by the activity's search text. The adapter reads the list field
 * directly, and each reload assigns that field and builds a fresh adapter. Tapping a book opens
 * ReadActivity with its id, shows a loading popup when the book is flagged is_first, and stamps
 * the book's lastTime. The fragment relies on the activity's rg_booklist, rl_search and
 * et_booklist fields.
 */
package com.velnodex.redline.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velnodex.redline.R;
import com.velnodex.redline.activity.BookListActivity;
import com.velnodex.redline.activity.ReadActivity;
import com.velnodex.redline.base.BaseFragment;
import com.velnodex.redline.db.Book;
import com.velnodex.redline.db.BookDao;
import com.velnodex.redline.db.DBManager;
import com.velnodex.redline.db.DaoSession;
import com.velnodex.redline.utils.LogUtils;
import com.velnodex.redline.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalFragment extends BaseFragment {
    public  GridView gv_book;
    /**
     * Each query replaces this list instead of filling it in place; the adapter always reads this
     * field, so its count follows the latest assignment.
     */
    public  List<Book> list = new ArrayList<>();//全部的数据
    public  BookListAdapter badapter;
    private View view;
    PopupWindow popupWindow;
    private TextView tv_booklist_add;
    private BookListActivity bookListActivity;
    private RelativeLayout empty;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        bookListActivity = (BookListActivity) getActivity();
        view = inflater.inflate(R.layout.fragment_local_net, null);
        empty = (RelativeLayout) view.findViewById(R.id.empty);
        empty.setVisibility(View.VISIBLE);
        gv_book = (GridView) view.findViewById(R.id.gv_book);
        tv_booklist_add = (TextView) view.findViewById(R.id.tv_booklist_add);
        tv_booklist_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks child 1 of the activity's radio group, then hides and clears the search
                // bar; the add tile at the end of the grid does the same.
                RadioButton rb1 = (RadioButton) bookListActivity.rg_booklist.getChildAt(1);
                rb1.setChecked(true);
                bookListActivity.rl_search.setVisibility(View.GONE);
                bookListActivity.et_booklist.setText("");
            }
        });
        // The grid shows the empty layout whenever the adapter count is 0, which getCount returns
        // exactly when the list is empty.
        gv_book.setEmptyView(empty);
        DaoSession daoSession = DBManager.getInstance(getActivity()).getDaoSession();
        BookDao bookDao = daoSession.getBookDao();
        // There is no name filter here, unlike onResume; onResume runs after this on every start,
        // so the filtered list is what gets displayed.
        list = bookDao.queryBuilder().where(BookDao.Properties.Loading.eq("3")).orderDesc(BookDao.Properties.LastTime).list();
        badapter = new BookListAdapter();
        gv_book.setAdapter(badapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        DaoSession daoSession = DBManager.getInstance(getActivity()).getDaoSession();
        BookDao bookDao = daoSession.getBookDao();
        // clear() empties the list that the current adapter still points at before the field is
        // replaced by the new query result.
        list.clear();
        list = bookDao.queryBuilder()
                .where(BookDao.Properties.Name.like("%" + bookListActivity.et_booklist.getText().toString().trim() + "%"))
                .where(BookDao.Properties.Loading.eq("3"))
                .orderDesc(BookDao.Properties.LastTime)
                .list();
        badapter = new BookListAdapter();
        gv_book.setAdapter(badapter);
        badapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
        // popupWindow is created only by showPopupWindow, so before the first book tap it is null,
        // and the resulting exception is caught here.
        try {
            popupWindow.dismiss();
        } catch (Exception e) {

        }
    }

    private void showPopupWindow() {

        View popView = View.inflate(getActivity(), R.layout.pop_loading, null);
        // A full-screen, focusable popup centred over the fragment's root view; onStop dismisses
        // it.
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    public class BookListAdapter extends BaseAdapter {
        BookListAdapter() {}

        @Override
        public int getCount() {
            // One extra slot after the books holds the add tile, but only when at least one book
            // exists. For example, 4 books give a count of 5 with the tile at position 4, and 0
            // books give 0 so the empty view shows instead.
            if ((list.size() == 0)) {
                return 0;
            } else {
                return list.size() + 1;
            }
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            Holder holder;
            // A Holder is created once per new cell and reused through the view's tag, but its
            // child views are looked up again on every bind.
            if ((view == null)) {
                view = View.inflate(bookListActivity, R.layout.item_booklist, null);
                holder = new Holder();
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            holder.iv_item_booklist_cover = (ImageView) view.findViewById(R.id.iv_item_booklist_cover);
            holder.tv_booklist_name = (TextView) view.findViewById(R.id.tv_booklist_name);
            holder.tv_booklist_isread = (TextView) view.findViewById(R.id.tv_booklist_isread);
            if ((position == getCount() - 1)) {//设置最后一项的点击事件跳转到书城界面
                holder.iv_item_booklist_cover.setBackgroundColor(Color.WHITE);
                // A cover still loading for the book this cell showed before must not replace
                // the add image.
                Glide.clear(holder.iv_item_booklist_cover);
                holder.iv_item_booklist_cover.setImageResource(R.drawable.addbook);
                holder.tv_booklist_name.setText("");
                holder.tv_booklist_isread.setText("");
                // The add image shows only while the search box is empty; during a search the last
                // cell is left blank and has no working click target.
                if (bookListActivity.et_booklist.getText().toString().equals("")) {
                    holder.iv_item_booklist_cover.setVisibility(View.VISIBLE);
                    holder.iv_item_booklist_cover.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RadioButton rb1 = (RadioButton) bookListActivity.rg_booklist.getChildAt(1);
                            rb1.setChecked(true);
                            bookListActivity.rl_search.setVisibility(View.GONE);
                            bookListActivity.et_booklist.setText("");
                        }
                    });
                } else {
                    holder.iv_item_booklist_cover.setVisibility(View.GONE);
                }
            } else {
                // A null or empty book_progress both show "未读"; otherwise the progress text is
                // appended after "已阅读".
                if (list.get(position).book_progress != null) {
                    if (!list.get(position).book_progress.equals("")) {
                        holder.tv_booklist_isread.setText("已阅读" + list.get(position).book_progress);
                    } else {
                        holder.tv_booklist_isread.setText("未读");
                    }
                } else {
                    holder.tv_booklist_isread.setText("未读");
                }

                // The cell may be a recycled add tile whose image was hidden during a search.
                holder.iv_item_booklist_cover.setVisibility(View.VISIBLE);
                File file = new File(list.get(position).localPath);
                // Existence is checked on localPath, but the cover is loaded from coverPath, so a
                // missing book file shows the sf_b placeholder even when its cover file exists.
                if (!file.exists()) {
                    Glide.clear(holder.iv_item_booklist_cover);
                    holder.iv_item_booklist_cover.setImageResource(R.drawable.sf_b);
                } else {
                    Glide.with(getActivity())
                            .load(new File(list.get(position).coverPath))
                            .into(holder.iv_item_booklist_cover);
                }
                holder.tv_booklist_name.setText(list.get(position).getName());
                // The listener is replaced on every bind, so a recycled cell opens the book at the
                // position it currently shows.
                holder.iv_item_booklist_cover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        File file = new File(list.get(position).localPath);
                        if (!file.exists()) {
                            ToastUtils.toastShow(bookListActivity, "文件不存在，请从书城重新下载");
                        } else {
                            // The loading popup appears before ReadActivity starts; this code does
                            // not change is_first afterwards.
                            if (list.get(position).is_first) {
                                showPopupWindow();
                            }
                            bookListActivity.rl_search.setVisibility(View.GONE);
                            bookListActivity.et_booklist.setText("");
                            Intent intent = new Intent(bookListActivity, ReadActivity.class);
                            intent.putExtra("bookId", list.get(position).getId());
                            LogUtils.i("bookid", "" + list.get(position).getId());
                            bookListActivity.startActivity(intent);
                            DaoSession daoSession = DBManager.getInstance(bookListActivity.getApplicationContext()).getDaoSession();
                            BookDao bookDao = daoSession.getBookDao();
                            // The row is fetched again by bookId, and lastTime is set to the
                            // current milliseconds as a string. When the user returns, onResume's
                            // descending sort puts this book first.
                            Book book = bookDao.queryBuilder().where(BookDao.Properties.BookId.eq(list.get(position).bookId)).build().unique();
                            if (book!=null){
                                book.lastTime=(System.currentTimeMillis() + "");
                                bookDao.update(book);
                            }
                        }

                    }
                });
            }
            return view;
        }

        class Holder {
            ImageView iv_item_booklist_cover;
            TextView tv_booklist_name;
            TextView tv_booklist_isread;
        }
    }
}
