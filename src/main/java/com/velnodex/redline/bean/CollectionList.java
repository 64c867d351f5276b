/*
 * A list of CollectionInfo entries plus paging data typed as NewsList.MetaBean; every entry field,
 * counts and durations included, is kept as a String.
 */
package com.velnodex.redline.bean;

import java.util.List;

/**
 * 观察的收藏列表
 */
public class CollectionList {
    public List<CollectionInfo> data;
    public NewsList.MetaBean meta;

    public static class CollectionInfo {
        public String article_id;
        public String thumbnail;
        public String title;
        public String duration;
        public String browse_count;
        public String url;
        public String created_at;
    }
}
