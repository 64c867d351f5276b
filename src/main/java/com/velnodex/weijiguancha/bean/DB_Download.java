package com.velnodex.weijiguancha.bean;

/**
 * 视频下载记录 (xUtils DbUtils 表, id 为主键)
 */
public class DB_Download {
    public String id;
    public String video_url;
    public String local;
    public int size;
    public int totalsize;
    public boolean complete;
}
