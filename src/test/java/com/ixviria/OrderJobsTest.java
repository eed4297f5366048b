/*
 * Drives the app's ordering screens end to end under Robolectric against a live backend, then
 * checks the results both on screen and through the backend's own query endpoints. Each test
 * starts from a helper that clears the static carts on mainActivity and prepares the static fields
 * that the menu or order screens read, because those lists and fields are shared between screens
 * and between tests. The tests then move through the screens in this order: menu, cart, order
 * screen, SMS verification, pay choice. The private helpers at the bottom also read the backend:
 * orders fetches the user's order list and merchantOrder fetches the merchant's pending list.
 */
package com.ixviria;

import static com.ixviria.App.alert;
import static com.ixviria.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alipay.android.msp.demo.ExternalPartner;
import com.huison.tools.Chuli;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The menu, a dish, the cart, takeaway, dine-in and booking, flash sale, bank offers. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

	/** 易家粉面馆 (takeaway, with card) and 湘江渔火酒家 (dine-in, with card); 青石巷小厨 is dine-in without card. */
	private static final String TAKEAWAY = "25", DINE_IN = "1", NO_CARD = "2";

	/**
	 * Five taps on the menu are traced into one row's count, the footer count and total, and the
	 * badge. The test then switches to picture mode and back, adds a dish through its big-picture
	 * dialog and follows the call button.
	 */
	@Test
	public void theMenuAddsDishesInListAndPictureModeAndTotalsThem() throws Exception {
		JSONObject served = new JSONObject(Chuli.getHtml(Chuli.yuming + "/jiekou/caipin.php?sj_id=" + TAKEAWAY));
		dclistActivity menu = menu(App.home(), TAKEAWAY, "易家粉面馆", true);
		assertEquals("易家粉面馆", App.text(menu, R.id.dc_list_text_name));
		assertEquals("共" + served.getString("sj_caipin_num") + "道菜", App.text(menu, R.id.dc_list_text_sum));
		LinearLayout groups = (LinearLayout) menu.findViewById(R.id.dc_list_list1);
		assertEquals(Arrays.asList("套餐", "粉面", "小吃饮品"), Arrays.asList(text(groups.getChildAt(0), R.id.list_cs_fl_text_name),
				text(groups.getChildAt(1), R.id.list_cs_fl_text_name), text(groups.getChildAt(2), R.id.list_cs_fl_text_name)));
		// The list starts on the first group, so its rows match the first served group's dishes
		// one for one.
		assertEquals(served.getJSONArray("caipin").getJSONObject(0).getJSONArray("content").length(), dishes(menu).getChildCount());
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.dc_list_shuzi).getVisibility());

		View first = dishes(menu).getChildAt(0), second = dishes(menu).getChildAt(1);
		// Trace of the taps: first 1, first 2, second 1, first minus to 1, first 2, so first is 2,
		// second is 1 and the total is 3.
		tap(first, R.id.list_cs_list_btn_ljgm);
		tap(first, R.id.list_cs_list_btn_ljgm);
		tap(second, R.id.list_cs_list_btn_ljgm);
		tap(first, R.id.list_cs_list_btn_jian);
		tap(first, R.id.list_cs_list_btn_ljgm);
		assertEquals("2", text(first, R.id.list_cs_list_text_sum));
		assertEquals(View.VISIBLE, first.findViewById(R.id.list_cs_list_btn_jian).getVisibility());
		assertEquals("共3份", App.text(menu, R.id.dc_list_text_cpsl));
		// The expected total is built by Java's double-to-text conversion, so a whole sum such as
		// 36 is expected as "36.0元".
		assertEquals((2 * price(first) + price(second)) + "元", App.text(menu, R.id.dc_list_text_cpprice));
		assertEquals("3", App.text(menu, R.id.dc_list_shuzi));

		App.click(menu, R.id.dc_list_r_btn_dtms);
		GridView grid = pictures(menu, text(first, R.id.list_cs_list_text_name));
		assertEquals(dishes(menu).getChildCount(), grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, grid.getVisibility());
		// Choosing the second group in picture mode must refill the grid with that group's dishes,
		// which pictures() waits for by the first name.
		groups.getChildAt(1).findViewById(R.id.list_cs_fl_l1).performClick();
		JSONArray noodles = served.getJSONArray("caipin").getJSONObject(1).getJSONArray("content");
		pictures(menu, noodles.getJSONObject(0).getString("caishiname"));
		assertEquals(noodles.length(), grid.getAdapter().getCount());

		App.click(menu, R.id.dc_list_r_btn_lbms);
		// Going back to list mode shows the group that was chosen in picture mode, not the first
		// one.
		App.waitUntil("the second group's dishes", () -> dishes(menu).getChildCount() == noodles.length());
		View noodle = dishes(menu).getChildAt(0);
		tap(noodle, R.id.list_cs_list_img);
		Dialog big = ShadowDialog.getLatestDialog();
		assertTrue(big.isShowing());
		assertEquals(text(noodle, R.id.list_cs_list_text_name), text(big.findViewById(R.id.dialog_bigpic_l1), R.id.dialog_bigpic_text_name));
		// The dialog's submit button adds the dish, so the count goes from 3 to 4 and the total
		// gains this noodle's price.
		big.findViewById(R.id.dialog_bigpic_btn_submit).performClick();
		App.settle(100);
		assertFalse(big.isShowing());
		assertEquals("共4份", App.text(menu, R.id.dc_list_text_cpsl));
		assertEquals((2 * price(first) + price(second) + price(noodle)) + "元", App.text(menu, R.id.dc_list_text_cpprice));

		App.click(menu, R.id.dc_list_btn_call);
		Intent call;
		// Other activities may have been started earlier, so the loop skips past them to the call
		// intent.
		do {
			call = shadowOf(menu).getNextStartedActivity();
		} while (!Intent.ACTION_CALL.equals(call.getAction()));
		assertEquals("tel:" + served.getString("sj_tel"), call.getDataString());
	}

	/**
	 * Opens a dish's detail from picture mode, buys it there and checks the static cart lists,
	 * then goes on to the merchant page.
	 */
	@Test
	public void buyNowOnADishsDetailPutsItInTheCartAndEnterShopOpensTheMerchant() {
		dclistActivity menu = menu(App.home(), DINE_IN, "湘江渔火酒家", false);
		App.click(menu, R.id.dc_list_r_btn_dtms);
		GridView grid = pictures(menu, text(dishes(menu).getChildAt(0), R.id.list_cs_list_text_name));
		View cell = grid.getAdapter().getView(0, null, grid);
		grid.performItemClick(cell, 0, 0);
		csDetailActivity detail = App.follow(csDetailActivity.class);
		App.waitUntil("the dish", () -> detail.findViewById(R.id.csdetail_btn_ljgm).isEnabled());
		assertEquals(text(cell, R.id.item_gv_text_name), App.text(detail, R.id.csdetail_text_name));
		assertEquals("商家名称：湘江渔火酒家", App.text(detail, R.id.csdetail_text_sj_name));

		App.click(detail, R.id.csdetail_btn_ljgm);
		alert("加入购物车成功!");
		// The cart lists start empty (menu() clears them), so one purchase leaves exactly one
		// entry in each.
		assertEquals(Arrays.asList(text(cell, R.id.item_gv_text_name)), mainActivity.gwc_name);
		assertEquals(Arrays.asList(Double.parseDouble(App.text(detail, R.id.csdetail_text_nowprice))), mainActivity.gwc_price);
		assertEquals(Arrays.asList(1), mainActivity.gwc_sum);

		App.click(detail, R.id.csdetail_btn_jrdp);
		sjDetailActivity shop = App.follow(sjDetailActivity.class);
		App.waitUntil("the merchant", () -> "湘江渔火酒家".equals(App.text(shop, R.id.sjdetail_text_name)));
	}

	/**
	 * Changes counts in the cart and removes a row at zero, logs in when asked, submits, then
	 * empties the cart and checks that submitting is refused.
	 */
	@Test
	public void theCartChangesCountsAsksToLogInAndRefusesToSubmitWhenEmpty() {
		dclistActivity menu = menu(App.home(), TAKEAWAY, "易家粉面馆", true);
		View first = dishes(menu).getChildAt(0), second = dishes(menu).getChildAt(1);
		tap(first, R.id.list_cs_list_btn_ljgm);
		tap(second, R.id.list_cs_list_btn_ljgm);
		buycarActivity cart = cart(menu);
		LinearLayout rows = (LinearLayout) cart.findViewById(R.id.buycar_list1);
		assertEquals("易家粉面馆", App.text(cart, R.id.buycar_text_name));
		assertEquals(2, rows.getChildCount());
		assertEquals(price(first) + "元", text(rows.getChildAt(0), R.id.list_buycar_text_nowprice));
		assertEquals("共2份", App.text(cart, R.id.buycar_text_count));

		// Row 0 goes 1, 2, 3, then back to 2, so the total is 2 of first plus 1 of second, that is
		// 3.
		tap(rows.getChildAt(0), R.id.list_buycar_btn_add);
		tap(rows.getChildAt(0), R.id.list_buycar_btn_add);
		tap(rows.getChildAt(0), R.id.list_buycar_btn_minus);
		assertEquals("2", text(rows.getChildAt(0), R.id.list_buycar_text_sum));
		assertEquals("共3份", App.text(cart, R.id.buycar_text_count));
		assertEquals((2 * price(first) + price(second)) + "元", App.text(cart, R.id.buycar_text_sum));
		// Taking row 1 from 1 down to 0 removes the row instead of showing zero.
		tap(rows.getChildAt(1), R.id.list_buycar_btn_minus);
		assertEquals(1, rows.getChildCount());
		assertEquals("共2份", App.text(cart, R.id.buycar_text_count));
		assertEquals((2 * price(first)) + "元", App.text(cart, R.id.buycar_text_sum));

		// Nobody is logged in yet, so submitting leads to the log-in screen rather than the order
		// screen.
		App.click(cart, R.id.buycar_btn_submit);
		loginActivity login = App.follow(loginActivity.class);
		App.type(login, R.id.login_ed_name, "13800138000");
		App.type(login, R.id.login_ed_pwd1, "123456");
		App.click(login, R.id.login_btn_login);
		App.waitUntil("the log-in", login::isFinishing);
		App.started(userActivity.class);
		// After logging in, the same submit reaches the order screen, which gets the cart total
		// and mode "1" through its static fields.
		App.click(cart, R.id.buycar_btn_submit);
		App.started(ddqrActivity.class);
		assertEquals(String.valueOf(2 * price(first)), ddqrActivity.sum);
		assertEquals("1", ddqrActivity.isPtOrDz);

		// Row 0 holds 2 here, so two minus taps remove it and leave the cart empty.
		tap(rows.getChildAt(0), R.id.list_buycar_btn_minus);
		tap(rows.getChildAt(0), R.id.list_buycar_btn_minus);
		assertEquals(0, rows.getChildCount());
		assertEquals("共0份", App.text(cart, R.id.buycar_text_count));
		App.click(cart, R.id.buycar_btn_submit);
		assertEquals("购物车是空的", ShadowToast.getTextOfLatestToast());
		// Every activity started since then is drained, and none may be the order screen.
		for (Intent next; (next = shadowOf(cart).getNextStartedActivity()) != null; ) {
			assertFalse(next.getComponent().getClassName().startsWith(ddqrActivity.class.getName()));
		}
	}

	/**
	 * A takeaway order paid on delivery must show among the user's paid orders and in the
	 * merchant's pending list, with the address typed on the order screen.
	 */
	@Test
	public void aTakeawayOrderPaidOnDeliveryShowsForTheUserAndTheMerchant() throws Exception {
		String phone = App.newUser("pw1");
		dclistActivity menu = menu(App.loggedIn(phone, "pw1"), TAKEAWAY, "易家粉面馆", true);
		View first = dishes(menu).getChildAt(0);
		tap(first, R.id.list_cs_list_btn_ljgm);
		tap(first, R.id.list_cs_list_btn_ljgm);
		ddqrActivity order = takeawayOrder(menu);
		assertEquals("实付款：" + 2 * price(first), App.text(order, R.id.ddqr_text_sfk));
		assertEquals(phone, App.text(order, R.id.ddqr_ed_phone));
		assertEquals(View.VISIBLE, order.findViewById(R.id.ddqr_l_zfb).getVisibility());
		App.type(order, R.id.ddqr_ed_address, "芙蓉区五一大道1号");

		App.click(order, R.id.ddqr_btn_yxcd);
		Dialog chosen = ShadowDialog.getLatestDialog();
		LinearLayout lines = (LinearLayout) chosen.findViewById(R.id.dialog_yxcs_list1);
		assertEquals(1, lines.getChildCount());
		assertEquals(text(first, R.id.list_cs_list_text_name), text(lines.getChildAt(0), R.id.list_ddqr_text_name));
		// The summary dialog shows one line for the dish, with the two taps as "2份".
		assertEquals("2份", text(lines.getChildAt(0), R.id.list_ddqr_text_sum));
		chosen.findViewById(R.id.dialog_yxcs_imgxx).performClick();
		App.settle(100);
		assertFalse(chosen.isShowing());

		verify(order, R.id.ddqr_btn_fsyzm, R.id.ddqr_ed_yzm, phone);
		App.click(order, R.id.ddqr_l_hdfk);
		alert("提交订单成功").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(order.isFinishing());

		// Orders are looked up by the new user's phone, and paid orders are requested with flag 1.
		JSONArray paid = orders(phone, 1);
		assertEquals(1, paid.length());
		assertEquals(2 * price(first), paid.getJSONObject(0).getDouble("order_amount"), 0.001);
		JSONObject pending = merchantOrder(TAKEAWAY, paid.getJSONObject(0).getString("order_code"));
		assertEquals("芙蓉区五一大道1号", pending.getString("link_address"));
		// No delivery day or time was picked, so the default time text is expected.
		assertEquals("立即送达", pending.getString("link_time"));
	}

	/**
	 * A wrong SMS code stops the order from being created at all. The right code then creates an
	 * unpaid order and opens the payment screen with that order's subject and price.
	 */
	@Test
	public void aWrongSmsCodeIsRefusedAndWithTheRightOneAlipayLeavesTheOrderUnpaid() throws Exception {
		String phone = App.newUser("pw1");
		dclistActivity menu = menu(App.loggedIn(phone, "pw1"), TAKEAWAY, "易家粉面馆", true);
		View first = dishes(menu).getChildAt(0);
		tap(first, R.id.list_cs_list_btn_ljgm);
		ddqrActivity order = takeawayOrder(menu);
		App.type(order, R.id.ddqr_ed_address, "岳麓区麓山南路2号");
		verify(order, R.id.ddqr_btn_fsyzm, R.id.ddqr_ed_yzm, phone);
		// The code that arrived is kept so it can be typed back after the wrong one.
		String code = App.text(order, R.id.ddqr_ed_yzm);
		App.type(order, R.id.ddqr_ed_yzm, "000000");
		App.click(order, R.id.ddqr_l_hdfk);
		alert("验证码错误");
		// Unpaid plus paid is zero, so the refused submit created no order of either kind.
		assertEquals(0, orders(phone, 0).length() + orders(phone, 1).length());

		App.type(order, R.id.ddqr_ed_yzm, code);
		App.click(order, R.id.ddqr_l_zfb);
		// The payment screen is started from background work, so the test waits for a started
		// activity before checking which one it is.
		App.waitUntil("the payment screen", () -> shadowOf(order).peekNextStartedActivity() != null);
		App.started(ExternalPartner.class);
		JSONArray unpaid = orders(phone, 0);
		assertEquals(1, unpaid.length());
		// The subject is a fixed prefix followed by the code of the order just created.
		assertEquals("哇生活订单" + unpaid.getJSONObject(0).getString("order_code"), ExternalPartner.subject);
		assertEquals(String.valueOf(price(first)), ExternalPartner.price);
		assertEquals(0, orders(phone, 1).length());
	}

	/** After a takeaway order screen was left, the dine-in one closes its own dishes dialog. */
	@Test
	public void aDineInOrderForThreePaidAtTheShopShowsForTheMerchant() throws Exception {
		// A takeaway order screen is opened and left first, so the dine-in screen runs after one
		// has been closed.
		String phone = App.newUser("pw1");
		mainActivity home = App.loggedIn(phone, "pw1");
		dclistActivity takeaway = menu(home, TAKEAWAY, "易家粉面馆", true);
		tap(dishes(takeaway).getChildAt(0), R.id.list_cs_list_btn_ljgm);
		App.click(takeawayOrder(takeaway), R.id.ddqr_btn_return);
		dclistActivity menu = menu(home, DINE_IN, "湘江渔火酒家", false);
		View first = dishes(menu).getChildAt(0);
		tap(first, R.id.list_cs_list_btn_ljgm);
		App.click(cart(menu), R.id.buycar_btn_submit);
		ddqr_dzdcActivity order = App.follow(ddqr_dzdcActivity.class);
		assertEquals("实付款：" + price(first), App.text(order, R.id.ddqr_dzdc_text_sfk));
		assertEquals(View.VISIBLE, order.findViewById(R.id.ddqr_dzdc_l_zfb).getVisibility());
		assertEquals(View.GONE, order.findViewById(R.id.ddqr_dzdc_ydlw).getVisibility());

		// One day ahead is chosen, because the delivery-day rule refuses days before today.
		String day = pickDay(order, R.id.ddqr_dzdc_r_date, 1);
		assertEquals(day, App.text(order, R.id.ddqr_dzdc_text_date));
		// Items are zero-based. The final assertion expects hour item 11 to be 12 and minute item
		// 3 to be 30, and item 2 in the party list gives "3人".
		choose(order, R.id.ddqr_dzdc_l_shi, 11);
		choose(order, R.id.ddqr_dzdc_l_fen, 3);
		choose(order, R.id.ddqr_dzdc_l_renshu, 2);
		assertEquals("3人", App.text(order, R.id.ddqr_dzdc_text_renshu));

		App.click(order, R.id.ddqr_dzdc_btn_yxcd);
		Dialog chosen = ShadowDialog.getLatestDialog();
		assertEquals(1, ((LinearLayout) chosen.findViewById(R.id.dialog_yxcs_list1)).getChildCount());
		chosen.findViewById(R.id.dialog_yxcs_imgxx).performClick();
		App.settle(100);
		assertFalse(chosen.isShowing());

		verify(order, R.id.ddqr_dzdc_btn_fsyzm, R.id.ddqr_dzdc_ed_yzm, phone);
		App.click(order, R.id.ddqr_dzdc_l_hdfk);
		alert("提交订单成功").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(order.isFinishing());

		JSONArray paid = orders(phone, 1);
		assertEquals(1, paid.length());
		assertEquals("3人", paid.getJSONObject(0).getString("link_ren"));
		JSONObject pending = merchantOrder(DINE_IN, paid.getJSONObject(0).getString("order_code"));
		// For dine-in the merchant sees the day and time joined with no space, unlike the booking
		// test below.
		assertEquals(day + "12时30分", pending.getString("link_time"));
		assertEquals("3人", pending.getString("link_ren"));
		// A dine-in order carries no delivery address.
		assertFalse(pending.has("link_address"));
	}

	/**
	 * Booking at a merchant that takes no card shows only the booking button, not the pay one, and
	 * creates an unpaid order with its party size.
	 */
	@Test
	public void bookingATableAtAMerchantWithoutCardReservesOnlyOnTheFirstTap() throws Exception {
		String phone = App.newUser("pw1");
		App.loggedIn(phone, "pw1");
		emptyCarts();
		// The merchant page is built directly rather than from a list, so its static fields are
		// set by hand first.
		sjDetailActivity.isPtOrDz = "2";
		sjDetailActivity.id = NO_CARD;
		sjDetailActivity.toppic = "uploads/sj/" + NO_CARD + "_top.png";
		sjDetailActivity.imgurl = "uploads/sj/" + NO_CARD + ".png";
		sjDetailActivity.cate1 = sjDetailActivity.cate2 = sjDetailActivity.cate3 = sjDetailActivity.cate4 = "TRUE";
		sjDetailActivity detail = Robolectric.buildActivity(sjDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), sjDetailActivity.class).putExtra("id", NO_CARD)).setup().get();
		App.waitUntil("the merchant", () -> "我要订座".equals(App.text(detail, R.id.sjdetail_btn_wydc_text)));
		App.click(detail, R.id.sjdetail_btn_wydc);
		ddqr_dzdcActivity booking = App.follow(ddqr_dzdcActivity.class);
		assertEquals(View.VISIBLE, booking.findViewById(R.id.ddqr_dzdc_ydlw).getVisibility());
		assertEquals(View.GONE, booking.findViewById(R.id.ddqr_dzdc_l_zfb).getVisibility());
		// Party item 1 is expected to become "2人" in the stored order.
		choose(booking, R.id.ddqr_dzdc_l_renshu, 1);

		verify(booking, R.id.ddqr_dzdc_btn_fsyzm, R.id.ddqr_dzdc_ed_yzm, phone);
		App.click(booking, R.id.ddqr_dzdc_ydlw);
		alert("订座成功");

		JSONArray unpaid = orders(phone, 0);
		assertEquals(1, unpaid.length());
		assertEquals("1", unpaid.getJSONObject(0).getString("order_no"));
		assertEquals("2人", unpaid.getJSONObject(0).getString("link_ren"));
		assertEquals(0, orders(phone, 1).length());
		JSONObject pending = merchantOrder(NO_CARD, unpaid.getJSONObject(0).getString("order_code"));
		// Here the merchant's time text joins date, hour and minute with a space after the date.
		assertEquals(App.text(booking, R.id.ddqr_dzdc_text_date) + " " + App.text(booking, R.id.ddqr_dzdc_text_shi)
				+ App.text(booking, R.id.ddqr_dzdc_text_fen), pending.getString("link_time"));
	}

	/**
	 * Flash-sale goods use their own cart lists, cart screen and order screen, in mode "3".
	 */
	@Test
	public void aFlashSaleOrderGoesThroughItsOwnCart() throws Exception {
		String phone = App.newUser("pw1");
		App.loggedIn(phone, "pw1");
		emptyCarts();
		sglbActivity sale = App.start(sglbActivity.class);
		LinearLayout goods = (LinearLayout) sale.findViewById(R.id.sglb_list1);
		// At least two goods are needed, because the first two are bought below.
		App.waitUntil("the goods", () -> goods.getChildCount() > 1);
		int count = goods.getChildCount();

		App.click(sale, R.id.sglb_btn_xiala1);
		PopupWindow dropdown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(dropdown.isShowing());
		ListView choices = (ListView) dropdown.getContentView().findViewById(R.id.listView);
		assertEquals("全部", choices.getAdapter().getItem(0));
		choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
		assertFalse(dropdown.isShowing());
		assertEquals("全部", App.text(sale, R.id.sglb_text_xiala1));
		// Choosing "全部" reloads the goods, and the list must come back to the count seen before.
		App.waitUntil("the goods again", () -> goods.getChildCount() == count);

		View first = goods.getChildAt(0), second = goods.getChildAt(1);
		tap(first, R.id.list_sg_btn_sg);
		// Only the first add is checked for its confirmation. The later taps add a second of the
		// first good and one of the second.
		alert("加入购物车成功!");
		tap(first, R.id.list_sg_btn_sg);
		tap(second, R.id.list_sg_btn_sg);
		// Two of the first plus one of the second, matching the "共3份" expected in the cart.
		double sum = 2 * sgPrice(first) + sgPrice(second);
		App.click(sale, R.id.sglb_btn_gwc);
		buycarsgActivity cart = App.follow(buycarsgActivity.class);
		assertEquals(2, ((LinearLayout) cart.findViewById(R.id.buycar_list1)).getChildCount());
		assertEquals("共3份", App.text(cart, R.id.buycar_text_count));
		assertEquals(sum + "元", App.text(cart, R.id.buycar_text_sum));

		App.click(cart, R.id.buycar_btn_submit);
		ddqrsgActivity order = App.follow(ddqrsgActivity.class);
		assertEquals("3", ddqrsgActivity.isPtOrDz);
		assertEquals("实付款：" + sum, App.text(order, R.id.ddqr_text_sfk));
		assertEquals("手机：" + phone, App.text(order, R.id.ddqr_text_phone));
		App.click(order, R.id.ddqr_btn_yxcd);
		// The lines dialog is an AlertDialog with a custom view, so its rows are read from the
		// shadow's view.
		View lines = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals(2, ((LinearLayout) lines.findViewById(R.id.list_list)).getChildCount());
		App.click(order, R.id.ddqr_btn_qrzf);
		alert("提交订单成功！");

		JSONArray unpaid = orders(phone, 0);
		assertEquals(1, unpaid.length());
		assertEquals(sum, unpaid.getJSONObject(0).getDouble("order_amount"), 0.001);
		// merchantOrder throws when the order is missing, so this call is itself the check, using
		// the merchant id stored in the order.
		merchantOrder(unpaid.getJSONObject(0).getString("sj_id"), unpaid.getJSONObject(0).getString("order_code"));
	}

	/**
	 * Each offer row must show the served merchant name, offer text and rating in the served
	 * order.
	 */
	@Test
	public void homesBankOffersTileListsTheOffers() throws Exception {
		// The offers are fetched first so each row can be compared with the served entry at the
		// same index.
		JSONArray served = new JSONArray(Chuli.getHtml("http://www.shop.example/jiekou/bank_tehui.php?zb_w=&zb_y=&sj_sort=1"));
		App.click(App.home(), R.id.main_btn_ylth);
		ylthActivity offers = App.follow(ylthActivity.class);
		LinearLayout rows = (LinearLayout) offers.findViewById(R.id.ylth_list1);
		App.waitUntil("the offers", () -> rows.getChildCount() == served.length());
		for (int i = 0; i < served.length(); i++) {
			assertEquals(served.getJSONObject(i).getString("sj_name"), text(rows.getChildAt(i), R.id.list_ylth_text_name));
			assertEquals(served.getJSONObject(i).getString("meno"), text(rows.getChildAt(i), R.id.list_ylth_text_yh));
			assertEquals(served.getJSONObject(i).getString("sj_pingfen"), text(rows.getChildAt(i), R.id.list_ylth_text_star));
		}
		assertEquals("湘江渔火酒家", text(rows.getChildAt(0), R.id.list_ylth_text_name));
		tap(rows.getChildAt(0), R.id.list_ylth_btn_dryhq);
		alert("该业务暂时没开通!");
	}

	/**
	 * product_info joins one id|count|price item per dish with "_", taking the price from before
	 * the slash.
	 */
	@Test
	public void theOrderSendsEachDishAsIdCountAndThePriceBeforeTheSlash() {
		String phone = App.newUser("pw1");
		dclistActivity menu = menu(App.loggedIn(phone, "pw1"), TAKEAWAY, "易家粉面馆", true);
		View first = dishes(menu).getChildAt(0), second = dishes(menu).getChildAt(1);
		tap(first, R.id.list_cs_list_btn_ljgm);
		tap(second, R.id.list_cs_list_btn_ljgm);
		// The first dish is tapped again after the second, yet the lists keep first-added order:
		// first, then second.
		tap(first, R.id.list_cs_list_btn_ljgm);
		String firstPrice = text(first, R.id.list_cs_list_text_nowprice), secondPrice = text(second, R.id.list_cs_list_text_nowprice);
		// A menu price reads as digits, a slash and more text, which is why the part before "/" is
		// the number sent.
		assertTrue(firstPrice.matches("\\d+/.+"));
		assertEquals(Arrays.asList(price(first), price(second)), mainActivity.gwc_price);

		ddqrActivity order = takeawayOrder(menu);
		assertEquals(text(first, R.id.list_cs_list_text_id) + "|2|" + firstPrice.split("/")[0] + "_"
				+ text(second, R.id.list_cs_list_text_id) + "|1|" + secondPrice.split("/")[0], order.product_info);
	}

	/** A price such as 2.05 keeps its zero after the point; a whole price still goes without ".0". */
	@Test
	public void eachOrderScreenSendsPricesWithAZeroAfterThePointAsTheyAre() {
		emptyCarts();
		// The static carts are filled directly, with no screen involved, so every order screen
		// builds product_info from the same lists.
		mainActivity.gwc_id.addAll(Arrays.asList("101", "102"));
		mainActivity.gwc_name.addAll(Arrays.asList("豆浆", "米粉"));
		mainActivity.gwc_price.addAll(Arrays.asList(2.05, 12.0));
		mainActivity.gwc_sum.addAll(Arrays.asList(1, 2));
		mainActivity.gwc_sg_id.add("9001");
		mainActivity.gwc_sg_price.add(10.05);
		mainActivity.gwc_sg_sum.add(1);
		// 2.05 keeps its zero and 12.0 loses ".0", giving "12".
		assertEquals("101|1|2.05_102|2|12", App.start(ddqrActivity.class).product_info);
		assertEquals("101|1|2.05_102|2|12", App.start(ddqr_dzdcActivity.class).product_info);
		assertEquals("9001|1|10.05", App.start(ddqrsgActivity.class).product_info);
		// The lists are static, so they are cleared again before the next test.
		emptyCarts();
	}

	/** 确认支付 with the SMS code typed (the phone not verified yet) checks the code and goes on to Alipay. */
	@Test
	public void confirmPayWithTheTypedSmsCodeGoesOnToAlipayOnBothOrderScreens() throws Exception {
		// Both order screens are tried. Each needs its code checked and the payment screen
		// reached, and each adds one unpaid order for the logged-in user.
		String phone = App.newUser("pw1");
		mainActivity home = App.loggedIn(phone, "pw1");
		dclistActivity takeaway = menu(home, TAKEAWAY, "易家粉面馆", true);
		tap(dishes(takeaway).getChildAt(0), R.id.list_cs_list_btn_ljgm);
		ddqrActivity order = takeawayOrder(takeaway);
		App.type(order, R.id.ddqr_ed_address, "天心区解放西路3号");
		verify(order, R.id.ddqr_btn_fsyzm, R.id.ddqr_ed_yzm, phone);
		// The subject may still be null from no earlier payment, hence Objects.equals. A change of
		// subject shows a new payment screen has opened.
		String none = ExternalPartner.subject;
		App.click(order, R.id.ddqr_btn_qrzf);
		App.waitUntil("the payment screen", () -> !Objects.equals(none, ExternalPartner.subject));
		App.started(ExternalPartner.class);
		assertEquals(1, orders(phone, 0).length());

		dclistActivity menu = menu(home, DINE_IN, "湘江渔火酒家", false);
		tap(dishes(menu).getChildAt(0), R.id.list_cs_list_btn_ljgm);
		App.click(cart(menu), R.id.buycar_btn_submit);
		ddqr_dzdcActivity dineIn = App.follow(ddqr_dzdcActivity.class);
		// The dine-in screen is verified with a different phone, but the order is still counted
		// under the logged-in user, so two are unpaid.
		String other = App.newPhone();
		App.type(dineIn, R.id.ddqr_dzdc_ed_phone, other);
		verify(dineIn, R.id.ddqr_dzdc_btn_fsyzm, R.id.ddqr_dzdc_ed_yzm, other);
		String first = ExternalPartner.subject;
		App.click(dineIn, R.id.ddqr_dzdc_btn_qrzf);
		App.waitUntil("the payment screen", () -> !first.equals(ExternalPartner.subject));
		App.started(ExternalPartner.class);
		assertEquals(2, orders(phone, 0).length());
	}

	/**
	 * Yesterday is refused with an alert and leaves the shown date unchanged, while today and a
	 * day 40 ahead are accepted.
	 */
	@Test
	public void theDeliveryDayMayBeTodayOrLaterButNotInThePast() {
		String phone = App.newUser("pw1");
		dclistActivity menu = menu(App.loggedIn(phone, "pw1"), TAKEAWAY, "易家粉面馆", true);
		tap(dishes(menu).getChildAt(0), R.id.list_cs_list_btn_ljgm);
		ddqrActivity order = takeawayOrder(menu);
		String shown = App.text(order, R.id.ddqr_text_date);

		pickDay(order, R.id.ddqr_r_date, -1);
		alert("选择的日期必须大于等于今天!");
		assertEquals(shown, App.text(order, R.id.ddqr_text_date));
		String today = pickDay(order, R.id.ddqr_r_date, 0);
		assertEquals(today, App.text(order, R.id.ddqr_text_date));
		String later = pickDay(order, R.id.ddqr_r_date, 40);
		assertEquals(later, App.text(order, R.id.ddqr_text_date));
	}

	/**
	 * The menu as a merchant's detail opens it ("我要外卖" or "我要点菜", sjDetailActivity): the detail has
	 * loaded the merchant (its id and mainActivity.nocard), the cart is empty as the menu leaves it when it closes.
	 */
	private static dclistActivity menu(mainActivity home, String id, String name, boolean takeaway) {
		emptyCarts();
		sjDetailActivity.id = id;
		// Set as a merchant detail would set them: nocard "0", and isPtOrDz "1" for takeaway or
		// "2" for dine-in.
		mainActivity.nocard = "0";
		dclistActivity.isPtOrDz = takeaway ? "1" : "2";
		dclistActivity.sj_name = name;
		dclistActivity.id = id;
		Intent it = new Intent(home, dclistActivity.class);
		// Only the takeaway path passes the sj_nocard and phone extras.
		if (takeaway) {
			it.putExtra("sj_nocard", "0");
			it.putExtra("phone", "");
		}
		it.putExtra("sj_image_url", "uploads/sj/" + id + ".png");
		it.putExtra("sj_jj", name);
		it.putExtra("sj_share", name);
		it.putExtra("id", id);
		dclistActivity menu = Robolectric.buildActivity(dclistActivity.class, it).setup().get();
		// More than one dish is awaited because tests use the first two rows.
		App.waitUntil("the dishes", () -> dishes(menu).getChildCount() > 1);
		return menu;
	}

	private static void emptyCarts() {
		// Ten static lists are cleared: the five of the regular cart and the five of the
		// flash-sale cart.
		for (java.util.List<?> list : Arrays.asList(mainActivity.gwc_id, mainActivity.gwc_name, mainActivity.gwc_price,
				mainActivity.gwc_sum, mainActivity.gwc_imgurl, mainActivity.gwc_sg_id, mainActivity.gwc_sg_name,
				mainActivity.gwc_sg_price, mainActivity.gwc_sg_sum, mainActivity.gwc_sg_imgurl)) {
			list.clear();
		}
	}

	private static LinearLayout dishes(dclistActivity menu) {
		return (LinearLayout) menu.findViewById(R.id.dc_list_list2);
	}

	/** Picture mode once it shows the group starting with that dish (the grid's lists are shared by every menu). */
	private static GridView pictures(dclistActivity menu, String firstDish) {
		GridView grid = (GridView) menu.findViewById(R.id.dc_list_gridview);
		// Checking the first cell's name keeps a grid that still shows the previous group from
		// passing the wait.
		App.waitUntil("the pictures", () -> grid.getAdapter().getCount() > 0
				&& firstDish.equals(text(grid.getAdapter().getView(0, null, grid), R.id.item_gv_text_name)));
		App.settle(200);
		return grid;
	}

	private static buycarActivity cart(dclistActivity menu) {
		// The cart is reached through the menu's cart button, so the tapped counts travel through
		// the static lists.
		App.click(menu, R.id.dc_list_btn_wdwl);
		return App.follow(buycarActivity.class);
	}

	/** Menu -> cart -> submit -> the takeaway order screen. */
	private static ddqrActivity takeawayOrder(dclistActivity menu) {
		App.click(cart(menu), R.id.buycar_btn_submit);
		return App.follow(ddqrActivity.class);
	}

	/** Sends the SMS code to the user's phone and types what arrived. */
	private static void verify(Activity order, int send, int code, String phone) {
		// The confirmation alert must show before the code is read, and App.sms(phone) supplies
		// the code sent to that phone.
		App.click(order, send);
		alert("验证码已发送至您手机，请查收");
		App.type(order, code, App.sms(phone));
	}

	/** Picks the day that many days from today in the screen's date picker; returns it as the screen writes it. */
	private static String pickDay(Activity order, int picker, int days) {
		Calendar day = Calendar.getInstance();
		// Calendar.add carries over month and year ends, so a positive count always lands on a
		// later day and -1 on yesterday.
		day.add(Calendar.DAY_OF_MONTH, days);
		App.click(order, picker);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based like Calendar's, so the value passes through
		// unchanged.
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.settle(50);
		// The returned text uses the yyyy-MM-dd form the screen is expected to show.
		return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
	}

	/** Opens a picker list (hour, minute, party size) and taps its item. */
	private static void choose(Activity order, int picker, int item) {
		App.click(order, picker);
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		// clickOnItem takes a zero-based index into the list shown.
		shadowOf(list).clickOnItem(item);
		App.settle(50);
	}

	/** The user's orders, unpaid (0) or paid (1), as the order lists ask for them. */
	private static JSONArray orders(String phone, int paid) throws Exception {
		// The paid argument is passed as order_pay, with 0 for unpaid and 1 for paid.
		return new JSONArray(Chuli.getHtml(Chuli.yuming + "/jiekou/order_pay.php?user_name=" + phone + "&order_pay=" + paid));
	}

	/** That order among the merchant's pending ones, as its back office asks for them (merchant N logs in as 139+N). */
	private static JSONObject merchantOrder(String sjId, String code) throws Exception {
		// The id is padded to eight digits, so merchant "25" logs in as "13900000025".
		String sjPhone = "139" + String.format("%08d", Integer.parseInt(sjId));
		JSONArray pending = new JSONObject(Chuli.getHtml(Chuli.yuming + "/jiekou/sj_order.php?sj_phone=" + sjPhone + "&flag=0"))
				.getJSONArray("sub");
		for (int i = 0; i < pending.length(); i++) {
			if (code.equals(pending.getJSONObject(i).getString("order_code"))) {
				return pending.getJSONObject(i);
			}
		}
		// The failure message lists all pending orders, so a missing order can be told from a
		// wrong merchant.
		throw new AssertionError("merchant " + sjId + " does not list order " + code + ": " + pending);
	}

	/** A dish row's price: the number before "/". */
	private static double price(View dish) {
		String price = text(dish, R.id.list_cs_list_text_nowprice);
		// Dish text "18/..." gives 18.0. A text with no "/" makes substring throw.
		return Double.parseDouble(price.substring(0, price.indexOf("/")));
	}

	private static double sgPrice(View goods) {
		// Flash-sale prices have no slash, so the whole text is parsed.
		return Double.parseDouble(text(goods, R.id.list_sg_text_nowprice));
	}

	private static void tap(View row, int id) {
		row.findViewById(id).performClick();
		// Settling after each tap lets the screen's response land before the next tap or
		// assertion.
		App.settle(0);
	}
}
