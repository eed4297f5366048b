// Stand-in for the Baidu Push SDK's PushManager: there is no push server. startWork binds at
// once with a userId and channelId made on the first bind and kept in the "pushservice"
// preferences, writes "onBind errorCode=0 userId=<id> channelId=<id> " to the demo's log text
// (Utils), marks the app bound and, as the demo's receiver did, starts com.ixviria.mainActivity
// (FLAG_ACTIVITY_NEW_TASK) on the main thread so that its onNewIntent reads the ids.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.baidu.push.example.Utils;

import java.util.Random;

/** 推送服务入口 */
public class PushManager {
	private static final String PREF_NAME = "pushservice";

	/**
	 * 绑定推送。loginType 0为api key，1为access token；没有服务器可校验，直接绑定成功
	 */
	public static void startWork(final Context context, int loginType, String apiKey) {
		if (context == null) {
			return;
		}
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String userId = sp.getString("user_id", null);
		String channelId = sp.getString("channel_id", null);
		if (userId == null || channelId == null) {
			userId = newId();
			channelId = newId();
			sp.edit().putString("user_id", userId).putString("channel_id", channelId).commit();
		}

		String logText = "onBind errorCode=0 userId=" + userId + " channelId=" + channelId + " ";
		Utils.logStringCache = logText;
		Utils.setLogText(context, logText);
		Utils.setBind(context, true);

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Intent intent = new Intent();
				intent.setClassName(context, "com.ixviria.mainActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
	}

	/** 19位数字串，首位非0 */
	private static String newId() {
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		sb.append(1 + random.nextInt(9));
		for (int i = 1; i < 19; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}
}
