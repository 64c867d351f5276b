/*
 * Runs background video downloads and keeps their state both in the shared idList and handlerList
 * of RedApplication and in the DB_Download table of a local database. onCreate opens the database,
 * registers the service in RedApplication.loadService and rebuilds both lists from rows not yet
 * complete. Other code reaches the service through that field, since onBind returns null, and
 * calls startLoad or stopLoad with a download id. The download callbacks keep progress on the list
 * item and write it to the database on success, failure or stop.
 */
package com.velnodex.weijiguancha.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.velnodex.redline.application.RedApplication;
import com.velnodex.weijiguancha.bean.DB_Download;
import com.velnodex.weijiguancha.bean.HandlerItem;

import java.io.File;
import java.util.List;

public class LoadService extends Service {
	/**
	 * Opened in onCreate, and startLoad, stopLoad and every callback write through it, so none of
	 * them may run before the service is created.
	 */
	public DbUtils db;
	private HttpUtils httpUtils;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		httpUtils = new HttpUtils();
		RedApplication.getApplication().loadService = this;

		DbUtils.DaoConfig config = new DbUtils.DaoConfig(this);
		config.setDbName("MineInfo_DB");
		config.setDbVersion(1);
		db = DbUtils.create(config);

		try {
			db.createTableIfNotExist(DB_Download.class);
			// Both lists are cleared before reloading so rows are not added twice when the service
			// is created again.
			RedApplication.getApplication().handlerList.clear();
			RedApplication.getApplication().idList.clear();
			List<DB_Download> listall = db.findAll(Selector
					.from(DB_Download.class)
					.where("complete", "=", false));
			// Each unfinished row goes into both lists in the same step, so index i of idList and
			// handlerList always names the same download; every item starts as not running.
			for (int i = 0; i < listall.size(); i++) {
				HandlerItem handlerItem = new HandlerItem();
				handlerItem.setDb_Download(listall.get(i));
				handlerItem.setIsStart(false);
				RedApplication.getApplication().handlerList.add(handlerItem);
				RedApplication.getApplication().idList.add(listall.get(i).id);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 开始下载
	 */
	public void startLoad(final String id) {

		//查找到list中的db_download的id的位置
		int position = RedApplication.getApplication().idList.indexOf(id);
		// id must be in idList, because indexOf gives -1 otherwise and get(-1) throws. The handler
		// is kept on the item so stopLoad can cancel it.
		RedApplication.getApplication().handlerList.get(position).handler = httpUtils
				.download(
						RedApplication.getApplication().handlerList.get(position).db_Download.video_url,
						RedApplication.getApplication().handlerList.get(position).db_Download.local,
						true,
						true,
						new RequestCallBack<File>() {
							@Override
							public void onStart() {
								super.onStart();
								// The position is looked up again in each callback because
								// onSuccess of another download removes entries and shifts later
								// indices.
								int position = RedApplication.getApplication().idList.indexOf(id);
								RedApplication.getApplication().handlerList.get(position).isStart = true;
							}

							@Override
							public void onLoading(long total, long current,
												  boolean isUploading) {
								super.onLoading(total, current, isUploading);
								int position = RedApplication.getApplication().idList.indexOf(id);
								// Progress is kept only in memory here and reaches the database on
								// success, failure or stop; the long byte counts are narrowed to
								// int.
								RedApplication.getApplication().handlerList.get(position).db_Download.size = (int) current;
								RedApplication.getApplication().handlerList.get(position).db_Download.totalsize = (int) total;
							}

							@Override
							public void onSuccess(ResponseInfo<File> result) {
								//下载完成，设置complete为true，把他从list中删除。
								int position = RedApplication.getApplication().idList.indexOf(id);
								RedApplication.getApplication().handlerList.get(position).db_Download.complete = true;
								try {
									db.saveOrUpdate(RedApplication.getApplication().handlerList.get(position).db_Download);
								} catch (DbException e) {
									e.printStackTrace();
								}
								// Removing at the same index from both lists keeps them aligned,
								// and the row stays in the database marked complete, so onCreate
								// does not load it again.
								RedApplication.getApplication().idList.remove(position);
								RedApplication.getApplication().handlerList.remove(position);
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								//下载失败,暂停下载，把状态保存到数据库
								int position = RedApplication.getApplication().idList.indexOf(id);
								// The row is saved with its last progress and stays incomplete, so
								// it is loaded again on the next onCreate.
								RedApplication.getApplication().handlerList.get(position).isStart = false;
								try {
									db.saveOrUpdate(RedApplication.getApplication().handlerList.get(position).db_Download);
								} catch (DbException e) {
									e.printStackTrace();
								}
							}
						});
	}

	/**
	 * 停止下载
	 */
	public void stopLoad(final String id) {

		//查找到list中的db_download的id的位置
		int position = RedApplication.getApplication().idList.indexOf(id);

		// handler is null when startLoad was never called for this item since the service was
		// created.
		if (RedApplication.getApplication().handlerList.get(position).handler != null) {
			RedApplication.getApplication().handlerList.get(position).handler.cancel();
		}
		RedApplication.getApplication().handlerList.get(position).isStart = false;
		try {
			db.saveOrUpdate(RedApplication.getApplication().handlerList.get(position).db_Download);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
