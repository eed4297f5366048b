/*
 * Shows cart rows built from mainActivity's parallel gwc_ lists (id, name, price, quantity, image
 * URL) and keeps the count and total labels up to date. Rows report back through the static
 * handler_ui: message 0 removes the row at now_remove_i, and every message recomputes the totals.
 * prices, sums, addRows, removeRow and startOrder are the hooks the flash-sale cart overrides.
 * Submitting requires a stored phone number and a non-empty cart.
 */
package com.ixviria;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huison.tools.Tools;
import com.kj.list_buycar;
import com.loader.AsnycImageLoader;

import java.util.ArrayList;

/**
 * 购物车：增减菜式数量、删除，统计份数和金额，提交后进入外卖或订座订单确认
 */
public class buycarActivity extends Activity {
	/**
	 * Set by the calling screen before this one starts; isPtOrDz "1" selects the takeaway order
	 * screen.
	 */
	public static String isPtOrDz, sj_name;
	/** 行里删除菜式时记下的下标 */
	public static int now_remove_i;
	/** 0表示已删除该菜式，1表示只改变了数量 */
	public static Handler handler_ui;
	/**
	 * Row views in display order; now_remove_i indexes this list.
	 */
	public static ArrayList<list_buycar> lt_tj = new ArrayList<list_buycar>();
	public static Integer tj_count = 0;
	LinearLayout list1;
	TextView text_count, text_sum;
	AsnycImageLoader loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buycar);
		findViewById(R.id.buycar_btn_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		list1 = (LinearLayout) findViewById(R.id.buycar_list1);
		text_count = (TextView) findViewById(R.id.buycar_text_count);
		text_sum = (TextView) findViewById(R.id.buycar_text_sum);
		loader = new AsnycImageLoader();
		setHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only the view is removed here. getTJ reads mainActivity's lists, so the totals
				// change only if those lists were updated before the message was sent.
				if (msg.what == 0) {
					list1.removeView(removeRow());
				}
				getTJ();
			}
		});
		addRows();
		getTJ();
		findViewById(R.id.buycar_btn_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	protected void setHandler(Handler handler) {
		handler_ui = handler;
	}

	protected void addRows() {
		((TextView) findViewById(R.id.buycar_text_name)).setText(sj_name);
		// Clearing first means lt_tj holds exactly one entry per gwc_ item added below.
		lt_tj.clear();
		tj_count = 0;
		for (int i = 0; i < mainActivity.gwc_id.size(); i++) {
			final list_buycar row = new list_buycar(this, null);
			row.setTextId(mainActivity.gwc_id.get(i));
			row.setTextName(mainActivity.gwc_name.get(i));
			row.setTextPrice(mainActivity.gwc_price.get(i) + "元");
			row.setTextSum(String.valueOf(mainActivity.gwc_sum.get(i)));
			// A cached image comes back at once and is set directly; otherwise null is returned
			// and the callback sets the image once it has downloaded.
			Drawable cached = loader.loadDrawable(mainActivity.gwc_imgurl.get(i), new AsnycImageLoader.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable) {
					row.setIMGDrawable(imageDrawable);
				}
			});
			if (cached != null) {
				row.setIMGDrawable(cached);
			}
			lt_tj.add(row);
			tj_count++;
			list1.addView(row);
		}
	}

	/** 移除被删除菜式的那一行，返回该行 */
	protected View removeRow() {
		tj_count--;
		return lt_tj.remove(now_remove_i);
	}

	protected ArrayList<Double> prices() {
		return mainActivity.gwc_price;
	}

	protected ArrayList<Integer> sums() {
		return mainActivity.gwc_sum;
	}

	private double getTJ() {
		double sum = 0;
		int zcs = 0;
		for (int i = 0; i < sums().size(); i++) {
			// Example: prices 12.5 and 8 with quantities 2 and 1 give a total of 33.0 and a count
			// of 3.
			sum = sum + prices().get(i) * sums().get(i);
			zcs = zcs + sums().get(i);
		}
		text_count.setText("共" + zcs + "份");
		// The total uses Double's default string form, e.g. 33.0元.
		text_sum.setText(sum + "元");
		return sum;
	}

	private void submit() {
		// Login is checked before emptiness, so a logged-out user is sent to log in even with an
		// empty cart.
		if ("".equals(mainActivity.now_userphone)) {
			startActivity(new Intent(this, loginActivity.class));
		} else if (sums().isEmpty()) {
			Tools.showToastShort(this, "购物车是空的");
		} else {
			// The total is recomputed here so the order screen receives the current amount, passed
			// as a string.
			startOrder(String.valueOf(getTJ()));
		}
	}

	/** 外卖进入ddqrActivity，订座点菜进入ddqr_dzdcActivity */
	protected void startOrder(String sum) {
		if ("1".equals(isPtOrDz)) {
			ddqrActivity.sum = sum;
			ddqrActivity.isPtOrDz = isPtOrDz;
			startActivity(new Intent(this, ddqrActivity.class));
		} else {
			ddqr_dzdcActivity.sum = sum;
			ddqr_dzdcActivity.isPtOrDz = isPtOrDz;
			startActivity(new Intent(this, ddqr_dzdcActivity.class));
		}
	}
}
