/*
 * Shows a list of the current user's orders, fetched from the server with order_pay=0 in the
 * query. handle_getList clears all state and starts a worker thread that parses the reply's JSON
 * array into four parallel string lists. The worker then posts mUpdateResults_success to the main
 * thread, which dismisses the progress dialog and adds one list_dfk row per order. If the request
 * or parsing throws, only a stack trace is printed and no rows are added.
 */
package com.ixviria;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.huison.tools.Chuli;
import com.kj.list_dfk;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

 public class wpjActivity extends Activity {

	LinearLayout list1;
	public ArrayList<list_dfk> lt_tj = new ArrayList<list_dfk>();
	public Integer tj_count = 0;

	ImageView btn_return;
	ProgressDialog pg;

	/**
	 * Parallel lists: index i in each one describes the same order. The worker thread fills them
	 * and the posted runnable reads them.
	 */
	ArrayList<String> p_ddh = new ArrayList<String>();
	ArrayList<String> p_price = new ArrayList<String>();
	ArrayList<String> p_date = new ArrayList<String>();
	ArrayList<String> p_person = new ArrayList<String>();

	final Handler cwjHandler = new Handler();
	/**
	 * Runs on the main thread via cwjHandler. The post comes after the parse loop, so all four
	 * lists have the same length here.
	 */
	final Runnable mUpdateResults_success = new Runnable() {
		public void run() {
			pg.dismiss();
			for (int i = 0; i < p_ddh.size(); i++){
				setList1(p_ddh.get(i), p_price.get(i), p_person.get(i), p_date.get(i));
			}

		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wpj);

		list1 = (LinearLayout) findViewById(R.id.wpj_list1);

		btn_return = (ImageView) findViewById(R.id.wpj_btn_return);
		btn_return.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		handle_getList();
	}

	public void handle_getList() {
		// The dialog is indeterminate and cancelable; only the success runnable dismisses it.
		pg = ProgressDialog.show(this, "", "正在读取内容...", true, true);
		list1.removeAllViews();

		Thread thread = new Thread() {
			public void run() {
				// Resetting the counter and the lists before fetching keeps a repeat call from
				// doubling the rows.
				tj_count = 0;
				lt_tj.clear();
				p_ddh.clear();
				p_price.clear();
				p_person.clear();
				p_date.clear();
				try {
					String url = Chuli.yuming + "/jiekou/order_pay.php?user_name="
							+ mainActivity.now_userphone + "&order_pay=0";

					String str = Chuli.getHtml(url);
					JSONArray jasonArr = new JSONArray(str);

					for (int i = 0; i < jasonArr.length(); i++) {
						JSONObject item = jasonArr.getJSONObject(i);
						String order_code = item.getString("order_code");
						String order_amount = item.getString("order_amount");
						String order_num = item.getString("order_num");
						String addtime = item.getString("addtime");
						
						p_ddh.add(order_code);
						p_price.add(order_amount);
						// order_num fills the person list, and setList1 shows it with the 人
						// suffix.
						p_person.add(order_num);
						p_date.add(addtime);
					}

					cwjHandler.post(mUpdateResults_success);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	private void setList1(String ddh, String price, String person, String date) {
		// tj_count mirrors the size of lt_tj, so tj_count - 1 is the new row's index; the first
		// call raises it to 1 and edits index 0.
		tj_count++;
		lt_tj.add(new list_dfk(this, null));

		// The order code is set both as the row's id text and as its order-number text.
		lt_tj.get(tj_count - 1).setTextId(ddh);
		lt_tj.get(tj_count - 1).setTextDDH(ddh);
		lt_tj.get(tj_count - 1).setTextDate(date);
		lt_tj.get(tj_count - 1).setTextPerson(person + "人");
		lt_tj.get(tj_count - 1).setTextPrice(price + "元");
		list1.addView(lt_tj.get(tj_count - 1));
	}
	
}
