/*
 * Reads and writes string and boolean values in one private preferences file. The file is looked
 * up through the application context on every call, so any Context can be passed.
 */
package com.huison.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地偏好设置：所有界面共用一个配置文件
 */
public class ShareUtil {
	private static final String PREF_NAME = "ixviria";

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static String getPrefString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static void setPrefString(Context context, String key, String value) {
		// commit writes synchronously and blocks until the value is stored.
		prefs(context).edit().putString(key, value).commit();
	}

	public static boolean getPrefBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static void setPrefBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}
}
