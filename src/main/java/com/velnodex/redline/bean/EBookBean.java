package com.velnodex.redline.bean;

import java.util.List;

/**
 * 电子期刊书城列表
 */
public class EBookBean {
    public List<DataBean> data;
    public MetaBean meta;

    public static class DataBean {
        public String id;
        public String name;
        public String cover_url;
        public String file_url;
    }

    public static class MetaBean {
        public PaginationBean pagination;

        public static class PaginationBean {
            public int current_page;
            public int total_pages;
        }
    }
}
