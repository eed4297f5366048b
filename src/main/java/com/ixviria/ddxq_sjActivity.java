/*
 * Shows the details of one order, identified by the "ddbh" Intent extra, as a single list_ddxq
 * row. handle_getDDDetail opens a progress dialog and fetches the order JSON on a background
 * thread. It stores the raw text in strddxq and posts mUpdateResults_ddxq, which parses it on the
 * UI thread and calls setListddxq to build and add the row. Three buttons switch to other order or
 * settlement screens and close this one.
 */
package com.ixviria;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huison.tools.Chuli;
import com.kj.list_ddxq;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ddxq_sjActivity extends Activity {

	
	Button btn_back,btn_wjddd,btn_yjddd,btn_jszx;
	
	EditText ed_name,ed_pwd1;
	/**
	 * Order code from the Intent extra "ddbh"; it is sent as order_code and also shown as the
	 * order number.
	 */
	String ddbh;
	
	Button btn_dl;
	TextView btn_zc;
	String name,dl_msg,zc_code;
	ProgressDialog pg; 
	
	LinearLayout list1;
	Integer tj_count=0;

	/**
	 * Rows added to list1; tj_count is the index setListddxq uses for the row it has just added.
	 */
	ArrayList<list_ddxq> lt_tj = new ArrayList<list_ddxq>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ddxq_sj);
		
		
		list1=(LinearLayout)findViewById(R.id.ddxq_sj_list1);
		
		btn_back = (Button) findViewById(R.id.ddxq_sj_btn_return);
		btn_back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				finish();
				
			}
			
		});
		
		ddbh=getIntent().getStringExtra("ddbh");
		
		btn_wjddd=(Button)findViewById(R.id.ddxq_sj_btn_wjddd);
		btn_wjddd.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
        		// Each navigation button starts its screen and then finishes this one, so this
        		// screen is not left behind it.
        		Intent it=new Intent(ddxq_sjActivity.this,wcldd_sjActivity.class);

				startActivity(it);
				finish();
			}
			
		});
		
		btn_yjddd=(Button)findViewById(R.id.ddxq_sj_btn_yjddd);
		btn_yjddd.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
        		Intent it=new Intent(ddxq_sjActivity.this,ycldd_sjActivity.class);

				startActivity(it);
				finish();
			}
			
		});
		
		btn_jszx=(Button)findViewById(R.id.ddxq_sj_btn_jszx);
		btn_jszx.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
        		Intent it=new Intent(ddxq_sjActivity.this,jszxActivity.class);

				startActivity(it);
				finish();
			}
			
		});
		
		
		handle_getDDDetail();
		
		
	}
	final Runnable mUpdateResults_success = new Runnable() {
        public void run() {
        	pg.dismiss();
        	
        	new AlertDialog.Builder(ddxq_sjActivity.this)   
             .setTitle("提示")   
             .setMessage("关闭成功!")    
             .setNegativeButton("确定", null) 
             .show();
			
        }
	};
	
	final Runnable mUpdateResults_fail = new Runnable() {
        public void run() {
        	pg.dismiss();
        	
        	new AlertDialog.Builder(ddxq_sjActivity.this)   
             .setTitle("提示")   
             .setMessage("关闭失败!")    
             .setNegativeButton("确定", null) 
             .show();
			
        }
	};
	final Handler cwjHandler = new Handler();
	
	/**
	 * Clears the list, then downloads on a worker thread; parsing is deferred to
	 * mUpdateResults_ddxq on the UI thread.
	 */
	public void handle_getDDDetail() {

		pg = ProgressDialog.show(ddxq_sjActivity.this, "", "正在获取订单详情...",
				true, true);
		list1.removeAllViews();
		Log.d("TAG","handle_getDDDetail");

		
		Thread loader = new Thread() {
			@Override
			public void run() {
				
				tj_count=0;
				try {

	
					
					strddxq=Chuli.getHtml(Chuli.yuming+"/jiekou/order_info.php?order_code="+ddbh);
					Log.d("TAG",strddxq);
					cwjHandler.post(mUpdateResults_ddxq);
				} catch(Exception ex)
				{ 
				    ex.printStackTrace();  
				}  

			}// run()
		};// thread
		loader.start();  
	}
	
	String strddxq;
	/**
	 * A missing key here is caught after the dialog is dismissed, and then no row is added.
	 */
	final Runnable mUpdateResults_ddxq = new Runnable() {
        public void run() {
    		pg.dismiss();
    		
    		try {
				JSONObject ddxq=new JSONObject(strddxq);
				String link_tel=ddxq.getString("link_tel");
				String link_man=ddxq.getString("link_man");
				String link_ren=ddxq.getString("link_ren");
				String order_amount=ddxq.getString("order_amount");
				String link_time=ddxq.getString("link_time");
				String addtime=ddxq.getString("addtime");
				String link_address=ddxq.getString("link_address");
				String link_sudu=ddxq.getString("link_sudu");
				String info=ddxq.getString("info");
				
				// "info" holds a JSON array encoded as a string; each item becomes a line such as
				// "A  x  2" for product "A" with count "2".
				JSONArray infoArray=new JSONArray(info);
				List<String> list=new ArrayList<String>();
				for(int i=0;i<infoArray.length();i++)
				{
					JSONObject infoitem=infoArray.getJSONObject(i);
					String product_name=infoitem.getString("product_name");
					String product_num=infoitem.getString("product_num");
					
			        StringBuffer buffer = new StringBuffer(product_name);
			        buffer.append("  ");
			        buffer.append("x");
			        buffer.append("  ");
			        buffer.append(product_num);
			        list.add(buffer.toString());
				}
				
				// Argument order matters: addtime goes in as xdsj and link_time as scsj, which is
				// paired with the address flag below.
				setListddxq(ddbh,link_tel,link_man,link_ren,order_amount,addtime,link_time,link_address,link_sudu,list);
				
			}catch(Exception ex)
			{ 

			    ex.printStackTrace();  

			}
			
        }
	};
	
	public void setListddxq(String ddbh,String lxdh,String lxr,String rs,String ddje,String xdsj,String scsj,String scdz,String scsd,List<String> cdmx)
	{
		tj_count++;
		lt_tj.add(new list_ddxq(ddxq_sjActivity.this,null));
		lt_tj.get(tj_count-1).setTextDDBH(ddbh);
		lt_tj.get(tj_count-1).setTextLXDH(lxdh);
		lt_tj.get(tj_count-1).setTextLXR(lxr);
		lt_tj.get(tj_count-1).setTextDDJE(ddje);
		int flag;
		// flag is 1 when the delivery address is null or empty and 0 otherwise; it is passed to
		// setTextSCSJ together with the time.
		if(scdz==null||"".equals(scdz))
		{
			flag=1;
		}else
		{
			flag=0;
		}
		lt_tj.get(tj_count-1).setTextSCSJ(scsj,flag);

		lt_tj.get(tj_count-1).setTextXDSJ(xdsj);
		lt_tj.get(tj_count-1).setTextSCDZ(scdz);
		lt_tj.get(tj_count-1).setTextSCSD(scsd);

		lt_tj.get(tj_count-1).setCDMX(cdmx);
		// A null, empty or literal "null" value for the count is shown as "1".
		if(rs==null||"".equals(rs)||"null".equals(rs))
		{
			rs="1";
		}
		lt_tj.get(tj_count-1).setTextRS(rs);

		
		list1.addView(lt_tj.get(tj_count-1));	
		
	}
	
	
}
