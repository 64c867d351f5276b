/*
 * Plain holder for one collection entry, with every field a String. There is a setter for each of
 * the nine fields but getters only for article_id, img_url, title and video_url. The other five
 * values can be written through this class but not read back through its methods. None of the
 * accessors validate or convert their values, so empty strings and nulls are stored exactly as
 * given by the caller.
 */
package com.velnodex.weijiguancha.bean;

/**
 * 收藏 (xUtils DbUtils 表, id 为主键)
 */
public class DB_Collection {
    private String id;
    private String article_id;
    private String img_url;
    private String title;
    private String time;
    private String times;
    private String video_url;
    private String date;
    private String collection_id;

    public void setId(String id) {
        this.id = id;
    }

    public String getArticle_id() {
        return article_id;
    }

    public void setArticle_id(String article_id) {
        this.article_id = article_id;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setCollection_id(String collection_id) {
        this.collection_id = collection_id;
    }
}
