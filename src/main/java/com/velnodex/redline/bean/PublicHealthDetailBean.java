/*
 * Read-only detail of one training video: data holds id, title, video_intro, video_url, view_count
 * and cover_url, all Strings. With private fields and getters only, it is filled from inside the
 * class or by reflection, and getData returns null until then.
 */
package com.velnodex.redline.bean;

/**
 * 培训视频详情
 */
public class PublicHealthDetailBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String title;
        private String video_intro;
        private String video_url;
        private String view_count;
        private String cover_url;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getVideo_intro() {
            return video_intro;
        }

        public String getVideo_url() {
            return video_url;
        }

        public String getView_count() {
            return view_count;
        }

        public String getCover_url() {
            return cover_url;
        }
    }
}
