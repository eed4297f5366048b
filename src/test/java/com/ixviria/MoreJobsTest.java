/*
 * Exercises the more screen and what hangs off it: the feedback form, the meal reminder, push
 * binding and the share page. Tests reach a screen by tapping from home or start it directly. They
 * then check texts, started intents, toasts and dialogs through Robolectric's shadows. The alarm
 * tests save settings, find each scheduled alarm by the action of its PendingIntent with alarmOf,
 * fire it, and check both the notification and the rescheduled alarm against
 * AlarmActivity.getNextAlarmTime.
 */
package com.ixviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.sharesdk.demo.SharePage;
import cn.sharesdk.framework.TitleLayout;

import com.baidu.push.example.Utils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The more screen and feedback, the meal reminder, push binding, the QZone share page. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {

	/**
	 * Opens the more screen the way a user does, from home.
	 */
	private static moreActivity more() {
		App.click(App.home(), R.id.main_btn_more);
		return App.follow(moreActivity.class);
	}

	@Test
	public void moreScreenShowsTheVersionAndOpensEachOfItsParts() {
		moreActivity more = more();
		assertEquals("1.0.0", App.text(more, R.id.more_version_text));

		App.click(more, R.id.more_my_account);
		App.started(loginActivity.class);
		App.click(more, R.id.more_l_cjwt);
		App.started(AboutActivity.class);
		App.click(more, R.id.more_l_yygx);
		// The update check reports that this is already the latest version.
		assertEquals("当前已经是最新版！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		App.click(more, R.id.more_l_qchc);
		assertEquals("缓存已清除！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		App.click(more, R.id.more_l_kfrx);
		// Customer service starts a direct call to the service number rather than opening the
		// dialer.
		Intent call = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:000-0000-0000", call.getDataString());

		App.click(more, R.id.more_btn_return);
		assertTrue(more.isFinishing());
	}

	@Test
	public void myAccountOpensTheUserCentreOnceLoggedIn() {
		// Once logged in, my account opens the user centre instead of the log-in screen shown in
		// the previous test.
		App.click(App.loggedIn("13800138000", "123456"), R.id.main_btn_more);
		App.click(App.follow(moreActivity.class), R.id.more_my_account);
		App.started(userActivity.class);
	}

	@Test
	public void feedbackIsRefusedWhenEmptyAndSentWithAContactOrAnonymously() {
		App.click(more(), R.id.more_l_yjfk);
		FeedBackActivity feedback = App.follow(FeedBackActivity.class);
		// The contact field starts empty, and empty content is refused with a toast before
		// anything is sent.
		assertEquals("", App.text(feedback, R.id.feed_et_2));
		App.click(feedback, R.id.feedback_btn_feedback);
		assertEquals("反馈的内容不能为空哦~", ShadowToast.getTextOfLatestToast());

		App.type(feedback, R.id.feed_et_1, "希望多一些湘菜馆");
		App.type(feedback, R.id.feed_et_2, "13800138000");
		App.click(feedback, R.id.feedback_btn_feedback);
		App.waitUntil("the answer", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));

		// Reset so that the wait below can only end on a new success toast, not on the previous
		// one.
		ShadowToast.reset();
		App.type(feedback, R.id.feed_et_2, "");
		App.click(feedback, R.id.feedback_btn_feedback);
		// With no contact, the form asks before sending anonymously.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认以游客的方式提交反馈，我们将不能对你的意见进行回访哦", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.waitUntil("the anonymous answer", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));

		ShadowToast.reset();
		// Content with '#' and '&' must still be sent and accepted.
		App.type(feedback, R.id.feed_et_1, "#建议# 菜品&服务都不错");
		App.type(feedback, R.id.feed_et_2, "13800138000");
		App.click(feedback, R.id.feedback_btn_feedback);
		App.waitUntil("the answer to a topic", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void lunchAndDinnerAlarmsNotifyAndEachSetsItsOwnNextAlarm() throws Exception {
		App.click(more(), R.id.more_l_msnz);
		AlarmActivity alarm = App.follow(AlarmActivity.class);
		// Each meal's settings stay hidden until its switch is turned on.
		assertEquals(View.GONE, alarm.findViewById(R.id.alarm_launch_settings).getVisibility());
		assertEquals(View.GONE, alarm.findViewById(R.id.alarm_dinner_settings).getVisibility());

		App.click(alarm, R.id.alarm_launch_switch);
		assertEquals(View.VISIBLE, alarm.findViewById(R.id.alarm_launch_settings).getVisibility());
		App.click(alarm, R.id.alarm_launch_work);
		App.click(alarm, R.id.alarm_launch_time);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Lunch is set to 11:30 on work days; dinner is switched on for non-work days and keeps
		// its default time.
		picker.updateTime(11, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.settle(100);
		assertEquals("11:30", App.text(alarm, R.id.alarm_launch_time));
		App.click(alarm, R.id.alarm_dinner_switch);
		App.click(alarm, R.id.alarm_dinner_nowork);
		App.click(alarm, R.id.alarm_save);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		// A freshly started screen must show the saved settings.
		AlarmActivity again = App.start(AlarmActivity.class);
		assertEquals("11:30", App.text(again, R.id.alarm_launch_time));
		assertTrue(((CheckBox) again.findViewById(R.id.alarm_launch_work)).isChecked());
		assertEquals(View.VISIBLE, again.findViewById(R.id.alarm_dinner_settings).getVisibility());

		Context context = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Dinner's first trigger time is kept, to show later that firing lunch does not reschedule
		// dinner.
		long dinnerFirst = alarmOf(alarms, "dinner_alarm").triggerAtTime;
		// The first lunch alarm falls within a day from now.
		assertTrue(alarmOf(alarms, "launch_alarm").triggerAtTime - System.currentTimeMillis() < AlarmManager.INTERVAL_DAY);

		alarms.fireAlarm(alarmOf(alarms, "launch_alarm"));
		App.settle(100);
		Notification posted = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("订餐时间到啦！", posted.tickerText.toString());
		// The notification's intent opens home.
		posted.contentIntent.send();
		App.started(mainActivity.class);
		// Firing lunch reschedules it for 11:30 on the next of Monday to Friday, coded as
		// "1,2,3,4,5".
		assertNextAlarm(alarmOf(alarms, "launch_alarm"), "1,2,3,4,5", 11, 30, Calendar.MONDAY, Calendar.TUESDAY,
				Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY);
		assertEquals(dinnerFirst, alarmOf(alarms, "dinner_alarm").triggerAtTime);

		notifications.cancelAll();
		alarms.fireAlarm(alarmOf(alarms, "dinner_alarm"));
		App.settle(100);
		// Dinner posts its own notification, which is the only one after cancelAll.
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		// Dinner's default time is 16:00, and it is rescheduled for the next Saturday or Sunday,
		// coded as "6,7".
		assertNextAlarm(alarmOf(alarms, "dinner_alarm"), "6,7", 16, 0, Calendar.SATURDAY, Calendar.SUNDAY);
	}

	@Test
	public void aLunchAlarmSavedAgainWithShakeShakesAndLeavesTheKeyguardOn() throws Exception {
		AlarmActivity alarm = App.start(AlarmActivity.class);
		App.click(alarm, R.id.alarm_launch_switch);
		App.click(alarm, R.id.alarm_launch_work);
		App.click(alarm, R.id.alarm_save);
		// The lunch alarm is saved a second time with shake on, which is the setting that firing
		// must use.
		App.click(alarm, R.id.alarm_launch_shake);
		App.click(alarm, R.id.alarm_save);

		Context context = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		alarms.fireAlarm(alarmOf(alarms, "launch_alarm"));
		App.settle(100);
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// With shake on, the notification uses every default (sound, vibration and lights).
		assertEquals(Notification.DEFAULT_ALL, shadowOf(notifications).getAllNotifications().get(0).defaults);
		KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		// The keyguard is still enabled after the alarm has fired.
		assertTrue(shadowOf(keyguard.newKeyguardLock("test")).isEnabled());
	}

	/**
	 * Returns the first scheduled alarm whose intent has that action, and fails the test when
	 * there is none.
	 */
	private static ScheduledAlarm alarmOf(ShadowAlarmManager alarms, String action) {
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				return alarm;
			}
		}
		throw new AssertionError("no " + action + " scheduled");
	}

	/** The alarm is at that time on the next of the chosen days (AlarmActivity.getNextAlarmTime's rule). */
	private static void assertNextAlarm(ScheduledAlarm alarm, String days, int hour, int minute, Integer... weekdays) {
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(minute, at.get(Calendar.MINUTE));
		assertTrue(Arrays.asList(weekdays).contains(at.get(Calendar.DAY_OF_WEEK)));
		assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
		// The time is written as getNextAlarmTime expects, with two-digit minutes: hour 16 and
		// minute 0 give "16:00", and 11 and 30 give "11:30".
		assertEquals(AlarmActivity.getNextAlarmTime(days, hour + ":" + (minute < 10 ? "0" : "") + minute), alarm.triggerAtTime);
	}

	@Test
	public void pushBindingLeavesIdsThatHomeReadsFromTheLogText() {
		ActivityController<mainActivity> home = Robolectric.buildActivity(mainActivity.class).setup();
		// Gives the push binding time to write its ids into the log text before home reads them.
		App.settle(100);
		home.newIntent(App.started(mainActivity.class));
		// Both ids are 19-digit numbers written into the log text as "userId=… channelId=… ".
		Matcher ids = Pattern.compile("userId=(\\d{19}) channelId=(\\d{19}) ").matcher(Utils.logStringCache);
		assertTrue(Utils.logStringCache, ids.find());
		assertEquals(ids.group(1), mainActivity.now_baidu_userid);
		assertEquals(ids.group(2), mainActivity.now_baidu_channelid);
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void shareSdkCreatesTheQZonePageWithTheAppsTitleBar() {
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		TitleLayout title = SharePage.create(page);
		assertEquals("分享到QQ空间", title.getTvTitle().getText().toString());
		assertEquals(R.drawable.nav, shadowOf(title.getBackground()).getCreatedFromResId());
		// The second child of the title bar is hidden.
		assertEquals(View.GONE, title.getChildAt(1).getVisibility());
		assertEquals(Gravity.CENTER, title.getTvTitle().getGravity());
		// The third child's text is 14sp, converted to pixels by scaledDensity, within half a
		// pixel.
		assertEquals(14 * page.getResources().getDisplayMetrics().scaledDensity, ((TextView) title.getChildAt(2)).getTextSize(), 0.5f);
	}
}
