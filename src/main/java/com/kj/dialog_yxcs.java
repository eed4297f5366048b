/*
 * Lists what is already in the cart. The constructor reads mainActivity's parallel lists and adds
 * one list_ddqr row per entry with name, price and quantity. The rows are a snapshot: later cart
 * changes show only in a newly built panel. The close icon reports code 0 to ddqrActivity or
 * ddqr_dzdcActivity, whichever is this view's context.
 */
package com.kj;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixviria.R;
import com.ixviria.ddqrActivity;
import com.ixviria.ddqr_dzdcActivity;
import com.ixviria.mainActivity;

import java.util.ArrayList;

public class dialog_yxcs extends LinearLayout {
	TextView text_name;
	TextView text_price;
	TextView text_imgurl;
	TextView text_id;
	LinearLayout l1;
	ImageView img;
	ImageView imgxx;
	Button btn_submit;

	public ArrayList<list_ddqr> lt_tj = new ArrayList<list_ddqr>();
	public Integer tj_count = 0;

	public dialog_yxcs(Context context) {
		super(context);
	}

	public dialog_yxcs(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.dialog_yxcs, this);
		text_name = (TextView) findViewById(R.id.dialog_yxcs_text_name);
		// 价格和编号不在布局中显示，只供setTextPrice、setTextID和getPrice存取
		text_price = new TextView(context);
		text_id = new TextView(context);
		l1 = (LinearLayout) findViewById(R.id.dialog_yxcs_list1);
		imgxx = (ImageView) findViewById(R.id.dialog_yxcs_imgxx);
		imgxx.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Code 0 goes to the handler of the order screen that opened this dialog.
				sendMsg(0);
			}
		});
		// These resets keep tj_count equal to lt_tj.size(), which setList1 relies on to find the
		// row it just added.
		tj_count = 0;
		l1.removeAllViews();
		lt_tj.clear();
		// Loops over gwc_id's size while reading the name, price and sum lists, so all of them
		// must be the same length.
		for (int i = 0; i < mainActivity.gwc_id.size(); i++)
			setList1(mainActivity.gwc_name.get(i),
					String.valueOf(mainActivity.gwc_price.get(i)),
					String.valueOf(mainActivity.gwc_sum.get(i)));

	}

	public void setTextName(String title) {
		text_name.setText(title);
	}

	public void setTextPrice(String title) {
		text_price.setText(title);
	}


	public void setTextID(String title) {
		text_id.setText(title);
	}

	public String getPrice() {
		return text_price.getText().toString();
	}


	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		// A message can be queued once: only the order screen that opened this dialog gets it.
		try {
			// Each check has its own try block, so an exception from one handler does not skip the
			// other; a context of neither type sends nothing.
			if (getContext() instanceof ddqr_dzdcActivity) ddqr_dzdcActivity.handler_ui.sendMessage(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			if (getContext() instanceof ddqrActivity) ddqrActivity.handler_ui.sendMessage(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	private void setList1(String name, String price, String sum) {
		// Counts the row first so that tj_count - 1 is its index; a price of 12.5 and a sum of 2
		// show as "￥12.5" and "2份".
		tj_count = tj_count + 1;
		lt_tj.add(new list_ddqr(this.getContext(), null));
		lt_tj.get(tj_count - 1).setTextName(name);
		lt_tj.get(tj_count - 1).setTextPrice("￥" + price);
		lt_tj.get(tj_count - 1).setTextSum(sum + "份");
		l1.addView(lt_tj.get(tj_count - 1));
	}

}
