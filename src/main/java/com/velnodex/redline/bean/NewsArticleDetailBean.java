/*
 * One guide article: data holds content, title, author, date, view_count and cover_url, all as
 * Strings.
 */
package com.velnodex.redline.bean;

/**
 * 医生指南文章详情
 */
public class NewsArticleDetailBean {
    public DataBean data;

    public static class DataBean {
        public String content;
        public String title;
        public String author;
        public String date;
        public String view_count;
        public String cover_url;
    }
}
