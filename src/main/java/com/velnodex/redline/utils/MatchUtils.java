/*
 * Null-safe format checks for phone numbers and passwords.
 */
package com.velnodex.redline.utils;

public class MatchUtils {

    /**
     * 手机号: 1开头的11位数字
     */
    public static boolean isMobileNO(String mobile) {
        // matches must cover the whole string, so only "1" followed by exactly ten digits passes;
        // twelve digits fail.
        return mobile != null && mobile.matches("1\\d{10}");
    }

    /**
     * 密码: 只能是数字、字母和下划线
     */
    public static boolean isPassWord(String password) {
        // The + needs at least one character, so an empty password fails.
        return password != null && password.matches("[0-9a-zA-Z_]+");
    }
}
