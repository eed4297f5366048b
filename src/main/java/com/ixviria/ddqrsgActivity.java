/*
 * Confirms and submits an order built from the cart lists in mainActivity. onCreate shows the
 * user's name, phone, the static sum and the balance. It also packs each cart item into the
 * product_info string. A tap on btn_yxcd rebuilds a list of the cart items and shows it in a
 * dialog. The confirm button calls handle_SCDD, which posts the order form on a background thread
 * and reports the server's "states" answer through the UI-thread Handler.
 */
package com.ixviria;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huison.tools.Chuli;
import com.kj.list_ddqr;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ddqrsgActivity extends Activity {

	ImageView btn_return;
	LinearLayout btn_yxcd;
	TextView text_name,text_phone,text_sfk,text_ye;
	EditText ed_memo;
	Button btn_qrzf;
	
	/**
	 * Display-only total, shown as text and never recomputed from the cart here.
	 */
	static public String sum;
	ProgressDialog pg; 
	
	/**
	 * Sent unchanged as the order_flag form field.
	 */
	public static  String isPtOrDz;
	
	/**
	 * Item views for the cart dialog; tj_count tracks their number so setList1 can index the view
	 * it has just added.
	 */
	public ArrayList<list_ddqr> lt_tj = new ArrayList<list_ddqr>();
	public Integer tj_count=0;
	
	String product_info;
	
	
	final Handler cwjHandler = new Handler();
	
	/**
	 * Both result runnables dismiss the progress dialog opened by handle_SCDD before reporting.
	 */
	final Runnable mUpdateResults_success = new Runnable() {
        public void run() {
        	pg.dismiss();
        	
        	new AlertDialog.Builder(ddqrsgActivity.this)   
            .setTitle("提示")   
            .setMessage("提交订单成功！")    
            .setNegativeButton("确定", null) 
            .show();
        	
        }
	};
	
	final Runnable mUpdateResults_fail = new Runnable() {
        public void run() {
        	pg.dismiss();
        	new AlertDialog.Builder(ddqrsgActivity.this)   
            .setTitle("提示")   
            .setMessage("提交订单失败！")    
            .setNegativeButton("确定", null) 
            .show();
        	
        }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ddqr);
		
		btn_return=(ImageView)findViewById(R.id.ddqr_btn_return);
		btn_return.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}
			
		});
		
		text_name=(TextView)findViewById(R.id.ddqr_text_name);
		text_phone=(TextView)findViewById(R.id.ddqr_text_phone);
		text_sfk=(TextView)findViewById(R.id.ddqr_text_sfk);
		text_ye=(TextView)findViewById(R.id.ddqr_text_ye);
		ed_memo=(EditText)findViewById(R.id.ddqr_ed_memo);
		
		btn_qrzf=(Button)findViewById(R.id.ddqr_btn_qrzf);
		btn_qrzf.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				handle_SCDD();
				
			}
			
		});
		
		btn_yxcd=(LinearLayout)findViewById(R.id.ddqr_btn_yxcd);
		btn_yxcd.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(ddqrsgActivity.this)
				.setView(arg0)
				.setNegativeButton("确定", null) 
				.show();
				
			}
			
		});
		
		text_name.setText("姓名："+mainActivity.now_username);
		text_phone.setText("手机："+mainActivity.now_userphone);
		text_sfk.setText("实付款："+sum);
		text_ye.setText(String.valueOf(mainActivity.now_money_ye));
		
		
		// This listener replaces the one set above, so a tap builds the cart item list and shows
		// it.
		btn_yxcd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0){
				
				// A fresh view is inflated on every tap, so list1 has no parent when it is given
				// to the new dialog, and the clears below restart the item index at zero.
				View v = LayoutInflater.from(ddqrsgActivity.this).inflate(R.layout.list, null);
				list1 = (LinearLayout) v.findViewById(R.id.list_list);
				list1.removeAllViews();
				lt_tj.clear();
				tj_count=0;
				
				// The loop is bounded by gwc_sg_id but reads the name, price and count lists at
				// the same index, so all must be equally long.
				for(int i=0;i<mainActivity.gwc_sg_id.size();i++)
				{
					setList1(mainActivity.gwc_sg_name.get(i),String.valueOf(mainActivity.gwc_sg_price.get(i)),String.valueOf(mainActivity.gwc_sg_sum.get(i)));
				}
				
				
				Log.v("当前LIST1数量",String.valueOf(list1.getChildCount()));
				
				ShowMsg();  
				 
			}
			
		});
		
		
		////封装POST信息
		
		ed_memo.setText("");
		// Each item adds "_id|count|price". Example: items (5, 2, 12.0) and (7, 1, 8.5) give
		// "_5|2|12_7|1|8.5", and dropping the first character leaves "5|2|12_7|1|8.5".
		product_info="";
		for(int i=0;i<mainActivity.gwc_sg_id.size();i++)
		{
			// Strips a trailing ".0" from the double's text, so whole prices are sent without
			// decimals.
			product_info+="_"+mainActivity.gwc_sg_id.get(i)+"|"+mainActivity.gwc_sg_sum.get(i)+"|"+String.valueOf(mainActivity.gwc_sg_price.get(i)).replaceAll("\\.0$", "");
		}
		Log.v("封装的A",product_info);
		// Drops the leading underscore; at least one cart item is needed for substring(1, ...) to
		// have a character to skip.
		product_info=product_info.substring(1, product_info.length());
		Log.v("封装的产品信息",product_info);
		
		
	}
	
	
	LinearLayout  list1; 
	/**
	 * Shows list1, which was filled by setList1, as the body of a plain dialog.
	 */
	private void ShowMsg(){    
        AlertDialog.Builder builder =new AlertDialog.Builder(this);   
        builder.setView(list1);  
        builder.create().show();   
    }
    
    /**
     * Appends a list_ddqr row with name, "￥"-prefixed price and count; it uses tj_count-1 as the
     * new row's index, which holds only while lt_tj and tj_count are reset together.
     */
    private void setList1(String name,String price ,String sum)
	{
		tj_count++;
		lt_tj.add(new list_ddqr(ddqrsgActivity.this,null));
		lt_tj.get(tj_count-1).setTextName(name);
		lt_tj.get(tj_count-1).setTextPrice("￥"+price);
		lt_tj.get(tj_count-1).setTextSum(sum+"份");
		list1.addView(lt_tj.get(tj_count-1));	
	}
	
	public void handle_SCDD() {
		
		// The dialog is indeterminate and cancelable, and either result runnable dismisses it.
		pg = ProgressDialog.show(ddqrsgActivity.this, "", "正在生成订单...",
				true, true);

		Thread submitter = new Thread() {

			public void run() {

				try {

					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("user_name", mainActivity.now_username));
					nameValuePairs.add(new BasicNameValuePair("link_man", mainActivity.now_username));
					nameValuePairs.add(new BasicNameValuePair("link_tel", mainActivity.now_userphone));
					nameValuePairs.add(new BasicNameValuePair("order_flag", isPtOrDz));
					nameValuePairs.add(new BasicNameValuePair("meno", ed_memo.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("product_info", product_info));
					
					String result=Chuli.postData(Chuli.yuming+"/jiekou/order.php", nameValuePairs);
					// This log line only approximates the request; the values are actually sent as
					// POST fields.
					Log.v("提交订单链接：",Chuli.yuming+"/jiekou/order.php?user_name="+mainActivity.now_username+"&link_man="+mainActivity.now_username+
							"&link_tel="+mainActivity.now_userphone+"&order_flag="+isPtOrDz+"&meno="+ed_memo.getText().toString()+
							"&product_info="+product_info);
					Log.v("提交订单返回：",result);
					JSONObject object = new JSONObject(result);

					String stateStr = object.getString("states");
					
					// Only the exact value "success" counts; any other state, or any exception
					// while posting or parsing, shows the failure dialog.
					if(stateStr.equals("success"))
					{
						cwjHandler.post(mUpdateResults_success);
					}else
					{
						cwjHandler.post(mUpdateResults_fail);
					}

					

				} catch(Exception e) {
					e.printStackTrace();
					cwjHandler.post(mUpdateResults_fail);
				}
			}
		};

		submitter.start();
	}
	
	
	

}
