/*
 * One page of guide items plus paging data typed as NewsList.MetaBean; view_count is kept as a
 * String.
 */
package com.velnodex.redline.bean;

import java.util.List;

/**
 * 医生指南列表
 */
public class DoctorGuideSpecialBean {
    public List<DataBean> data;
    public NewsList.MetaBean meta;

    public static class DataBean {
        public String id;
        public String title;
        public String view_count;
        public String author;
        public String cover_url;
    }
}
