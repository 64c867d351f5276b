/*
 * Read-only page of training items plus paging data. Like MeetingDataListBean, it has private
 * fields, getters only and no constructor, so values come in only by reflection or from inside the
 * class. Counts and dates are kept as Strings.
 */
package com.velnodex.redline.bean;

import java.util.List;

/**
 * 培训列表
 */
public class PublicHealthBean {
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
             * It is 0 if never set, the int default, so a missing value reads as zero pages.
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
        private String view_count;
        private String human_date;
        private String cover_url;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getView_count() {
            return view_count;
        }

        public String getHuman_date() {
            return human_date;
        }

        public String getCover_url() {
            return cover_url;
        }
    }
}
