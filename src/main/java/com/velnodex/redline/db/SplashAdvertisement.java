/*
 * Entity for one row of the SPLASH_ADVERTISEMENT table, with private fields that
 * SplashAdvertisementDao reads and writes through the getters and setters. The DAO builds new
 * instances with the five-argument constructor, so its parameter order must stay id, pic_id, url,
 * path, type to match the column order.
 */
package com.velnodex.redline.db;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class SplashAdvertisement {
    @Id(autoincrement = true)
    private Long id;
    private String pic_id;
    private String url;
    private String path;
    private String type;

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPic_id() {
        return this.pic_id;
    }

    public void setPic_id(String pic_id) {
        this.pic_id = pic_id;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public SplashAdvertisement(Long id, String pic_id, String url, String path, String type) {
        this.id = id;
        this.pic_id = pic_id;
        this.url = url;
        this.path = path;
        this.type = type;
    }

    public SplashAdvertisement() {
    }


}
