/*
 * Loads a user's pending orders on a background thread, keeps each order field in its own parallel
 * list, then adds one row view per order to list1 back on the main thread. Tapping a row whose
 * flag is not "1" fetches that order's items and shows them in a dialog. The static handler_ui
 * accepts messages 0, 1 and 3 to reload the list, delete the order named in now_del_ddh, or
 * dismiss the item dialog. Worker threads never touch views: they post runnables to cwjHandler or
 * ddxqHandler, which are created along with the activity and so run their work on the main thread.
 */
package com.ixviria;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.huison.tools.Chuli;
import com.kj.dialog_ddxq;
import com.kj.list_ddqr;
import com.kj.list_dfk;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class dfkActivity extends Activity{
LinearLayout list1,list2;
ImageView btn_return;
/**
 * Must be set before message 1 is sent to handler_ui, because handle_del reads it from its worker
 * thread.
 */
public static String now_del_ddh;
/**
 * Static, so it can be reached without an instance reference; message values other than 0, 1 and 3
 * are ignored.
 */
public static Handler handler_ui;
public ArrayList<list_dfk> lt_tj = new ArrayList<list_dfk>();
public ArrayList<list_ddqr> lt_ddqr = new ArrayList<list_ddqr>();
public Dialog dialog;
/**
 * Incremented in step with lt_tj in setList1, so tj_count-1 always indexes the row just added.
 */
public Integer tj_count = 0;
public int lt_ddqr_count = 0;
/**
 * Parallel lists: index i of each holds one field of the i-th order in the JSON array, filled on
 * the worker thread and read in mUpdateResults_success.
 */
ArrayList<String> p_ddh = new ArrayList<String>();
ArrayList<String> p_sjid = new ArrayList<String>();
ArrayList<String> p_price = new ArrayList<String>();
ArrayList<String> p_date = new ArrayList<String>();
ArrayList<String> p_person = new ArrayList<String>();
ArrayList<String> p_pic = new ArrayList<String>();
ArrayList<String> p_toppic = new ArrayList<String>();
/**
 * Parallel item lists for the order that was last tapped, one entry per product.
 */
ArrayList<String> d_names = new ArrayList<String>();
ArrayList<String> d_nums = new ArrayList<String>();
ArrayList<String> d_prices = new ArrayList<String>();
ArrayList<String> p_flags = new ArrayList<String>();

ProgressDialog pg;
protected ProgressDialog pg_dialog;
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.dfk);
	list1 = (LinearLayout) findViewById(R.id.dfk_list1);
	list2 = (LinearLayout) LayoutInflater.from(dfkActivity.this).inflate(R.layout.dialog_ddxq, null).findViewById(R.id.dialog_yxcs_list1);
	btn_return = (ImageView) findViewById(R.id.dfk_btn_return);
	btn_return.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			finish();
		}
	});
	// Created in onCreate on the main thread, so handleMessage runs there and may safely call the
	// UI-building methods.
	handler_ui = new Handler(){
		     @Override
		     public void handleMessage(Message msg) {
		          if(!Thread.currentThread().isInterrupted()){
		               switch(msg.what){
		               case 0:
		            	   handle_getList();
		            	   break;
		               case 1:
		            	   handle_del();
		            	   break;
		               case 3:
		            	   if(dialog != null && dialog.isShowing()){
		            		   dialog.dismiss();
		            	   }
		            	   break;
		               }
		          }
		          super.handleMessage(msg);
		     }
		};
	handle_getList();
	}

public void handle_getList(){
	pg = ProgressDialog.show(dfkActivity.this, "", "正在读取内容...", true,true);
	// Old rows are removed before refetching so a reload does not duplicate them.
	list1.removeAllViews();
    Thread t3 = new Thread() {
     @Override
     public void run() {
     tj_count = 0;
     lt_tj.clear();
     p_sjid.clear();p_ddh.clear();p_price.clear();p_person.clear();p_date.clear();
     p_pic.clear();p_toppic.clear();p_flags.clear();
     try{
			String html = Chuli.getHtml(Chuli.yuming+"/jiekou/order_pay.php?user_name="+mainActivity.now_userphone+"&order_pay=0");
			Log.v("待支付链接",Chuli.yuming+"/jiekou/order_pay.php?user_name="+mainActivity.now_userphone+"&order_pay=0");
			Log.v("待支付",html);
			// A body that is not a JSON array, or an object missing any key, throws and posts
			// mUpdateResults_fail instead. In that case the lists may keep partial data, but no
			// rows are drawn.
			JSONArray jsonArray = new JSONArray(html);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				p_ddh.add(jsonObject.getString("order_code"));
				p_price.add(jsonObject.getString("order_amount"));
				p_person.add(jsonObject.getString("link_ren"));
				p_date.add(jsonObject.getString("addtime"));
				p_pic.add(jsonObject.getString("sj_pic"));
				p_toppic.add(jsonObject.getString("sj_toppic"));
				p_sjid.add(jsonObject.getString("sj_id"));
				p_flags.add(jsonObject.getString("order_no"));
			}
			cwjHandler.post(mUpdateResults_success);
			}catch(Exception e){e.printStackTrace();
        cwjHandler.post(mUpdateResults_fail);}
    }
};
t3.start();
}

final Handler cwjHandler = new Handler(); 
final Runnable mUpdateResults_success = new Runnable() {
public void run() {
	pg.dismiss();
	// Every list has the same length because each parsed object adds exactly one entry to each, so
	// p_ddh.size() bounds them all. For example, a two-order array gives two rows.
	for(int i=0;i<p_ddh.size();i++){
		setList1(p_ddh.get(i), p_price.get(i), p_person.get(i), p_date.get(i),
				p_pic.get(i),p_toppic.get(i),p_sjid.get(i),p_flags.get(i));
	}
 }
};
final Runnable mUpdateResults_fail = new Runnable() {
public void run() {
	pg.dismiss();
	// pg_dialog is dismissed here too because the item-detail fetch also reports failure through
	// this runnable.
	if(pg_dialog != null){pg_dialog.dismiss();}
	Toast.makeText(dfkActivity.this, "读取订单失败", Toast.LENGTH_SHORT).show();
 }
};
/**
 * Runs after a deletion request returns and reloads the list so it reflects the server state.
 */
final Runnable mUpdateResults_del = new Runnable() {
public void run() {
	pg.dismiss();
	handle_getList();
 }
};

private void setList1(String ddh,String price,String person,String date,String pic,String toppic,
		String sjid,String flag) {
// The counter is raised before use, so the third call gives tj_count 3 and indexes row 2.
tj_count ++ ;
lt_tj.add(new list_dfk(this,null));
lt_tj.get(tj_count-1).setTextId(ddh);
lt_tj.get(tj_count-1).setTextDate(date);
lt_tj.get(tj_count-1).setTextDDH(ddh);
lt_tj.get(tj_count-1).setTextPerson(person);
lt_tj.get(tj_count-1).setTextPrice(price+"元");
// Rows flagged "1" show "无" in place of the price.
if("1".equals(flag)){
	lt_tj.get(tj_count-1).setTextPrice("无");
};
lt_tj.get(tj_count-1).setTextPic(pic);
lt_tj.get(tj_count-1).setTextSJId(sjid);
lt_tj.get(tj_count-1).setTextTopPic(toppic);
lt_tj.get(tj_count-1).setTextFlag(flag);
lt_tj.get(tj_count-1).setOnClickListener(new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		if("1".equals(flag)){
			Toast.makeText(dfkActivity.this, "订座信息没有菜单详情", Toast.LENGTH_SHORT).show();
		}else{
			// Previous item rows and counts are cleared so items from an earlier tap don't pile
			// into this dialog.
			lt_ddqr.clear();
			d_names.clear();
			d_nums.clear();
			d_prices.clear();
			lt_ddqr_count = 0;
			pg_dialog = ProgressDialog.show(dfkActivity.this, "","正在获取菜单详情",true,true);
		    Thread tt = new Thread() 
			{
			public void run() 
			{
				  String html = Chuli.getHtml(Chuli.yuming+"/jiekou/order_info.php?order_code="+ddh);
				  // The body must contain "success" before it is parsed; otherwise the shared
				  // failure runnable shows a toast.
				  boolean zhuangtai = html.contains("success");
				  try {
                	  if (zhuangtai) {
					// Expects a JSON object whose "info" array holds one object per product.
					JSONArray jsonArray = new JSONObject(html).getJSONArray("info");
		        	    for (int i = 0; i < jsonArray.length(); i++) {
		        	    	JSONObject jsonObject = jsonArray.getJSONObject(i);
		        	    	d_names.add(jsonObject.getString("product_name"));
		        	    	d_nums.add(jsonObject.getString("product_num"));
		        	    	d_prices.add(jsonObject.getString("product_price"));
		        	    }
		        	    Log.d("TAG", d_names.size()+"长度");
		        	    ddxqHandler.post(ddxqHandler_s);
                	  }else{
                		cwjHandler.post(mUpdateResults_fail);
                	  }
				  } catch (JSONException e) {
                		e.printStackTrace();
                		cwjHandler.post(mUpdateResults_fail);
                	  }
			 }
			};
			tt.start();
		}
	}
});
list1.addView(lt_tj.get(tj_count-1));
}

final Handler ddxqHandler = new Handler();
final Runnable ddxqHandler_s = new Runnable() {
public void run() {
	pg_dialog.dismiss();
	for(int i=0;i<d_names.size();i++){
		Log.d("TAG", d_names.get(i));
		Log.d("TAG", d_nums.get(i));
		Log.d("TAG", d_prices.get(i));
		setDDXQList(d_names.get(i), d_nums.get(i), d_prices.get(i));
	}
	// The finished lt_ddqr rows are handed to dialog_ddxq. The Dialog is kept in the field so that
	// message 3 can dismiss it.
	dialog_ddxq dialog_ddxq = new dialog_ddxq(dfkActivity.this,null,1);
	dialog = new Dialog(dfkActivity.this,R.style.pop_dialog);
	dialog_ddxq.addViews(lt_ddqr);
	dialog.setContentView(dialog_ddxq);
	dialog.show();
	
 }
private void setDDXQList(String name,String num,String price) {
	// Same counter-then-index pattern as setList1, reset to 0 in the row click handler.
	lt_ddqr_count ++ ;
	lt_ddqr.add(new list_ddqr(dfkActivity.this,null));
	lt_ddqr.get(lt_ddqr_count-1).setTextName(name);
	lt_ddqr.get(lt_ddqr_count-1).setTextSum(num);
	lt_ddqr.get(lt_ddqr_count-1).setTextPrice(price);
	}
};

/**
 * Exceptions during the request are only printed, and mUpdateResults_del is posted only after the
 * request returns.
 */
public void handle_del(){
	pg = ProgressDialog.show(dfkActivity.this, "", "正在删除订单...", true,true);
    Thread t3 = new Thread() {
     @Override
     public void run() {
     try{
			// The response content is not inspected; any return counts as done and triggers a
			// reload.
			String resCity = Chuli.getHtml("http://www.ordering.example/jiekou/order_del.php?order_code="+now_del_ddh);
			Log.v("加关注",resCity);
			cwjHandler.post(mUpdateResults_del);
			}catch(Exception e){e.printStackTrace();}
    }
};
t3.start();
}
}
