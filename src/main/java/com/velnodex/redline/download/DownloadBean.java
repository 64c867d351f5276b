/*
 * Holds one range download: the remote file, the local file name, the byte range part..mend, and
 * the DownloadTask that fetches it.
 */
package com.velnodex.redline.download;

public class DownloadBean {

    public String bookId; //通过id获取 特有的标识
    public String urlPath; //下载路径
    public String fileName; //文件名称
    /**
     * Advanced by DownloadTask.down as bytes arrive, so after a pause it is the offset to resume
     * from.
     */
    public long part; //分段下载的区域起始点
    public long mend; //分段下载的区域结束点

    public DownloadTask task;


    public DownloadBean() {
    }

    public DownloadBean(String bookId, String urlPath, String fileName, long part, long mend, DownloadTask task) {
        this.bookId = bookId;
        this.urlPath = urlPath;
        this.fileName = fileName;
        this.part = part;
        this.mend = mend;
        this.task = task;
    }

    @Override
    public String toString() {
        return "DownloadBean{" +
                "bookId='" + bookId + '\'' +
                ", urlPath='" + urlPath + '\'' +
                ", fileName='" + fileName + '\'' +
                ", part=" + part +
                ", mend=" + mend +
                ", task=" + task +
                '}';
    }
}
