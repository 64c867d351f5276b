/*
 * Read-only holder for a paged meeting-data list. Its fields are private with getters only and no
 * constructor, so values can be set only from inside the class or by reflection. Only total_pages
 * is kept from the paging data.
 */
package com.velnodex.redline.bean;

import java.util.List;

/**
 * 大会资料列表
 */
public class MeetingDataListBean {
    private MetaBean meta;
    private List<DataBean> data;

    public MetaBean getMeta() {
        return meta;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class MetaBean {
        private PaginationBean pagination;

        public PaginationBean getPagination() {
            return pagination;
        }

        public static class PaginationBean {
            /**
             * It is 0 if never set, the default for an int field.
             */
            private int total_pages;

            public int getTotal_pages() {
                return total_pages;
            }
        }
    }

    public static class DataBean {
        private String id;
        private String title;
        private String author;
        private String enclosure;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getAuthor() {
            return author;
        }

        public String getEnclosure() {
            return enclosure;
        }
    }
}
