/*
 * Inherits every member of the observation module's SPUtils, including the token store. It adds
 * accessors for two private preference files, plus string get and put on the common file.
 */
package com.velnodex.redline.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * token 和密码与观察模块共用 "tokenflag" 存储; 另有通用设置和用户设置
 */
public class SPUtils extends com.velnodex.weijiguancha.utils.SPUtils {

    /**
     * MODE_PRIVATE limits the file to this app.
     */
    public static SharedPreferences commonSetting(Context context) {
        return context.getSharedPreferences("common_setting", Context.MODE_PRIVATE);
    }

    public static SharedPreferences userSetting(Context context) {
        return context.getSharedPreferences("user_setting", Context.MODE_PRIVATE);
    }

    /**
     * Both string helpers use common_setting; values in user_setting are read only through
     * userSetting.
     */
    public static String getString(Context context, String key, String defValue) {
        return commonSetting(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // commit writes to disk synchronously and blocks the calling thread until the write
        // finishes.
        commonSetting(context).edit().putString(key, value).commit();
    }
}
