/*
 * Lists the merchants the current user follows and lets the user unfollow one. handle_getList
 * fetches my_guanzhu.php on a worker thread, fills parallel lists that share an index for each
 * merchant, then posts mUpdateResults_success. That Runnable builds the rows on the UI thread and
 * starts each row's image load. An unfollow starts when message 0 reaches the static handler_ui.
 * It uses the static id, sends the delete request on a worker thread, then reloads the whole list.
 */
package com.ixviria;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.huison.tools.Chuli;
import com.kj.list_wdgz;
import com.loader.AsnycImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class wdgzActivity extends Activity {
	ImageView btn_return;
	Integer tj_count = 0;
	LinearLayout list1;
	ArrayList<list_wdgz> lt_tj = new ArrayList<list_wdgz>();
	ProgressDialog pg;
	public static String id, title;
	 Integer zj_setnow;
	private static AsnycImageLoader loader = null;
	ArrayList<String> p_name = new ArrayList<String>();
	ArrayList<String> p_yh = new ArrayList<String>();
	ArrayList<String> p_address = new ArrayList<String>();
	ArrayList<String> p_toppic = new ArrayList<String>();
	ArrayList<String> p_pic = new ArrayList<String>();
	ArrayList<String> p_id = new ArrayList<String>();
	public static Handler handler_ui;

	/**
	 * i must be the row's index in lt_tj; the loader callback may run later and sets the image on
	 * that same row.
	 */
	void loadImageHead(String url_path, final int i) {
		
		Drawable cacheImage = loader.loadDrawable(url_path,
				new AsnycImageLoader.ImageCallback() {
					public void imageLoaded(Drawable drawable) {
							try {
								lt_tj.get(i).setIMGDrawable(drawable);
							} catch (Exception e) {
								e.printStackTrace();
							}
					}
				});
		if (cacheImage != null) {
			lt_tj.get(i).setIMGDrawable(cacheImage);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.wdgz);
		loader = new AsnycImageLoader();
		btn_return = (ImageView) this.findViewById(R.id.wdgz_btn_return);
		btn_return.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				wdgzActivity.this.finish();
			}
		});

		list1 = (LinearLayout) this.findViewById(R.id.wdgz_list1);

		// handler_ui and id are static, so a message with what 0 can be sent without a reference
		// to this activity; id must hold the merchant's sj_id before it is sent, and other what
		// values are ignored.
		handler_ui = new Handler() {
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 0:
						handle_qxgz();
						break;
					default:
						break;
					}
				}
				super.handleMessage(msg);
			}
		};
		handle_getList();
	}

	// 增加每条关注项显示
	private void setList1(String id, String name, String yh, String toppic,
			String pic) {
		tj_count = tj_count + 1;
		lt_tj.add(new list_wdgz(this, null));
		lt_tj.get(tj_count - 1).setTextName(name);
		lt_tj.get(tj_count - 1).setTextID(id);
		lt_tj.get(tj_count - 1).setTextYH(yh);
		lt_tj.get(tj_count - 1).setTextPIC(pic);
		lt_tj.get(tj_count - 1).setTextTOPPIC(toppic);
		list1.addView(lt_tj.get(tj_count - 1));
	}

	/**
	 * Views are cleared on the UI thread while the lists and tj_count are reset on the worker. Any
	 * exception, including a reply without "guanzhu", posts nothing, so the list stays empty.
	 */
	public void handle_getList() {
		list1.removeAllViews();
		Thread thread = new Thread() {
			public void run() {
				tj_count = 0;
				lt_tj.clear();
				p_name.clear();
				p_id.clear();
				p_toppic.clear();
				p_yh.clear();
				p_pic.clear();
				try {
					String resCity = Chuli.getHtml("http://www.service.example/jiekou/my_guanzhu.php?user_id="
							+ mainActivity.now_userid);
					JSONObject json = new JSONObject(resCity);
					String main = json.getString("guanzhu");
					JSONArray json_photo = new JSONArray(main);

					for (int j = 0; j < json_photo.length(); j++) {
						JSONObject json_column = json_photo.getJSONObject(j);
						p_id.add(json_column.getString("sj_id"));
						p_yh.add(json_column.getString("sj_yhxx"));
						p_toppic.add(json_column.getString("sj_toppic"));
						p_name.add(json_column.getString("sj_name"));
						p_pic.add(json_column.getString("sj_pic"));
					}
					cwjHandler.post(mUpdateResults_success);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}
    final Handler cwjHandler = new Handler();
  	final Runnable mUpdateResults_success = new Runnable() {
  	    public void run() {
  	    	// Rows are added in index order, so lt_tj[i] matches p_pic[i]; each row's image comes
  	    	// from its sj_pic URL.
  	    	for(int i = 0;i<p_name.size();i++){
  	    		setList1(p_id.get(i), p_name.get(i), p_yh.get(i), p_toppic.get(i), p_pic.get(i));
	    		loadImageHead(p_pic.get(i), i);
	    	}
  	}
  	};
  	/**
  	 * After an unfollow the list is fetched again, so the removed merchant disappears.
  	 */
  	final Runnable mUpdateResults_qxgz = new Runnable() {
		public void run() {
			pg.dismiss();
			handle_getList();
		}
	};
  	/**
  	 * Any reply that parses as JSON is treated as done; a reply that isn't JSON throws, skips the
  	 * refresh and leaves the progress dialog open until cancelled.
  	 */
  	public void handle_qxgz() {
		pg = ProgressDialog
				.show(wdgzActivity.this, "", "正在取消关注...", true, true);
		Thread thread = new Thread() {
			public void run() {
				try {
					String resCity = Chuli
							.getHtml("http://www.service.example/jiekou/shanguser.php?sj_id="+wdgzActivity.id+"&user_id="+mainActivity.now_userid+"&act=del");
					Log.v("取消收藏链接","http://www.service.example/jiekou/shanguser.php?sj_id="+wdgzActivity.id+"&user_id="+mainActivity.now_userid+"&act=del");
					JSONObject json_city = new JSONObject(resCity);

					cwjHandler.post(mUpdateResults_qxgz);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}
}
