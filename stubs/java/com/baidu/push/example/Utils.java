// Stand-in for the Baidu Push demo's Utils helper: the bind flag and the push log text kept in
// SharedPreferences, and the api_key read from the manifest's <meta-data>.
package com.baidu.push.example;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** 推送示例的工具方法 */
public class Utils {
	static final String PREF_NAME = "pushservice";

	/** 推送日志的内存副本 */
	public static String logStringCache = "";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/** 读取应用<meta-data>中metaKey的值，没有时为null */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				return ai.metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static boolean hasBind(Context context) {
		return prefs(context).getBoolean("bind_flag", false);
	}

	public static void setBind(Context context, boolean flag) {
		prefs(context).edit().putBoolean("bind_flag", flag).commit();
	}

	public static String getLogText(Context context) {
		return prefs(context).getString("log_text", "");
	}

	public static void setLogText(Context context, String text) {
		prefs(context).edit().putString("log_text", text).commit();
	}
}
