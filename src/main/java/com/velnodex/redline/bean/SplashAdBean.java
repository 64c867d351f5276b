package com.velnodex.redline.bean;

/**
 * 启动广告
 */
public class SplashAdBean {
    public DataBean data;

    public static class DataBean {
        public String id;
        public String advert_url;
        public String advert_type;
        public String advert_status;
    }
}
