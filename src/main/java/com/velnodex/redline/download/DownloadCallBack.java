/*
 * Progress reports from DownloadTask.down, each carrying the current byte offset.
 */
package com.velnodex.redline.download;

public interface DownloadCallBack {

    //完成
    void finish(long part);

    //下载中
    void loading(long part, long mend);

    //暂停
    void pause(long part);

}
