/*
 * Holds status_code and a list of home modules, each with module_name, type, url, category_id,
 * name and image_url, all Strings.
 */
package com.velnodex.redline.bean;

import java.util.List;

/**
 * 首页栏目
 */
public class ModuleURL2 {
    public int status_code;
    public List<DataBean> data;

    public static class DataBean {
        public String module_name;
        public String type;
        public String url;
        public String category_id;
        public String name;
        public String image_url;
    }
}
