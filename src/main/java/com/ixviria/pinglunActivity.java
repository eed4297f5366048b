/*
 * Shows the comments for one shop, identified by the static id, and lets a logged-in user open the
 * form for posting a new one. handle_getList clears the view and the seven parallel field lists
 * under the p_name lock, stores a new worker thread in loading, and starts it. The worker fetches
 * JSON, fills the lists only if it is still the latest load, then posts mUpdateResults_success to
 * cwjHandler, which builds one list_pinglun row per entry through setList1 on the main thread. The
 * static handler_ui lets another screen request a reload by sending message 0.
 */
package com.ixviria;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.base.BottomMenuActivity;
import com.huison.tools.Chuli;
import com.kj.list_pinglun;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class pinglunActivity extends BottomMenuActivity {

	LinearLayout list1;
	/**
	 * Read each time a load builds its URL, so it must hold the shop id before onCreate runs.
	 */
	public static String id;
	ImageView btn_return;
	Button btn_pl;
	/**
	 * Count of rows added by setList1; it stays equal to lt_tj.size() because handle_getList
	 * resets both together.
	 */
	Integer tj_count = 0;
	ProgressDialog pg;
	ArrayList<list_pinglun> lt_tj = new ArrayList<list_pinglun>();
	/**
	 * Recreated in each onCreate; message 0 reloads the list, and pinglunFbActivity sends it after
	 * a successful post.
	 */
	public static Handler handler_ui;
	/** 最新的一次读取，较早读取的结果丢弃；持有p_name时读写 */
	Thread loading;

	/**
	 * Seven parallel lists, one entry per comment at the same index; p_name is also the lock that
	 * guards all of them and loading.
	 */
	ArrayList<String> p_name = new ArrayList<String>();
	ArrayList<String> p_phone = new ArrayList<String>();
	ArrayList<String> p_kw = new ArrayList<String>();
	ArrayList<String> p_rq = new ArrayList<String>();
	ArrayList<String> p_hj = new ArrayList<String>();
	ArrayList<String> p_fw = new ArrayList<String>();
	ArrayList<String> p_content = new ArrayList<String>();

	private String sj_category;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pinglun);
		
		sj_category = getIntent().getStringExtra("sj_category");

		list1 = (LinearLayout) findViewById(R.id.pinglun_list1);

		btn_return = (ImageView) findViewById(R.id.pinglun_btn_return);
		btn_return.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		btn_pl = (Button) findViewById(R.id.pinglun_btn_pl);
		btn_pl.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// An empty now_userid opens a dialog that leads to the login screen instead of the
				// form.
				if (!"".equals(mainActivity.now_userid)) {
					
					// Set before startActivity because the form reads the static sjid when it
					// posts.
					pinglunFbActivity.sjid = id;

					Intent it = new Intent(pinglunActivity.this,
							pinglunFbActivity.class);
					it.putExtra("sj_category", sj_category);
					startActivity(it);
				} else {
					new AlertDialog.Builder(pinglunActivity.this)
							.setTitle("提示").setMessage("请先登录！")
							.setNegativeButton("确定", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											Intent it = new Intent(
													pinglunActivity.this,
													loginActivity.class);
											startActivity(it);
										}
									}).show();
				}
			}
		});

		handler_ui = new Handler() {
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 0:
						handle_getList();
						break;
					}
				}
				super.handleMessage(msg);
			}
		};

		// Initial load; handler_ui already exists by now, so later reload messages have a target.
		handle_getList();
	}

	public void handle_getList() {
		list1.removeAllViews();
		// Network and JSON parsing run off the main thread; any failure, such as a network error,
		// a missing key or bad JSON, is only printed and leaves the list empty.
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {

					String p_url = "http://www.shop.example/jiekou/ping.php?sj_id="
							+ id;

					String html = Chuli.getHtml(p_url);

					Log.v("评论列表链接：", p_url);
					Log.v("评论返回", html);

					JSONObject json1 = new JSONObject(html);

					String str1 = json1.getString("ping");

					// The ping field holds the array as a string, so it is parsed a second time.
					JSONArray json_arr = new JSONArray(str1);

					synchronized (p_name) {
						// A newer handle_getList call has replaced loading, so this older result
						// is dropped rather than mixed into the fresh lists.
						if (loading != this) {
							return;
						}
						for (int i = 0; i < json_arr.length(); i++) {
							JSONObject say = json_arr.getJSONObject(i);

							p_content.add(say.getString("ping"));
							p_rq.add(say.getString("riqi"));
							p_name.add(say.getString("user_name"));
							p_kw.add(say.getString("flaor"));
							p_hj.add(say.getString("environment"));
							p_phone.add(say.getString("user_tel"));
							p_fw.add(say.getString("service"));
						}
						cwjHandler.post(mUpdateResults_success);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// 在主线程清空上次的结果，仍在读取的旧线程的结果被丢弃
		synchronized (p_name) {
			tj_count = 0;
			lt_tj.clear();

			p_name.clear();
			p_content.clear();
			p_rq.clear();
			p_kw.clear();
			p_hj.clear();
			p_fw.clear();
			p_phone.clear();
			loading = thread;
			// Also drops a render still queued from an earlier load, so it cannot draw rows from
			// the lists just cleared.
			cwjHandler.removeCallbacks(mUpdateResults_success);
		}
		thread.start();
	}

	final Handler cwjHandler = new Handler();

	/**
	 * Runs on the main thread through cwjHandler and walks the lists by index; for example, three
	 * entries give three setList1 calls and rows at indexes 0 to 2.
	 */
	final Runnable mUpdateResults_success = new Runnable() {
		public void run() {
			for (int i = 0; i < p_name.size(); i++) {
				setList1(p_name.get(i), p_rq.get(i), p_content.get(i), p_kw
						.get(i), p_hj.get(i), p_fw.get(i), p_phone.get(i));
			}
		}
	};

	/**
	 * Appends one row to list1. tj_count is incremented first, so tj_count - 1 is the index of the
	 * row just added; the first call makes tj_count 1 and fills lt_tj index 0. The three ratings
	 * get their caption prefixes here.
	 */
	private void setList1(String name, String rq, String content, String kw,
			String hj, String fw, String phone) {

		tj_count++;

		lt_tj.add(new list_pinglun(pinglunActivity.this, null));

		lt_tj.get(tj_count - 1).setTextPhone(phone);

		lt_tj.get(tj_count - 1).setTextName(name);
		lt_tj.get(tj_count - 1).setTextData(rq);
		lt_tj.get(tj_count - 1).setTextContent(content);
		lt_tj.get(tj_count - 1).setTextKW("口味：" + kw);
		lt_tj.get(tj_count - 1).setTextHJ("环境：" + hj);
		lt_tj.get(tj_count - 1).setTextFW("服务：" + fw);

		list1.addView(lt_tj.get(tj_count - 1));
	}
}
