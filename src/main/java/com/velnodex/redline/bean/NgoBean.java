/*
 * Read-only list of items, each with title, summary, thumbnail_url and url. The fields are private
 * with getters only, so they can be set only from inside the class or by reflection.
 */
package com.velnodex.redline.bean;

import java.util.List;

/**
 * NGO助手 / 公益列表
 */
public class NgoBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String title;
        private String summary;
        private String thumbnail_url;
        private String url;

        public String getTitle() {
            return title;
        }

        public String getSummary() {
            return summary;
        }

        public String getThumbnail_url() {
            return thumbnail_url;
        }

        public String getUrl() {
            return url;
        }
    }
}
