/*
 * One page of books, each with id, name, cover_url and file_url, plus paging data typed as
 * NewsList.MetaBean.
 */
package com.velnodex.redline.bean;

import java.util.List;

/**
 * 电子期刊书城列表
 */
public class EBookBean {
    public List<DataBean> data;
    public NewsList.MetaBean meta;

    public static class DataBean {
        public String id;
        public String name;
        public String cover_url;
        public String file_url;
    }
}
