/*
 * Reads and writes single user and settings values in one private SharedPreferences file named
 * "tokenflag", each value under its own key. Every method fetches the file from the given Context
 * into the shared static field, then either commits one value or reads it back with a fixed
 * default.
 */
package com.velnodex.weijiguancha.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {
	/**
	 * Reassigned on every call, so no method depends on what an earlier call left here.
	 */
	private static SharedPreferences sharedPreferences = null;

	public static void setToken(String token, Context context) {
		sharedPreferences = context.getSharedPreferences("tokenflag",
				Context.MODE_PRIVATE);
		// commit writes synchronously on the calling thread, and its boolean result is ignored
		// here and in every setter.
		sharedPreferences.edit().putString("token", token).commit();
	}

	public static String getToken(Context context) {
		sharedPreferences = context.getSharedPreferences("tokenflag",
				Context.MODE_PRIVATE);
		// Returns "0" when no token was stored.
		return sharedPreferences.getString("token", "0");
	}

	public static void setId(String id, Context context) {
		sharedPreferences = context.getSharedPreferences("tokenflag",
				Context.MODE_PRIVATE);
		sharedPreferences.edit().putString("id", id).commit();
	}

	public static String getId(Context context) {
		sharedPreferences = context.getSharedPreferences("tokenflag",
				Context.MODE_PRIVATE);
		// Returns "-1" when no id was stored.
		return sharedPreferences.getString("id", "-1");
	}

	public static void setOutin(String id, Context context) {
		sharedPreferences = context.getSharedPreferences("tokenflag",
				Context.MODE_PRIVATE);
		// Stored under key "av", which getOutin reads back with default "0".
		sharedPreferences.edit().putString("av", id).commit();
	}

	public static String getOutin(Context context) {
		sharedPreferences = context.getSharedPreferences("tokenflag",
				Context.MODE_PRIVATE);
		return sharedPreferences.getString("av", "0");
	}

	public static void setUserName(String userName, Context context) {
		sharedPreferences = context.getSharedPreferences("tokenflag",
				Context.MODE_PRIVATE);
		sharedPreferences.edit().putString("user", userName).commit();
	}

	public static String getUserName(Context context) {
		sharedPreferences = context.getSharedPreferences("tokenflag",
				Context.MODE_PRIVATE);
		// User name and password both read back as the empty string when unset.
		return sharedPreferences.getString("user", "");
	}

	public static void setPassword(String password, Context context) {
		sharedPreferences = context.getSharedPreferences("tokenflag",
				Context.MODE_PRIVATE);
		sharedPreferences.edit().putString("psd", password).commit();
	}

	public static String getPassword(Context context) {
		sharedPreferences = context.getSharedPreferences("tokenflag",
				Context.MODE_PRIVATE);
		return sharedPreferences.getString("psd", "");
	}

	public static void setJPush(Boolean push, Context context) {
		sharedPreferences = context.getSharedPreferences("tokenflag",
				Context.MODE_PRIVATE);
		// push and ss both default to true, so they read as on until a setter stores false.
		sharedPreferences.edit().putBoolean("push", push).commit();
	}

	public static Boolean getJPush(Context context) {
		sharedPreferences = context.getSharedPreferences("tokenflag",
				Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean("push", true);
	}

	public static void setSoundandShake(Boolean soundAndShake, Context context) {
		sharedPreferences = context.getSharedPreferences("tokenflag",
				Context.MODE_PRIVATE);
		sharedPreferences.edit().putBoolean("ss", soundAndShake).commit();
	}

	public static Boolean getSoundandShake(Context context) {
		sharedPreferences = context.getSharedPreferences("tokenflag",
				Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean("ss", true);
	}

	/**
	 * Takes the Context first, unlike the other setters.
	 */
	public static void setUpdate(Context context, boolean update) {
		sharedPreferences = context.getSharedPreferences("tokenflag",
				Context.MODE_PRIVATE);
		sharedPreferences.edit().putBoolean("isUpdate", update).commit();
	}

	public static boolean isUpdate(Context context) {
		sharedPreferences = context.getSharedPreferences("tokenflag",
				Context.MODE_PRIVATE);
		// Defaults to false until setUpdate stores a value.
		return sharedPreferences.getBoolean("isUpdate", false);
	}

	public static void setRealName(String name, Context context) {
		sharedPreferences = context.getSharedPreferences("tokenflag",
				Context.MODE_PRIVATE);
		sharedPreferences.edit().putString("name", name).commit();
	}

	public static String getRealName(Context context) {
		sharedPreferences = context.getSharedPreferences("tokenflag",
				Context.MODE_PRIVATE);
		return sharedPreferences.getString("name", "");
	}

	public static void setLeader(String name, Context context) {
		sharedPreferences = context.getSharedPreferences("tokenflag",
				Context.MODE_PRIVATE);
		// Real name and leader both default to the empty string.
		sharedPreferences.edit().putString("leader", name).commit();
	}

	public static String getLeader(Context context) {
		sharedPreferences = context.getSharedPreferences("tokenflag",
				Context.MODE_PRIVATE);
		return sharedPreferences.getString("leader", "");
	}

}
