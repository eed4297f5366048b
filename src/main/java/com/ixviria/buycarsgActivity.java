/*
 * Flash-sale cart that reuses the whole buycarActivity screen, swaps in the gwc_sg_ lists through
 * the hook methods and opens ddqrsgActivity on submit. Its own static isPtOrDz, now_remove_i and
 * handler_ui hide the parent's fields of the same names, so they must be set through
 * buycarsgActivity.
 */
package com.ixviria;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import com.kj.list_buycar_sg;
import com.loader.AsnycImageLoader;

import java.util.ArrayList;

/**
 * 闪购购物车：与购物车相同，使用闪购的列表，提交后进入闪购订单确认
 */
public class buycarsgActivity extends buycarActivity {
	public static String isPtOrDz;
	public static int now_remove_i;
	public static Handler handler_ui;
	ArrayList<list_buycar_sg> rows = new ArrayList<list_buycar_sg>();

	@Override
	protected void setHandler(Handler handler) {
		// The parent's onCreate calls this, so the handler is stored in this class's handler_ui.
		handler_ui = handler;
	}

	@Override
	protected void addRows() {
		// Rows are kept in rows instead of lt_tj; lt_tj and tj_count are not touched.
		for (int i = 0; i < mainActivity.gwc_sg_id.size(); i++) {
			final list_buycar_sg row = new list_buycar_sg(this, null);
			row.setTextId(mainActivity.gwc_sg_id.get(i));
			row.setTextName(mainActivity.gwc_sg_name.get(i));
			row.setTextPrice(mainActivity.gwc_sg_price.get(i) + "元");
			row.setTextSum(String.valueOf(mainActivity.gwc_sg_sum.get(i)));
			Drawable cached = loader.loadDrawable(mainActivity.gwc_sg_imgurl.get(i), new AsnycImageLoader.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable) {
					row.setIMGDrawable(imageDrawable);
				}
			});
			if (cached != null) {
				row.setIMGDrawable(cached);
			}
			rows.add(row);
			list1.addView(row);
		}
	}

	@Override
	protected View removeRow() {
		// Uses this class's now_remove_i, not the parent's.
		return rows.remove(now_remove_i);
	}

	@Override
	protected ArrayList<Double> prices() {
		return mainActivity.gwc_sg_price;
	}

	@Override
	protected ArrayList<Integer> sums() {
		return mainActivity.gwc_sg_sum;
	}

	@Override
	protected void startOrder(String sum) {
		ddqrsgActivity.sum = sum;
		ddqrsgActivity.isPtOrDz = isPtOrDz;
		startActivity(new Intent(this, ddqrsgActivity.class));
	}
}
