/*
 * Lets the user set two alarms, launch and dinner, each with an on switch, a time shown as "H:mm"
 * text, workday and non-workday boxes and a shake option. onCreate finds the views, registers
 * listeners, then restores saved state from preferences through ShareUtil. Saving writes each
 * enabled alarm's settings to preferences and schedules a one-shot broadcast to AlarmReceiver; the
 * action and request code tell the two alarms apart. Turning a switch off cancels that alarm's
 * pending broadcast. Static helpers parse stored day lists and compute the next weekly trigger
 * time.
 */
package com.ixviria;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.huison.tools.ShareUtil;
import com.huison.tools.Tools;
import com.ixranix.AlarmReceiver;

import java.util.Calendar;

public class AlarmActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Request codes keep the two PendingIntents apart; cancelling must use the same code and
	 * action as scheduling.
	 */
	public static final int LAUNCH_REQUEST_CODE = 0;

	public static final int DINNER_REQUEST_CODE = 1;
	private ImageView alarm_btn_return;
	private TextView alarm_launch_time;
	private CheckBox alarm_launch_switch;
	private CheckBox alarm_launch_work;
	private CheckBox alarm_launch_nowork;
	private CheckBox alarm_launch_shake;
	private TextView alarm_dinner_time;
	private CheckBox alarm_dinner_switch;
	private CheckBox alarm_dinner_work;
	private CheckBox alarm_dinner_nowork;
	private CheckBox alarm_dinner_shake;
	private LinearLayout alarm_dinner_settings;
	private LinearLayout alarm_launch_settings;
	private ImageButton alarm_save;
	private Context mContext;
	private AlarmManager alarmManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm);
		mContext = this;
		findComponents();
		registEvents();
		// Runs after registEvents, so each setChecked here that changes a box also goes through
		// onCheckedChanged.
		initStates();
	}

	private void registEvents() {
		alarm_btn_return.setOnClickListener(this);
		alarm_launch_time.setOnClickListener(this);
		alarm_launch_switch.setOnCheckedChangeListener(this);
		alarm_launch_work.setOnCheckedChangeListener(this);
		alarm_launch_nowork.setOnCheckedChangeListener(this);
		alarm_launch_shake.setOnCheckedChangeListener(this);
		alarm_dinner_time.setOnClickListener(this);
		alarm_dinner_switch.setOnCheckedChangeListener(this);
		alarm_dinner_work.setOnCheckedChangeListener(this);
		alarm_dinner_nowork.setOnCheckedChangeListener(this);
		alarm_dinner_shake.setOnCheckedChangeListener(this);
		alarm_save.setOnClickListener(this);

	}

	private void findComponents() {
		alarm_btn_return = (ImageView) findViewById(R.id.alarm_btn_return);
		alarm_launch_time = (TextView) findViewById(R.id.alarm_launch_time);
		alarm_launch_switch = (CheckBox) findViewById(R.id.alarm_launch_switch);
		alarm_launch_work = (CheckBox) findViewById(R.id.alarm_launch_work);
		alarm_launch_nowork = (CheckBox) findViewById(R.id.alarm_launch_nowork);
		alarm_launch_shake = (CheckBox) findViewById(R.id.alarm_launch_shake);

		alarm_dinner_time = (TextView) findViewById(R.id.alarm_dinner_time);
		alarm_dinner_switch = (CheckBox) findViewById(R.id.alarm_dinner_switch);
		alarm_dinner_work = (CheckBox) findViewById(R.id.alarm_dinner_work);
		alarm_dinner_nowork = (CheckBox) findViewById(R.id.alarm_dinner_nowork);
		alarm_dinner_shake = (CheckBox) findViewById(R.id.alarm_dinner_shake);
		alarm_dinner_settings = (LinearLayout) findViewById(R.id.alarm_dinner_settings);
		alarm_launch_settings = (LinearLayout) findViewById(R.id.alarm_launch_settings);
		alarm_save = (ImageButton) findViewById(R.id.alarm_save);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.alarm_btn_return:
				finish();
				break;
			case R.id.alarm_save:
				registAlarm();
				break;
			case R.id.alarm_launch_time:
				// 初始化Timepicker
				if (alarm_launch_switch.isChecked()) {
					// Opens only while the switch is on, starting at the time now shown, parsed
					// from "H:mm", in 24-hour mode; text without ':' or with non-numbers would
					// throw here.
					new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
						// 设置时间后更新TextView
							@Override
							public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
								// Pads minutes to two digits, so 7 and 5 become "7:05"; hours are
								// not padded.
								String m = String.valueOf(minute).length() == 2 ? minute + "" : "0" + minute;
								alarm_launch_time.setText(hourOfDay + ":" + m);
							}
						}, Integer.parseInt(alarm_launch_time.getText().toString().split(":")[0]), Integer.parseInt(alarm_launch_time.getText()
								.toString().split(":")[1]), true).show();
				}
				break;
			case R.id.alarm_dinner_time:
				// 初始化Timepicker
				if (alarm_dinner_switch.isChecked()) {
					new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
						// 设置时间后更新TextView
							@Override
							public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
								String m = String.valueOf(minute).length() == 2 ? minute + "" : "0" + minute;
								alarm_dinner_time.setText(hourOfDay + ":" + m);
							}
						}, Integer.parseInt(alarm_dinner_time.getText().toString().split(":")[0]), Integer.parseInt(alarm_dinner_time.getText()
								.toString().split(":")[1]), true).show();
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Launch and dinner follow the same steps: save the switch, time, day boxes and shake flag,
	 * then schedule. Only the dinner branch stores a false switch when it is off.
	 */
	private void registAlarm() {
		String dateValue;
		if (alarm_launch_switch.isChecked()) {
			ShareUtil.setPrefBoolean(this, "alarm_launch_open", true);

			String startTime = alarm_launch_time.getText().toString();

			ShareUtil.setPrefString(this, "alarm_launch_time", startTime);

			// Stays empty when neither day box is checked, and that empty string is saved as the
			// day list.
			dateValue = "";
			boolean needShake = false;

			if (alarm_launch_work.isChecked() && alarm_launch_nowork.isChecked()) {
				// 每天
				dateValue = "1,2,3,4,5,6,7";
				ShareUtil.setPrefBoolean(this, "alarm_launch_work", true);
				ShareUtil.setPrefBoolean(this, "alarm_launch_nowork", true);
			} else if (alarm_launch_work.isChecked()) {
				// 工作日
				dateValue = "1,2,3,4,5";
				ShareUtil.setPrefBoolean(this, "alarm_launch_work", true);
				ShareUtil.setPrefBoolean(this, "alarm_launch_nowork", false);
			} else if (alarm_launch_nowork.isChecked()) {
				// 非工作日
				dateValue = "6,7";
				ShareUtil.setPrefBoolean(this, "alarm_launch_work", false);
				ShareUtil.setPrefBoolean(this, "alarm_launch_nowork", true);
			}
			ShareUtil.setPrefString(this, "launch_date_values", dateValue);
			if (alarm_launch_shake.isChecked()) {
				needShake = true;
				ShareUtil.setPrefBoolean(this, "alarm_launch_shake", true);
			} else {
				ShareUtil.setPrefBoolean(this, "alarm_launch_shake", false);
			}
			// setAlarm does not read dateValue; the day list is kept only in the saved preference.
			setAlarm(startTime, "launch_alarm", dateValue, needShake, LAUNCH_REQUEST_CODE);
		}
		if (alarm_dinner_switch.isChecked()) {
			ShareUtil.setPrefBoolean(this, "alarm_dinner_open", true);
			String startTime = alarm_dinner_time.getText().toString();
			ShareUtil.setPrefString(this, "alarm_dinner_time", startTime);
			dateValue = "";
			boolean needShake = false;
			if (alarm_dinner_work.isChecked() && alarm_dinner_nowork.isChecked()) {
				// 每天
				dateValue = "1,2,3,4,5,6,7";
				ShareUtil.setPrefBoolean(this, "alarm_dinner_work", true);
				ShareUtil.setPrefBoolean(this, "alarm_dinner_nowork", true);
			} else if (alarm_dinner_work.isChecked()) {
				// 工作日
				dateValue = "1,2,3,4,5";
				ShareUtil.setPrefBoolean(this, "alarm_dinner_work", true);
				ShareUtil.setPrefBoolean(this, "alarm_dinner_nowork", false);
			} else if (alarm_dinner_nowork.isChecked()) {
				// 非工作日
				dateValue = "6,7";
				ShareUtil.setPrefBoolean(this, "alarm_dinner_work", false);
				ShareUtil.setPrefBoolean(this, "alarm_dinner_nowork", true);
			}
			ShareUtil.setPrefString(this, "dinner_date_values", dateValue);
			if (alarm_dinner_shake.isChecked()) {
				needShake = true;
				ShareUtil.setPrefBoolean(this, "alarm_dinner_shake", true);
			} else {
				ShareUtil.setPrefBoolean(this, "alarm_dinner_shake", false);
			}
			setAlarm(startTime, "dinner_alarm", dateValue, needShake, DINNER_REQUEST_CODE);
		} else {
			ShareUtil.setPrefBoolean(this, "alarm_dinner_open", false);
		}

		// Shown after every save, even when neither alarm is on.
		Toast.makeText(this, "保存成功", Toast.LENGTH_LONG).show();
	}

	private void initStates() {
		boolean alarm_launch_open = ShareUtil.getPrefBoolean(this, "alarm_launch_open", false);
		boolean alarm_dinner_open = ShareUtil.getPrefBoolean(this, "alarm_dinner_open", false);
		// Falls back to 16:00 for dinner and 12:00 for launch when no time was saved.
		alarm_dinner_time.setText(ShareUtil.getPrefString(this, "alarm_dinner_time", "16:00"));
		alarm_launch_time.setText(ShareUtil.getPrefString(this, "alarm_launch_time", "12:00"));
		// Boxes are restored only for an alarm that was saved as open; otherwise they keep their
		// layout state.
		if (alarm_launch_open) {
			alarm_launch_switch.setChecked(true);
			alarm_launch_settings.setVisibility(View.VISIBLE);
			alarm_launch_work.setChecked(ShareUtil.getPrefBoolean(this, "alarm_launch_work", false));
			alarm_launch_nowork.setChecked(ShareUtil.getPrefBoolean(this, "alarm_launch_nowork", false));
			alarm_launch_shake.setChecked(ShareUtil.getPrefBoolean(this, "alarm_launch_shake", false));
		}
		if (alarm_dinner_open) {
			alarm_dinner_switch.setChecked(true);
			alarm_dinner_settings.setVisibility(View.VISIBLE);
			alarm_dinner_work.setChecked(ShareUtil.getPrefBoolean(this, "alarm_dinner_work", false));
			alarm_dinner_nowork.setChecked(ShareUtil.getPrefBoolean(this, "alarm_dinner_nowork", false));
			alarm_dinner_shake.setChecked(ShareUtil.getPrefBoolean(this, "alarm_dinner_shake", false));
		}
	}

	/**
	 * Builds an explicit broadcast to AlarmReceiver carrying the action and a needShake extra.
	 * FLAG_UPDATE_CURRENT replaces the extras on a matching PendingIntent, and set with the same
	 * PendingIntent replaces any earlier alarm for it, so saving twice leaves one alarm.
	 */
	public void setAlarm(String startTime, String action, String dateValue, boolean needShake, int requestCode) {
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtra("needShake", needShake);
		intent.setClass(this, AlarmReceiver.class);
		PendingIntent pIntent = PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		long startMillis = stringToLong(startTime);
		// 今天的时间已过则顺延到明天
		if (System.currentTimeMillis() > startMillis) {
			startMillis += AlarmManager.INTERVAL_DAY;
		}
		// A single trigger that wakes the device; nothing here makes it repeat.
		alarmManager.set(AlarmManager.RTC_WAKEUP, startMillis, pIntent);

	}

	/**
	 * 将"时:分"格式的字符串转换为今天该时刻的毫秒数
	 * 
	 * @param date
	 *            要转换的String类型的时间
	 */
	private long stringToLong(String date) {
		// Throws if the text has no ':' or either part is not a number.
		int h = Integer.parseInt(date.split(":")[0]);

		int m = Integer.parseInt(date.split(":")[1]);

		// Starts from the current date and time, so only the clock is changed; seconds and
		// milliseconds are zeroed so the alarm fires on the minute.
		Calendar c = Calendar.getInstance();

		c.set(Calendar.HOUR_OF_DAY, h);

		c.set(Calendar.MINUTE, m);

		c.set(Calendar.SECOND, 0);

		c.set(Calendar.MILLISECOND, 0);

		return c.getTimeInMillis();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
			case R.id.alarm_launch_switch:
				if (isChecked) {
					alarm_launch_settings.setVisibility(View.VISIBLE);
				} else {
					alarm_launch_settings.setVisibility(View.GONE);
					ShareUtil.setPrefBoolean(this, "alarm_launch_open", false);
					String action = "launch_alarm";
					Intent intent = new Intent(this, AlarmReceiver.class);
					intent.setAction(action);
					// Same class, action and request code as in setAlarm; extras and flags are not
					// part of the match, so this PendingIntent finds the scheduled one for cancel.
					PendingIntent pi = PendingIntent.getBroadcast(this, LAUNCH_REQUEST_CODE, intent, 0);
					AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
					am.cancel(pi);
					Tools.showToastShort(this, "午餐闹钟已关闭");
				}
				break;
			case R.id.alarm_launch_work:
				// Keeps at least one day box on: unchecking work while nowork is off checks work
				// again.
				if (!isChecked && !alarm_launch_nowork.isChecked()) {
					alarm_launch_work.setChecked(true);
				}
				break;
			case R.id.alarm_launch_nowork:
				// Unchecking nowork always checks work, so turning off nowork leaves workdays
				// selected.
				if (!isChecked) {
					alarm_launch_work.setChecked(true);
				}
				break;
			case R.id.alarm_dinner_switch:
				if (isChecked) {
					alarm_dinner_settings.setVisibility(View.VISIBLE);
				} else {
					alarm_dinner_settings.setVisibility(View.GONE);
					ShareUtil.setPrefBoolean(this, "alarm_dinner_open", false);
					String action = "dinner_alarm";
					Intent intent = new Intent(this, AlarmReceiver.class);
					intent.setAction(action);
					PendingIntent pi = PendingIntent.getBroadcast(this, DINNER_REQUEST_CODE, intent, 0);
					AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
					am.cancel(pi);
					Tools.showToastShort(this, "晚餐闹钟已关闭");
				}
				break;
			case R.id.alarm_dinner_work:
				if (!isChecked && !alarm_dinner_nowork.isChecked()) {
					alarm_dinner_work.setChecked(true);
				}
				break;
			case R.id.alarm_dinner_nowork:
				if (!isChecked) {
					alarm_dinner_work.setChecked(true);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * For each week value, sets the day of week to value + 1 at the given time within the current
	 * week, moves it a week ahead if it is not after now, and keeps the earliest. Returns 0 when
	 * no days are found.
	 */
	public static long getNextAlarmTime(String dateValue, String startTime) {
		Calendar c = Calendar.getInstance();
		long now = System.currentTimeMillis();
		int h = Integer.parseInt(startTime.split(":")[0]);

		int m = Integer.parseInt(startTime.split(":")[1]);
		c.set(Calendar.HOUR_OF_DAY, h);

		c.set(Calendar.MINUTE, m);

		c.set(Calendar.SECOND, 0);

		c.set(Calendar.MILLISECOND, 0);

		long nextTime = 0;
		long OneWeekMillis = AlarmManager.INTERVAL_DAY * 7;

		long[] checkedWeeks = parseDateWeeks(dateValue); // dateValue为逗号分隔的星期数值
		if (checkedWeeks != null) {
			for (long week : checkedWeeks) {
				// calendar的数值恰好比其要大一
				c.set(Calendar.DAY_OF_WEEK, (int) (1 + week));
				long triggerAtTime = c.getTimeInMillis();
				// A trigger equal to now counts as passed and is moved a week.
				if (triggerAtTime <= now)
					triggerAtTime += OneWeekMillis;
				// 0 marks that no candidate has been taken yet.
				if (0 == nextTime)
					nextTime = triggerAtTime;
				else
					nextTime = Math.min(triggerAtTime, nextTime);
			}
		}
		return nextTime;
	}

	/**
	 * Parses a comma list such as "1,2,3" into {1, 2, 3}. A null value returns null; a bad entry
	 * stops the loop with the array already made, so its remaining slots stay 0. An empty string
	 * gives {0}.
	 */
	public static long[] parseDateWeeks(String value) {
		long[] weeks = null;
		try {
			String[] items = value.split(",");
			weeks = new long[items.length];
			int weekIndex = 0;
			for (String s : items)
				weeks[weekIndex++] = Long.valueOf(s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return weeks;
	}

	/**
	 * Expects "months|days", each a comma list: "1,2|15" gives {{1, 2}, {15}}. The '|' is escaped
	 * because split takes a regular expression. If there is no '|', items[1] throws and both rows
	 * stay null; a bad number leaves later slots at 0.
	 */
	public static long[][] parseDateMonthsAndDays(String value) {
		long[][] values = new long[2][];
		try {
			String[] items = value.split("\\|");
			String[] monthStrs = items[0].split(",");
			String[] dayStrs = items[1].split(",");
			values[0] = new long[monthStrs.length];
			values[1] = new long[dayStrs.length];
			int monthIndex = 0;
			for (String s : monthStrs) {
				values[0][monthIndex++] = Long.valueOf(s);
			}
			int dayIndex = 0;
			for (String s : dayStrs) {
				values[1][dayIndex++] = Long.valueOf(s);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return values;
	}
}
