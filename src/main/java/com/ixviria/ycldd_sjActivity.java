/*
 * Shows the current merchant's orders, fetched from sj_order.php with flag=1. handle_getYCLDD
 * starts a worker thread that stores the raw reply in strYCLDD and posts mUpdateResults_ycldd.
 * That runnable parses the "sub" array on the main thread and builds one list_ddtx row per order
 * through setListYCLDD. Tapping a row opens ddxq_sjActivity for that order. A long press asks
 * whether to delete the order; a worker thread calls order_del.php and, if the reply contains
 * "success", sends the row to handler, which removes it from list1. The top buttons replace this
 * screen with another activity.
 */
package com.ixviria;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huison.tools.Chuli;
import com.kj.list_ddtx;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ycldd_sjActivity extends Activity {
	String name;
	EditText ed_name, ed_pwd1;
	TextView btn_zc;
	Button btn_dl;
	Button btn_wjddd, btn_yjddd, btn_jszx, btn_back;

	LinearLayout list1;
	ArrayList<list_ddtx> lt_tj = new ArrayList<list_ddtx>();
	Integer tj_count = 0;

	/**
	 * strYCLDD is written by the worker thread before it posts mUpdateResults_ycldd, so the
	 * runnable reads a value that is already set.
	 */
	String strYCLDD, zc_code, dl_msg;
	ProgressDialog pg;

	final Handler cwjHandler = new Handler();
	final Runnable mUpdateResults_success = new Runnable() {
		public void run() {
			pg.dismiss();

			AlertDialog alertDialog = new AlertDialog.Builder(ycldd_sjActivity.this)
					.setTitle("提示").setMessage("关闭成功!")
					.setNegativeButton("确定", null).show();
		}
	};
	final Runnable mUpdateResults_fail = new Runnable() {
		public void run() {
			pg.dismiss();

			AlertDialog alertDialog = new AlertDialog.Builder(ycldd_sjActivity.this)
					.setTitle("提示").setMessage("关闭失败!")
					.setNegativeButton("确定", null).show();
		}
	};
	/**
	 * Expects an object whose "sub" string is itself a JSON array. A missing key throws and stops
	 * the loop, but rows added before it stay on screen.
	 */
	final Runnable mUpdateResults_ycldd = new Runnable() {
		public void run() {
			pg.dismiss();
			try {
				JSONObject json = new JSONObject(strYCLDD);
				String sub = json.getString("sub");

				JSONArray jasonArr = new JSONArray(sub);

				for (int i = 0; i < jasonArr.length(); i++) {
					JSONObject item = jasonArr.getJSONObject(i);

					String order_code = item.getString("order_code");
					String order_amount = item.getString("order_amount");
					String link_time = item.getString("link_time");
					String addtime = item.getString("addtime");
					String link_ren = item.getString("link_ren");

					setListYCLDD(order_code, order_amount, addtime, link_time, link_ren);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Receives the deleted row's view from the delete worker, so the view is removed on the main
	 * thread and not on the worker.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				list1.removeView((list_ddtx) msg.obj);
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ycldd_sj);
		list1 = (LinearLayout) findViewById(R.id.ycldd_sj_list1);

		btn_back = (Button) findViewById(R.id.ycldd_sj_btn_return);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		btn_wjddd = (Button) findViewById(R.id.ycldd_sj_btn_wjddd);
		btn_wjddd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ycldd_sjActivity.this,
						wcldd_sjActivity.class);
				startActivity(intent);
				finish();
			}
		});
		btn_yjddd = (Button) findViewById(R.id.ycldd_sj_btn_yjddd);
		btn_yjddd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Starts a new instance of this same activity and finishes this one, which fetches
				// the list again.
				Intent intent = new Intent(ycldd_sjActivity.this,
						ycldd_sjActivity.class);
				startActivity(intent);
				finish();
			}
		});
		btn_jszx = (Button) findViewById(R.id.ycldd_sj_btn_jszx);
		btn_jszx.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ycldd_sjActivity.this,
						jszxActivity.class);
				startActivity(intent);
				finish();
			}
		});

		handle_getYCLDD();
	}

	public void handle_getYCLDD() {
		// Indeterminate and cancelable; mUpdateResults_ycldd dismisses it.
		pg = ProgressDialog.show(this, "", "正在获取已处理订单...", true, true);
		list1.removeAllViews();
		Thread thread = new Thread() {
			public void run() {
				// Resets the index counter that setListYCLDD uses to address the newest row.
				tj_count = 0;
				try {
					String url = Chuli.yuming + "/jiekou/sj_order.php?sj_phone="
							+ mainActivity.now_sj_phone + "&flag=1";
					strYCLDD = Chuli.getHtml(url);
					cwjHandler.post(mUpdateResults_ycldd);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	/**
	 * Arguments, in order: the order code, the amount, addtime, link_time and link_ren from each
	 * "sub" item. The anonymous listeners below capture them.
	 */
	private void setListYCLDD(String ddbh, String ddjg, String xdsj,
			String scsj, String ycrs) {
		tj_count++;
		lt_tj.add(new list_ddtx(this, null));

		lt_tj.get(tj_count - 1).setTextDDBH(ddbh);
		lt_tj.get(tj_count - 1).setTextDDJG(ddjg);
		lt_tj.get(tj_count - 1).setTextXDSJ(xdsj);
		lt_tj.get(tj_count - 1).setTextSCSJ(scsj);
		lt_tj.get(tj_count - 1).setTextYCRS(ycrs);
		lt_tj.get(tj_count - 1).hideLQL();

		lt_tj.get(tj_count - 1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				// The order code goes to the detail screen under the "ddbh" extra.
				intent.putExtra("ddbh", ddbh);
				intent.setClass(ycldd_sjActivity.this, ddxq_sjActivity.class);
				startActivity(intent);
			}
		});

		lt_tj.get(tj_count - 1).setOnLongClickListener(
				new View.OnLongClickListener() {
					// Returning true consumes the long press, so the row's click listener does not
					// also open the detail screen.
					public boolean onLongClick(View v) {
						AlertDialog tipDialog = new AlertDialog.Builder(
								ycldd_sjActivity.this)
								.setMessage("是否删除订单？")
								.setNegativeButton("否",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										})

								.setPositiveButton("是",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The dialog callback runs on the main thread, so
												// the delete request runs on its own thread.
												Thread thread = new Thread() {
													public void run() {
														String url = Chuli.yuming
																+ "/jiekou/order_del.php?order_code="
																+ ddbh;
														String result = Chuli.getHtml(url);
														// Only a reply containing "success" removes the row;
														// any other reply leaves the list unchanged and
														// shows nothing.
														if (result.contains("success")) {
															Message msg = handler
																	.obtainMessage();
															// remove the long-clicked row
															msg.obj = v;
															// v is the long-pressed row. handler removes it from
															// list1 one second after the server confirms.
															handler.sendMessageDelayed(
																	msg, 1000);
														}
													}
												};
												thread.start();
											}
										}).create();
						tipDialog.show();
						return true;
					}
				});

		// Rows appear in the order of the server's array.
		list1.addView(lt_tj.get(tj_count - 1));
	}
}
