/*
 * Merchant back-office home screen, opened after login_sjActivity has filled its static shop
 * fields. onCreate sets the title and wires buttons to the detail, order and other screens and to
 * closing the shop. It then loads the list of pending orders. Each network call runs on a new
 * thread and posts its result through cwjHandler back to the UI thread. Code elsewhere can reload
 * the list by sending message 0 to the static handler_ui. Pressing back twice within two seconds
 * clears the current merchant phone and leaves the screen.
 */
package com.ixviria;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huison.tools.Chuli;
import com.kj.list_ddtx;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class main_sjActivity extends Activity {
	LinearLayout list1;
	Button btn_back;

	Button btn_close;
	Button btn_jrdp;
	Button btn_jszx;
	Button btn_wjddd;
	Button btn_yjddd;
	/**
	 * Set to true at the end of onCreate and to false once a close succeeds. While it is false the
	 * close button only shows a dialog instead of sending a request.
	 */
	Boolean openOrClose;
	TextView text_title;
	TextView text_wclnum;

	Button btn_dl;
	TextView btn_zc;
	String dl_msg;
	EditText ed_name;
	EditText ed_pwd1;
	String name;
	String zc_code;

	ProgressDialog pg;

	/**
	 * Counts the rows added during the current load; the fetch thread resets it to 0.
	 */
	Integer tj_count = 0;
	ArrayList<list_ddtx> lt_tj = new ArrayList<list_ddtx>();

	/**
	 * Written by login_sjActivity before this screen starts. They are read in onCreate and passed
	 * on to sjDetailActivity.
	 */
	public static String isPtOrDz;
	public static String sj_title;
	public static String sj_toppic;
	public static String sj_img;
	public static String sj_cate1;
	public static String sj_cate2;
	public static String sj_cate3;
	public static String sj_cate4;

	/**
	 * Static and reassigned in every onCreate, so message 0 reaches the most recently created
	 * instance.
	 */
	public static Handler handler_ui;

	String strWCLDD;

	final Handler cwjHandler = new Handler();
	/**
	 * Posted only by handle_closeDP; it flips the button to its reopen label and records the shop
	 * as closed.
	 */
	final Runnable mUpdateResults_success = new Runnable() {
		public void run() {
			pg.dismiss();
			btn_close.setText("开启店铺");
			openOrClose = false;
			new AlertDialog.Builder(main_sjActivity.this).setTitle("提示")
					.setMessage("关闭成功!").setNegativeButton("确定", null).show();

		}
	};

	final Runnable mUpdateResults_fail = new Runnable() {
		public void run() {
			pg.dismiss();
			new AlertDialog.Builder(main_sjActivity.this).setTitle("提示")
					.setMessage("关闭失败!").setNegativeButton("确定", null).show();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_sj);
		list1 = (LinearLayout) findViewById(R.id.main_sj_list1);

		text_title = (TextView) findViewById(R.id.main_sj_text_title);
		// If login never set sj_title, string concatenation shows "null" before the suffix.
		text_title.setText(sj_title + "后台管理");
		text_wclnum = (TextView) findViewById(R.id.main_sj_text_wclnum);

		btn_back = (Button) findViewById(R.id.main_sj_btn_return);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 开启关闭店铺
		btn_close = (Button) findViewById(R.id.main_sj_btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (openOrClose) {
					handle_closeDP();
				} else {
					new AlertDialog.Builder(main_sjActivity.this)
							.setTitle("提示").setMessage("开启商铺需要向管理员申请!")
							.setNegativeButton("确定", null).show();
				}
			}
		});

		// 店铺详情
		btn_jrdp = (Button) findViewById(R.id.main_sj_btn_jrdp);
		btn_jrdp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// sjDetailActivity takes its data from these static fields, so they must be set
				// before startActivity.
				sjDetailActivity.isPtOrDz = isPtOrDz;
				sjDetailActivity.id = mainActivity.now_sj_id;
				sjDetailActivity.toppic = sj_toppic;
				sjDetailActivity.imgurl = sj_img;
				sjDetailActivity.cate1 = sj_cate1;
				sjDetailActivity.cate2 = sj_cate2;
				sjDetailActivity.cate3 = sj_cate3;
				sjDetailActivity.cate4 = sj_cate4;
				Intent it = new Intent(main_sjActivity.this,sjDetailActivity.class);
				startActivity(it);
			}
		});

		// 未处理订单
		btn_wjddd = (Button) findViewById(R.id.main_sj_btn_wjddd);
		btn_wjddd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(main_sjActivity.this,wcldd_sjActivity.class);
				startActivity(it);
			}
		});

		// 已处理订单
		btn_yjddd = (Button) findViewById(R.id.main_sj_btn_yjddd);
		btn_yjddd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(main_sjActivity.this,ycldd_sjActivity.class);
				startActivity(it);
			}
		});
		
		btn_jszx = (Button) findViewById(R.id.main_sj_btn_jszx);
		btn_jszx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(main_sjActivity.this,jszxActivity.class);
				startActivity(it);
			}
		});

		// 消息 0 时重新获取未处理订单
		handler_ui = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Any message other than 0 is passed to the superclass without further action.
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 0:
						handle_getWCLDD();
						break;
					}
				}
				super.handleMessage(msg);
			}
		};

		handle_getWCLDD();
		// Set after the order load has started; the load finishes later on its own thread.
		openOrClose = true;
	}

	// 关闭店铺
	public void handle_closeDP() {
		pg = ProgressDialog.show(main_sjActivity.this, "", "正在关闭店铺...",
				true, true);
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					// The request sends states=0 for the current phone. Only a JSON reply whose
					// "states" is "success" counts as closed; any other reply or exception posts
					// the failure dialog.
					String resCity = Chuli.getHtml(Chuli.yuming
							+ "/jiekou/sj_states.php?sj_phone="
							+ mainActivity.now_sj_phone + "&states=0");

					JSONObject json = new JSONObject(resCity);
					if (json.getString("states").equals("success")) {
						cwjHandler.post(mUpdateResults_success);
					} else {
						cwjHandler.post(mUpdateResults_fail);
					}
				} catch (Exception e) {
					cwjHandler.post(mUpdateResults_fail);
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	// 获取未处理订单
	public void handle_getWCLDD() {
		pg = ProgressDialog.show(main_sjActivity.this, "", "正在获取未处理订单...",
				true, true);

		// Old rows are removed before the fetch, so a reload does not stack duplicate views.
		list1.removeAllViews();
		Thread thread = new Thread() {
			@Override
			public void run() {
				tj_count = 0;
				try {
					strWCLDD = Chuli.getHtml(Chuli.yuming
							+ "/jiekou/sj_order.php?sj_phone="
							+ mainActivity.now_sj_phone + "&flag=" + 0);
					// If the request throws, nothing is posted, so the progress dialog stays up
					// until the user cancels it.
					cwjHandler.post(mUpdateResults_wcldd);
					Log.d("TAG", strWCLDD + "订单详细");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	/**
	 * Runs on the UI thread. It reads the "sub" field as a JSON array and adds one row per
	 * element, then shows the count. A parse error stops any remaining rows and leaves the count
	 * unchanged.
	 */
	final Runnable mUpdateResults_wcldd = new Runnable() {
		public void run() {
			pg.dismiss();
			Log.d("TAG", "000000");
			try {
				JSONObject json_wcldd = new JSONObject(strWCLDD);
				String itemsStr = json_wcldd.getString("sub");
				Log.d("TAG", "0000003232");
				JSONArray arr = new JSONArray(itemsStr);
				Log.d("TAG", "000000111111");

				Log.d("TAG", "000000" + arr.length());
				Log.d("TAG", "0000003333333");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject items = arr.getJSONObject(i);
					Log.d("TAG", "33333333");
					// The last argument is whether the key link_address exists, not its value; it
					// picks the time label for the row.
					setListWCLDD(items.getString("order_code"),
							items.getString("order_amount"),
							items.getString("addtime"),
							items.getString("link_time"),
							items.getString("link_ren"),
							items.has("link_address"));
					Log.d("TAG", "111111");
				}
				text_wclnum.setText(String.valueOf(arr.length()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void setListWCLDD(final String ddbh, String ddjg, String xdsj,
			String scsj, String ycrs, boolean scdz) {
		tj_count = tj_count + 1;
		Log.d("TAG", "444444");
		lt_tj.add(new list_ddtx(main_sjActivity.this, null));
		lt_tj.get(tj_count - 1).setTextDDBH(ddbh);
		lt_tj.get(tj_count - 1).setTextDDJG(ddjg);
		lt_tj.get(tj_count - 1).setTextXDSJ(xdsj);
		lt_tj.get(tj_count - 1).setTextSCSJ(scsj);
		// A row without an address gets the dine-in time label; a row with one gets the delivery
		// time label.
		if (!scdz) {
			lt_tj.get(tj_count - 1).changeText("就餐时间：");
		} else {
			lt_tj.get(tj_count - 1).changeText("送餐时间：");
		}
		lt_tj.get(tj_count - 1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Tapping a row opens ddxq_sjActivity with the order code in the extra "ddbh"; the
				// parameter is final so the listener can capture it.
				intent.putExtra("ddbh", ddbh);
				intent.setClass(main_sjActivity.this, ddxq_sjActivity.class);
				startActivity(intent);
			}
		});
		// A missing people count defaults to "1". This includes a JSON null, which getString
		// returns as the text "null".
		if (ycrs == null || "".equals(ycrs) || "null".equals(ycrs)) {
			ycrs = "1";
		}
		lt_tj.get(tj_count - 1).setTextYCRS(ycrs);
		list1.addView(lt_tj.get(tj_count - 1));
	}

	/**
	 * Starts at 0, so the first back press always shows the toast instead of exiting.
	 */
	private long previous = 0;// 上次按返回键的时间

	@Override
	public void onBackPressed() {
		long now = System.currentTimeMillis();
		// For example, a press at t shows the toast and stores t. A second press at t+1500 exits,
		// while one at t+2500 shows the toast again.
		if (now - previous >= 2000) {
			Toast.makeText(main_sjActivity.this, "再按一次退出商家后台",
					Toast.LENGTH_LONG).show();
			previous = now;
		} else {
			// Clears the logged-in merchant phone before the screen closes, since other code reads
			// it as the current merchant.
			mainActivity.now_sj_phone = "";
			super.onBackPressed();
		}
	}

}
