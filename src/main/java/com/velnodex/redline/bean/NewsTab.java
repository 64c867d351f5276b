/*
 * Plain tab record with an id and a name, both Strings.
 */
package com.velnodex.redline.bean;

/**
 * 文章分类标签
 */
public class NewsTab {
    public String id;
    public String name;
}
