/*
 * Bundles one download task: its DB_Download record, the xUtils HttpHandler that yields a File,
 * and a started flag, set through two setters.
 */
package com.velnodex.weijiguancha.bean;

import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

/**
 * 一个下载任务: 下载记录、请求句柄、是否已开始
 */
public class HandlerItem {
    public HttpHandler<File> handler;
    public DB_Download db_Download;
    public boolean isStart;

    public void setDb_Download(DB_Download db_Download) {
        this.db_Download = db_Download;
    }

    public void setIsStart(boolean isStart) {
        this.isStart = isStart;
    }
}
