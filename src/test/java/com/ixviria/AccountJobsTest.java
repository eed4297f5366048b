/*
 * Drives the account screens end to end under Robolectric. Tests click and type through the real
 * activities and wait for the backend at Chuli.yuming to answer. They then check toasts, alerts,
 * view texts and the static user fields on mainActivity. The helpers at the end build the usual
 * paths to log-in, user centre and profile, and they call the backend's endpoints directly to set
 * up follows and orders or to read back what a screen saved. Chuli.yuming, mainActivity's fields
 * and yfkActivity.dialog are static and shared, so tests that change them reset them first or
 * restore them in a finally block.
 */
package com.ixviria;

import static com.ixviria.App.alert;
import static com.ixviria.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.alipay.android.msp.demo.ExternalPartner;
import com.huison.tools.Chuli;
import com.huison.tools.ShareUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Log in, register, forgot password, user centre, profile, password, follows, orders. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Test
	public void logInRefusesEmptyFieldsAndAWrongPasswordThenOpensTheUserCentre() {
		loginActivity login = loginScreen(App.home());
		// The two empty-field toasts are read at once with no wait, since the screen raises them
		// itself. The wrong password needs the server's answer, hence the waitUntil.
		App.click(login, R.id.login_btn_login);
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		App.type(login, R.id.login_ed_name, "13800138000");
		App.click(login, R.id.login_btn_login);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		App.type(login, R.id.login_ed_pwd1, "654321");
		App.click(login, R.id.login_btn_login);
		App.waitUntil("the refusal", () -> ShadowToast.showedToast("用户名或密码错误"));
		// A refused log-in leaves the screen open.
		assertFalse(login.isFinishing());

		App.type(login, R.id.login_ed_pwd1, "123456");
		App.click(login, R.id.login_btn_login);
		App.waitUntil("the log-in", login::isFinishing);
		// The test expects the account 13800138000 with password 123456 to carry this name, phone
		// and a balance of 88.5. The log-in must also save the phone and password in the
		// preferences under user_tel and user_pwd.
		userActivity user = App.follow(userActivity.class);
		assertEquals("小王", App.text(user, R.id.user_text_name));
		assertEquals("13800138000", App.text(user, R.id.user_text_bdsj));
		assertEquals("账户余额：88.5", App.text(user, R.id.user_text_ye));
		assertEquals("13800138000", ShareUtil.getPrefString(user, "user_tel", ""));
		assertEquals("123456", ShareUtil.getPrefString(user, "user_pwd", ""));

		Object avatar = mainActivity.now_userdrawable;   // the profile reloads the user: the balance stays
		App.click(user, R.id.user_btn_setting);
		App.follow(settingActivity.class);
		// The reload is detected by reference: now_userdrawable becoming a different object. That
		// is why the old object is captured before the click.
		App.waitUntil("the profile's reload", () -> mainActivity.now_userdrawable != avatar);
		// Gives the reload's remaining callbacks time to run before the balance is read, so a
		// reload that reset it to zero would be caught.
		App.settle(200);
		assertEquals(88.5, mainActivity.now_money_ye, 0.001);
	}

	@Test
	public void registerRefusesEmptyAndDifferingPasswordsAndATakenPhoneThenRegisters() {
		loginActivity login = loginScreen(App.home());
		App.click(login, R.id.login_btn_zhuce);
		zhuceActivity zhuce = App.follow(zhuceActivity.class);
		String phone = App.newPhone();
		App.type(zhuce, R.id.zhuce_ed_name, phone);
		// Register validates in a fixed order: empty password, then empty repeat, then mismatch.
		// Each toast is read without waiting.
		App.click(zhuce, R.id.zhuce_btn_zhuce);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		App.type(zhuce, R.id.zhuce_ed_pwd1, "reg123");
		App.click(zhuce, R.id.zhuce_btn_zhuce);
		assertEquals("请重复密码", ShadowToast.getTextOfLatestToast());
		App.type(zhuce, R.id.zhuce_ed_pwd2, "reg124");
		App.click(zhuce, R.id.zhuce_btn_zhuce);
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());

		App.type(zhuce, R.id.zhuce_ed_pwd2, "reg123");
		App.type(zhuce, R.id.zhuce_ed_name, "13800138000");
		App.click(zhuce, R.id.zhuce_btn_zhuce);
		// The taken phone is refused with an alert. Its negative button closes it so the same
		// screen can try again.
		alert("该手机号已注册").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		App.type(zhuce, R.id.zhuce_ed_name, phone);
		App.click(zhuce, R.id.zhuce_btn_zhuce);
		alert("注册成功！").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// A successful register closes the register screen. The log-in screen still open behind it
		// then takes the new credentials.
		App.waitUntil("the register screen closing", zhuce::isFinishing);

		App.type(login, R.id.login_ed_name, phone);
		App.type(login, R.id.login_ed_pwd1, "reg123");
		App.click(login, R.id.login_btn_login);
		App.waitUntil("the log-in", login::isFinishing);
		assertEquals(phone, mainActivity.now_userphone);
	}

	@Test
	public void forgotPasswordRefusesAWrongCodeAndDifferingPasswordsThenTheNewOneLogsIn() {
		// The account starts with the password old123, so the test can later show that only the
		// new password is in use.
		String phone = App.newUser("old123");
		loginActivity login = loginScreen(App.home());
		App.click(login, R.id.login_btn_wjmm);
		wjmmActivity wjmm = App.follow(wjmmActivity.class);
		App.type(wjmm, R.id.wjmm_ed_name, phone);
		App.click(wjmm, R.id.wjmm_btn_fsyzm);
		App.waitUntil("the code", () -> ShadowToast.showedToast("验证码已发送"));
		// App.sms gives the code sent to this phone. This lets the test first type a wrong code,
		// the real one with a 0 appended, and then the real one.
		String code = App.sms(phone);

		App.type(wjmm, R.id.wjmm_ed_yzm, code + "0");
		App.type(wjmm, R.id.wjmm_ed_pwd1, "new456");
		App.type(wjmm, R.id.wjmm_ed_pwd2, "new456");
		App.click(wjmm, R.id.wjmm_btn_xg);
		App.waitUntil("the refusal", () -> ShadowToast.showedToast("密码修改失败"));
		// A refused code leaves the screen open for another try.
		assertFalse(wjmm.isFinishing());
		App.type(wjmm, R.id.wjmm_ed_yzm, code);
		App.type(wjmm, R.id.wjmm_ed_pwd2, "new457");
		App.click(wjmm, R.id.wjmm_btn_xg);
		// The right code with differing passwords is refused by the screen itself, so the toast is
		// read without waiting.
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		App.type(wjmm, R.id.wjmm_ed_pwd2, "new456");
		App.click(wjmm, R.id.wjmm_btn_xg);
		App.waitUntil("the change", () -> ShadowToast.showedToast("密码修改成功"));
		// A successful change closes the screen, and the new password then logs in on the log-in
		// screen behind it.
		assertTrue(wjmm.isFinishing());

		App.type(login, R.id.login_ed_name, phone);
		App.type(login, R.id.login_ed_pwd1, "new456");
		App.click(login, R.id.login_btn_login);
		App.waitUntil("the log-in", login::isFinishing);
		assertEquals(phone, mainActivity.now_userphone);
	}

	@Test
	public void userCentreUploadsACroppedAvatarAndLogsOut() {
		String phone = App.newUser("pic123");
		mainActivity home = App.loggedIn(phone, "pic123");
		userActivity user = userCentre(home);
		assertEquals(phone, App.text(user, R.id.user_text_bdsj));
		// A new account's balance shows as 0.0.
		assertEquals("账户余额：0.0", App.text(user, R.id.user_text_ye));

		// the upload button with no picture yet: the picture chooser, nothing is sent
		App.click(user, R.id.user_btn_save);
		// With no picture chosen yet, the upload button opens the chooser titled 设置头像. The chooser
		// is dismissed so that the next latest-dialog checks see a fresh chooser.
		assertEquals("设置头像", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// the camera: its photo file goes to the crop app
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The camera branch needs mounted external storage and a provider for
		// MediaStore.AUTHORITY. MediaScanner below answers that provider's calls with empty
		// results.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		App.click(user, R.id.user_img_head);
		// Item 1 is the camera and item 0 the gallery, as the intent actions asserted in the two
		// branches show.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult camera = shadowOf(user).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera result carries no data. The screen sends its own file, faceImage.jpg in
		// external storage, to the crop request.
		shadowOf(user).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(user).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "faceImage.jpg")), crop.intent.getData());

		// the gallery: the picked picture is cropped, then uploaded
		App.click(user, R.id.user_img_head);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult gallery = shadowOf(user).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The picked URI must reach the crop request unchanged.
		shadowOf(user).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		crop = shadowOf(user).getNextStartedActivityForResult();
		assertEquals(picked, crop.intent.getData());
		// A 200 by 200 bitmap in the crop result's data extra is what gets uploaded. Its width is
		// checked again after the next log-in.
		Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		shadowOf(user).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		alert("上传头像成功！");

		// the same picture once more, and the user leaves before the answer: no alert on the closed screen
		mainActivity.now_userdrawable = null;
		App.click(user, R.id.user_btn_save);
		// The progress dialog is cancelled and the screen is left before the server answers.
		user.pg.cancel();
		App.click(user, R.id.user_btn_return);
		App.waitUntil("the second upload", () -> mainActivity.now_userdrawable != null);
		// The latest alert dialog is still the cancelled progress dialog, so no success alert was
		// raised on the closed screen.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == user.pg);

		home = App.loggedIn(phone, "pic123");
		// The stored head path is built from the user id. For example, user id 9 gives
		// uploads/head/9.png.
		assertEquals("uploads/head/" + mainActivity.now_userid + ".png", mainActivity.now_userheadurl);
		assertEquals(200, ((BitmapDrawable) mainActivity.now_userdrawable).getBitmap().getWidth());

		user = userCentre(home);
		App.click(user, R.id.user_btn_exit);
		// Logging out finishes the user centre, empties now_userid and clears the saved password
		// in the preferences.
		assertTrue(user.isFinishing());
		assertEquals("", mainActivity.now_userid);
		assertEquals("", ShareUtil.getPrefString(user, "user_pwd", ""));
	}

	@Test
	public void profileSavesNicknameEmailBirthdayAndSexAndTheNextLogInReturnsThem() {
		String phone = App.newUser("set123");
		settingActivity edit = settings(App.loggedIn(phone, "set123"));
		App.type(edit, R.id.setting_ed_nicheng, "阿明");
		App.type(edit, R.id.setting_ed_name, "李明");
		App.type(edit, R.id.setting_ed_email, "ming@example.com");
		App.click(edit, R.id.setting_text_birthday);
		// The birthday field opens a DatePickerDialog. Its months start at zero, so
		// updateDate(1992, 2, 8) is 8 March, which shows zero-padded as 1992-03-08 once the dialog
		// callback has run.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(1992, 2, 8);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.waitUntil("the birthday", () -> "1992-03-08".equals(App.text(edit, R.id.setting_text_birthday)));
		App.click(edit, R.id.setting_radiobutton_man);
		App.click(edit, R.id.setting_btn_save);
		alert("修改成功！");

		// A fresh log-in reads the profile back from the server, so the checks below see what was
		// stored, not what the screen still held.
		mainActivity home = App.loggedIn(phone, "set123");
		assertEquals("阿明", mainActivity.now_username);
		settingActivity setting = settings(home);
		assertEquals("阿明", App.text(setting, R.id.setting_ed_nicheng));
		assertEquals("ming@example.com", App.text(setting, R.id.setting_ed_email));
		assertEquals("1992-03-08", App.text(setting, R.id.setting_text_birthday));
		assertTrue(((RadioButton) setting.findViewById(R.id.setting_radiobutton_man)).isChecked());
	}

	@Test
	public void changePasswordRefusesAWrongCodeAndDifferingPasswordsThenChangesIt() {
		String phone = App.newUser("alt123");
		String answer = Chuli.getHtml(Chuli.yuming + "/jiekou//user_forget_sms.php?phone=" + phone);   // the code goes to the phone alone
		// The sms endpoint's answer must not contain the code. The answer is the assertion
		// message, so a failure prints it.
		assertFalse(answer, answer.contains(App.sms(phone)));
		settingActivity setting = settings(App.loggedIn(phone, "alt123"));
		App.click(setting, R.id.setting_update_pwd);
		AlterActivity alter = App.follow(AlterActivity.class);
		assertEquals(phone, App.text(alter, R.id.setting_phone));
		App.click(alter, R.id.setting_get_yanzheng);
		App.waitUntil("the code", () -> ShadowToast.showedToast("验证码获取成功"));
		String code = App.sms(phone);

		App.type(alter, R.id.setting_yanzheng, code + "0");
		App.type(alter, R.id.setting_mm, "new789");
		App.type(alter, R.id.setting_mm2, "new789");
		App.click(alter, R.id.setting_sure_alter);
		App.waitUntil("the refusal", () -> ShadowToast.showedToast("密码修改失败"));
		// After the refused code, the old password must still log in, which shows that nothing was
		// changed.
		assertTrue(login(phone, "alt123").contains("success"));
		App.type(alter, R.id.setting_yanzheng, code);
		App.type(alter, R.id.setting_mm2, "new780");
		App.click(alter, R.id.setting_sure_alter);
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		App.type(alter, R.id.setting_mm2, "new789");
		App.click(alter, R.id.setting_sure_alter);
		App.waitUntil("the change", () -> ShadowToast.showedToast("密码修改成功"));

		// Logging in with new789 shows that the change was stored.
		App.loggedIn(phone, "new789");
	}

	/** A new password with a space and '&', as a user may type it, is set whole on the change and the forgot-password screens. */
	@Test
	public void newPasswordsWithASpaceAndAnAmpersandAreSetWhole() {
		String phone = App.newUser("amp123");
		// The change screen is opened directly, so the phone is typed into its field instead of
		// being filled from a profile.
		AlterActivity alter = App.start(AlterActivity.class);
		App.type(alter, R.id.setting_phone, phone);
		App.click(alter, R.id.setting_get_yanzheng);
		App.waitUntil("the code", () -> ShadowToast.showedToast("验证码获取成功"));
		App.type(alter, R.id.setting_yanzheng, App.sms(phone));
		App.type(alter, R.id.setting_mm, "new 7&9");
		App.type(alter, R.id.setting_mm2, "new 7&9");
		App.click(alter, R.id.setting_sure_alter);
		App.waitUntil("the change", () -> ShadowToast.showedToast("密码修改成功"));
		// The login helper URL-encodes the password. A success therefore means the screen sent the
		// space and the & as part of the password.
		assertTrue(login(phone, "new 7&9").contains("success"));

		wjmmActivity wjmm = App.start(wjmmActivity.class);
		App.type(wjmm, R.id.wjmm_ed_name, phone);
		App.click(wjmm, R.id.wjmm_btn_fsyzm);
		App.waitUntil("the code", () -> ShadowToast.showedToast("验证码已发送"));
		App.type(wjmm, R.id.wjmm_ed_yzm, App.sms(phone));
		App.type(wjmm, R.id.wjmm_ed_pwd1, "new 8&9");
		App.type(wjmm, R.id.wjmm_ed_pwd2, "new 8&9");
		App.click(wjmm, R.id.wjmm_btn_xg);
		// On this screen, closing is the sign that the reset succeeded.
		App.waitUntil("the reset", wjmm::isFinishing);
		assertTrue(login(phone, "new 8&9").contains("success"));
	}

	/** A password with a space and '&' registers, logs in and reloads the profile; a nickname with '&' and an email with '+' save whole. */
	@Test
	public void typedTextWithSeparatorsTravelsWholeFromRegisterToProfile() {
		loginActivity login = loginScreen(App.home());
		App.click(login, R.id.login_btn_zhuce);
		zhuceActivity zhuce = App.follow(zhuceActivity.class);
		String phone = App.newPhone();
		App.type(zhuce, R.id.zhuce_ed_name, phone);
		App.type(zhuce, R.id.zhuce_ed_pwd1, "my pw&1");
		App.type(zhuce, R.id.zhuce_ed_pwd2, "my pw&1");
		App.click(zhuce, R.id.zhuce_btn_zhuce);
		alert("注册成功！").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Checked straight against login.php with the encoded password, so the register screen
		// must have sent the space and the & whole.
		assertTrue(login(phone, "my pw&1").contains("success"));

		App.type(login, R.id.login_ed_name, phone);
		App.type(login, R.id.login_ed_pwd1, "my pw&1");
		App.click(login, R.id.login_btn_login);
		App.waitUntil("the log-in", login::isFinishing);
		userActivity user = App.follow(userActivity.class);
		Object avatar = mainActivity.now_userdrawable;
		App.click(user, R.id.user_btn_setting);
		settingActivity setting = App.follow(settingActivity.class);
		App.waitUntil("the profile's reload", () -> mainActivity.now_userdrawable != avatar);
		// Lets the profile's reload finish before typing, so the reload does not overwrite the
		// typed nickname and email.
		App.settle(300);
		App.type(setting, R.id.setting_ed_nicheng, "Tom & Jerry");
		App.type(setting, R.id.setting_ed_email, "ming+1@example.com");
		App.click(setting, R.id.setting_btn_save);
		alert("修改成功！");
		String answer = login(phone, "my pw&1");
		// The nickname and email must come back from login.php exactly as typed, & and + included.
		// The answer is the message on failure.
		assertTrue(answer, answer.contains("\"user_alias\":\"Tom & Jerry\"") && answer.contains("\"user_email\":\"ming+1@example.com\""));
	}

	/** With the server out of reach, log-in and register take their loading dialogs down and say that they failed. */
	@Test
	public void logInAndRegisterSayTheyFailedWhenTheServerIsOutOfReach() throws Exception {
		// Saved here and restored in finally, because the field is static and every other test
		// relies on it.
		String yuming = Chuli.yuming;
		// Binding port 0 and closing the socket at once yields a local port with nothing
		// listening, so every request to it fails to connect.
		try (ServerSocket closed = new ServerSocket(0)) {
			Chuli.yuming = "http://127.0.0.1:" + closed.getLocalPort();
		}
		try {
			loginActivity login = App.start(loginActivity.class);
			App.type(login, R.id.login_ed_name, "13800138000");
			App.type(login, R.id.login_ed_pwd1, "123456");
			App.click(login, R.id.login_btn_login);
			// A failed connection shows the same toast as a wrong password.
			App.waitUntil("the failure", () -> ShadowToast.showedToast("用户名或密码错误"));
			// The loading dialog must be down after the failure, not left spinning.
			assertFalse(login.pg.isShowing());

			zhuceActivity zhuce = App.start(zhuceActivity.class);
			App.type(zhuce, R.id.zhuce_ed_name, App.newPhone());
			App.type(zhuce, R.id.zhuce_ed_pwd1, "reg123");
			App.type(zhuce, R.id.zhuce_ed_pwd2, "reg123");
			App.click(zhuce, R.id.zhuce_btn_zhuce);
			alert("注册失败！");
			// The register screen's loading dialog must be down as well.
			assertFalse(zhuce.pg.isShowing());
		} finally {
			Chuli.yuming = yuming;
		}
	}

	@Test
	public void followsEnterAShopAndUnfollowReloadsTheListWithoutIt() {
		String phone = App.newUser("gz1234");
		mainActivity home = App.loggedIn(phone, "gz1234");
		// Shops 1 and 25 are followed through shanguser.php with act=add. The list is then
		// expected to show them in that order.
		for (String sjId : new String[] { "1", "25" }) {
			String answer = Chuli.getHtml("http://www.api.example/jiekou/shanguser.php?sj_id=" + sjId + "&user_id="
					+ mainActivity.now_userid + "&act=add");
			assertTrue(answer, answer.contains("success"));
		}
		userActivity user = userCentre(home);
		App.click(user, R.id.user_btn_wdgz);
		wdgzActivity wdgz = App.follow(wdgzActivity.class);
		LinearLayout list = (LinearLayout) wdgz.findViewById(R.id.wdgz_list1);
		App.waitUntil("the follows", () -> list.getChildCount() == 2);
		assertEquals("湘江渔火酒家", text(list.getChildAt(0), R.id.list_wdgz_text_name));
		assertEquals("易家粉面馆", text(list.getChildAt(1), R.id.list_wdgz_text_name));

		// The enter-shop button on the second row opens sjDetailActivity with its static id set to
		// that shop, 25.
		list.getChildAt(1).findViewById(R.id.list_wdgz_btn_jrdp).performClick();
		App.started(sjDetailActivity.class);
		assertEquals("25", sjDetailActivity.id);

		// Unfollowing the first row reloads the list, which must then hold only shop 25.
		list.getChildAt(0).findViewById(R.id.list_wdgz_btn_qxsc).performClick();
		App.waitUntil("the reloaded follows", () -> list.getChildCount() == 1
				&& "易家粉面馆".equals(text(list.getChildAt(0), R.id.list_wdgz_text_name)));
	}

	@Test
	public void unpaidOrdersShowTheirDishesStayUnpaidAfterAlipayEnterTheShopAndDelete() throws Exception {
		String phone = App.newUser("dfk123");
		mainActivity home = App.loggedIn(phone, "dfk123");
		// Two orders are placed from the first dish group of shop 25. The older takes 1 of the
		// first dish and the newer takes 2, and each also has 1 of the second dish.
		JSONArray dishes = menu("25");
		String older = order("25", dishes, 1);
		String newer = order("25", dishes, 2);
		userActivity user = userCentre(home);
		App.click(user, R.id.user_btn_dfk);
		dfkActivity dfk = App.follow(dfkActivity.class);
		LinearLayout list = (LinearLayout) dfk.findViewById(R.id.dfk_list1);
		App.waitUntil("the unpaid orders", () -> list.getChildCount() == 2);
		// The newer order is listed first.
		assertEquals(newer, text(list.getChildAt(0), R.id.list_dfk_text_ddh));
		assertEquals(amount(newer) + "元", text(list.getChildAt(0), R.id.list_dfk_text_price));

		list.getChildAt(0).performClick();
		App.waitUntil("the dishes", () -> dfk.dialog != null && dfk.dialog.isShowing());
		LinearLayout lines = (LinearLayout) dfk.dialog.findViewById(R.id.dialog_ddxq_list1);
		// Each order has two dish lines, and the newer order's first line shows a quantity of 2.
		assertEquals(2, lines.getChildCount());
		assertEquals(dishes.getJSONObject(0).getString("caishiname"), text(lines.getChildAt(0), R.id.list_ddqr_text_name));
		assertEquals("2", text(lines.getChildAt(0), R.id.list_ddqr_text_sum));
		dfk.dialog.findViewById(R.id.dialog_ddxq_imgxx).performClick();
		App.waitUntil("the dishes closed", () -> !dfk.dialog.isShowing());

		list.getChildAt(0).findViewById(R.id.list_dfk_btn_pay).performClick();
		// Finishing the payment screen at once leaves the order unpaid. The list read again below
		// still holds both orders.
		App.follow(ExternalPartner.class).finish();
		list.getChildAt(0).findViewById(R.id.list_dfk_btn_jrdp).performClick();
		App.started(sjDetailActivity.class);
		assertEquals("25", sjDetailActivity.id);

		App.click(user, R.id.user_btn_dfk);
		dfkActivity again = App.follow(dfkActivity.class);
		LinearLayout listAgain = (LinearLayout) again.findViewById(R.id.dfk_list1);
		App.waitUntil("the orders read again", () -> listAgain.getChildCount() == 2);
		assertEquals(newer, text(listAgain.getChildAt(0), R.id.list_dfk_text_ddh));

		// Deleting the first row, the newer order, must leave only the older one.
		listAgain.getChildAt(0).findViewById(R.id.list_dfk_btn_del).performClick();
		App.waitUntil("the list without the deleted order", () -> listAgain.getChildCount() == 1
				&& older.equals(text(listAgain.getChildAt(0), R.id.list_dfk_text_ddh)));
	}

	@Test
	public void paidOrdersListOnlyThePaidOneWithItsDishes() throws Exception {
		// The dialog field is static, so one left by another test is cleared first. Otherwise the
		// wait below could pass on an old dialog.
		yfkActivity.dialog = null;
		String phone = App.newUser("yfk123");
		mainActivity home = App.loggedIn(phone, "yfk123");
		JSONArray dishes = menu("25");
		order("25", dishes, 1);
		// The paid order holds 3 of the first dish and 1 of the second, which makes the 菜式数量4
		// checked below.
		String paid = order("25", dishes, 3);
		// Only this order is marked paid, with paytype 3, so the paid list must hold it alone.
		assertTrue(Chuli.getHtml(Chuli.yuming + "/jiekou/order_pay_states.php?order_code=" + paid + "&paytype=3").contains("success"));
		userActivity user = userCentre(home);
		App.click(user, R.id.user_btn_yfk);
		yfkActivity yfk = App.follow(yfkActivity.class);
		LinearLayout list = (LinearLayout) yfk.findViewById(R.id.yfk_list1);
		App.waitUntil("the paid orders", () -> list.getChildCount() == 1);
		assertEquals(paid, text(list.getChildAt(0), R.id.list_yfk_text_ddh));
		assertEquals("菜式数量4", text(list.getChildAt(0), R.id.list_yfk_text_person));
		assertEquals(amount(paid) + "元", text(list.getChildAt(0), R.id.list_yfk_text_price));

		list.getChildAt(0).performClick();
		App.waitUntil("the dishes", () -> yfkActivity.dialog != null && yfkActivity.dialog.isShowing());
		LinearLayout lines = (LinearLayout) yfkActivity.dialog.findViewById(R.id.dialog_ddxq_list1);
		assertEquals(dishes.getJSONObject(1).getString("caishiname"), text(lines.getChildAt(1), R.id.list_ddqr_text_name));
		yfkActivity.dialog.findViewById(R.id.dialog_ddxq_imgxx).performClick();
		App.waitUntil("the dishes closed", () -> !yfkActivity.dialog.isShowing());
	}

	@Test
	public void unratedOrdersOpenFromTheUserCentreAndListTheUnpaidOnes() throws Exception {
		String phone = App.newUser("wpj123");
		mainActivity home = App.loggedIn(phone, "wpj123");
		JSONArray dishes = menu("25");
		String unrated = order("25", dishes, 2);
		userActivity user = userCentre(home);
		App.click(user, R.id.user_btn_pingjia);
		wpjActivity wpj = App.follow(wpjActivity.class);
		LinearLayout list = (LinearLayout) wpj.findViewById(R.id.wpj_list1);
		// Only one unpaid order exists, so the list must hold exactly that one.
		App.waitUntil("the unrated orders", () -> list.getChildCount() == 1);
		assertEquals(unrated, text(list.getChildAt(0), R.id.list_dfk_text_ddh));
		assertEquals(amount(unrated) + "元", text(list.getChildAt(0), R.id.list_dfk_text_price));
		assertEquals("3人", text(list.getChildAt(0), R.id.list_dfk_text_person));
	}

	/**
	 * user_kyje that is no number (a null column, a word) gives a balance of 0 ("0" gives 0 too: a new user's user centre
	 * above). The replacement always holds a number, so these answers of login.php come from a local stand-in of it.
	 */
	@Test
	public void balanceIsZeroWhenUserKyjeIsNoNumber() throws Exception {
		// A one-element array lets the handler lambda read the answer that each round of the loop
		// sets.
		String[] answer = new String[1];
		// Port 0 lets the system pick a free port, which is read back through getAddress below.
		HttpServer backend = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		backend.createContext("/jiekou/login.php", exchange -> {
			// The length goes in the headers before the body, so the UTF-8 bytes are counted
			// rather than the characters.
			byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		backend.start();
		String yuming = Chuli.yuming;
		Chuli.yuming = "http://127.0.0.1:" + backend.getAddress().getPort();
		try {
			// First a JSON null and then a quoted word. Each must give a balance shown as 0.0.
			for (String kyje : new String[] { "null", "\"暂无\"" }) {
				answer[0] = "{\"states\":\"success\",\"user_id\":\"9\",\"user_alias\":\"小李\",\"user_tel\":\"13900000000\","
						+ "\"user_sex\":\"女\",\"user_email\":\"\",\"user_img\":\"../uploads/head/9.png\",\"user_kyje\":" + kyje
						+ ",\"user_auto\":\"0\",\"user_brithday\":\"\"}";
				// Set to 5 so that a balance the log-in failed to reset would show as 5.0 and fail
				// the check.
				mainActivity.now_money_ye = 5;
				loginActivity login = App.start(loginActivity.class);
				App.type(login, R.id.login_ed_name, "13900000000");
				App.type(login, R.id.login_ed_pwd1, "123456");
				App.click(login, R.id.login_btn_login);
				App.waitUntil("the log-in", login::isFinishing);
				// kyje is the assertion message, naming the round that failed.
				assertEquals(kyje, "账户余额：0.0", App.text(App.follow(userActivity.class), R.id.user_text_ye));
			}
		} finally {
			Chuli.yuming = yuming;
			// stop(0) shuts the server down without waiting for open exchanges.
			backend.stop(0);
		}
	}

	/** The sex radio: user_sex "男" checks 男, anything else 女; saving sends what the radio shows. */
	@Test
	public void sexRadioFollowsUserSexAndAnUnsetSexSavesAsFemale() {
		String phone = App.newUser("sex123");
		mainActivity home = App.loggedIn(phone, "sex123");
		settingActivity setting = settings(home);
		// A new user's sex is not 男, so 女 is checked.
		assertTrue(((RadioButton) setting.findViewById(R.id.setting_radiobutton_girl)).isChecked());
		App.click(setting, R.id.setting_btn_save);
		alert("修改成功！");
		// Saving without touching the radio must store 女.
		assertTrue(login(phone, "sex123").contains("\"user_sex\":\"女\""));

		// Sets the sex to 男 directly through user_modify.php. The profile opened afterwards must
		// check 男 and uncheck 女.
		Chuli.getHtml("http://www.shop.example/jiekou/user_modify.php?user_tel=" + phone + "&user_sex=男");
		setting = settings(home);
		assertTrue(((RadioButton) setting.findViewById(R.id.setting_radiobutton_man)).isChecked());
		assertFalse(((RadioButton) setting.findViewById(R.id.setting_radiobutton_girl)).isChecked());
	}

	/** The host's media store, which the camera request asks to scan its output file: it knows no such file yet. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// An empty bundle as the answer to any provider call, whatever the method.
			return new Bundle();
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// No rows: a null cursor for every query.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Home -> more -> my account, which opens the log-in screen when nobody is logged in. */
	private static loginActivity loginScreen(mainActivity home) {
		// Both paths open the same button, so whether the log-in screen or the user centre appears
		// depends only on whether someone is logged in.
		App.click(home, R.id.main_btn_more);
		App.click(App.follow(moreActivity.class), R.id.more_my_account);
		return App.follow(loginActivity.class);
	}

	/** Home -> more -> my account, which opens the user centre when logged in. */
	private static userActivity userCentre(mainActivity home) {
		App.click(home, R.id.main_btn_more);
		App.click(App.follow(moreActivity.class), R.id.more_my_account);
		return App.follow(userActivity.class);
	}

	/** User centre -> profile, once the profile has reloaded the user from the server. */
	private static settingActivity settings(mainActivity home) {
		userActivity user = userCentre(home);
		// The user centre's silent log-in sets the avatar. Waiting for it first ensures the
		// reference captured below is the one the profile's reload replaces.
		App.waitUntil("the silent log-in's avatar", () -> mainActivity.now_userdrawable != null);
		Object before = mainActivity.now_userdrawable;
		App.click(user, R.id.user_btn_setting);
		settingActivity setting = App.follow(settingActivity.class);
		App.waitUntil("the profile", () -> mainActivity.now_userdrawable != before);
		App.settle(300);
		return setting;
	}

	/** The first group of a merchant's menu, as the menu screen reads it. */
	private static JSONArray menu(String sjId) throws Exception {
		// The menu JSON lists groups under caipin, and each group holds its dishes under content.
		JSONObject menu = new JSONObject(Chuli.getHtml("http://api.shop.example/jiekou/caipin.php?sj_id=" + sjId));
		return menu.getJSONArray("caipin").getJSONObject(0).getJSONArray("content");
	}

	/** A takeaway order of the logged-in user, two dishes (qty and 1), sent as the order screen sends it. */
	private static String order(String sjId, JSONArray dishes, int qty) throws Exception {
		// Each dish is appended as _id|qty|price, and substring(1) later drops the leading
		// underscore. For example, _12|2|18_13|1|9 becomes 12|2|18_13|1|9.
		String info = "";
		for (int i = 0; i < 2; i++) {
			JSONObject dish = dishes.getJSONObject(i);
			// The price is cut at the first slash, so a price of 18/份 is sent as 18.
			info += "_" + dish.getString("caipin_id") + "|" + (i == 0 ? qty : 1) + "|" + dish.getString("price").split("/")[0];
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sj_id", sjId));
		params.add(new BasicNameValuePair("user_name", ""));
		params.add(new BasicNameValuePair("link_man", mainActivity.now_username));
		params.add(new BasicNameValuePair("link_tel", mainActivity.now_userphone));
		params.add(new BasicNameValuePair("link_address", "芙蓉区五一大道1号"));
		params.add(new BasicNameValuePair("link_time", "立即送达"));
		params.add(new BasicNameValuePair("link_sudu", "立即送达"));
		params.add(new BasicNameValuePair("link_ren", "1"));
		params.add(new BasicNameValuePair("order_flag", "1"));
		params.add(new BasicNameValuePair("meno", ""));
		params.add(new BasicNameValuePair("product_info", info.substring(1)));
		params.add(new BasicNameValuePair("order_source", "android"));
		JSONObject answer = new JSONObject(Chuli.postData(Chuli.yuming + "/jiekou/order.php", params));
		// Fails with the whole answer as the message unless states is success. The order code is
		// returned for later checks.
		assertEquals(answer.toString(), "success", answer.getString("states"));
		return answer.getString("order_code");
	}

	private static String amount(String orderCode) throws Exception {
		// The order's order_amount, which the list tests compare with the row's price text
		// followed by 元.
		return new JSONObject(Chuli.getHtml(Chuli.yuming + "/jiekou/order_info.php?order_code=" + orderCode)).getString("order_amount");
	}

	private static String login(String phone, String password) {
		// Only the password is URL-encoded, so a space or & stays part of it instead of splitting
		// the query. The phone is digits only.
		return Chuli.getHtml(Chuli.yuming + "/jiekou/login.php?user_name=" + phone + "&user_pwd=" + URLEncoder.encode(password, StandardCharsets.UTF_8));
	}
}
