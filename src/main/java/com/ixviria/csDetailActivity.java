/*
 * Shows one dish's details and adds it to the shared shopping cart. onCreate binds the views and
 * starts handle_getDetail, which downloads and parses the dish record on a background thread. It
 * then posts a result runnable to the UI-thread Handler: on success the runnable fills the views
 * and enables the buy button, and on failure it shows a dialog. The buy button either raises the
 * count of a matching cart entry or appends a new entry to the parallel cart lists held in
 * mainActivity.
 */
package com.ixviria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.huison.tools.Chuli;

import org.json.JSONArray;
import org.json.JSONObject;

public class csDetailActivity extends Activity {

	ImageView btn_return;
	
	 /**
	  * Static inputs read when used: id selects the dish in the request and becomes the cart id,
	  * sj_id is handed to sjDetailActivity, and imgurl is stored with a new cart entry, so they
	  * must be set before this screen loads.
	  */
	 public static String id;
	 public static String sj_id;
	 public static String imgurl;
	 
	 TextView text_name,text_jj,text_oldprice,text_nowprice,text_sjname,text_sjaddress,text_sjpingfen,text_tbtx;
	 Button btn_jrdp,btn_ljgm;
	 String name,jj,oldprice,nowprice,sj_name,sj_address,sj_pingfen,tbtx;
	
	
	
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted here from
	 * the loader thread run on the UI thread, where views may be touched.
	 */
	final Handler cwjHandler = new Handler();
	
	/**
	 * Posted only after every field has parsed, so the views never show a partial record; this is
	 * also the only place the buy button gets enabled.
	 */
	final Runnable mUpdateResults_success = new Runnable() {
        public void run() {
        	text_name.setText(name);
        	text_jj.setText(jj);
        	text_oldprice.setText(oldprice);
        	// setFlags replaces the paint's flags with anti-aliasing plus strike-through, so the
        	// old price is drawn crossed out.
        	text_oldprice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        	text_nowprice.setText(nowprice);
        	text_sjname.setText("商家名称："+sj_name);
        	text_sjaddress.setText("商家地址："+sj_address);
        	text_sjpingfen.setText("商家评分："+sj_pingfen);
        	text_tbtx.setText(tbtx);
        	btn_ljgm.setEnabled(true);
        }
	};

	final Runnable mUpdateResults_fail = new Runnable() {
        public void run() {
        	new AlertDialog.Builder(csDetailActivity.this)
             .setTitle("提示")
             .setMessage("读取菜式详情失败")
             .setNegativeButton("确定", null)
             .show();
        }
	};
		
		
          
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.csdetail);
		
		
		btn_return=(ImageView)findViewById(R.id.csdetail_btn_return);
		btn_return.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
				
			}
			
		});
		
		text_name=(TextView)findViewById(R.id.csdetail_text_name);
		text_jj=(TextView)findViewById(R.id.csdetail_text_jj);
		text_oldprice=(TextView)findViewById(R.id.csdetail_text_oldprice);
		text_nowprice=(TextView)findViewById(R.id.csdetail_text_nowprice);
		text_sjname=(TextView)findViewById(R.id.csdetail_text_sj_name);
		text_sjaddress=(TextView)findViewById(R.id.csdetail_text_sj_address);
		text_sjpingfen=(TextView)findViewById(R.id.csdetail_text_sj_pingfen);
		text_tbtx=(TextView)findViewById(R.id.csdetail_text_tbtx);
		
		
		
		// The fetch starts before btn_ljgm is looked up below; this works because the success
		// runnable is queued on the main looper and cannot run until onCreate has returned and the
		// button is assigned.
		handle_getDetail();
		
		btn_jrdp=(Button)findViewById(R.id.csdetail_btn_jrdp);
		btn_jrdp.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// The merchant id is passed through the next activity's static field, not through
				// the Intent.
				sjDetailActivity.id=sj_id;
				Intent it= new Intent(csDetailActivity.this,sjDetailActivity.class);
				startActivity(it);
				
			}
			
		});
		
		btn_ljgm=(Button)findViewById(R.id.csdetail_btn_ljgm);
		btn_ljgm.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// The cart is a set of parallel lists in mainActivity that share one index per
				// item, and entries are matched by displayed name, not by id. Example: if entry
				// "A" has count 2, buying "A" again sets it to 3; otherwise all five lists get one
				// append each so their indices stay aligned.
				Boolean isYou=false;
				for(int i=0;i<mainActivity.gwc_id.size();i++)
				{
					Log.v("购物车里的NAME",mainActivity.gwc_name.get(i));
					Log.v("当前菜式的NAME",text_name.getText().toString());
					if(mainActivity.gwc_name.get(i).equals(text_name.getText().toString()))
					{
						mainActivity.gwc_sum.set(i, mainActivity.gwc_sum.get(i) +1 );
						isYou=true;
						break;
					}
				}
				if(!isYou)
				{
					mainActivity.gwc_id.add(id);
		        	mainActivity.gwc_name.add(text_name.getText().toString());
		        	// The displayed current price must parse as a double.
		        	mainActivity.gwc_price.add(Double.parseDouble(text_nowprice.getText().toString()));
		        	mainActivity.gwc_sum.add(1);
		        	mainActivity.gwc_imgurl.add(imgurl);
				}
	        	
	        	
	        	new AlertDialog.Builder(csDetailActivity.this)   
	             .setTitle("提示")   
	             .setMessage("加入购物车成功!")    
	             .setNegativeButton("确定", null) 
	             .show();
				
			}
			
		});
		// Stays disabled until the success runnable runs, so after a failed load the dish cannot
		// be added.
		btn_ljgm.setEnabled(false);
		
	}
	
    public void handle_getDetail() {

		Thread loader = new Thread() {
			@Override
			public void run() {
				try {

					String url="http://www.shop.example/jiekou/caipin_more.php?caipin_id="+id;
					
					String resCity=Chuli.getHtml(url);
					Log.v("菜式详情返回内容：",resCity);
					JSONObject jCity=new JSONObject(resCity);
					// The "caipin" value is a string that is parsed again as a JSON array, and
					// only its first element is read; a network error, a missing key or an empty
					// array all throw, and the catch posts the failure dialog.
					String caipinStr = jCity.getString("caipin");
					JSONArray jarray = new JSONArray(caipinStr);
					JSONObject caipin=jarray.getJSONObject(0);
					name=caipin.getString("caipin_name");
					jj=caipin.getString("caipin_meno");
					oldprice=caipin.getString("caipin_price_mark");
					nowprice=caipin.getString("caipin_price");
					sj_name=caipin.getString("sj_name");
					sj_address=caipin.getString("sj_address");
					sj_pingfen=caipin.getString("sj_pingfen");
					tbtx=caipin.getString("sj_tbsm");
					
					cwjHandler.post(mUpdateResults_success);

				}catch(Exception ex)
				{ 

				    ex.printStackTrace();  
				    cwjHandler.post(mUpdateResults_fail);

				}

			}
		};
		loader.start();
    }
	

}
