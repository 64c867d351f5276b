/*
 * Holds the check-update reply: status_code plus a data object with version, description and
 * app_url.
 */
package com.velnodex.redline.bean;

/**
 * 版本检测 (/common/check-update)
 */
public class APPInfo {
    public int status_code;
    public DataBean data;

    public static class DataBean {
        public int version;
        public String description;
        public String app_url;
    }
}
