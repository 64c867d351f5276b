/*
 * Holds the user reply: status_code and a data object with username and a nested profile. All
 * profile fields are Strings, including identity, which RegisterActivity keeps as an int. profile
 * is null if never set.
 */
package com.velnodex.redline.bean;

/**
 * 个人信息 (/user)
 */
public class MineInfo {
    public int status_code;
    public DataBean data;

    public static class DataBean {
        public String username;
        public ProfileBean profile;

        public static class ProfileBean {
            public String identity;
            public String realname;
            public String sex;
            public String province;
            public String city;
            public String region;
            public String organization;
        }
    }
}
