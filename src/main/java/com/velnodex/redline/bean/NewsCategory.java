/*
 * A list of categories, each with id, name, url, description and image, with no status or paging
 * data.
 */
package com.velnodex.redline.bean;

import java.util.List;

/**
 * 文章栏目
 */
public class NewsCategory {
    public List<DataBean> data;

    public static class DataBean {
        public String id;
        public String name;
        public String url;
        public String description;
        public String image;
    }
}
