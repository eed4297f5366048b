/*
 * Runs the app's start screens under Robolectric against the backend: the guide, the home screen
 * with its log-in, lists, banners and threads, and the version check and update download. Tests
 * set shared state before the screen starts, such as preferences, Chuli.yuming or the external
 * storage state. They then wait on static fields of mainActivity or on dialogs and toasts. The
 * helper meno fetches the backend's lists so the home screen's list sizes can be compared with
 * them.
 */
package com.ixviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.huison.tools.Chuli;
import com.huison.tools.ShareUtil;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The guide, home and the update. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	@Test
	public void guideSwipesThenEntersHomeAndLaterStartsGoStraightHome() {
		GuideActivity guide = App.start(GuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
		LinearLayout points = (LinearLayout) guide.findViewById(R.id.guide_points);
		// Four indicator points are expected, one per guide page. Only the current page's point is
		// red.
		assertEquals(4, points.getChildCount());
		pager.setCurrentItem(1);
		assertEquals(R.drawable.guide_point_red, shadowOf(points.getChildAt(1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.guide_point_white, shadowOf(points.getChildAt(0).getBackground()).getCreatedFromResId());

		pager.setCurrentItem(3);
		App.click(guide, R.id.guide_btn_enter);
		App.follow(mainActivity.class);

		// Once the guide has been passed, a new guide finishes during create and starts the home
		// screen itself.
		GuideActivity again = Robolectric.buildActivity(GuideActivity.class).create().get();
		assertTrue(again.isFinishing());
		assertEquals(mainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeShowsTheServersBannersAndLogsInWithTheSavedAccount() {
		// The saved phone and password are set in preferences before home starts, so its automatic
		// log-in uses them.
		ShareUtil.setPrefString(RuntimeEnvironment.getApplication(), "user_tel", "13800138000");
		ShareUtil.setPrefString(RuntimeEnvironment.getApplication(), "user_pwd", "123456");
		mainActivity home = App.home();
		// The loading picture's width tells a banner still showing the placeholder apart from a
		// downloaded one.
		int loadingWidth = BitmapFactory.decodeResource(home.getResources(), R.drawable.loading_lb).getWidth();
		App.waitUntil("the user's data", () -> mainActivity.now_money_ye != 0);
		assertEquals("13800138000", mainActivity.now_userphone);
		assertEquals("小王", mainActivity.now_username);
		assertEquals(88.5, mainActivity.now_money_ye, 0.001);
		App.waitUntil("the banners", () -> home.imgs_lunbo.stream().allMatch(b -> b != null && b.getWidth() != loadingWidth));
		App.waitUntil("the districts", () -> mainActivity.sq_xs_name.size() > 0);
		assertTrue(mainActivity.catgory_dz_name.size() > 1);

		App.click(home, R.id.main_btn_dzdc);
		App.started(dzdcActivity.class);
	}

	@Test
	public void aWrongSavedPasswordLeavesTheUserLoggedOut() {
		ShareUtil.setPrefString(RuntimeEnvironment.getApplication(), "user_tel", "13800138000");
		ShareUtil.setPrefString(RuntimeEnvironment.getApplication(), "user_pwd", "wrong");
		App.home();
		// The test settles for a fixed time instead of waiting on a condition, since a failed
		// log-in changes no field to wait for.
		App.settle(1500);
		assertEquals("", mainActivity.now_userid);
		assertEquals("", mainActivity.now_userphone);
	}

	@Test
	public void aSavedPasswordWithAnAmpersandLogsIn() throws Exception {
		// The account is created with the URL-encoded password, while the log-in is given the raw
		// text containing "&".
		String phone = App.newUser(URLEncoder.encode("abc&123", "UTF-8"));
		App.loggedIn(phone, "abc&123");
	}

	@Test
	public void theKeyboardsSearchKeySearches() {
		mainActivity home = App.home();
		App.type(home, R.id.main_ed_search, "湘菜");
		((EditText) home.findViewById(R.id.main_ed_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		App.started(searchActivity.class);
		assertEquals("湘菜", searchActivity.keyword);
	}

	@Test
	public void aRecreatedHomeListsEachCategoryAndCircleOnceAndTheOldOnesThreadsEnd() throws Exception {
		// Each category list is expected to hold one entry more than the served list.
		int dz = meno("sj_sort=1&sj_category=1").length() + 1, pt = meno("sj_sort=1&sj_category=2").length() + 1;
		JSONArray districts = meno("sj_sort=2");
		int xs = 0;
		for (int i = 0; i < districts.length(); i++) {
			if ("星沙经济开发区".equals(districts.getJSONObject(i).getString("qy_name"))) {
				xs = districts.getJSONObject(i).getJSONArray("sq").length();
			}
		}
		// Copied into a variable assigned once so the lambda below can use it.
		int circles = xs;
		// Two rounds check that a second home does not add to the static lists already filled by
		// the first.
		for (int round = 0; round < 2; round++) {
			Set<Thread> before = Thread.getAllStackTraces().keySet();
			ActivityController<mainActivity> home = Robolectric.buildActivity(mainActivity.class).setup();
			// Only threads that appeared while this home started, and are timer threads or
			// mainActivity's inner classes, count as its own.
			List<Thread> own = Thread.getAllStackTraces().keySet().stream().filter(t -> !before.contains(t)
					&& (t.getClass().getName().equals("java.util.TimerThread") || t.getClass().getName().startsWith(mainActivity.class.getName() + "$")))
					.collect(Collectors.toList());
			assertTrue(own.size() >= 2);
			App.waitUntil("the lists", () -> mainActivity.catgory_dz_name.size() == dz && mainActivity.catgory_pt_name.size() == pt
					&& mainActivity.sq_xs_name.size() == circles);
			// After the home is destroyed, every thread it started must end.
			home.pause().stop().destroy();
			App.waitUntil("the old home's threads to end", () -> own.stream().noneMatch(Thread::isAlive));
		}
	}

	private static JSONArray meno(String query) throws Exception {
		return new JSONObject(Chuli.getHtml(Chuli.yuming + "/jiekou/shanghu1.php?" + query)).getJSONArray("meno");
	}

	@Test
	public void aFailedVersionCheckClosesTheLoadingDialogAndSaysSo() {
		String server = Chuli.yuming;
		// The server address points at a path with nothing behind it, so the version check fails.
		// The finally block restores the address for later tests.
		Chuli.yuming = server + "/gone";
		try {
			App.home();
			App.waitUntil("the failure message", () -> ShadowToast.showedToast("版本信息获取失败"));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			Chuli.yuming = server;
		}
	}

	@Test
	public void aNewerVersionOffersTheDownloadAndTheFileArrives() {
		// External storage is marked mounted so the download can be written there, where the file
		// is checked afterwards.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		App.home();
		App.waitUntil("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新的版本是否立即更新？", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.waitUntil("the download", () -> ShadowToast.showedToast("下载完成"));
		File apk = new File(Environment.getExternalStorageDirectory(), "wsh_common_1.0.1_demo.apk");
		assertTrue(apk.length() > 0);
	}
}
