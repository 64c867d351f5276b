/*
 * Holds one download's progress text, id, location and the RequestCall it runs on.
 */
package com.velnodex.redline.bean;

import com.zhy.http.okhttp.request.RequestCall;

/**
 * 正在进行的下载 (进度、文件id、保存位置、请求)
 */
public class AidsLoadBean {
    public String progress;
    public String id;
    public String location;
    public RequestCall call;
}
