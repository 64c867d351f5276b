/*
 * One article: data holds id, title, author, content, view_count and cover_url, all as Strings.
 */
package com.velnodex.redline.bean;

/**
 * 文章详情
 */
public class NewsDetail {
    public DataBean data;

    public static class DataBean {
        public String id;
        public String title;
        public String author;
        public String content;
        public String view_count;
        public String cover_url;
    }
}
