/*
 * Drives the merchant back office end to end under Robolectric. Each test first creates orders
 * directly through the server's order interface with order(), then logs a seed merchant in through
 * the same screens a user taps with dashboard(). It then checks what the dashboard, the pending
 * and processed order lists, the order detail and the settlement screens show, and which alerts
 * they raise. Rows are found by their order code with find/row, and alertAfter picks the alert an
 * action produces out of the dialogs shown since it began. Static fields of the activities
 * (now_sj_id, sjDetailActivity.id and others) are read directly, since that is where those screens
 * keep the state they share.
 */
package com.ixviria;

import static com.ixviria.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huison.tools.Chuli;
import com.huison.tools.ShareUtil;

import java.time.Duration;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The merchant back office, on orders that customers placed. Each test that changes a
 * merchant uses its own seed merchant (40 login, 44 dashboard and closing, 45 processing, 46 processed
 * orders, 47 order detail, 48 settlement, 55 a dine-in order; merchant 1 is only read).
 */
@RunWith(RobolectricTestRunner.class)
public class MerchantJobsTest {

	/** When an order was placed, as the server writes it. */
	private static final String STAMP = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";

	@Test
	public void merchantLogsInWithThePushIdsAndIsRememberedAfterwards() {
		// Home is built through its whole lifecycle so that its location and push binding start;
		// the merchant log-in below needs both the location fix and the push ids.
		ActivityController<mainActivity> home = Robolectric.buildActivity(mainActivity.class).setup();
		App.waitUntil("a location fix", () -> !"".equals(mainActivity.my_gps_jd));
		// Hands home the intent it recorded for mainActivity, which is how home comes to hold the
		// push ids checked next.
		home.newIntent(App.started(mainActivity.class));
		assertFalse(mainActivity.now_baidu_userid.isEmpty());
		assertFalse(mainActivity.now_baidu_channelid.isEmpty());

		loginActivity login = App.start(loginActivity.class);
		App.click(login, R.id.login_btn_sjht);
		login_sjActivity sj = App.follow(login_sjActivity.class);
		App.click(sj, R.id.login_sj_btn_login);
		// An empty name is checked before the password, so each of these two toasts needs only one
		// field filled.
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		App.type(sj, R.id.login_sj_ed_name, phone(40));
		App.click(sj, R.id.login_sj_btn_login);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		App.type(sj, R.id.login_sj_ed_pwd1, "654321");
		// A wrong password and one containing '&' are both refused with the same alert, which
		// shows that the password is sent intact rather than cut at the '&'.
		assertEquals("登陆失败!", alertAfter(() -> App.click(sj, R.id.login_sj_btn_login)));
		App.type(sj, R.id.login_sj_ed_pwd1, "123456&8");
		assertEquals("登陆失败!", alertAfter(() -> App.click(sj, R.id.login_sj_btn_login)));
		// Failed attempts must leave the logged-in merchant phone empty.
		assertEquals("", mainActivity.now_sj_phone);

		// sj_return.php goes with every attempt, carrying the ids read from the push above
		App.type(sj, R.id.login_sj_ed_pwd1, "123456");
		App.click(sj, R.id.login_sj_btn_login);
		// A successful log-in finishes the log-in screen, so waiting on isFinishing is what tells
		// us the dashboard has been started.
		App.waitUntil("the dashboard", sj::isFinishing);
		main_sjActivity dash = App.follow(main_sjActivity.class);
		assertEquals("陈姐饺子馆后台管理", App.text(dash, R.id.main_sj_text_title));
		assertEquals("40", mainActivity.now_sj_id);

		// Once logged in, the back-office button on the user's log-in screen goes straight to the
		// dashboard instead of the merchant log-in.
		App.click(login, R.id.login_btn_sjht);
		App.started(main_sjActivity.class);
		// The phone is kept in preferences under the key "sj_id" and prefilled the next time the
		// merchant log-in opens.
		assertEquals(phone(40), ShareUtil.getPrefString(RuntimeEnvironment.getApplication(), "sj_id", ""));
		assertEquals(phone(40), App.text(App.start(login_sjActivity.class), R.id.login_sj_ed_name));
	}

	@Test
	public void dashboardListsThePendingOrdersClosesTheShopAndOpensItsPage() {
		// The shop must be visible to customers before closing, so the later check that it is
		// missing really shows the effect of closing.
		assertTrue(customerLists().contains("小胖烤鸭饭"));
		Order order = order(44, "周先生", "天心区城南路8号");

		main_sjActivity dash = dashboard(44);
		LinearLayout list = (LinearLayout) dash.findViewById(R.id.main_sj_list1);
		// The pending-count label must equal the number of rows the dashboard drew.
		assertEquals(String.valueOf(list.getChildCount()), App.text(dash, R.id.main_sj_text_wclnum));
		View row = row(list, R.id.list_ddtx_text_ddbh, order.code);
		assertEquals(order.amount, text(row, R.id.list_ddtx_text_ddjg));
		assertTrue(text(row, R.id.list_ddtx_text_xdsj).matches(STAMP));
		assertEquals("送餐时间：", text(row, R.id.list_ddtx_textv_scsj_change));
		assertEquals("立即送达", text(row, R.id.list_ddtx_text_scsj));

		// Closing succeeds once and turns the button into "open shop". Pressing it again does not
		// reopen the shop; it only says that reopening has to be requested from the administrator.
		assertEquals("关闭成功!", alertAfter(() -> App.click(dash, R.id.main_sj_btn_close)));
		assertEquals("开启店铺", App.text(dash, R.id.main_sj_btn_close));
		assertEquals("开启商铺需要向管理员申请!", alertAfter(() -> App.click(dash, R.id.main_sj_btn_close)));
		assertFalse(customerLists().contains("小胖烤鸭饭"));

		App.click(dash, R.id.main_sj_btn_jrdp);
		sjDetailActivity page = App.follow(sjDetailActivity.class);
		// The shop page is told which shop to show through its static id, which the dashboard sets
		// to the logged-in merchant.
		assertEquals("44", sjDetailActivity.id);
		// The minimum-order label appears only after the page has loaded, and only for a takeaway
		// shop, so it is the signal to wait for.
		App.waitUntil("the takeaway shop's page", () -> "起送价格".equals(App.text(page, R.id.sjdetail_text_rjtext)));
		assertEquals(View.VISIBLE, page.findViewById(R.id.sjdetail_btn_wyhwm).getVisibility());
		assertEquals("uploads/sj/44_top.png", sjDetailActivity.toppic);
		assertEquals("uploads/sj/44.png", sjDetailActivity.imgurl);
		assertEquals("TRUE TRUE TRUE FALSE", sjDetailActivity.cate1 + " " + sjDetailActivity.cate2 + " "
				+ sjDetailActivity.cate3 + " " + sjDetailActivity.cate4);
	}

	@Test
	public void processingAPendingOrderMovesItToTheProcessedOrders() {
		Order order = order(45, "吴女士", "岳麓区麓山路3号");
		// A second, identical order is made here so that the customer can delete it near the end,
		// while its row is still shown on the dashboard.
		Order gone = order(45, "吴女士", "岳麓区麓山路3号");
		main_sjActivity dash = dashboard(45);
		// The count before processing; after processing the dashboard must show exactly one less.
		int pending = Integer.parseInt(App.text(dash, R.id.main_sj_text_wclnum));

		App.click(dash, R.id.main_sj_btn_wjddd);
		wcldd_sjActivity open = App.follow(wcldd_sjActivity.class);
		App.waitUntil("the pending orders", () -> !open.pg.isShowing());
		View row = row((LinearLayout) open.findViewById(R.id.wcldd_sj_list1), R.id.list_ddtx_text_ddbh, order.code);
		assertTrue(text(row, R.id.list_ddtx_text_xdsj).matches(STAMP));
		assertEquals("立即送达", text(row, R.id.list_ddtx_text_scsj));
		assertEquals("处理成功!", alertAfter(() -> row.findViewById(R.id.list_ddtx_btn_lql).performClick()));
		// Processing makes the dashboard reload itself, so we wait for both its progress dialog to
		// close and the count to drop.
		App.waitUntil("the dashboard to reload", () -> !dash.pg.isShowing()
				&& String.valueOf(pending - 1).equals(App.text(dash, R.id.main_sj_text_wclnum)));
		assertNull(find((LinearLayout) dash.findViewById(R.id.main_sj_list1), R.id.list_ddtx_text_ddbh, order.code));

		// Reopening the pending list from its own screen confirms that the server, and not only
		// the dashboard, has dropped the order.
		App.click(open, R.id.wcldd_sj_btn_wjddd);
		wcldd_sjActivity again = App.follow(wcldd_sjActivity.class);
		App.waitUntil("the pending orders", () -> !again.pg.isShowing());
		assertNull(find((LinearLayout) again.findViewById(R.id.wcldd_sj_list1), R.id.list_ddtx_text_ddbh, order.code));
		App.click(again, R.id.wcldd_sj_btn_yjddd);
		ycldd_sjActivity done = App.follow(ycldd_sjActivity.class);
		App.waitUntil("the processed orders", () -> !done.pg.isShowing());
		View processed = row((LinearLayout) done.findViewById(R.id.ycldd_sj_list1), R.id.list_ddtx_text_ddbh, order.code);
		// Processed rows hide the process button but keep it in the layout.
		assertEquals(View.INVISIBLE, processed.findViewById(R.id.list_ddtx_btn_lql).getVisibility());
		assertTrue(text(processed, R.id.list_ddtx_text_xdsj).matches(STAMP));
		assertEquals("立即送达", text(processed, R.id.list_ddtx_text_scsj));

		// the customer deletes the other order (as 待付款 does) before the shop processes it: the server refuses
		assertTrue(Chuli.getHtml("http://www.ordering.example/jiekou/order_del.php?order_code=" + gone.code).contains("success"));
		// The dashboard has not reloaded since the deletion, so the deleted order's row is still
		// there to press.
		View taken = row((LinearLayout) dash.findViewById(R.id.main_sj_list1), R.id.list_ddtx_text_ddbh, gone.code);
		assertEquals("处理失败!", alertAfter(() -> taken.findViewById(R.id.list_ddtx_btn_lql).performClick()));
	}

	@Test
	public void aProcessedOrderOpensAndIsDeletedByALongPressOnlyWhenConfirmed() {
		Order order = order(46, "郑先生", "开福区湘江中路5号");
		main_sjActivity dash = dashboard(46);
		View pending = row((LinearLayout) dash.findViewById(R.id.main_sj_list1), R.id.list_ddtx_text_ddbh, order.code);
		// The order is processed first, so that it appears among the processed orders.
		assertEquals("处理成功!", alertAfter(() -> pending.findViewById(R.id.list_ddtx_btn_lql).performClick()));

		App.click(dash, R.id.main_sj_btn_yjddd);
		ycldd_sjActivity done = App.follow(ycldd_sjActivity.class);
		App.waitUntil("the processed orders", () -> !done.pg.isShowing());
		LinearLayout list = (LinearLayout) done.findViewById(R.id.ycldd_sj_list1);
		// Row count before the long presses; cancelling must leave it as is and confirming must
		// lower it by one.
		int count = list.getChildCount();
		View row = row(list, R.id.list_ddtx_text_ddbh, order.code);
		row.performClick();
		// A tap opens the detail screen, passing the order code as the "ddbh" extra.
		assertEquals(order.code, App.started(ddxq_sjActivity.class).getStringExtra("ddbh"));

		row.performLongClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否删除订单？", String.valueOf(shadowOf(ask).getMessage()));
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Gives any deletion time to run, so that an unchanged count really means the cancel kept
		// the row.
		App.settle(300);
		assertEquals(count, list.getChildCount());

		row.performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Each poll idles the main looper by 200 ms so that the delete request's result can be
		// handled and the row removed.
		App.waitUntil("the row to go", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return find(list, R.id.list_ddtx_text_ddbh, order.code) == null;
		});
		assertEquals(count - 1, list.getChildCount());
		// Reloading the processed list shows that the server deleted the order, not only the
		// screen.
		App.click(done, R.id.ycldd_sj_btn_yjddd);
		ycldd_sjActivity again = App.follow(ycldd_sjActivity.class);
		App.waitUntil("the processed orders", () -> !again.pg.isShowing());
		assertNull(find((LinearLayout) again.findViewById(R.id.ycldd_sj_list1), R.id.list_ddtx_text_ddbh, order.code));
	}

	@Test
	public void orderDetailShowsContactPeopleAmountTimesAddressAndDishes() {
		Order order = order(47, "王女士", "雨花区韶山路66号");
		main_sjActivity dash = dashboard(47);
		View row = row((LinearLayout) dash.findViewById(R.id.main_sj_list1), R.id.list_ddtx_text_ddbh, order.code);
		row.performClick();
		ddxq_sjActivity detail = App.follow(ddxq_sjActivity.class);
		LinearLayout list = (LinearLayout) detail.findViewById(R.id.ddxq_sj_list1);
		// The detail list holds one view per order, so a single child means the detail has loaded.
		App.waitUntil("the order detail", () -> list.getChildCount() == 1);

		View d = list.getChildAt(0);
		assertEquals(order.code, text(d, R.id.list_ddxq_text_ddbh));
		// The contact phone shown is the customer's log-in phone, which order() also posts as
		// link_tel.
		assertEquals(order.customer, text(d, R.id.list_ddxq_text_lxdh));
		assertEquals("王女士", text(d, R.id.list_ddxq_text_lxr));
		assertEquals("1", text(d, R.id.list_ddxq_text_rs));
		assertEquals(order.amount, text(d, R.id.list_ddxq_text_ddje));
		// The detail must show the same placing time as the dashboard row, not a new one.
		assertEquals(text(row, R.id.list_ddtx_text_xdsj), text(d, R.id.list_ddxq_text_xdsj));
		assertTrue(text(d, R.id.list_ddxq_text_xdsj).matches(STAMP));
		assertEquals("送餐时间：", text(d, R.id.list_ddxq_text_scsj_change));
		assertEquals("立即送达", text(d, R.id.list_ddxq_text_scsj));
		assertEquals("雨花区韶山路66号", text(d, R.id.list_ddxq_text_scdz));
		assertEquals(View.VISIBLE, d.findViewById(R.id.list_ddxq_ll_scdz).getVisibility());
		assertEquals("立即送达", text(d, R.id.list_ddxq_text_scsd));
		assertEquals(View.VISIBLE, d.findViewById(R.id.list_ddxq_ll_scsd).getVisibility());
		LinearLayout dishes = (LinearLayout) d.findViewById(R.id.list_ddxq_text_cdmx);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < dishes.getChildCount(); i++) {
			shown.add(((TextView) dishes.getChildAt(i)).getText().toString());
		}
		// Dishes are listed in the order they were posted, as "name  x  qty", the same strings
		// order() built.
		assertEquals(order.lines, shown);
	}

	@Test
	public void aDineInOrderShowsItsDiningTimeWithoutAddressOrSpeed() {
		// An empty address makes order() post a dine-in order for 4 people at a fixed dining time.
		Order order = order(55, "钱先生", "");
		main_sjActivity dash = dashboard(55);
		View row = row((LinearLayout) dash.findViewById(R.id.main_sj_list1), R.id.list_ddtx_text_ddbh, order.code);
		// For dine-in the time label reads "dining time" and the row shows how many people are
		// coming.
		assertEquals("就餐时间：", text(row, R.id.list_ddtx_textv_scsj_change));
		assertEquals("2030-05-01 12时 30分", text(row, R.id.list_ddtx_text_scsj));
		assertEquals("4", text(row, R.id.list_ddtx_text_ycrs));

		row.performClick();
		ddxq_sjActivity detail = App.follow(ddxq_sjActivity.class);
		LinearLayout list = (LinearLayout) detail.findViewById(R.id.ddxq_sj_list1);
		App.waitUntil("the order detail", () -> list.getChildCount() == 1);
		View d = list.getChildAt(0);
		assertEquals("就餐时间：", text(d, R.id.list_ddxq_text_scsj_change));
		assertEquals("2030-05-01 12时 30分", text(d, R.id.list_ddxq_text_scsj));
		// Dine-in details hide the address and the delivery-speed rows entirely.
		assertEquals(View.GONE, d.findViewById(R.id.list_ddxq_ll_scdz).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.list_ddxq_ll_scsd).getVisibility());
		assertEquals("4", text(d, R.id.list_ddxq_text_rs));
	}

	@Test
	public void settlementWithdrawsAndChangesTheWithdrawalPasswordRefusingWrongOnes() {
		main_sjActivity dash = dashboard(48);
		App.click(dash, R.id.main_sj_btn_jszx);
		jszxActivity s = App.follow(jszxActivity.class);
		App.waitUntil("the balances", () -> !s.pg.isShowing());
		// The account balance, before any withdrawal; the amount that can be withdrawn is expected
		// to equal it.
		double balance = Double.parseDouble(App.text(s, R.id.jszx_text_zhye));
		assertEquals(App.text(s, R.id.jszx_text_zhye), App.text(s, R.id.jszx_text_ktqje));
		int records = ((LinearLayout) s.findViewById(R.id.jszx_list1)).getChildCount();

		String refused = "提款失败，请检查提款密码是否正确！";
		// A wrong password and an amount one above the balance are refused with the same message,
		// so the balance check is folded into that message.
		assertEquals(refused, withdraw(s, "10", "123123"));
		assertEquals(refused, withdraw(s, money(balance + 1), "888888"));
		assertEquals("提款成功！", withdraw(s, "10", "888888"));

		assertEquals("修改失败，请检查旧密码是否正确！", changePassword(s, "000000", "666666"));
		// The new password holds a space, '&' and '+', so it only works if it is sent without
		// being altered.
		assertEquals("修改成功！", changePassword(s, "888888", "6 6&6+"));
		// After the change the old password no longer works and the new one does.
		assertEquals(refused, withdraw(s, "1", "888888"));
		assertEquals("提款成功！", withdraw(s, "1", "6 6&6+"));

		// Choosing the third period reloads the figures. The balance must have dropped by the two
		// withdrawals, 10 + 1 = 11; for example, 100 becomes 89.
		App.click(s, R.id.jszx_radiobutton3);
		App.waitUntil("the balances", () -> !s.pg.isShowing());
		assertEquals(money(balance - 11), App.text(s, R.id.jszx_text_zhye));
		LinearLayout list = (LinearLayout) s.findViewById(R.id.jszx_list1);
		assertEquals(records + 2, list.getChildCount());
		// Withdrawal records are listed newest first, so the 1 comes before the 10.
		assertEquals("1", text(list.getChildAt(0), R.id.list_tkjl_text_price));
		assertEquals("10", text(list.getChildAt(1), R.id.list_tkjl_text_price));
	}

	@Test
	public void settlementPeriodsShowTheirOwnSalesAndWithdrawals() {
		// Merchant 1 is only read here, so its seed figures stay the same from run to run.
		main_sjActivity dash = dashboard(1);
		App.click(dash, R.id.main_sj_btn_jszx);
		jszxActivity s = App.follow(jszxActivity.class);
		App.waitUntil("the balances", () -> !s.pg.isShowing());
		LinearLayout list = (LinearLayout) s.findViewById(R.id.jszx_list1);
		String balance = App.text(s, R.id.jszx_text_zhye);
		// The total withdrawn in the default period, compared below with the third period's total.
		double week = Double.parseDouble(App.text(s, R.id.jszx_text_ytqzje));
		int weekRecords = list.getChildCount();

		// The second period lists the same records as the default. The third adds one older
		// withdrawal of 50, which appears last, raises the total by 50 and leaves the balance
		// unchanged.
		App.click(s, R.id.jszx_radiobutton2);
		App.waitUntil("the balances", () -> !s.pg.isShowing());
		assertEquals(weekRecords, list.getChildCount());
		App.click(s, R.id.jszx_radiobutton3);
		App.waitUntil("the balances", () -> !s.pg.isShowing());
		assertEquals(weekRecords + 1, list.getChildCount());
		assertEquals("50", text(list.getChildAt(weekRecords), R.id.list_tkjl_text_price));
		assertEquals(week + 50, Double.parseDouble(App.text(s, R.id.jszx_text_ytqzje)), 0.001);
		assertEquals(balance, App.text(s, R.id.jszx_text_zhye));
	}

	@Test
	public void whenTheServerFailsLogInClosingAndSettlementSaySoAndTheShopStaysOpen() {
		main_sjActivity dash = dashboard(1);
		String yuming = Chuli.yuming;
		Chuli.yuming = yuming + "/down";	// every request there answers 404
		try {
			// The button text before the failed close; it must stay the same, which means the shop
			// stays open.
			String open = App.text(dash, R.id.main_sj_btn_close);
			assertEquals("关闭失败!", alertAfter(() -> App.click(dash, R.id.main_sj_btn_close)));
			assertEquals(open, App.text(dash, R.id.main_sj_btn_close));

			App.click(dash, R.id.main_sj_btn_jszx);
			App.follow(jszxActivity.class);
			// Settlement reports the failure as an alert once it is opened.
			App.alert("获取信息失败！");

			login_sjActivity sj = App.start(login_sjActivity.class);
			App.type(sj, R.id.login_sj_ed_name, phone(1));
			App.type(sj, R.id.login_sj_ed_pwd1, "123456");
			assertEquals("登陆失败!", alertAfter(() -> App.click(sj, R.id.login_sj_btn_login)));
		} finally {
			// Restored in finally so that later tests reach the live server again, even if an
			// assertion here fails.
			Chuli.yuming = yuming;
		}
	}

	// ---------------------------------------------------------------- helpers

	/** Merchant n's log-in phone. */
	private static String phone(int n) {
		// Zero-pads n to eight digits after "139": phone(40) gives "13900000040".
		return String.format("139%08d", n);
	}

	/** Home, the user's log-in screen, 商家后台, log in as merchant n: its dashboard with the pending orders loaded. */
	private static main_sjActivity dashboard(int n) {
		// Starts from home, so that each log-in goes through the same screens whatever an earlier
		// test left open.
		App.home();
		loginActivity login = App.start(loginActivity.class);
		App.click(login, R.id.login_btn_sjht);
		login_sjActivity sj = App.follow(login_sjActivity.class);
		App.type(sj, R.id.login_sj_ed_name, phone(n));
		App.type(sj, R.id.login_sj_ed_pwd1, "123456");
		App.click(sj, R.id.login_sj_btn_login);
		App.waitUntil("the dashboard", sj::isFinishing);
		main_sjActivity dash = App.follow(main_sjActivity.class);
		// The dashboard shows a progress dialog while it loads the pending orders; it is returned
		// only once that dialog has closed.
		App.waitUntil("the pending orders", () -> !dash.pg.isShowing());
		return dash;
	}

	/**
	 * What a test needs to know about one order: customer holds the new customer's phone, code the
	 * order code the server returned, amount the total written as money() writes it, and lines the
	 * dish lines the detail screen should show.
	 */
	static class Order {
		String customer;
		String code;
		String amount;
		List<String> lines = new ArrayList<String>();
	}

	/**
	 * A fresh customer with that nickname (set as the settings screen does) orders the merchant's first two
	 * dishes (2 and 1), posted as the order screens send it: a takeaway order (ddqrActivity.handle_SCDD_HDFK)
	 * when there is an address, else a dine-in one for 4 (ddqr_dzdcActivity.handle_SCDD_HDFK).
	 */
	private static Order order(int sj, String alias, String address) {
		try {
			Order order = new Order();
			// Each order gets a fresh customer, so orders from different tests never share a
			// customer.
			order.customer = App.newUser("123456");
			assertTrue(Chuli.getHtml(Chuli.yuming + "/jiekou/user_modify.php?user_tel=" + order.customer
					+ "&user_alias=" + alias).contains("success"));
			// The dishes come from the first category of the merchant's menu, and at least two are
			// needed.
			JSONArray dishes = new JSONObject(Chuli.getHtml(Chuli.yuming + "/jiekou/caipin.php?sj_id=" + sj))
					.getJSONArray("caipin").getJSONObject(0).getJSONArray("content");
			String info = "";
			double sum = 0;
			for (int i = 0; i < 2; i++) {
				JSONObject dish = dishes.getJSONObject(i);
				// The first dish is ordered twice and the second once.
				int qty = 2 - i;
				// A price may carry a unit after '/', which is dropped: "12/份" gives 12.
				String price = dish.getString("price").split("/")[0];
				// Each dish adds "_id|qty|price". substring(1) later drops the leading '_': for
				// example, "_3|2|12_4|1|8" becomes "3|2|12_4|1|8", with sum 2×12 + 1×8 = 32.
				info += "_" + dish.getString("caipin_id") + "|" + qty + "|" + price;
				sum += Double.parseDouble(price) * qty;
				order.lines.add(dish.getString("caishiname") + "  x  " + qty);
			}
			boolean takeaway = !"".equals(address);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("sj_id", String.valueOf(sj)));
			params.add(new BasicNameValuePair("user_name", alias));
			params.add(new BasicNameValuePair("link_man", alias));
			params.add(new BasicNameValuePair("link_tel", order.customer));
			params.add(new BasicNameValuePair("link_address", address));
			// Takeaway orders are "deliver now" for one person with order_flag 1. Dine-in orders
			// get a fixed dining time for 4 people, no speed, and order_flag 2.
			params.add(new BasicNameValuePair("link_time", takeaway ? "立即送达" : "2030-05-01 12时 30分"));
			params.add(new BasicNameValuePair("link_sudu", takeaway ? "立即送达" : ""));
			params.add(new BasicNameValuePair("link_ren", takeaway ? "1" : "4"));
			params.add(new BasicNameValuePair("order_flag", takeaway ? "1" : "2"));
			params.add(new BasicNameValuePair("meno", ""));
			params.add(new BasicNameValuePair("product_info", info.substring(1)));
			params.add(new BasicNameValuePair("order_source", "android"));
			JSONObject answer = new JSONObject(Chuli.postData(Chuli.yuming + "/jiekou/order.php", params));
			// The server must answer with states "success" and the new order code.
			assertEquals("success", answer.getString("states"));
			order.code = answer.getString("order_code");
			order.amount = money(sum);
			return order;
		} catch (Exception e) {
			// Checked JSON and network exceptions are turned into a test failure.
			throw new AssertionError(e);
		}
	}

	/** What a customer near the shops gets from the list of its kind and category (shanghu2.php) and from the search for its name (search.php). */
	private static String customerLists() {
		// Both queries are made from the same nearby coordinates, so they list the shops a
		// customer near them would see.
		String at = "&zb_w=112.970856,28.182649&zb_y=28.182649";
		return Chuli.getHtml("http://www.shopdirectory.example/jiekou/shanghu2.php?sj_sort=1&cate_id=21&page=1&sj_category=2" + at)
				+ Chuli.getHtml("http://www.shopsearch.example/jiekou/search.php?keyword=小胖烤鸭饭&cate=1&sj_category=2&page=1" + at);
	}

	/** The server's way of writing an amount: 56, 12.5. */
	private static String money(double x) {
		// Rounds to two places half-up, then strips trailing zeros: 12.5 gives 12.50 and then
		// "12.5", and 56.0 gives 56.00 and then "56". toPlainString keeps "56" from turning into
		// 5.6E+1.
		return new java.math.BigDecimal(x).setScale(2, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	/**
	 * Returns the first row whose view with that id shows exactly that text, or null when no row
	 * does.
	 */
	private static View find(LinearLayout list, int id, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text.equals(text(list.getChildAt(i), id))) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Like find, but fails the test, naming the text, when there is no such row.
	 */
	private static View row(LinearLayout list, int id, String text) {
		View row = find(list, id, text);
		assertNotNull("no row " + text, row);
		return row;
	}

	/** Does the action and returns the message of the alert that follows it (progress dialogs passed over). */
	private static String alertAfter(Runnable action) {
		// Counting the dialogs shown before the action means that only dialogs shown after it are
		// considered.
		int before = ShadowDialog.getShownDialogs().size();
		action.run();
		App.waitUntil("an alert", () -> alertSince(before) != null);
		return String.valueOf(shadowOf(alertSince(before)).getMessage());
	}

	private static AlertDialog alertSince(int index) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = index; i < shown.size(); i++) {
			// ProgressDialog is itself an AlertDialog, so it has to be excluded explicitly.
			if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) {
				return (AlertDialog) shown.get(i);
			}
		}
		return null;
	}

	private static String withdraw(jszxActivity s, String amount, String password) {
		App.click(s, R.id.jszx_btn_tk);
		// Pressing the withdraw button shows its input dialog, which is the latest dialog at this
		// point.
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.dialog_mb_ed_je)).setText(amount);
		((TextView) d.findViewById(R.id.dialog_mb_ed_mm)).setText(password);
		return alertAfter(() -> d.findViewById(R.id.dialog_mb_btn_submit).performClick());
	}

	private static String changePassword(jszxActivity s, String old, String fresh) {
		App.click(s, R.id.jszx_btn_xgtkmm);
		// The change-password dialog is filled in and submitted the same way as the withdrawal
		// dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.dialog_xgtkmm_ed_pwdold)).setText(old);
		((TextView) d.findViewById(R.id.dialog_xgtkmm_ed_pwdnew)).setText(fresh);
		return alertAfter(() -> d.findViewById(R.id.dialog_xgtkmm_btn_submit).performClick());
	}
}
