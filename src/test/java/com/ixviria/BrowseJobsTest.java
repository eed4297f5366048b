/*
 * Robolectric tests that drive the merchant screens the way a user does and check what the
 * server's answers put on screen. Each test opens home through App, clicks a button, opens the
 * activity that click started with App.follow, and waits with App.waitUntil until rows or alerts
 * appear before asserting. App.follow only works after the click that starts the screen, and
 * App.loggedIn runs after App.newUser has created the account on the server. The helpers at the
 * bottom read rows by merchant name, pick filter entries from the popup panel, and scroll a
 * LazyScrollView to its bottom, which is what asks the list for its next page.
 */
package com.ixviria;

import static com.ixviria.App.alert;
import static com.ixviria.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.OverlayDemo;
import com.baidu.OverlayDemo_one;
import com.baidu.mapapi.map.MapView;
import com.huison.tools.Chuli;
import com.view.ExpandTabView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Merchant lists, filters, map, search, detail, follow, comments. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

	@Test
	public void dineInMerchantsComeNearestFirstAndScrollingLoadsTheNextPage() {
		App.click(App.home(), R.id.main_btn_dzdc);
		dzdcActivity list = App.follow(dzdcActivity.class);
		LinearLayout rows = (LinearLayout) list.findViewById(R.id.sjlb_list1);
		// A page holds 10 rows, so 10 children means the first page has arrived.
		App.waitUntil("the first page", () -> rows.getChildCount() == 10);
		assertEquals(View.GONE, list.findViewById(R.id.sjlb_text_loading).getVisibility());
		// The tab for the kind of list being shown has its text in 0xFFFF6600. The search test
		// below shows an unselected tab in 0xFF999999.
		assertEquals(0xFFFF6600, ((RadioButton) list.findViewById(R.id.Btn_qdc)).getCurrentTextColor());
		assertNearestFirst(rows, R.drawable.icon_dz);

		// Reaching the bottom appends the next page, so the count goes from 10 to 20 rather than
		// being replaced. The order is checked again over all 20 rows.
		scrollToBottom(list, R.id.sjlb_s1);
		App.waitUntil("the second page", () -> rows.getChildCount() == 20);
		assertNearestFirst(rows, R.drawable.icon_dz);
	}

	@Test
	public void aCategoryNarrowsTheDineInList() {
		mainActivity home = App.home();
		// The list is opened only after home has loaded a category named 湘菜, which is the entry
		// chosen below.
		App.waitUntil("the categories", () -> mainActivity.catgory_dz_name.contains("湘菜"));
		App.click(home, R.id.main_btn_dzdc);
		dzdcActivity list = App.follow(dzdcActivity.class);
		LinearLayout rows = (LinearLayout) list.findViewById(R.id.sjlb_list1);
		App.waitUntil("the first page", () -> rows.getChildCount() == 10);
		assertTrue(names(rows).contains("晓园农家菜"));
		// A second page is loaded first, so the filter has 20 rows to get rid of; 20 must become
		// 10 rather than grow.
		scrollToBottom(list, R.id.sjlb_s1);
		App.waitUntil("the second page", () -> rows.getChildCount() == 20);

		ExpandTabView categories = (ExpandTabView) list.findViewById(R.id.sjlb_expandtab_view1);
		choose(categories, R.id.listView, "湘菜");
		App.waitUntil("the 湘菜 merchants", () -> names(rows).contains("湘江渔火酒家"));
		assertEquals("湘菜", categories.getTitle(0));
		// Gives late answers time to arrive. The count must still be 10, meaning no stale page was
		// added after the filter.
		App.settle(300);
		assertEquals(10, rows.getChildCount());
		assertEquals(new HashSet<>(Arrays.asList("湘江渔火酒家", "林记湘菜馆", "橘洲私房菜", "三湘土菜馆", "南门老灶",
				"阿婆剁椒坊", "福满楼家常菜", "桂花巷饭馆", "金盆岭蒸菜馆", "京城小馆")), new HashSet<>(names(rows)));
	}

	@Test
	public void takeawayMerchantsFromHomeAndTheTabBarSwitchesToDineIn() {
		// Takeaway opens the same dzdcActivity; the kind shows in the icon_wm icon, in the 起送价
		// label and in which tab is coloured.
		App.click(App.home(), R.id.main_btn_ptwm);
		dzdcActivity list = App.follow(dzdcActivity.class);
		LinearLayout rows = (LinearLayout) list.findViewById(R.id.sjlb_list1);
		App.waitUntil("the first page", () -> rows.getChildCount() == 10);
		assertNearestFirst(rows, R.drawable.icon_wm);
		assertEquals("起送价：￥", text(rows.getChildAt(0), R.id.textView_message_rj));
		assertEquals(0xFFFF6600, ((RadioButton) list.findViewById(R.id.Btn_hwm)).getCurrentTextColor());

		// Switching kind finishes this screen and starts a new dzdcActivity instead of reloading
		// the rows in place.
		App.click(list, R.id.Btn_qdc);
		assertTrue(list.isFinishing());
		dzdcActivity dineIn = App.follow(dzdcActivity.class);
		LinearLayout dineInRows = (LinearLayout) dineIn.findViewById(R.id.sjlb_list1);
		App.waitUntil("the dine-in page", () -> dineInRows.getChildCount() == 10);
		assertNearestFirst(dineInRows, R.drawable.icon_dz);
		assertEquals("人均：￥", text(dineInRows.getChildAt(0), R.id.textView_message_rj));
	}

	@Test
	public void localDeliveryListsItsMerchantsAndABusinessCircleNarrowsThem() {
		mainActivity home = App.home();
		// The district names must be on home before the list opens, because 天心区 is picked from
		// them below.
		App.waitUntil("the districts", () -> mainActivity.sq_xs_name.size() > 0);
		App.click(home, R.id.main_btn_bdps);
		dzdcActivity list = App.follow(dzdcActivity.class);
		LinearLayout rows = (LinearLayout) list.findViewById(R.id.sjlb_list1);
		// Local delivery has only 4 merchants, fewer than a page, so 4 rows means loading has
		// finished.
		App.waitUntil("the merchants", () -> rows.getChildCount() == 4);
		assertEquals(new HashSet<>(Arrays.asList("邻里生鲜配送", "社区菜篮子", "快送水果铺", "小区便利厨房")), new HashSet<>(names(rows)));
		assertNearestFirst(rows, R.drawable.icon_wm);
		assertEquals(0xFFFF6600, ((RadioButton) list.findViewById(R.id.Btn_bdps)).getCurrentTextColor());

		ExpandTabView circles = (ExpandTabView) list.findViewById(R.id.sjlb_expandtab_view2);
		// Business circles are chosen in two levels: the district in listView, then the circle in
		// listView2. The tab title then shows the circle.
		choose(circles, R.id.listView, "天心区");
		choose(circles, R.id.listView2, "南门口");
		App.waitUntil("the merchants of 南门口", () -> rows.getChildCount() == 1);
		assertEquals("邻里生鲜配送", names(rows).get(0));
		assertEquals("南门口", circles.getTitle(0));
	}

	@Test
	public void theMapShowsNearbyMerchantsAndAMarkersPopupOpensTheMerchant() {
		App.click(App.home(), R.id.main_btn_sg);
		OverlayDemo map = App.follow(OverlayDemo.class);
		MapView mapView = (MapView) map.findViewById(R.id.bmapView);
		App.waitUntil("the markers", () -> !mapView.getOverlays().isEmpty());
		OverlayDemo.MyOverlay markers = (OverlayDemo.MyOverlay) mapView.getOverlays().get(0);
		assertTrue(markers.size() > 1);
		// The user's own marker is added last and is drawn with nav_turn_via; the markers before
		// it are merchants.
		int me = markers.size() - 1;
		assertEquals(R.drawable.nav_turn_via, shadowOf(markers.getItem(me).getMarker()).getCreatedFromResId());

		// Tapping the user's own marker shows no popup; tapping a merchant adds the popup view
		// inside the MapView.
		markers.onTap(me);
		assertNull(mapView.findViewById(R.id.map_show_l1));
		markers.onTap(0);
		String name = text(mapView, R.id.map_show_text_name);
		assertFalse(name.isEmpty());
		// Clicking the popup starts the detail of that merchant, which must show the same name.
		mapView.findViewById(R.id.map_show_l1).performClick();
		sjDetailActivity detail = App.follow(sjDetailActivity.class);
		App.waitUntil("the merchant", () -> name.equals(App.text(detail, R.id.sjdetail_text_name)));
	}

	@Test
	public void searchFromHomeFindsAMerchantByPartOfItsNameAndAnUnknownNameFindsNothing() {
		mainActivity home = App.home();
		// Part of a name is enough: 渔火 matches 湘江渔火酒家.
		App.type(home, R.id.main_ed_search, "渔火");
		App.click(home, R.id.main_btn_search_big);
		searchActivity search = App.follow(searchActivity.class);
		LinearLayout rows = (LinearLayout) search.findViewById(R.id.search_list1);
		App.waitUntil("the result", () -> rows.getChildCount() > 0);
		// Settling before the exact comparison catches duplicate rows that arrive late.
		App.settle(300);
		assertEquals(Arrays.asList("湘江渔火酒家"), names(rows));
		assertEquals(View.GONE, search.findViewById(R.id.search_loading).getVisibility());

		// An unknown name leaves the loading area visible with the loading_fail picture and no
		// rows.
		App.type(search, R.id.search_ed_search, "没有这家店");
		App.click(search, R.id.search_btn_search_big);
		ImageView picture = (ImageView) search.findViewById(R.id.search_loading_image);
		App.waitUntil("the empty result", () -> shadowOf(picture.getDrawable()).getCreatedFromResId() == R.drawable.loading_fail);
		assertEquals(0, rows.getChildCount());
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_loading).getVisibility());
	}

	@Test
	public void theDetailShowsTheMerchantCallsItAndFollowingAsksToLogIn() throws Exception {
		sjDetailActivity detail = openDetail(App.home(), "湘江渔火酒家");
		// The merchant record is fetched straight from the server with sj_id=1, so the expected
		// texts come from the same data the screen shows.
		JSONObject shop = new JSONObject(Chuli.getHtml("http://www.api.example/jiekou/shanghu_more.php?sj_id=1"))
				.getJSONArray("shangjia").getJSONObject(0);
		App.waitUntil("the merchant", () -> "湘江渔火酒家".equals(App.text(detail, R.id.sjdetail_text_name)));
		assertEquals("人均", App.text(detail, R.id.sjdetail_text_rjtext));
		assertEquals(shop.getString("sj_rjxf"), App.text(detail, R.id.sjdetail_text_rj));
		assertEquals(shop.getString("sj_zjcj"), App.text(detail, R.id.sjdetail_text_zjcj));
		// A merchant without an offer shows 暂无优惠！.
		assertEquals("暂无优惠！", App.text(detail, R.id.sjdetail_text_yhxx));
		assertEquals(shop.getString("sj_address"), App.text(detail, R.id.sjdetail_text_address));
		assertEquals("口味：" + shop.getString("sj_fen1") + "    服务：" + shop.getString("sj_fen2") + "    环境：" + shop.getString("sj_fen3"),
				App.text(detail, R.id.sjdetail_text_pingfen));
		assertTrue(App.text(detail, R.id.sjdetail_text_jj).contains("湘菜"));
		// For a dine-in merchant the order button reads 我要点菜 and the takeaway button is hidden.
		assertEquals("我要点菜", App.text(detail, R.id.sjdetail_btn_wydc_text));
		assertEquals(View.GONE, detail.findViewById(R.id.sjdetail_btn_wyhwm).getVisibility());

		App.click(detail, R.id.sjdetail_btn_call);
		// The call button starts ACTION_CALL on tel: followed by the merchant's sj_tel.
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + shop.getString("sj_tel"), call.getDataString());

		// Without a logged-in user, following only brings up the log-in prompt.
		App.click(detail, R.id.sjdetail_btn_jgz);
		alert("请先登录！");
	}

	@Test
	public void theDetailsMapButtonShowsTheMerchantOnTheMap() {
		sjDetailActivity detail = openDetail(App.home(), "湘江渔火酒家");
		App.waitUntil("the merchant", () -> "湘江渔火酒家".equals(App.text(detail, R.id.sjdetail_text_name)));
		App.click(detail, R.id.sjdetail_btn_map);
		// The map screen may start only after the click has returned, so this waits for it and
		// passes over any other screen started before it.
		OverlayDemo_one map = followOnceStarted(OverlayDemo_one.class);
		MapView mapView = (MapView) map.findViewById(R.id.bmapView);
		App.waitUntil("the marker", () -> !mapView.getOverlays().isEmpty());
		// Map centre values are degrees times one million; the delta of 1 allows for rounding.
		assertEquals(28189181, mapView.getMapCenter().getLatitudeE6(), 1);   // the seed's position of 湘江渔火酒家
		assertEquals(112971414, mapView.getMapCenter().getLongitudeE6(), 1);

		((OverlayDemo_one.MyOverlay) mapView.getOverlays().get(0)).onTap(0);
		assertEquals("湘江渔火酒家", text(mapView, R.id.map_show_text_name));
	}

	@Test
	public void aLoggedInUserFollowsAMerchant() {
		// A fresh account starts with no follows, so the merchant's absence before the click and
		// its presence after it show what the click did. The follows URL uses now_userid, which
		// the silent log-in set.
		String phone = App.newUser("123456");
		sjDetailActivity detail = openDetail(App.loggedIn(phone, "123456"), "橘洲私房菜");
		String follows = Chuli.yuming + "/jiekou/my_guanzhu.php?user_id=" + mainActivity.now_userid;
		assertFalse(Chuli.getHtml(follows).contains("橘洲私房菜"));
		App.waitUntil("the merchant", () -> "橘洲私房菜".equals(App.text(detail, R.id.sjdetail_text_name)));
		assertEquals("新客立减8元", App.text(detail, R.id.sjdetail_text_yhxx));   // the seeded offer

		App.click(detail, R.id.sjdetail_btn_jgz);
		alert("关注成功！");
		// The follow is checked on the server, not on screen: its follow list now has the
		// merchant's JSON name.
		assertTrue(Chuli.getHtml(follows).contains("\"sj_name\":\"橘洲私房菜\""));
	}

	@Test
	public void commentsShowWhatCustomersWroteAndWritingOneAsksToLogIn() {
		sjDetailActivity detail = openDetail(App.home(), "湘江渔火酒家");
		App.click(detail, R.id.sjdetail_btn_pinglun);
		pinglunActivity comments = App.follow(pinglunActivity.class);
		LinearLayout rows = (LinearLayout) comments.findViewById(R.id.pinglun_list1);
		// Waits for at least two comments, then finds the seeded one by its text rather than by
		// its position.
		App.waitUntil("the comments", () -> rows.getChildCount() >= 2);
		View seeded = comment(rows, "菜量足，味道正宗，服务也热情。");
		assertEquals("小王", text(seeded, R.id.list_pinglun_text_name));
		assertEquals("13800138000", text(seeded, R.id.list_pinglun_text_phone));
		assertEquals("口味：3", text(seeded, R.id.list_pinglun_text_kw));
		assertEquals("服务：3", text(seeded, R.id.list_pinglun_text_fw));
		assertEquals("环境：2", text(seeded, R.id.list_pinglun_text_hj));

		App.click(comments, R.id.pinglun_btn_pl);
		// The negative button of the log-in prompt is the one that starts loginActivity.
		press(alert("请先登录！"), DialogInterface.BUTTON_NEGATIVE);
		App.started(loginActivity.class);
	}

	@Test
	public void aLoggedInUserPostsACommentAndSeesItInTheReloadedList() {
		String phone = App.newUser("123456");
		sjDetailActivity detail = openDetail(App.loggedIn(phone, "123456"), "晓园农家菜");
		App.waitUntil("the merchant", () -> "晓园农家菜".equals(App.text(detail, R.id.sjdetail_text_name)));
		App.click(detail, R.id.sjdetail_btn_pinglun);
		pinglunActivity comments = App.follow(pinglunActivity.class);
		// A logged-in user goes from the comment button straight to the write screen, which is
		// given the merchant's name and address.
		App.click(comments, R.id.pinglun_btn_pl);
		pinglunFbActivity write = App.follow(pinglunFbActivity.class);
		assertEquals("晓园农家菜", App.text(write, R.id.pinglun_fb_text_name));
		assertEquals(App.text(detail, R.id.sjdetail_text_address), App.text(write, R.id.pinglun_fb_text_address));

		// The phone number makes the text unique to this run, so the row found below is this
		// test's comment.
		String words = "新用户" + phone + "：环境很好，口味一般";
		// For these picks the list shows kw2 as 口味：2 and fw3 as 服务：1, and 环境, left untouched, as
		// 3.
		App.click(write, R.id.pinglun_fb_radiobutton_kw2);
		App.click(write, R.id.pinglun_fb_radiobutton_fw3);
		App.type(write, R.id.pinglun_fb_ed_info, words);
		App.click(write, R.id.pinglun_fb_btn_tjpl);
		// Dismissing the success alert closes the write screen. The comments screen then reloads
		// with the newest comment in row 0.
		press(alert("发表评论成功!"), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(write.isFinishing());

		LinearLayout rows = (LinearLayout) comments.findViewById(R.id.pinglun_list1);
		App.waitUntil("the new comment", () -> rows.getChildCount() > 0 && words.equals(text(rows.getChildAt(0), R.id.list_pinglun_text_content)));
		assertEquals("口味：2", text(rows.getChildAt(0), R.id.list_pinglun_text_kw));
		assertEquals("服务：1", text(rows.getChildAt(0), R.id.list_pinglun_text_fw));
		assertEquals("环境：3", text(rows.getChildAt(0), R.id.list_pinglun_text_hj));
	}

	// ---- rules the screens rest on

	@Test
	public void eachPageOfTheListGetsItsOwnImagesAndAReachedBottomLoadsOnlyOnePageAtATime() {
		App.click(App.home(), R.id.main_btn_dzdc);
		dzdcActivity list = App.follow(dzdcActivity.class);
		LinearLayout rows = (LinearLayout) list.findViewById(R.id.sjlb_list1);
		App.waitUntil("the first page", () -> rows.getChildCount() == 10);
		scrollToBottom(list, R.id.sjlb_s1);
		LazyScrollView scroll = (LazyScrollView) list.findViewById(R.id.sjlb_s1);
		int bottom = scroll.getScrollY();
		// Moving up one pixel and back down while the page is on its way reaches the bottom a
		// second time. The count must end at 20, not 30.
		scroll.scrollTo(0, bottom - 1);   // back up and down again while the page is on its way
		scroll.scrollTo(0, bottom);
		App.waitUntil("the second page", () -> rows.getChildCount() >= 20);
		// Each row starts with the list's img_loading placeholder, compared by identity; every row
		// on both pages must have it replaced.
		App.waitUntil("the images of both pages", () -> {
			for (int i = 0; i < rows.getChildCount(); i++) {
				if (image(rows.getChildAt(i)) == list.img_loading) {
					return false;
				}
			}
			return true;
		});
		App.settle(300);
		assertEquals(20, rows.getChildCount());
	}

	@Test
	public void tagFlagsFalseHideTheSameBadgesInTheRowAndInTheDetail() {
		App.click(App.home(), R.id.main_btn_dzdc);
		dzdcActivity list = App.follow(dzdcActivity.class);
		LinearLayout rows = (LinearLayout) list.findViewById(R.id.sjlb_list1);
		App.waitUntil("the first page", () -> names(rows).contains("湘江渔火酒家"));
		// The row shows the raw tag flags, and each FALSE hides the matching badge. FTTF gives
		// false, true, true, false.
		View row = row(rows, "湘江渔火酒家");   // seeded tags FTTF
		assertEquals(Arrays.asList("FALSE", "TRUE", "TRUE", "FALSE"), Arrays.asList(text(row, R.id.list_sj_text_cate1),
				text(row, R.id.list_sj_text_cate2), text(row, R.id.list_sj_text_cate3), text(row, R.id.list_sj_text_cate4)));
		assertEquals(Arrays.asList(false, true, true, false), badges(row, R.id.list_sj_imgbq1, R.id.list_sj_imgbq2, R.id.list_sj_imgbq3, R.id.list_sj_imgbq4));

		row.findViewById(R.id.list_sj_l1).performClick();
		sjDetailActivity detail = App.follow(sjDetailActivity.class);
		// The detail's badges are read from its decor view, because badges searches inside a View,
		// and must match the row's.
		assertEquals(Arrays.asList(false, true, true, false),
				badges(detail.getWindow().getDecorView(), R.id.sjdetail_imgbq1, R.id.sjdetail_imgbq2, R.id.sjdetail_imgbq3, R.id.sjdetail_imgbq4));
	}

	@Test
	public void aBusinessCircleWithoutMerchantsShowsAnEmptyList() {
		mainActivity home = App.home();
		App.waitUntil("the districts", () -> mainActivity.sq_xs_name.size() > 0);
		App.click(home, R.id.main_btn_bdps);
		dzdcActivity list = App.follow(dzdcActivity.class);
		LinearLayout rows = (LinearLayout) list.findViewById(R.id.sjlb_list1);
		App.waitUntil("the merchants", () -> rows.getChildCount() > 0);
		ExpandTabView circles = (ExpandTabView) list.findViewById(R.id.sjlb_expandtab_view2);
		choose(circles, R.id.listView, "天心区");
		choose(circles, R.id.listView2, "黄兴路步行街");
		// The loading text going away marks the end of the request; settling then rules out rows
		// arriving late.
		App.waitUntil("the end of loading", () -> list.findViewById(R.id.sjlb_text_loading).getVisibility() == View.GONE);
		App.settle(300);
		assertEquals(0, rows.getChildCount());
	}

	@Test
	public void searchTabsSearchTheirKindAndScrollingAppendsTheNextPageOfThatTab() {
		App.click(App.home(), R.id.main_btn_dzdc);
		App.click(App.follow(dzdcActivity.class), R.id.sjlb_btn_search);
		searchActivity search = App.follow(searchActivity.class);
		LinearLayout rows = (LinearLayout) search.findViewById(R.id.search_list1);
		// The search screen opened from the list starts with no rows until a tab or keyword is
		// chosen.
		assertEquals(0, rows.getChildCount());

		// Each tab runs a search of its own kind with an empty keyword: local delivery gives its 4
		// merchants.
		App.click(search, R.id.search_r_bdps);
		App.waitUntil("the local-delivery merchants", () -> rows.getChildCount() == 4);
		assertEquals(new HashSet<>(Arrays.asList("邻里生鲜配送", "社区菜篮子", "快送水果铺", "小区便利厨房")), new HashSet<>(names(rows)));

		App.click(search, R.id.search_r_ptwm);
		assertEquals(0xFFFF6600, ((TextView) search.findViewById(R.id.search_text_ptwm)).getCurrentTextColor());
		assertEquals(0xFF999999, ((TextView) search.findViewById(R.id.search_text_bdps)).getCurrentTextColor());
		App.waitUntil("the takeaway merchants", () -> rows.getChildCount() == 10);
		scrollToBottom(search, R.id.search_s1);
		App.waitUntil("the second page", () -> rows.getChildCount() == 20);
		assertNearestFirst(rows, R.drawable.icon_wm);
		// 20 distinct names shows the second page does not repeat the first.
		assertEquals(20, new HashSet<>(names(rows)).size());
	}

	@Test
	public void aNewSearchOnTheSearchScreenPagesThroughItsOwnResults() {
		App.click(App.home(), R.id.main_btn_dzdc);
		App.click(App.follow(dzdcActivity.class), R.id.sjlb_btn_search);
		searchActivity search = App.follow(searchActivity.class);
		LinearLayout rows = (LinearLayout) search.findViewById(R.id.search_list1);
		App.type(search, R.id.search_ed_search, "菜");
		App.click(search, R.id.search_btn_search_big);
		App.waitUntil("the first page", () -> rows.getChildCount() == 10);
		scrollToBottom(search, R.id.search_s1);
		// The second page holds only 6 of the 16 matches, so the count stops at 16 and no third
		// page follows.
		App.waitUntil("the second page", () -> rows.getChildCount() > 10);
		App.settle(300);
		assertEquals(16, rows.getChildCount());   // the seed has 16 merchants with 菜 in a name or a dish
		assertEquals(16, new HashSet<>(names(rows)).size());
	}

	@Test
	public void aKeywordWithAnAmpersandIsSearchedAsTyped() {
		mainActivity home = App.home();
		// If the keyword were cut at the &, 渔火 would match 湘江渔火酒家 as the earlier search did.
		// Finding nothing shows that the whole text was searched.
		App.type(home, R.id.main_ed_search, "渔火&酒家");
		App.click(home, R.id.main_btn_search_big);
		searchActivity search = App.follow(searchActivity.class);
		ImageView picture = (ImageView) search.findViewById(R.id.search_loading_image);
		App.waitUntil("the empty result", () -> shadowOf(picture.getDrawable()).getCreatedFromResId() == R.drawable.loading_fail);
		assertEquals(0, ((LinearLayout) search.findViewById(R.id.search_list1)).getChildCount());
	}

	@Test
	public void withoutALocationFixTheMapMarksTheUserAtItsDefaultCentre() {
		// Clearing the fix makes the map fall back to its default centre, 28.0 and 113.0 degrees,
		// for the user's marker.
		mainActivity.my_gps_jd = "";
		mainActivity.my_gps_wd = "";
		OverlayDemo map = App.start(OverlayDemo.class);
		MapView mapView = (MapView) map.findViewById(R.id.bmapView);
		App.waitUntil("the markers", () -> !mapView.getOverlays().isEmpty());
		OverlayDemo.MyOverlay markers = (OverlayDemo.MyOverlay) mapView.getOverlays().get(0);
		assertTrue(markers.size() > 1);
		assertEquals(28000000, markers.getItem(markers.size() - 1).getPoint().getLatitudeE6());
		assertEquals(113000000, markers.getItem(markers.size() - 1).getPoint().getLongitudeE6());
	}

	@Test
	public void aCommentKeepsTheWholeNicknameOfItsWriter() throws Exception {
		String phone = App.newPhone();
		// The alias is URL-encoded so the & stays inside the nickname when the account is
		// registered.
		assertTrue(Chuli.getHtml(Chuli.yuming + "/jiekou/register.php?user_tel=" + phone + "&user_alias="
				+ URLEncoder.encode("Tom & Jerry", "UTF-8") + "&user_pwd=123456").contains("success"));
		sjDetailActivity detail = openDetail(App.loggedIn(phone, "123456"), "晓园农家菜");
		App.click(detail, R.id.sjdetail_btn_pinglun);
		pinglunActivity comments = App.follow(pinglunActivity.class);
		App.click(comments, R.id.pinglun_btn_pl);
		pinglunFbActivity write = App.follow(pinglunFbActivity.class);
		String words = "好吃" + phone;
		App.type(write, R.id.pinglun_fb_ed_info, words);
		App.click(write, R.id.pinglun_fb_btn_tjpl);
		press(alert("发表评论成功!"), DialogInterface.BUTTON_NEGATIVE);
		LinearLayout rows = (LinearLayout) comments.findViewById(R.id.pinglun_list1);
		App.waitUntil("the new comment", () -> rows.getChildCount() > 0 && words.equals(text(rows.getChildAt(0), R.id.list_pinglun_text_content)));
		// The list must show all of Tom & Jerry, not just the part before the &.
		assertEquals("Tom & Jerry", text(rows.getChildAt(0), R.id.list_pinglun_text_name));
	}

	// ---- helpers

	/** The detail of a dine-in merchant, opened from its row in the list as the user does. */
	private static sjDetailActivity openDetail(mainActivity home, String name) {
		// Opens the dine-in list, so the merchant must be a dine-in one and must be on the first
		// loaded page.
		App.click(home, R.id.main_btn_dzdc);
		dzdcActivity list = App.follow(dzdcActivity.class);
		LinearLayout rows = (LinearLayout) list.findViewById(R.id.sjlb_list1);
		App.waitUntil(name + " in the list", () -> names(rows).contains(name));
		row(rows, name).findViewById(R.id.list_sj_l1).performClick();
		return App.follow(sjDetailActivity.class);
	}

	/** Opens a filter tab and picks the entry with that label from the panel's list. */
	private static void choose(ExpandTabView tab, int listId, String label) {
		// The header is clicked only when the panel is closed. After a first-level choice the
		// panel may still be open for the second level.
		if (!tab.isShowing()) {
			tab.getChildAt(0).performClick();
			App.settle(100);
		}
		// The panel's lists live in the latest popup window, not in the activity's own views.
		ListView entries = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(listId);
		// The entries may fill in after the panel opens, so this waits for the label.
		App.waitUntil(label + " in the panel", () -> child(entries, label) != null);
		child(entries, label).performClick();
		App.settle(100);
	}

	private static View child(ViewGroup group, String label) {
		// Looks only at direct children and matches the label exactly; it returns null when none
		// matches.
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
				return v;
			}
		}
		return null;
	}

	/** Opens the screen the app started, once the app has started it. */
	private static <T extends Activity> T followOnceStarted(Class<T> screen) {
		App.waitUntil(screen.getSimpleName() + " to start", () -> {
			// Intents of other screens are taken off the queue, so the one for the wanted screen
			// ends up first for App.follow.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			if (next != null && !screen.getName().equals(next.getComponent().getClassName())) {
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return false;
			}
			return next != null;
		});
		return App.follow(screen);
	}

	private static void scrollToBottom(Activity screen, int scrollId) {
		LazyScrollView scroll = (LazyScrollView) screen.findViewById(scrollId);
		// Settling first lets the rows lay out, so the child's height is the full height of the
		// list.
		App.settle(100);
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
	}

	private static void assertNearestFirst(LinearLayout rows, int kindIcon) {
		// Starting at 0 and requiring each distance to be at least the one before it checks
		// ascending order; a row shows its distance like 1.2km.
		double last = 0;
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			double km = Double.parseDouble(text(row, R.id.list_sj_text_distance).replace("km", ""));
			assertTrue(km >= last);
			last = km;
			ImageView type = (ImageView) row.findViewById(R.id.list_sj_img_type);
			assertEquals(kindIcon, shadowOf(type.getDrawable()).getCreatedFromResId());
		}
	}

	private static List<String> names(LinearLayout rows) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			names.add(text(rows.getChildAt(i), R.id.list_sj_text_name));
		}
		return names;
	}

	private static View row(LinearLayout rows, String name) {
		// Callers wait for the name to be in the rows first, so the index is found.
		return rows.getChildAt(names(rows).indexOf(name));
	}

	private static View comment(LinearLayout rows, String words) {
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (words.equals(text(rows.getChildAt(i), R.id.list_pinglun_text_content))) {
				return rows.getChildAt(i);
			}
		}
		// A missing comment fails the test here, naming the text that was looked for.
		throw new AssertionError("no comment " + words);
	}

	private static Object image(View row) {
		// Returns the drawable itself, so callers can compare it by identity with the list's
		// placeholder.
		return ((ImageView) row.findViewById(R.id.list_sj_img)).getDrawable();
	}

	/** Whether each tag badge is shown (the code hides one by shrinking it to 0x0). */
	private static List<Boolean> badges(View parent, int... ids) {
		List<Boolean> shown = new ArrayList<>();
		for (int id : ids) {
			// A hidden badge has its layout width set to 0, so any other width counts as shown.
			shown.add(parent.findViewById(id).getLayoutParams().width != 0);
		}
		return shown;
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs whatever the button's handler posted, such as finishing the screen, before
		// the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
