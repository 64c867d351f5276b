package com.velnodex.redline.bean;

import java.util.List;

/**
 * 医生指南列表
 */
public class DoctorGuideSpecialBean {
    public List<DataBean> data;
    public MetaBean meta;

    public static class DataBean {
        public String id;
        public String title;
        public String view_count;
        public String author;
        public String cover_url;
    }

    public static class MetaBean {
        public PaginationBean pagination;

        public static class PaginationBean {
            public int current_page;
            public int total_pages;
        }
    }
}
