/*
 * Lists the current user's paid orders and shows one order's line items in a popup dialog when its
 * row is tapped. handle_getList fetches a JSON array on a worker thread and fills the parallel p_
 * lists. It then posts mUpdateResults_success to cwjHandler, so setList1 builds the rows on the UI
 * thread. A row click starts a second thread that fills the d_ lists and posts ddxqHandler_s,
 * which builds list_ddqr rows and shows them in the static dialog that handler_ui can later
 * dismiss.
 */
package com.ixviria;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.huison.tools.Chuli;
import com.kj.dialog_ddxq;
import com.kj.list_ddqr;
import com.kj.list_yfk;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class yfkActivity extends Activity{
	LinearLayout list1;
	ImageView btn_return;
	/**
	 * Holds one list_yfk row per order; tj_count always equals its size after setList1, so
	 * tj_count-1 addresses the row just added.
	 */
	public ArrayList<list_yfk> lt_tj = new ArrayList<list_yfk>();
	/**
	 * Detail rows for the tapped order; lt_ddqr_count plays the same role as tj_count and both are
	 * reset on every row click.
	 */
	public ArrayList<list_ddqr> lt_ddqr = new ArrayList<list_ddqr>();
	public Integer tj_count = 0;
	public int lt_ddqr_count = 0;
	
	ProgressDialog pg;
	/**
	 * Parallel lists: index i of each describes the same order, and all four are filled in one
	 * loop so their sizes match.
	 */
	ArrayList<String> p_ddh = new ArrayList<String>();
	ArrayList<String> p_price = new ArrayList<String>();
	ArrayList<String> p_date = new ArrayList<String>();
	ArrayList<String> p_person = new ArrayList<String>();
	/**
	 * Same parallel scheme for the line items of a single order: name, quantity and price at each
	 * index.
	 */
	ArrayList<String> d_names = new ArrayList<String>();
	ArrayList<String> d_nums = new ArrayList<String>();
	ArrayList<String> d_prices = new ArrayList<String>();
	/**
	 * Created during construction on the main thread, so runnables posted from worker threads run
	 * where views may be touched.
	 */
	final Handler cwjHandler = new Handler();
	
	final Runnable mUpdateResults_success = new Runnable() {

		public void run() {
			pg.dismiss();
			// Rows are added in the same order as the elements of the server's array.
			for(int i=0;i<p_ddh.size();i++){
				setList1(p_ddh.get(i), p_price.get(i), p_person.get(i), p_date.get(i));
			}		
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yfk);
		list1 = (LinearLayout)findViewById(R.id.yfk_list1);
		btn_return = (ImageView)findViewById(R.id.yfk_btn_return);
		btn_return.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				finish();
			}
		});
		handle_getList();
	}
	public void handle_getList() {
		// The progress dialog is indeterminate and cancelable; clearing list1 first keeps a
		// repeated call from duplicating rows.
		pg = ProgressDialog.show(this, "", "正在读取内容...", true,true);
		list1.removeAllViews();
		Thread thread = new Thread() {

			@Override
			public void run() {
				// Resets all per-load state so each call starts from empty lists.
				tj_count = 0;
				lt_tj.clear();
				p_ddh.clear();
				p_price.clear();
				p_person.clear();
				p_date.clear();
				try {
					// Each array element must carry order_code, order_amount, order_num and
					// addtime; any exception is only printed and nothing is posted, so no rows
					// appear.
					String content = Chuli.getHtml(Chuli.yuming+"/jiekou/order_pay.php?user_name="+mainActivity.now_userphone+"&order_pay=1");
					Log.v("已付款链接：", Chuli.yuming+"/jiekou/order_pay.php?user_name="+mainActivity.now_userphone+"&order_pay=1");
					JSONArray timeline = new JSONArray(content);
					int len = timeline.length();
					for (int i = 0; i<len;i++) {
						JSONObject c = timeline.getJSONObject(i);
						p_ddh.add(c.getString("order_code"));
						p_price.add(c.getString("order_amount"));
						// order_num is stored in p_person and later shown through setTextPerson
						// with a label prefix.
						p_person.add(c.getString("order_num"));
						p_date.add(c.getString("addtime"));
					}
					cwjHandler.post(mUpdateResults_success);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};thread.start();
	}
	/**
	 * ddh is final because the click listener captures it to request that order's details.
	 */
	private void setList1(final String ddh,String price,String person,String date){
		tj_count++;
		lt_tj.add(new list_yfk(this, null));
		// The order code serves both as the row id and as the displayed order number.
		lt_tj.get(tj_count-1).setTextId(ddh);
		lt_tj.get(tj_count-1).setTextDDH(ddh);
		lt_tj.get(tj_count-1).setTextDate(date);
		lt_tj.get(tj_count-1).setTextPerson("菜式数量"+person);
		lt_tj.get(tj_count-1).setTextPrice(price+"元");
		lt_tj.get(tj_count-1).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Clears the previous order's details so the dialog shows only this order's items.
				lt_ddqr.clear();
				d_names.clear();
				d_nums.clear();
				d_prices.clear();
				lt_ddqr_count = 0;
				pg_dialog = ProgressDialog.show(yfkActivity.this, "", "正在获取菜单详情", true, true);
				Thread detailThread = new Thread(){
					public void run(){
						String content = Chuli.getHtml(Chuli.yuming+"/jiekou/order_info.php?order_code="+ddh);
						// The reply counts as successful only if its text contains "success"; it
						// is then parsed as an object whose info array lists the products.
						boolean isSuccess = content.contains("success");
						try {
							if(isSuccess){
								JSONObject js=new JSONObject(content);
								JSONArray detailline = js.getJSONArray("info");
								int len = detailline.length(); 
								for (int i = 0; i<len;i++) {
									JSONObject info = detailline.getJSONObject(i);
									d_names.add(info.getString("product_name"));
									d_nums.add(info.getString("product_num"));
									d_prices.add(info.getString("product_price"));
								}
								Log.d("TAG",d_names.size()+"长度");
								ddxqHandler.post(ddxqHandler_s);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				};detailThread.start();
			}
		});
		list1.addView(lt_tj.get(tj_count-1));
	}
	protected ProgressDialog pg_dialog;
	final Handler ddxqHandler = new Handler();
	/**
	 * Runs on the UI thread: it turns the d_ lists into rows, hands them to dialog_ddxq and shows
	 * the result in a new Dialog.
	 */
	final Runnable ddxqHandler_s  = new Runnable(){
		public void run(){
			pg_dialog.dismiss();
			for(int i=0; i<d_names.size(); i++){
				Log.d("TAG",d_names.get(i));
				Log.d("TAG",d_nums.get(i));
				Log.d("TAG",d_prices.get(i));
				setDDXQList(d_names.get(i),d_nums.get(i),d_prices.get(i));
			}
			dialog_ddxq newView=new dialog_ddxq(yfkActivity.this, null, 0);
			// Assigned to the static field so handler_ui can close it from outside this instance.
			dialog=new Dialog(yfkActivity.this, R.style.pop_dialog);
			newView.addViews(lt_ddqr);
			dialog.setContentView(newView);
			dialog.show();
		}
		private void setDDXQList(String name, String num, String price){
			lt_ddqr_count++;
			lt_ddqr.add(new list_ddqr(yfkActivity.this, null));
			lt_ddqr.get(lt_ddqr_count-1).setTextName(name);
			lt_ddqr.get(lt_ddqr_count-1).setTextSum(num);
			lt_ddqr.get(lt_ddqr_count-1).setTextPrice(price);
		}
	};
	public static Dialog dialog;
	/**
	 * Only a message whose what is 3 has an effect, dismissing the dialog if one exists and is
	 * showing; every other value is ignored.
	 */
	public static Handler handler_ui = new Handler(){
		public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()){
            	switch (msg.what) {
				case 3:
					 
					if(dialog!=null && dialog.isShowing()){
						dialog.dismiss();
					}
					break;
				}
            }
		}
	};
}
