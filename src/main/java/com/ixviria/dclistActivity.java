/*
 * Shows one shop's dish menu and keeps a cart badge and total in step with the shared cart lists
 * in mainActivity. handle_getFL loads the shop's categories on a worker thread, then posts
 * mUpdateResults_type to cwjHandler, which builds the category rows, picks the first category's
 * content as now_content and calls handle_getList. List mode turns now_content into list_cs_list
 * rows in list2. Picture mode fills the static lists of ImageAdapter_all and starts one icon
 * thread per dish, each of which resets the grid adapter. Other classes read the public statics
 * and send codes 0 to 5 to handler_ui to reload a mode, refresh totals or open and close the
 * big-picture dialog.
 */
package com.ixviria;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.ImageAdapter_all;
import com.base.BottomMenuActivity;
import com.huison.tools.Chuli;
import com.huison.tools.Tools;
import com.kj.dialog_bigpic;
import com.kj.list_cs_fl;
import com.kj.list_cs_list;
import com.loader.AsnycImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class dclistActivity extends BottomMenuActivity{
	String sjid;
	public static String id;
	String name;
	/**
	 * Static, but onCreate replaces it with a new loader each time the activity is created.
	 */
	private static AsnycImageLoader loader=null;
	ImageView btn_return;
	ImageView btn_call;
	ImageView btn_gwc;
	Bitmap no_icon;
	BitmapDrawable no_icon_d;
	Button btn_wdwl;
	TextView text_qdc;
	ImageView img_hwm;
	TextView text_hwm;
	String sum;
	Button btn_shuzi;
	ProgressDialog pg;
	/**
	 * Holds "list" or "pic", set by the two mode buttons and set to "list" at the end of onCreate.
	 */
	public static String now_type2;
	RelativeLayout r_btn_lbms;
	RelativeLayout r_btn_dtms;
	RelativeLayout r_btn_lbms2;
	RelativeLayout r_btn_dtms2;
	ImageView img_qdc;
	TextView text_cpprice;
	TextView text_cpsl;
	public static String phone;
	public static String now_bigpic;
	public static String now_bigpicname;
	public static String now_bigpicprice;
	public static Integer now_bigpic_l1_id;
	public static String now_bigpicid;
	public static String now_content;
	public static String sj_name;
	dialog_bigpic d_bigpic;
	private Dialog dialog_bigpic;
	public static String isPtOrDz;
	public static Handler handler_ui;
	private String sj_nocard;
	private String sj_image_url;
	private String sj_jj;
	private String sj_share;
	//三个布局的设置
	LinearLayout list1;
	/**
	 * Number of category rows added so far; setList1 uses it minus one as the index of the row it
	 * just added, so it must be reset together with clearing t_lt_tj.
	 */
	Integer tj_count_type=0;
	//列表类布局
	Integer tj_count_list=0;
	LinearLayout list2;
	//大图类布局
	Integer tj_count_piclist=0;
	MyGridView MyGridView;
	TextView text_name;
	TextView text_sum;
	/**
	 * Static row lists, so rows survive across instances until a reload clears them; loadImage
	 * indexes l_lt_tj by row position.
	 */
	public static ArrayList<list_cs_fl> t_lt_tj=new ArrayList<list_cs_fl>();
	public static ArrayList<list_cs_list> l_lt_tj=new ArrayList<list_cs_list>();
	ArrayList<String> t_name=new ArrayList<String>();
	ArrayList<String> t_content=new ArrayList<String>();
	ArrayList<String> l_name=new ArrayList<String>();
	ArrayList<String> l_id=new ArrayList<String>();
	ArrayList<String> l_sjid=new ArrayList<String>();
	ArrayList<String> l_oldprice=new ArrayList<String>();
	ArrayList<String> l_nowprice=new ArrayList<String>();
	ArrayList<String> l_bmpaddress=new ArrayList<String>();
	ArrayList<String> p_name =new ArrayList<String>();
	ArrayList<String> p_id =new ArrayList<String>();
	ArrayList<String> p_sjid =new ArrayList<String>();
	ArrayList<String> p_oldprice =new ArrayList<String>();
	ArrayList<String> p_nowprice =new ArrayList<String>();
	ArrayList<String> p_bmpaddress =new ArrayList<String>();
	private Dialog pg2;
	String now_cs_count;
	ScrollView s_list;
	ScrollView s_pic;
	/**
	 * Each handle_ call replaces these references; callers join the old thread before starting a
	 * new one so two loads never fill the same lists at once.
	 */
	Thread thread_list;
	Thread thread_picList;
	Thread thread_loadicon;
	/**
	 * If the loader returns a cached drawable, the row gets it at once; otherwise the callback
	 * sets it later, and if the rows were cleared by then, get(i) throws and the catch absorbs it.
	 */
	void loadImage(String imgURL, final int i) {
		Drawable cachedImage = loader.loadDrawable(imgURL,
				new AsnycImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable) {
						try {
							l_lt_tj.get(i).setImg(imageDrawable);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		if(cachedImage != null){
			l_lt_tj.get(i).setImg(cachedImage);
		}
	}
	/**
	 * Created with the activity on the main thread, so every Runnable posted to it runs on the UI
	 * thread and may touch views.
	 */
	final Handler cwjHandler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dc_list);
		Intent it = getIntent();
		
		// These extras are only stored here, to be forwarded to buycarActivity by btn_wdwl.
		this.sj_nocard=it.getStringExtra("sj_nocard");
		this.sj_image_url=it.getStringExtra("sj_image_url");
		this.sj_jj=it.getStringExtra("sj_jj");
		this.sj_share=it.getStringExtra("sj_share");
		// Static so that handle_getFL's request URL and the cart screen both use the shop id
		// passed in.
		id=it.getStringExtra("id");
		loader=new AsnycImageLoader();
		no_icon=BitmapFactory.decodeResource(getResources(), R.drawable.img_list2);
		no_icon_d=new BitmapDrawable(getResources(),no_icon);
		btn_return=(ImageView)this.findViewById(R.id.dc_list_btn_return);
		btn_return.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				dclistActivity.this.finish();
			}});
		btn_call=(ImageView)this.findViewById(R.id.dc_list_btn_call);
		btn_call.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				// phone is filled from the sj_tel field of the category response in handle_getFL.
				Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phone));
				startActivity(intent);
			}});
		/**
		 * 购物车按钮
		 */
		btn_gwc=(ImageView)this.findViewById(R.id.dc_list_btn_gwc);
		btn_gwc.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				// buycarActivity reads these statics, so they are set before the activity is
				// started.
				buycarActivity.isPtOrDz=isPtOrDz;
				buycarActivity.sj_name=text_name.getText().toString();
				Intent it=new Intent(dclistActivity.this,buycarActivity.class);
				startActivity(it);
			}});
		btn_wdwl=(Button)this.findViewById(R.id.dc_list_btn_wdwl);
		btn_wdwl.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				buycarActivity.isPtOrDz=isPtOrDz;
				buycarActivity.sj_name=text_name.getText().toString();
				//设置商家名称
				Log.v("商家名称：", "kk  "+text_name.getText().toString());
				Intent it=new Intent(dclistActivity.this,buycarActivity.class);
				it.putExtra("sj_nocard", sj_nocard);
				it.putExtra("phone", phone);
				it.putExtra("sj_image_url", sj_image_url);
				it.putExtra("sj_jj", sj_jj);
				it.putExtra("sj_share", sj_share);
				it.putExtra("id", id);
				startActivity(it);
			}});
		s_pic=(ScrollView)this.findViewById(R.id.dc_list_s_pic);
		s_list=(ScrollView)this.findViewById(R.id.dc_list_s_list);
		list1=(LinearLayout)this.findViewById(R.id.dc_list_list1);
		list2=(LinearLayout)this.findViewById(R.id.dc_list_list2);
		MyGridView=(MyGridView)this.findViewById(R.id.dc_list_gridview);
		text_name=(TextView)this.findViewById(R.id.dc_list_text_name);
		text_sum=(TextView)this.findViewById(R.id.dc_list_text_sum);
		text_cpprice=(TextView)this.findViewById(R.id.dc_list_text_cpprice);
		text_cpsl=(TextView)this.findViewById(R.id.dc_list_text_cpsl);
		btn_shuzi=(Button)this.findViewById(R.id.dc_list_shuzi);
		// Stays hidden until getBottomTJ finds a nonzero item count.
		btn_shuzi.setVisibility(View.INVISIBLE);
		getBottomTJ();
		text_name.setText(sj_name);
		// Starts the network load; its results only reach the views through cwjHandler posts.
		handle_getFL();
		r_btn_lbms=(RelativeLayout)this.findViewById(R.id.dc_list_r_btn_lbms);
		r_btn_lbms2=(RelativeLayout)this.findViewById(R.id.dc_list_r_btn_lbms2);
		r_btn_lbms.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				now_type2="list";
				r_btn_lbms2.setBackgroundResource(R.drawable.btn_uncheck);
				r_btn_dtms2.setBackgroundResource(0);
				MyGridView.setVisibility(View.INVISIBLE);
				s_pic.setVisibility(View.INVISIBLE);
				list2.setVisibility(View.VISIBLE);
				s_list.setVisibility(View.VISIBLE);
				// Waits for the previous list load to end before handle_getList clears and refills
				// the shared l_* lists; any exception here, such as no earlier thread existing, is
				// only printed.
				try{
					thread_list.join();
				}catch(Exception e){
					e.printStackTrace();
				}
				handle_getList();
			}});
		r_btn_dtms=(RelativeLayout)this.findViewById(R.id.dc_list_r_btn_dtms);
		r_btn_dtms2=(RelativeLayout)this.findViewById(R.id.dc_list_r_btn_dtms2);
		r_btn_dtms.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				now_type2="pic";
				r_btn_lbms2.setBackgroundResource(0);
				r_btn_dtms2.setBackgroundResource(R.drawable.btn_uncheck);
				MyGridView.setVisibility(View.VISIBLE);
				s_pic.setVisibility(View.VISIBLE);
				list2.setVisibility(View.INVISIBLE);
				s_list.setVisibility(View.INVISIBLE);
				try{
					thread_picList.join();
				}catch(Exception e){
					e.printStackTrace();
				}
				handle_getPicList();
			}});
		// Static so category rows and the big-picture dialog can post codes: 0 reloads list mode,
		// 1 reloads picture mode, 2 refreshes totals, 3 opens the big picture from the now_bigpic
		// statics, 4 closes it, 5 refreshes totals and closes it.
		handler_ui=new Handler(){
			public void handleMessage(Message msg) {
				if(!Thread.currentThread().isInterrupted()){
	                switch(msg.what){
	                case 0:
	    				try{
	    					thread_list.join();
	    				}catch(Exception e){
	    					e.printStackTrace();
	    				}
	                	handle_getList();
	                	break;
	                case 1:
	    				try{
	    					// thread_loadicon refers only to the most recently started icon
	    					// thread, so only that one is interrupted.
	    					thread_picList.join();
	    					thread_loadicon.interrupt();
	    				}catch(Exception e){
	    					e.printStackTrace();
	    				}
	                	handle_getPicList();
	                	break;
	                case 2:
	                	getBottomTJ();
	                	break;
	                case 3:
		                //大图被点击执行
	                	d_bigpic = new dialog_bigpic(dclistActivity.this,null);
	    				d_bigpic.setTextName(now_bigpicname);
	    				d_bigpic.setTextPrice(now_bigpicprice);
	    				d_bigpic.setTextIMGURL(now_bigpic);
	    				d_bigpic.setTextID(now_bigpicid);
	    				d_bigpic.setId(now_bigpic_l1_id);
	    				dialog_bigpic = new Dialog(dclistActivity.this,R.style.pop_dialog);
	    				dialog_bigpic.setContentView(d_bigpic);
	    				dialog_bigpic.show();
	    				break;
	                case 4:
		                //关闭大图
	                	dialog_bigpic.dismiss();
	                	break;
	                case 5:
		                //大图弹出框加入购物车
	                	getBottomTJ();
	                	dialog_bigpic.dismiss();
	                	break;
	            	}
	            }
				super.handleMessage(msg);
			}
		};
		int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		// Cell size is a third of the screen's width and height; the adapter's contents come from
		// the static lists of ImageAdapter_all.
		MyGridView.setAdapter(new ImageAdapter_all(this,(screenWidth)/3,(screenHeight)/3));
		MyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Toast.makeText(dclistActivity.this, ""+position, Toast.LENGTH_SHORT).show();
			}
		});
		// Starts in list mode: list button highlighted, grid and picture scroll hidden.
		r_btn_lbms2.setBackgroundResource(R.drawable.btn_uncheck);
		r_btn_dtms2.setBackgroundResource(0);
		MyGridView.setVisibility(View.INVISIBLE);
		list2.setVisibility(View.VISIBLE);
		s_pic.setVisibility(View.INVISIBLE);
		s_list.setVisibility(View.VISIBLE);
		now_type2="list";
	}
	public void handle_getFL(){
		// The loading dialog stays up until mUpdateResults_list builds the first row, or
		// handle_getList finds no content.
		pg2=Tools.showLoadingDialog(dclistActivity.this,true);
		pg2.setCanceledOnTouchOutside(false);
		Thread thread=new Thread(){
			public void run(){
				// Clearing happens on the worker thread, before the response is parsed.
				tj_count_type=0;
				t_lt_tj.clear();
				t_name.clear();
				t_content.clear();
				try{
					String resCity=Chuli.getHtml("http://api.shop.example/jiekou/caipin.php?sj_id="+id);
					Log.v("菜式分类接口链接:", "http://api.shop.example/jiekou/caipin.php?sj_id="+id);
					Log.v("菜式分类返回:", resCity);
					// Needs the keys caipin (a string that holds a JSON array), sj_caipin_num,
					// sj_id and sj_tel. A missing key throws, the catch only prints it, and
					// mUpdateResults_type is never posted.
					JSONObject json=new JSONObject(resCity);
					String caipin=json.getString("caipin");
					now_cs_count=json.getString("sj_caipin_num");//当前商家下的菜品数目
					sjid=json.getString("sj_id");
					phone=json.getString("sj_tel");
					JSONArray array=new JSONArray(caipin);
					for(int i=0;i<array.length();i++){
						JSONObject item=array.getJSONObject(i);
						Log.v("测试A", String.valueOf(i));
						t_name.add(item.getString("name"));
						t_content.add(item.getString("content"));
					}
					// Category rows must be added to list1 on the UI thread, so building them is
					// handed to cwjHandler.
					cwjHandler.post(mUpdateResults_type);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}
	public void handle_getList(){
		// Old rows are removed on the calling thread before the new load starts.
		list2.removeAllViews();
		//上一次读取的结果不再显示
		cwjHandler.removeCallbacks(mUpdateResults_list);
		thread_list=new Thread(){
			public void run(){
				tj_count_list=0;
				l_lt_tj.clear();
				l_name.clear();
				l_id.clear();
				l_sjid.clear();
				l_oldprice.clear();
				l_nowprice.clear();
				l_bmpaddress.clear();
				try{
					Log.v("二级分类内容:","当前二级分类内容："+now_content);
					// With no content the dialog is dismissed and nothing is posted, leaving list2
					// empty. If the dialog is already gone, the else branch parses the empty
					// content, which throws and is caught, with the same result.
					if((now_content==null||"".equals(now_content)||"null".equals(now_content))&&pg2!=null&&pg2.isShowing()){
						pg2.dismiss();
						pg2=null;
					}else{
						JSONArray array=new JSONArray(now_content);
						for(int i=0;i<array.length();i++){
							JSONObject item=array.getJSONObject(i);
							l_name.add(item.getString("caishiname"));
							l_id.add(item.getString("caipin_id"));
							// Every dish gets the shop id from the category response, not a
							// per-dish value.
							l_sjid.add(sjid);
							l_nowprice.add(item.getString("price"));
							l_oldprice.add(item.getString("oldprice"));
							l_bmpaddress.add(item.getString("pic"));
						}
						cwjHandler.post(mUpdateResults_list);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		thread_list.start();
	}
	public void handle_getPicList(){
		// Clears both this activity's p_* lists and the adapter's static lists, which must stay
		// parallel by index.
		thread_picList=new Thread(){
			public void run(){
				tj_count_piclist=0;
				p_name.clear();
				p_id.clear();
				p_sjid.clear();
				p_oldprice.clear();
				p_nowprice.clear();
				p_bmpaddress.clear();
				ImageAdapter_all.name.clear();
				ImageAdapter_all.imgurl.clear();
				ImageAdapter_all.id.clear();
				ImageAdapter_all.sjid.clear();
				ImageAdapter_all.nowprice.clear();
				ImageAdapter_all.oldprice.clear();
				ImageAdapter_all.img.clear();
				try{
					Log.v("二级分类内容:", now_content);
					JSONArray array=new JSONArray(now_content);
					for(int i=0;i<array.length();i++){
						JSONObject item=array.getJSONObject(i);
						p_name.add(item.getString("caishiname"));
						p_id.add(item.getString("caipin_id"));
						p_sjid.add(sjid);
						p_nowprice.add(item.getString("price"));
						p_oldprice.add(item.getString("oldprice"));
						p_bmpaddress.add(item.getString("pic"));
						ImageAdapter_all.imgurl.add(p_bmpaddress.get(i));
						ImageAdapter_all.name.add(item.getString("caishiname"));
						ImageAdapter_all.id.add(item.getString("caipin_id"));
						ImageAdapter_all.sjid.add(sjid);
						ImageAdapter_all.nowprice.add(item.getString("price"));
						ImageAdapter_all.oldprice.add(item.getString("oldprice"));
						// A placeholder for each dish makes index i exist before its icon thread
						// calls img.set(i, ...).
						ImageAdapter_all.img.add(no_icon);
						Log.v("菜式名称：", ImageAdapter_all.name.get(i));
						// Each dish's icon thread starts inside the loop, so it may finish before
						// the loop does.
						handle_mainTB(i);
					}
					cwjHandler.post(mUpdateResults_picList);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		thread_picList.start();
	}
	public void handle_mainTB(final int i) {
		// Captures the picture-list thread that was current when this icon thread was made. A
		// later reload replaces thread_picList, so the check below stops stale icons from
		// overwriting the new list.
		final Thread picList=thread_picList;
		thread_loadicon=new Thread(){
			public void run(){
				Bitmap bmp_t;
				try{
	        		// Downloads the dish picture and rounds its corners with radius 25. Any
	        		// failure falls back to the placeholder icon.
	        		bmp_t=Chuli.returnBMP(p_bmpaddress.get(i));
					bmp_t=Chuli.getRoundedCornerBitmap(bmp_t, 25f);
	        	}catch(Exception e){
	            	e.printStackTrace();
            		Log.v("无图标", "1");
            		//图片加载失败时使用默认图标
            		bmp_t=no_icon;
	            }
				try{
					//大图列表已重新读取时，旧图标不再写入
					if(picList==thread_picList){
						ImageAdapter_all.img.set(i, bmp_t);
						// Each finished icon resets the whole grid adapter, so n dishes cause n
						// redraws.
						cwjHandler.post(mUpdateResults_refresh_pic);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		thread_loadicon.start();
    }
	final Runnable mUpdateResults_type = new Runnable() {
		public void run() {
			try{
				// t_name and t_content are parallel, one entry per category.
				for(int i=0;i<t_name.size();i++){
					setList1(t_name.get(i),t_content.get(i));
				}
				// With zero categories get(0) throws and is caught, now_content keeps its old
				// value, and handle_getList still runs below.
				t_lt_tj.get(0).setBgChose();
				now_content=t_content.get(0);
			}catch(Exception e){
				e.printStackTrace();
			}
			handle_getList();
			text_sum.setText("共"+now_cs_count+"道菜");
}};
final Runnable mUpdateResults_list = new Runnable() {
	public void run() {
		// A dish's count is read from the first cart entry with the same name, else "0". For
		// example, with gwc_name [A, B] and gwc_sum [2, 1], dish B shows "1".
		for(int i=0;i<l_name.size();i++){
			String sum="0";
			for(int j=0;j<mainActivity.gwc_name.size();j++){
				if(l_name.get(i).equals(mainActivity.gwc_name.get(j))){
					sum=String.valueOf(mainActivity.gwc_sum.get(j));
					break;
				}
			}
			setListList(i,sum,l_id.get(i),l_sjid.get(i),l_name.get(i),l_oldprice.get(i),l_nowprice.get(i),l_bmpaddress.get(i));
			// Runs inside the loop, so the dialog closes once the first row is added.
			if(pg2!=null&&pg2.isShowing()){
				pg2.dismiss();
				pg2=null;
			}
		}
}};final Runnable mUpdateResults_picList = new Runnable() {
	public void run() {
		// Installs a fresh adapter over the newly filled static lists. A tapped cell hands its
		// image url, dish id and shop id to csDetailActivity through statics before starting it.
		int screenWidth = dclistActivity.this.getWindowManager().getDefaultDisplay().getWidth();
    	int screenHeight = dclistActivity.this.getWindowManager().getDefaultDisplay().getHeight();
   		MyGridView.setAdapter(new ImageAdapter_all(dclistActivity.this,(screenWidth)/3, (screenHeight)/3));
   		MyGridView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
			Log.v("测试位置：", String.valueOf(position));
			csDetailActivity.imgurl=ImageAdapter_all.imgurl.get(position);
			csDetailActivity.id=ImageAdapter_all.id.get(position);
			csDetailActivity.sj_id=sjid;
			Intent it=new Intent(dclistActivity.this,csDetailActivity.class);
			startActivity(it);
		}});
}};
final Runnable mUpdateResults_refresh_pic = new Runnable() {
	public void run() {
		// Only resets the adapter, so the grid redraws with the icons set in ImageAdapter_all.img
		// so far.
		int screenWidth = dclistActivity.this.getWindowManager().getDefaultDisplay().getWidth();
    	int screenHeight = dclistActivity.this.getWindowManager().getDefaultDisplay().getHeight();
    	MyGridView.setAdapter(new ImageAdapter_all(dclistActivity.this,(screenWidth)/3, (screenHeight)/3));
	}
};
private void setList1(String name, String content){
	// Counter first, then count minus one: the first call adds the row at index 0.
	tj_count_type++;
    t_lt_tj.add(new list_cs_fl(this,null));
    t_lt_tj.get(tj_count_type-1).setTextName(name);
    t_lt_tj.get(tj_count_type-1).setTextContent(content);
    list1.addView(t_lt_tj.get(tj_count_type-1));
}
private void setListList(Integer i,String sum,String id,String sjid,String name,String oldprice,String nowprice,String bmpaddress){
	tj_count_list++;
    l_lt_tj.add(new list_cs_list(this,null));
    l_lt_tj.get(tj_count_list-1).setTextName(name);
    // i is the dish's index within the current load, the same index the parallel l_* lists use.
    l_lt_tj.get(tj_count_list-1).setId(i);
    l_lt_tj.get(tj_count_list-1).setTextId(id);
    l_lt_tj.get(tj_count_list-1).setTextSJId(sjid);
    l_lt_tj.get(tj_count_list-1).setTextBMPAddress(bmpaddress);
    // An empty picture address turns off the row's big-picture display.
    if("".equals(bmpaddress)){
    	l_lt_tj.get(tj_count_list-1).setBigpicShow(false);
    }
    l_lt_tj.get(tj_count_list-1).setTextOldPrice(oldprice);
    l_lt_tj.get(tj_count_list-1).setTextNowPrice(nowprice);
    // Every row starts with the placeholder drawable.
    l_lt_tj.get(tj_count_list-1).setImg(no_icon_d);
    l_lt_tj.get(tj_count_list-1).setTextSum(sum);
    list2.addView(l_lt_tj.get(tj_count_list-1));
    
}
@Override
public void onDestroy(){
	super.onDestroy();
	// Leaving this screen also empties the shared cart lists and buycarActivity's rows, so the
	// cart does not carry over to another shop.
	now_content="";
	buycarActivity.lt_tj.clear();
	buycarActivity.tj_count=0;
	mainActivity.gwc_id.clear();
	mainActivity.gwc_imgurl.clear();
	mainActivity.gwc_name.clear();
	mainActivity.gwc_price.clear();
	mainActivity.gwc_sum.clear();
}
private void getBottomTJ(){
	// Total price and item count over the cart. For example, prices [12.5, 8.0] and counts [2, 1]
	// give sum 33.0 and zcs 3, so the badge shows "3", with "共3份" and "33.0元". The loop runs over
	// gwc_id, so gwc_price and gwc_sum must be at least as long.
	double sum=0;
	Integer zcs=0;
	for(int i=0;i<mainActivity.gwc_id.size();i++){
		sum=sum+mainActivity.gwc_price.get(i)*mainActivity.gwc_sum.get(i);
		zcs=zcs+mainActivity.gwc_sum.get(i);
	}
	// The string compare with "0" is true only when zcs is zero, and then the badge is hidden.
	if(String.valueOf(zcs).equals("0")){
		btn_shuzi.setVisibility(View.INVISIBLE);
	}else{
		btn_shuzi.setVisibility(View.VISIBLE);
		btn_shuzi.setText(String.valueOf(zcs));
	}
	text_cpsl.setText("共"+zcs+"份");
	text_cpprice.setText(String.valueOf(sum)+"元");
}
}
