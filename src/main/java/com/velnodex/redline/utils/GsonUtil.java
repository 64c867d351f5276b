/*
 * Parsing helpers that share one static Gson instance. Each helper turns any failure into a
 * fallback value instead of throwing.
 */
package com.velnodex.redline.utils;

import com.google.gson.Gson;

import org.json.JSONObject;

public class GsonUtil {
    private static final Gson gson = new Gson();

    /**
     * 解析失败时返回 null
     */
    public static <T> T fromJson(String json, Class<T> cls) {
        try {
            // Any exception, such as malformed JSON or a type mismatch, yields null, so callers
            // must check for null.
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 返回的 status_code；不是 JSON 对象时返回 ""
     */
    public static String statusCode(String json) {
        try {
            // optString returns "" when the key is missing, so a missing key and a non-JSON body
            // both give "".
            return new JSONObject(json).optString("status_code");
        } catch (Exception e) {
            return "";
        }
    }
}
