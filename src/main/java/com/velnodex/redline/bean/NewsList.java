/*
 * One page of articles plus paging data; several other list beans reuse MetaBean as their paging
 * type.
 */
package com.velnodex.redline.bean;

import java.util.List;

/**
 * 文章列表
 */
public class NewsList {
    public List<DataBean> data;
    public MetaBean meta;

    public static class DataBean {
        public String id;
        public String title;
        public String view_count;
        public String human_date;
        public String cover_type;
        public String cover_url;
        public List<String> cover_url_list;
    }

    public static class MetaBean {
        public PaginationBean pagination;

        public static class PaginationBean {
            /**
             * Both ints are 0 if never set.
             */
            public int current_page;
            public int total_pages;
        }
    }
}
