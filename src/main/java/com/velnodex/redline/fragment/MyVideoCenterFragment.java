/*
 * Lists collected videos read from the local "MineInfo_DB" database and lets each row start,
 * pause, resume or open a download. A row's state comes from two places. The application-wide
 * idList and handlerList pair, whose indexes match, covers downloads the load service knows about;
 * completeList holds DB_Download rows marked complete. A self-reposting Runnable rereads completed
 * downloads and redraws the list every second, from onCreateView until onDestroyView removes it. A
 * new download is saved to the database, appended to both application lists and handed to
 * loadService by id.
 */
package com.velnodex.redline.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.velnodex.redline.R;
import com.velnodex.redline.application.RedApplication;
import com.velnodex.redline.base.BaseFragment;
import com.velnodex.redline.utils.ToastUtils;
import com.velnodex.weijiguancha.bean.DB_Collection;
import com.velnodex.weijiguancha.bean.DB_Download;
import com.velnodex.weijiguancha.bean.HandlerItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的视频中心: 收藏的观察视频, 每一条可以下载、暂停、继续和打开
 */
public class MyVideoCenterFragment extends BaseFragment {

    private View view;
    private ListView lv_my_video;
    private VideoAdapter adapter;
    /**
     * Created in onCreateView before initData runs; every query in this class goes through it.
     */
    private DbUtils db;
    //收藏
    private List<DB_Collection> collectionList = new ArrayList<>();
    //已下载完成的视频
    private List<DB_Download> completeList = new ArrayList<>();
    private Handler handler = new Handler();
    //下载中每秒刷新一次进度
    private Runnable refresh = new Runnable() {
        @Override
        public void run() {
            initCompleteData();
            adapter.notifyDataSetChanged();
            handler.postDelayed(this, 1000);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_video_center, container, false);
        lv_my_video = (ListView) view.findViewById(R.id.lv_my_video);
        adapter = new VideoAdapter();
        lv_my_video.setAdapter(adapter);
        // The retry action on the error view reruns the whole initData.
        initErrorAndLoading(view, new OnErrorListener() {
            @Override
            public void onClick() {
                initData();
            }
        });
        DbUtils.DaoConfig config = new DbUtils.DaoConfig(mContext);
        config.setDbName("MineInfo_DB");
        config.setDbVersion(1);
        // The database must exist before initData, which is called next.
        db = DbUtils.create(config);
        initData();
        // The first refresh is delayed one second; onDestroyView removes it, so a recreated view
        // schedules a fresh loop.
        handler.postDelayed(refresh, 1000);
        return view;
    }

    /**
     * 读取收藏和已下载的记录
     */
    private void initData() {
        try {
            // Tables are created first, so findAll on a fresh database queries an existing table.
            db.createTableIfNotExist(DB_Collection.class);
            db.createTableIfNotExist(DB_Download.class);
            List<DB_Collection> list = db.findAll(Selector.from(DB_Collection.class));
            collectionList.clear();
            collectionList.addAll(list);
        } catch (DbException e) {
            // On a read failure the previous collectionList is kept and the error state is shown.
            e.printStackTrace();
            showError();
            return;
        }
        initCompleteData();
        // Only collections decide the no-data state; completed downloads without a collection row
        // are not listed.
        if (collectionList.size() == 0) {
            showNoData();
        } else {
            hideErrorAndLoading();
        }
        adapter.notifyDataSetChanged();
    }

    private void initCompleteData() {
        try {
            // Only rows with complete = true are read. On failure the previous contents stay, so
            // the once-a-second refresh tolerates a transient error.
            List<DB_Download> list = db.findAll(Selector.from(DB_Download.class).where("complete", "=", true));
            completeList.clear();
            completeList.addAll(list);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 已下载完成的记录, 没有时返回 null
     */
    private DB_Download findComplete(String id) {
        // Linear scan by id, returning the first match; equals is called on the stored id.
        for (int i = 0; i < completeList.size(); i++) {
            if (completeList.get(i).id.equals(id)) {
                return completeList.get(i);
            }
        }
        return null;
    }

    /**
     * 新建下载记录, 交给下载服务
     */
    private void download(DB_Collection collection) {
        DB_Download db_download = new DB_Download();
        db_download.id = collection.getArticle_id();
        db_download.video_url = collection.getVideo_url();
        // The local path is built from the article id, e.g. article "42" gives <external
        // storage>/RedLine/video/42.mp4.
        db_download.local = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RedLine/video/" + collection.getArticle_id() + ".mp4";
        db_download.complete = false;
        try {
            db.saveOrUpdate(db_download);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // With isStart false, the row shows "已暂停" until isStart becomes true.
        HandlerItem handlerItem = new HandlerItem();
        handlerItem.setDb_Download(db_download);
        handlerItem.setIsStart(false);
        // Both lists are appended together, so an index from idList.indexOf(id) also selects the
        // matching HandlerItem in handlerList.
        RedApplication.getApplication().handlerList.add(handlerItem);
        RedApplication.getApplication().idList.add(db_download.id);
        RedApplication.getApplication().loadService.startLoad(db_download.id);
    }

    /**打开文件**/
    private void openFile(File file) {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "video/*");
            startActivity(intent);
        } catch (Exception e) {
            ToastUtils.toastShow(mContext, "手机上没有打开此文件的应用");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the refresh loop; otherwise it would keep querying and notifying an adapter whose
        // view is gone.
        handler.removeCallbacks(refresh);
    }

    class Holder {
        ImageView iv_item_video;
        TextView tv_item_video_title;
        TextView tv_item_video_download;
    }

    class VideoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return collectionList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * State precedence: a known download shows size/total or paused, a completed one shows
         * "已下载", anything else shows "下载".
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(mContext, R.layout.item_my_video_center, null);
                holder.iv_item_video = (ImageView) convertView.findViewById(R.id.iv_item_video);
                holder.tv_item_video_title = (TextView) convertView.findViewById(R.id.tv_item_video_title);
                holder.tv_item_video_download = (TextView) convertView.findViewById(R.id.tv_item_video_download);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            final DB_Collection collection = collectionList.get(position);
            holder.tv_item_video_title.setText(collection.getTitle());
            Glide.with(mContext).load(collection.getImg_url()).into(holder.iv_item_video);
            final String id = collection.getArticle_id();
            int index = RedApplication.getApplication().idList.indexOf(id);
            if (index >= 0) {
                HandlerItem handlerItem = RedApplication.getApplication().handlerList.get(index);
                if (handlerItem.isStart) {
                    //下载中: 已下载大小/总大小
                    holder.tv_item_video_download.setText(Formatter.formatFileSize(mContext, handlerItem.db_Download.size)
                            + "/" + Formatter.formatFileSize(mContext, handlerItem.db_Download.totalsize));
                } else {
                    holder.tv_item_video_download.setText("已暂停");
                }
            } else if (findComplete(id) != null) {
                holder.tv_item_video_download.setText("已下载");
            } else {
                holder.tv_item_video_download.setText("下载");
            }
            holder.tv_item_video_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is recomputed at click time because the application lists may have
                    // changed since the row was bound.
                    int index = RedApplication.getApplication().idList.indexOf(id);
                    if (index >= 0) {
                        // A started download is stopped; a paused one is restarted by id through
                        // the same service.
                        if (RedApplication.getApplication().handlerList.get(index).isStart) {//暂停
                            RedApplication.getApplication().loadService.stopLoad(id);
                        } else {//继续
                            RedApplication.getApplication().loadService.startLoad(id);
                        }
                    } else if (findComplete(id) != null) {//打开
                        // Opens the local file of the completed record.
                        openFile(new File(findComplete(id).local));
                    } else {//下载
                        download(collection);
                    }
                    // Redraws at once rather than waiting up to a second for the next refresh.
                    adapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }
}
