/*
 * The fields are static and mutable, so their values are shared across the process and go back to
 * their initial values when the process restarts. FILE_PATH is computed once, when the class
 * loads, from the external storage root.
 */
package com.velnodex.redline.utils.constant;

import android.os.Environment;

/**
 * 版本更新用到的数据
 */
public class Config {
    //新版本的下载地址
    public static String UPDATE_URL;
    //新版本的更新内容
    public static String FEATURES;
    //安装包所在的文件夹
    public static String FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RedLine/";
    public static int serverVersion;
    public static int localVersion;
    public static int lastVersion;
    //下载完成, 进入首页时提示安装
    public static boolean needInstall = false;
}
