/*
 * Carousel items with title, image_url, url and article_id; no paging data is kept.
 */
package com.velnodex.redline.bean;

import java.util.List;

/**
 * 首页轮播图
 */
public class MainPicture {
    public List<DataBean> data;

    public static class DataBean {
        public String title;
        public String image_url;
        public String url;
        public String article_id;
    }
}
