package com.ixviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.huison.tools.ShareUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 3: the guide, home and the update. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	@Test
	public void guideSwipesThenEntersHomeAndLaterStartsGoStraightHome() {
		GuideActivity guide = App.start(GuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
		LinearLayout points = (LinearLayout) guide.findViewById(R.id.guide_points);
		assertEquals(4, points.getChildCount());
		pager.setCurrentItem(1);
		assertEquals(R.drawable.guide_point_red, shadowOf(points.getChildAt(1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.guide_point_white, shadowOf(points.getChildAt(0).getBackground()).getCreatedFromResId());

		pager.setCurrentItem(3);
		App.click(guide, R.id.guide_btn_enter);
		App.follow(mainActivity.class);

		GuideActivity again = Robolectric.buildActivity(GuideActivity.class).create().get();
		assertTrue(again.isFinishing());
		assertEquals(mainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeShowsTheServersBannersAndLogsInWithTheSavedAccount() {
		ShareUtil.setPrefString(RuntimeEnvironment.getApplication(), "user_tel", "13800138000");
		ShareUtil.setPrefString(RuntimeEnvironment.getApplication(), "user_pwd", "123456");
		mainActivity home = App.home();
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
		App.settle(1500);
		assertEquals("", mainActivity.now_userid);
		assertEquals("", mainActivity.now_userphone);
	}

	@Test
	public void aNewerVersionOffersTheDownloadAndTheFileArrives() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		App.home();
		App.waitUntil("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新的版本是否立即更新？", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.waitUntil("the download", () -> ShadowToast.showedToast("下载完成"));
		File apk = new File(Environment.getExternalStorageDirectory(), "wsh_common_1.0.1_demo.apk");
		assertTrue(apk.length() > 0);
	}
}
