package com.ixviria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.huison.tools.Chuli;
import com.huison.tools.ShareUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Drives the app the way its user does: starts screens, follows the screens they start, waits for the server. */
public class App {

	/** Runs the main thread until the condition holds; the app's requests run on their own threads. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			sleep(20);
		}
	}

	/** Runs the main thread for a while, for answers that must not change anything. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** The intent of the screen of that class that the app started last; screens started after it are passed over. */
	public static Intent started(Class<? extends Activity> screen) {
		Intent intent;
		do {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent == null) {
				throw new AssertionError(screen.getSimpleName() + " was not started");
			}
		} while (!screen.getName().equals(intent.getComponent().getClassName()));
		return intent;
	}

	/** Opens the screen of that class that the app started last, with the intent it was started with. */
	public static <T extends Activity> T follow(Class<T> screen) {
		return Robolectric.buildActivity(screen, started(screen)).setup().get();
	}

	/** The home screen once its location fix has come. */
	public static mainActivity home() {
		mainActivity home = start(mainActivity.class);
		waitUntil("a location fix", () -> !"".equals(mainActivity.my_gps_jd));
		return home;
	}

	/** Home, after it has logged in silently with this saved account (the app's own start path). */
	public static mainActivity loggedIn(String phone, String password) {
		ShareUtil.setPrefString(RuntimeEnvironment.getApplication(), "user_tel", phone);
		ShareUtil.setPrefString(RuntimeEnvironment.getApplication(), "user_pwd", password);
		mainActivity home = home();
		waitUntil("the silent log-in", () -> phone.equals(mainActivity.now_userphone) && mainActivity.now_userdrawable != null);
		return home;
	}

	public static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The alert with this message, once it shows. */
	public static AlertDialog alert(String message) {
		waitUntil("the alert " + message, () -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The last SMS code the server sent to that phone (its inbox stand-in). */
	public static String sms(String phone) {
		try (InputStream in = new URL("http://127.0.0.1:" + System.getProperty("http.proxyPort") + "/sms?phone=" + phone).openStream()) {
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getString("code");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A new customer account on the server, registered as the register screen does; returns its phone. */
	public static String newUser(String password) {
		String phone = newPhone();
		String answer = Chuli.getHtml(Chuli.yuming + "/jiekou/register.php?user_tel=" + phone
				+ "&user_alias=&user_xinming=&user_sex=&user_brithday=&user_email=&user_pwd=" + password);
		if (!answer.contains("success")) {
			throw new AssertionError(answer);
		}
		return phone;
	}

	private static long lastPhone;

	/** A mobile number no other account of the run has: 15 and nine digits of the wall clock's milliseconds, each call one further on at least. */
	public static synchronized String newPhone() {
		lastPhone = Math.max(lastPhone + 1, System.currentTimeMillis());
		return String.format("15%09d", lastPhone % 1000000000L);
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
