/*
 * Handles the launch and dinner alarm broadcasts: each one posts a notification, schedules that
 * meal's next one-shot alarm from saved preferences, and wakes the screen. The alarms it schedules
 * target this same receiver, so each firing that finds its meal's alarm still enabled sets up the
 * following one. The Context kept by onReceive is shared with reSetAlarm and setAlarm, so those
 * must run after onReceive has stored it.
 */
package com.ixranix;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.ixviria.AlarmActivity;
import com.ixviria.R;
import com.ixviria.mainActivity;
import com.huison.tools.ShareUtil;

public class AlarmReceiver extends BroadcastReceiver {
	/**
	 * Set at the start of each onReceive, then read by reSetAlarm and setAlarm, so setAlarm on an
	 * instance that has not yet received a broadcast has no Context to use.
	 */
	private Context mContext;
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		String action = intent.getAction();
		boolean needShake = false;
		// Both meal actions take the same path, and the shake flag is the extra that setAlarm put
		// on the Intent when it scheduled this alarm, false if absent.
		if("launch_alarm".equals(action)){
			needShake = intent.getBooleanExtra("needShake", false);
			sendNotification(context, needShake);
		}

		if("dinner_alarm".equals(action)){
			needShake = intent.getBooleanExtra("needShake", false);
			sendNotification(context, needShake);
		}
		// Runs for every received action. The action says which alarm gets re-armed.
		reSetAlarm(action);
		wakeUpAndUnlock(context);
	}
	
	private void reSetAlarm(String action){
		// Re-arms only when this meal's switch pref is on and this broadcast is that meal's. If
		// the saved time or date list is missing, nothing is scheduled and the chain of alarms
		// stops here.
		if(ShareUtil.getPrefBoolean(mContext, "alarm_launch_open", false) && "launch_alarm".equals(action)){
			String launchTime = ShareUtil.getPrefString(mContext, "alarm_launch_time", null);
			boolean needShake = ShareUtil.getPrefBoolean(mContext, "alarm_launch_shake", false);
			String dates = ShareUtil.getPrefString(mContext, "launch_date_values", null);
			if(launchTime != null && dates != null){
				setAlarm(launchTime, "launch_alarm", dates, needShake, AlarmActivity.LAUNCH_REQUEST_CODE);
			}
		}
		
		if(ShareUtil.getPrefBoolean(mContext, "alarm_dinner_open", false) && "dinner_alarm".equals(action)){
			String dinnerTime = ShareUtil.getPrefString(mContext, "alarm_dinner_time", null);
			boolean needShake = ShareUtil.getPrefBoolean(mContext, "alarm_dinner_shake", false);
			String dates = ShareUtil.getPrefString(mContext, "dinner_date_values", null);
			if(dinnerTime != null && dates != null){
				setAlarm(dinnerTime, "dinner_alarm", dates, needShake, AlarmActivity.DINNER_REQUEST_CODE);
			}
		}
	}
	
	/**
	 * Schedules a one-shot alarm that fires back into this receiver. The request codes
	 * keep the launch and dinner PendingIntents distinct, so setting one does not replace the
	 * other.
	 */
	public void setAlarm(String time, String action, String dates, boolean needShake, int requestCode){
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtra("needShake", needShake);
		intent.setClass(mContext, AlarmReceiver.class);
		// FLAG_UPDATE_CURRENT reuses a matching pending broadcast for this request code and puts
		// in the new needShake extra, so re-arming replaces the earlier alarm instead of stacking
		// a second one.
		PendingIntent pIntent = PendingIntent.getBroadcast(mContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		long submitTime = AlarmActivity.getNextAlarmTime(dates,time);
		// RTC_WAKEUP fires at the wall-clock time from getNextAlarmTime even while the device
		// sleeps. set fires only once, which is why onReceive re-arms each time.
		am.set(AlarmManager.RTC_WAKEUP, submitTime, pIntent);
	}
	
	
	
	private void sendNotification(Context context, boolean needShake){
		//声明通知管理器
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);  
		//声明notiification    
        Notification notification = new Notification();  
        //设置通知的small icon  
        notification.icon = R.drawable.logo2;  
        //设置显示的文字信息  
        notification.tickerText = "订餐时间到啦！";  
        
        Intent intent = new Intent(context, mainActivity.class);  
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Tapping the notification opens mainActivity in a new task, which is needed because a
        // receiver has no activity task of its own to start into.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
        //设置通知时间  
        notification.when = System.currentTimeMillis();
        //设置通知的Activity  
        notification.setLatestEventInfo(context, "哇生活", "点餐时间到了哦,亲！", pIntent);  
        //FLAG_AUTO_CANCEL 该通知能被状态栏的清除按钮给清除掉  
        //FLAG_NO_CLEAR 该通知不能被状态栏的清除按钮给清除掉  
        //FLAG_ONGOING_EVENT 通知放置在正在运行  
        //FLAG_INSISTENT 是否一直进行，比如音乐一直播放，知道用户响应  
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        //DEFAULT_ALL 使用所有默认值，比如声音，震动，闪屏等等   
        //DEFAULT_LIGHTS 使用默认闪光提示   
        //DEFAULT_SOUND 使用默认提示声音   
        //DEFAULT_VIBRATE 使用默认手机震动，需加上<uses-permission android:name="android.permission.VIBRATE" /> 权限  
        if(needShake){
        	// DEFAULT_ALL adds the default vibration and lights to the sound, and without shake
        	// only the default sound plays.
        	notification.defaults = Notification.DEFAULT_ALL;
        }else{
        	notification.defaults = Notification.DEFAULT_SOUND;
        }
        
        // Both meals post under id 100, so a later alarm replaces any earlier notification that is
        // still shown.
        manager.notify(100, notification);
	}
	
	/**
	 * Turns the keyguard off while it briefly takes a wake lock to switch the screen on, then turns
	 * the keyguard back on.
	 */
	public void wakeUpAndUnlock(Context context) {
		KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock mKeyguardLock = mKeyguardManager.newKeyguardLock("unLock");
		mKeyguardLock.disableKeyguard();
		//点亮屏幕
		PowerManager pManager = ((PowerManager) context.getSystemService(Context.POWER_SERVICE));
		@SuppressWarnings("deprecation")
		PowerManager.WakeLock mWakelock = pManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
		mWakelock.acquire();
		// ACQUIRE_CAUSES_WAKEUP switches the screen on when the lock is acquired, and the lock
		// itself is let go at once.
		mWakelock.release();
		mKeyguardLock.reenableKeyguard();
	}
}
