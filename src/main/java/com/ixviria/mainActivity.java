/*
 * Runs the app's home screen: it starts the location client, shows a banner carousel, wires the
 * navigation and search controls, and resets the public static session fields that other screens
 * read. If the network is up, onCreate starts several background loaders: saved-login restore,
 * categories, district lists, version check and banner ads. Each loader posts its UI work back
 * through a Handler created on the main thread. A server version that differs from the local one
 * offers a DownloadTask; the task saves the APK to external storage and installs it only if its
 * signatures match the installed package. The carousel is paused and resumed by a flag handshake
 * between the lifecycle methods, a watcher thread and ImageTimerTask.
 */
package com.ixviria;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.OverlayDemo;
import com.baidu.android.pushservice.PushManager;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.push.example.Utils;
import com.base.BaseActivity;
import com.gps.Location;
import com.huison.tools.Chuli;
import com.huison.tools.ShareUtil;
import com.huison.tools.Tools;
import com.lunbo.ImageAdapter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps app-wide state in public static fields that other activities read and write; instance
 * points at the most recently created home screen.
 */
public class mainActivity extends BaseActivity {
	//百度接口
	public static LocationClient mLocClient;
    
	/**
	 * Logged-in user profile: reset to empty strings on every onCreate, then filled from the login
	 * reply in handle_getUserData.
	 */
	public static String now_userid;
	public static String now_username;
	public static String now_userphone;
	public static String now_usersex;
	public static String now_useremail;
	public static String now_useryhk;
	public static String now_userheadurl;
	public static Drawable now_userdrawable;
	/**
	 * Parsed from user_kyje; becomes 0 when the field is "0" or cannot be parsed as a double.
	 */
	public static double now_money_ye;
	/**
	 * Parsed from user_auto, with the same fallback to 0 as now_money_ye.
	 */
	public static double now_money_atb;
	public static String now_birthday;
	public static String now_userpwd;
	
	public static String at_money;
	/**
	 * onCreate resets now_sj_phone and now_sj_id to empty strings and now_sjsort to "3"; at_money
	 * is not assigned here.
	 */
	public static String now_sj_phone;
	public static String now_sj_id;
	public static String now_sjsort;
	
	public static String now_quyu1;
	public static String now_cateid;
	
	/**
	 * Filled by updateDisplay from the push log text; initTuiSong resets both to empty strings
	 * first.
	 */
	public static String now_baidu_userid;
	public static String now_baidu_channelid;
	
	RelativeLayout btn_dzdc;
	RelativeLayout btn_ptwm;
	RelativeLayout btn_ylth;
	RelativeLayout btn_bdps;
	RelativeLayout btn_zhoubian;
	LinearLayout btn_wdzh;
	RelativeLayout btn_main;
	RelativeLayout btn_user;
	LinearLayout btn_sg;
	
	/**
	 * Each district has a name list and an id list filled together by handle_getSq, so index i of
	 * a name list pairs with index i of its id list. onCreate clears them first because, as
	 * statics, they outlive the activity.
	 */
	public static ArrayList<String> sq_tx_name = new ArrayList<String>();
	public static ArrayList<String> sq_kf_name = new ArrayList<String>();
	public static ArrayList<String> sq_yh_name = new ArrayList<String>();
	public static ArrayList<String> sq_fr_name = new ArrayList<String>();
	public static ArrayList<String> sq_yl_name = new ArrayList<String>();
	public static ArrayList<String> sq_xs_name = new ArrayList<String>();
	
	public static ArrayList<String> sq_tx_id = new ArrayList<String>();
	public static ArrayList<String> sq_kf_id = new ArrayList<String>();
	public static ArrayList<String> sq_yh_id = new ArrayList<String>();
	public static ArrayList<String> sq_fr_id = new ArrayList<String>();
	public static ArrayList<String> sq_yl_id = new ArrayList<String>();
	public static ArrayList<String> sq_xs_id = new ArrayList<String>();
	
	/**
	 * Index 0 of each category list is the "全部分类" entry with an empty id, added in onCreate before
	 * handle_getCatgroy appends the server categories after it.
	 */
	public static ArrayList<String> catgory_pt_name = new ArrayList<String>();
	public static ArrayList<String> catgory_dz_name = new ArrayList<String>();
	
	public static ArrayList<String> catgory_pt_id = new ArrayList<String>();
	public static ArrayList<String> catgory_dz_id = new ArrayList<String>();
	
	/**
	 * Version name reported by the server; it also names the downloaded APK file through
	 * getFileName.
	 */
	String far_verson;
	String new_verson_url;
	/**
	 * Local version string that is compared with the server's ver_name.
	 */
	String myversionname;
	/**
	 * Loading dialog opened by handle_getXL and closed by whichever version-check outcome runs.
	 */
	Dialog pg_xl;
	
	public static mainActivity instance = null;
	
	/**
	 * Location fields, reset to empty strings in onCreate; the navigation buttons that need a
	 * position refuse to open while my_gps_jd is empty.
	 */
	public static String my_gps_jd="";
	public static String my_gps_wd="";
	public static String my_gps_address="";
	public static String csmsg="";
	
	public static ArrayList<String> gwc_id=new ArrayList<String>();
	public static ArrayList<String> gwc_name=new ArrayList<String>();
	public static ArrayList<Double> gwc_price=new ArrayList<Double>();
	public static ArrayList<Integer> gwc_sum=new ArrayList<Integer>();
	public static ArrayList<String> gwc_imgurl=new ArrayList<String>();
	
	public static ArrayList<String> gwc_sg_id=new ArrayList<String>();
	public static ArrayList<String> gwc_sg_name=new ArrayList<String>();
	public static ArrayList<Double> gwc_sg_price=new ArrayList<Double>();
	public static ArrayList<Integer> gwc_sg_sum=new ArrayList<Integer>();
	public static ArrayList<String> gwc_sg_imgurl=new ArrayList<String>();
	
	public static int initialCnt=0;
	public GuideGallery images_ga;
	
	public static String c_xiala1;
	public static String c_xiala2;
	public static String c_xiala3;
	public static String nocard;
	
	public static ArrayList<String> xl1_id=new ArrayList<String>();
	public static ArrayList<String> xl1_name=new ArrayList<String>();
	public static ArrayList<String> xl2_id=new ArrayList<String>();
	public static ArrayList<String> xl2_name=new ArrayList<String>();
	public static ArrayList<String> xl3_id=new ArrayList<String>();
	public static ArrayList<String> xl3_name=new ArrayList<String>();
	
	/**
	 * Banner URLs from handle_getAD; imgs_lunbo has one bitmap per carousel slot and starts with
	 * loading placeholders.
	 */
	ArrayList<String> bmp_ad_address= new ArrayList<String>();
	ArrayList<Bitmap> imgs_lunbo=new ArrayList<Bitmap>();
	float density;
	public List<String> urls;
	/**
	 * Index of the highlighted dot, read and updated by changePointView.
	 */
	private int positon = 0;
	Intent intent;
	EditText ed_search;
	ImageView btn_search;
	ImageView btn_more;
	Button btn_search_big;
	String logText;
	/**
	 * timeThread, timeFlag and isExit let a paused carousel restart. onResume clears timeFlag,
	 * timeThread notices within 1.5 s and wakes timeTaks, and isExit ends that loop.
	 */
	private Thread timeThread = null;
	public boolean timeFlag = true;
	private boolean isExit = false;
	public ImageTimerTask timeTaks = null;
	/**
	 * Target position computed by each ImageTimerTask run.
	 */
	int gallerypisition = 0;
	public static String xiala_json1;
	public static String xiala_json2;
	public static String xiala_json3;
	
	Uri uri;
	
	private Vibrator mVibrator01=null;
	
	private boolean isLogin = false;
	/**
	 * 
	 * Handler:切换轮播图片广告页.
	 */
	final Handler autoGalleryHandler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) { // handle message  
            super.handleMessage(msg);  
            switch (msg.what) {  
            case 1:  
            	images_ga.setSelection(msg.getData().getInt("pos"));
                break;   
            default:  
                break;  
            }  
        }  
    };
    
    /**
     * A single timer thread runs timeTaks; onDestroy cancels it.
     */
    Timer autoGallery = new Timer();  
	
	/**
	 * Turns GPS on, requests bd09ll coordinates with full address data and sets a 1100 ms scan
	 * interval; onCreate applies this before mLocClient.start().
	 */
	private void setLocationOption(){
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setAddrType("all");
	    option.setScanSpan(1100);
		mLocClient.setLocOption(option);
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		instance = this;
		
		// Fallback used if the package lookup throws; with it, a server ver_name of the real
		// version would never match.
		myversionname="wsh_common_1.0.0_demo";
		try{
			myversionname="wsh_common_"+this.getPackageManager().getPackageInfo("com.ixviria", 0).versionName+"_demo";
		}catch(Exception e){
			
		}
		my_gps_jd="";
		my_gps_wd="";
		my_gps_address="";
		
		// The client belongs to the application object, which must be the Location subclass or
		// this cast fails. The vibrator is also handed to that object.
		mLocClient = ((Location)getApplication()).mLocationClient;
		mVibrator01 =(Vibrator)getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		((Location)getApplication()).mVibrator01=mVibrator01;
		setLocationOption();
		mLocClient.start();
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = 1.0f;
		// Creates three placeholder slots; handle_getBannar never loads more banners than this,
		// because its loop is bounded by imgs_lunbo.size().
		init(3);
	   	timeTaks = new ImageTimerTask();
	   	// First advance after 5 s, then one every 5 s.
	   	autoGallery.scheduleAtFixedRate(timeTaks, 5000, 5000);
	   	// 页面恢复后唤醒轮播定时任务
	   	timeThread = new Thread() {
			@Override
			public void run() {
				while (!isExit) {
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// notifyAll is legal only while holding the monitor of timeTaks; without this
					// block it would throw IllegalMonitorStateException.
					synchronized (timeTaks) {
						if (!timeFlag) {
							timeTaks.timeCondition = true;
							timeTaks.notifyAll();
						}
					}
					timeFlag = true;
				}
			}
		};
		timeThread.start();
		
		// Configures dzdcActivity through its static fields before launching it: mode "2", tab
		// index 0, isBd false. Nothing is passed as an intent extra.
		btn_dzdc=(RelativeLayout)findViewById(R.id.main_btn_dzdc);
		btn_dzdc.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(my_gps_jd==null||"".equals(my_gps_jd)){
					Tools.showToastShort(mainActivity.this, "正在初始化位置信息，请稍后...");
				}else{
					dzdcActivity.isPtOrDz = "2";
					dzdcActivity.index = 0;
					dzdcActivity.isBd=false;
					Intent intent = new Intent(mainActivity.this,dzdcActivity.class);
					startActivity(intent);
				}
			}
			
		});
		
		// Same screen in mode "1" with index 1; the clickIndex extra 0 is also sent.
		btn_ptwm=(RelativeLayout)findViewById(R.id.main_btn_ptwm);
		btn_ptwm.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(my_gps_jd==null||"".equals(my_gps_jd)){
					Tools.showToastShort(mainActivity.this, "正在初始化位置信息，请稍后...");
				}else{
					dzdcActivity.isPtOrDz = "1";
					dzdcActivity.isBd=false;
					dzdcActivity.index = 1;
					Intent intent = new Intent(mainActivity.this,dzdcActivity.class);
					intent.putExtra("clickIndex",0);
					startActivity(intent);
				}
				
			}
			
		});
		
		// Mode "1" again, but with isBd true, index 2 and clickIndex 1.
		btn_bdps=(RelativeLayout)findViewById(R.id.main_btn_bdps);
		btn_bdps.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(my_gps_jd==null||"".equals(my_gps_jd)){
					Tools.showToastShort(mainActivity.this, "正在初始化位置信息，请稍后...");
				}else{
					dzdcActivity.isPtOrDz = "1";
					dzdcActivity.isBd=true;
					dzdcActivity.index = 2;
					Intent intent = new Intent(mainActivity.this,dzdcActivity.class);
					intent.putExtra("clickIndex",1);
					startActivity(intent);
				}
			}
			
		});
		
		btn_ylth=(RelativeLayout)findViewById(R.id.main_btn_ylth);
		btn_ylth.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(mainActivity.this,ylthActivity.class));
			}
		});
		
		// Opens the map screen only when my_gps_jd is not empty; a tap while it is empty does
		// nothing and shows no toast.
		btn_sg=(LinearLayout)findViewById(R.id.main_btn_sg);
		btn_sg.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(!"".equals(my_gps_jd)){
					Intent intent=new Intent(mainActivity.this,OverlayDemo.class);
					startActivity(intent);
				}
				
			}
		});
		
		btn_more=(ImageView)findViewById(R.id.main_btn_more);
		btn_more.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(mainActivity.this,moreActivity.class);
				startActivity(intent);
			}
			
		});
		
		// The keyword reaches searchActivity through its static keyword field, not an intent
		// extra.
		ed_search=(EditText)findViewById(R.id.main_ed_search);
		ed_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		ed_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Log.v("测试actionId",String.valueOf(actionId));
				Log.v("测试actionId2", String.valueOf(EditorInfo.IME_ACTION_SEARCH));
				// IME_NULL covers the Enter key and IME_ACTION_SEARCH covers the soft keyboard's
				// search key. Returning true consumes the event; other actions fall through to the
				// default handling.
				if(actionId==EditorInfo.IME_NULL||actionId==EditorInfo.IME_ACTION_SEARCH){
					searchActivity.keyword=ed_search.getText().toString();
					Intent intent=new Intent(mainActivity.this,searchActivity.class);
					startActivity(intent);
					return true;
				}else{
					return false;
				}
			}
		});
		btn_search=(ImageView)findViewById(R.id.main_btn_search);
		btn_search.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				searchActivity.keyword=ed_search.getText().toString();
				Intent intent=new Intent(mainActivity.this,searchActivity.class);
				startActivity(intent);
			}
		});
		btn_search_big=(Button)findViewById(R.id.main_btn_search_big);
		btn_search_big.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Hides the keyboard before leaving; the small search icon does not.
				Tools.hideKeyboard(mainActivity.this);
				searchActivity.keyword=ed_search.getText().toString();
				Intent intent=new Intent(mainActivity.this,searchActivity.class);
				startActivity(intent);
			}
		});
		
		// Every onCreate wipes the session; handle_getUserData, started later from handle_getXL,
		// restores it from saved credentials.
		now_userid="";
		now_username="";
		now_userphone="";
		now_usersex="";
		now_useremail="";
		now_useryhk="";
		now_userheadurl="";
		now_userdrawable=null;
		now_money_ye=0;
		now_money_atb=0;
		now_birthday="";
		now_userpwd="";
		
		now_sj_phone="";
		now_sj_id="";
		now_sjsort="3";
		
		now_quyu1="";
		now_cateid="";
		//推送初始化
		try{
			initTuiSong();
		}catch(Exception e){
			e.printStackTrace();
			Log.v("推送加载出错:","err");
		}
		// The lists are static, so clearing them before the loaders append stops a recreated
		// activity from duplicating entries.
		sq_tx_name.clear();
		sq_kf_name.clear();
		sq_yh_name.clear();
		sq_fr_name.clear();
		sq_yl_name.clear();
		sq_xs_name.clear();
		sq_tx_id.clear();
		sq_kf_id.clear();
		sq_yh_id.clear();
		sq_fr_id.clear();
		sq_yl_id.clear();
		sq_xs_id.clear();
		catgory_dz_name.clear();
		catgory_dz_id.clear();
		catgory_pt_name.clear();
		catgory_pt_id.clear();
		catgory_dz_name.add("全部分类");
		catgory_dz_id.add("");
		
		catgory_pt_name.add("全部分类");
		catgory_pt_id.add("");
		
		// Offline, nothing is fetched and the category lists keep only their seed entries.
		if(Tools.hasNetwork(this)){
			handle_getXL();
			handle_getAD();
		}else{
			Tools.showToastShort(this, "未连接到网络");
		}
	}
	
	
	/**
	 * Reads the saved phone and password and logs in on a background thread only when both are
	 * non-empty. A "success" reply fills the static profile and balances; any other states value
	 * leaves them as onCreate reset them.
	 */
	private void handle_getUserData(){
		final String pwd=ShareUtil.getPrefString(this, "user_pwd",  "");
		final String tel=ShareUtil.getPrefString(this, "user_tel", "");
		if(!"".equals(pwd)&&!"".equals(tel)){
			Thread thread = new Thread(new Runnable() {				
				@Override
				public void run() {
							try {
								List<NameValuePair> params = new ArrayList<NameValuePair>();
								params.add(new BasicNameValuePair("user_name", tel));
								params.add(new BasicNameValuePair("user_pwd", pwd));
								String resStr =Chuli.postData(Chuli.yuming+"/jiekou/login.php", params);
								JSONObject p = new JSONObject(resStr);
								String states = p.getString("states");
								if ("success".equals(states)) {	
									now_userid=p.getString("user_id");
									now_username=p.getString("user_alias");
									now_userphone=p.getString("user_tel");
									now_usersex=p.getString("user_sex");
									now_useremail=p.getString("user_email");
									// Strips "../" from the returned image path before it is used
									// as the avatar URL.
									now_userheadurl=p.getString("user_img").replace("../", "");
									now_userpwd=pwd;
						 			// The avatar is downloaded on this same background thread, so
						 			// the profile fields are set before the drawable exists.
						 			Bitmap bm =Chuli.returnBMP(now_userheadurl);
						 			now_userdrawable= new BitmapDrawable(getResources(), bm);
						 			// "0" maps straight to 0.00; any other value is parsed. For
						 			// example, "12.5" gives 12.5, while "abc" throws and falls
						 			// back to 0.00.
						 			if(p.getString("user_kyje").equals("0")||p.getString("user_kyje").equals(null)||p.getString("user_kyje")==null){
						 	 		    //可用余额为空时转换异常
						 	 		    now_money_ye=0.00d;
						 	 		   }else{
							 	 			try{
							 		 			now_money_ye=Double.parseDouble(p.getString("user_kyje"));
							 	 		    }catch(Exception e){
							 	 		    	e.printStackTrace();
							 	 		    	now_money_ye=0.00d;
							 	 		    }
						 	 		    }
						 	 		    
						 	 		    // Same rule for user_auto, feeding now_money_atb.
						 	 		    if(p.getString("user_auto").equals("0")||p.getString("user_auto").equals(null)){
						 	 		    	now_money_atb=0.00d;
						 	 		    }else{
							 	 			try{
							 	 				now_money_atb=Double.parseDouble(p.getString("user_auto"));
							 	 		    }catch(Exception e){
							 	 		    	e.printStackTrace();
							 	 		    	now_money_atb=0.00d;
							 	 		    }
						 	 		    }
									
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
				}
			});
			thread.start();
		}
	}

	/**
	 * Fills imgs_lunbo with initialCnt copies of the loading bitmap and adds the same number of
	 * dots, with dot 0 highlighted to match positon's start value of 0.
	 */
	private void init(Integer initialCnt) {
		images_ga = (GuideGallery) findViewById(R.id.image_wall_gallery);
		images_ga.setmainActivity(this);
		Bitmap bmp_loading = BitmapFactory.decodeResource(this.getResources(), R.drawable.loading_lb);
		for(int i=0;i<initialCnt;i++){
			imgs_lunbo.add(bmp_loading);
		}
		ImageAdapter imageAdapter = new ImageAdapter(imgs_lunbo, this);
		images_ga.setAdapter(imageAdapter);
		LinearLayout pointLinear = (LinearLayout) findViewById(R.id.gallery_point_linear);
		
		for(int i=0;i<initialCnt;i++){
			ImageView pointView = new ImageView(this);
			if(i==0){
				pointView.setBackgroundResource(R.drawable.feature_point_cur);
			}else{
				pointView.setBackgroundResource(R.drawable.feature_point);
			}
			pointLinear.addView(pointView);
		}
		// A tap on a banner only logs its position.
		images_ga.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				System.out.println(arg2+"arg2");
			}
		});
	}
	
	/**
	 * Moves the highlight from dot positon to dot cur. For example, with positon 0 and cur 1, dot
	 * 0 goes plain, dot 1 is highlighted and positon becomes 1. If either index has no child,
	 * nothing changes and positon keeps its value.
	 */
	public void changePointView(int cur) {
		LinearLayout pointLinear = (LinearLayout) findViewById(R.id.gallery_point_linear);
		View view = pointLinear.getChildAt(positon);
		View curView = pointLinear.getChildAt(cur);
		if (view != null && curView != null) {
			ImageView pointView = (ImageView) view;
			ImageView curPointView = (ImageView) curView;
			pointView.setBackgroundResource(R.drawable.feature_point);
			curPointView.setBackgroundResource(R.drawable.feature_point_cur);
			positon = cur;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		timeFlag = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		timeTaks.timeCondition = false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		autoGallery.cancel();
		synchronized (timeTaks) {
			isExit = true;
			timeTaks.timeCondition = true;
			timeTaks.notifyAll();
		}
	}
	/**
	 * Fetches advert.php, which should return a JSON array of objects with a src field. On a parse
	 * error the URLs gathered so far are kept. mUpdateResults4 is posted either way, so the banner
	 * download always follows on the main thread.
	 */
	public void handle_getAD(){
		Thread t3 = new Thread() {
			public void run() {
				bmp_ad_address.clear();
				String resStr = Chuli.getHtml(Chuli.yuming+"/jiekou/advert.php");
				Log.v("获取广告返回：",resStr);
				Log.v("获取Banner地址的resStr:", "1111111"+resStr); 
				try {
					JSONArray jsonObj2 = new JSONArray(resStr);
					for(int i = 0;i<jsonObj2.length();i++){
						JSONObject p2 = jsonObj2.getJSONObject(i);
						bmp_ad_address.add(p2.getString("src"));
						Log.v("轮播图片地址:"+i,bmp_ad_address.get(i));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				cwjHandler4.post(mUpdateResults4);
			}
		};
		t3.start();
	}
	/**
	 * Makes two requests: sj_category=1 fills the dz lists and sj_category=2 fills the pt lists,
	 * each from the "meno" array. An error in the first request skips the second, and every
	 * exception is dropped silently.
	 */
	public void handle_getCatgroy(){
		Thread t4=new Thread(new Runnable(){

			@Override
			public void run() {
				String dzJson=Chuli.getHtml(Chuli.yuming+"/jiekou/shanghu1.php?sj_sort=1&sj_category=1");
				String ptJson=Chuli.getHtml(Chuli.yuming+"/jiekou/shanghu1.php?sj_sort=1&sj_category=2");
				int i;
				try {
					JSONArray ja_dz=new JSONObject(dzJson).getJSONArray("meno");
					for(i=0;i<ja_dz.length();i++){
						JSONObject jo=ja_dz.getJSONObject(i);
						catgory_dz_id.add(jo.get("cate_id").toString());
						catgory_dz_name.add(jo.get("cate_name").toString());
					}
					JSONArray ja_pt=new JSONObject(ptJson).getJSONArray("meno");
					for(i=0;i<ja_pt.length();i++){
						JSONObject jo=ja_pt.getJSONObject(i);
						catgory_pt_id.add(jo.get("cate_id").toString());
						catgory_pt_name.add(jo.get("cate_name").toString());
					}
				} catch (Exception e) {
				}
			}
			
		});
		t4.start();
	}
	/**
	 * Shows the loading dialog and starts the user, category and district loaders, none of which
	 * touch it. The version check then closes it in all three of its outcomes.
	 */
	public void handle_getXL(){
		pg_xl=Tools.showLoadingDialog(this, true);
		handle_getUserData();
		handle_getCatgroy();
		handle_getSq();
		Thread t3 = new Thread() {
			public void run() {
					String verJson=Chuli.getHtml(Chuli.yuming+"/jiekou/ver.php");
					try {
						JSONObject p = new JSONObject(verJson);
						far_verson=p.getString("ver_name");
						new_verson_url=p.getString("and_link");
						// Exact string equality: any difference, older or newer, triggers the
						// update prompt. For example, local "wsh_common_1.0.0_demo" against server
						// "wsh_common_1.0.1_demo" shows the dialog.
						if(far_verson.equals(myversionname)){
							cwjHandler.post(mUpdateResults_type2);
						}else{
							cwjHandler.post(mUpdateResults_type);
						}
					} catch (Exception e) {
						e.printStackTrace();
						cwjHandler.post(new Runnable() {
							public void run() {
								pg_xl.dismiss();
								Tools.showToastShort(mainActivity.this, "版本信息获取失败");
							}
						});
					}
			}
		};
		t3.start();
	}
	
	/**
	 * Created during construction on the main thread, so runnables posted from worker threads run
	 * on the UI thread.
	 */
	final Handler cwjHandler = new Handler(); 
	
	/**
	 * Closes the loading dialog and asks whether to update. On confirm it checks that external
	 * storage is mounted before starting DownloadTask with the server's link. The dialog is kept
	 * in a field so the click listener can dismiss it.
	 */
	final Runnable mUpdateResults_type = new Runnable() {
		private AlertDialog dialog;
		public void run() {
			pg_xl.dismiss();
			dialog = Tools.showSureCancelDialog(mainActivity.this, true, true, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if(!isSDcardExits()){
						Toast.makeText(mainActivity.this, "不存在SD卡", Toast.LENGTH_LONG).show();
					}else{
						DownloadTask task = new DownloadTask();
						task.execute(new String[]{new_verson_url});
					}
				}
			}, "发现新的版本是否立即更新？", null);
		}
	};
	
	final Runnable mUpdateResults_type2 = new Runnable() {	
		public void run() {
			pg_xl.dismiss();
		}
	};
	
	
	/**
	 * Fetches sj_sort=2, where "meno" holds the district array as a string and is parsed a second
	 * time. Each entry's qy_name is matched against six district names to pick its "sq" array, and
	 * each array is then split into name and id lists. A missing district leaves its string empty,
	 * so new JSONArray throws. The districts after it in the order tx, kf, yh, fr, yl, xs then
	 * stay empty.
	 */
	private void handle_getSq(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				String json_tx="";
				String json_kf="";
				String json_yh="";
				String json_fr="";
				String json_yl="";
				String json_xs="";
				try {
					String resstr =Chuli.getHtml(Chuli.yuming+"/jiekou/shanghu1.php?sj_sort=2");
					JSONObject jo=new JSONObject(resstr);
					
					JSONArray  ja=new JSONArray(jo.getString("meno"));
					
					for(int i=0;i<ja.length();i++){
						Log.v("商圈返回2：", ja.toString());
						JSONObject jo3=ja.getJSONObject(i);
						if (jo3.getString("qy_name").equals("天心区")) {
							json_tx=jo3.getString("sq");
						}if (jo3.getString("qy_name").equals("雨花区")) {
							json_yh=jo3.getString("sq");
						}if (jo3.getString("qy_name").equals("芙蓉区")) {
							json_fr=jo3.getString("sq");
						}if (jo3.getString("qy_name").equals("岳麓区")) {
							json_yl=jo3.getString("sq");
						}if (jo3.getString("qy_name").equals("星沙经济开发区")) {
							json_xs=jo3.getString("sq");
						}if (jo3.getString("qy_name").equals("开福区")) {
							json_kf=jo3.getString("sq");
						}
					}
					
					JSONArray ja_tx=new JSONArray(json_tx);
					for(int i=0;i<ja_tx.length();i++){
						JSONObject jo_tx=ja_tx.getJSONObject(i);
						sq_tx_name.add(jo_tx.getString("sq_name"));
						sq_tx_id.add(jo_tx.getString("cate_id"));
					}
					JSONArray ja_kf=new JSONArray(json_kf);
					for(int i=0;i<ja_kf.length();i++){
						JSONObject jo_kf=ja_kf.getJSONObject(i);
						sq_kf_name.add(jo_kf.getString("sq_name"));
						sq_kf_id.add(jo_kf.getString("cate_id"));
					}	
					JSONArray ja_yh=new JSONArray(json_yh);
					for(int i=0;i<ja_yh.length();i++){
						JSONObject jo_yh=ja_yh.getJSONObject(i);
						sq_yh_name.add(jo_yh.getString("sq_name"));
						sq_yh_id.add(jo_yh.getString("cate_id"));
					}
					JSONArray ja_fr=new JSONArray(json_fr);
					for(int i=0;i<ja_fr.length();i++){
						JSONObject jo_fr=ja_fr.getJSONObject(i);
						sq_fr_name.add(jo_fr.getString("sq_name"));
						sq_fr_id.add(jo_fr.getString("cate_id"));
					}
					JSONArray ja_yl=new JSONArray(json_yl);
					for(int i=0;i<ja_yl.length();i++){
						JSONObject jo_yl=ja_yl.getJSONObject(i);
						sq_yl_name.add(jo_yl.getString("sq_name"));
						sq_yl_id.add(jo_yl.getString("cate_id"));
					}
					JSONArray ja_xs=new JSONArray(json_xs);
					for(int i=0;i<ja_xs.length();i++){
						JSONObject jo_xs=ja_xs.getJSONObject(i);
						sq_xs_name.add(jo_xs.getString("sq_name"));
						sq_xs_id.add(jo_xs.getString("cate_id"));
					}
					
				} catch (Exception e) {
				}
			}
		}).start();
	}
	/**
	 * Moves from the ad thread back to the main thread before the banner thread starts.
	 */
	final Handler cwjHandler4 = new Handler(); 
	final Runnable mUpdateResults4 = new Runnable() { 
		public void run() {
			handle_getBannar();
		}
	};
	
	/**
	 * Installs a new adapter over the same imgs_lunbo list so the gallery redraws with the
	 * downloaded bitmaps.
	 */
	final Handler cwjHandler3 = new Handler();  
	final Runnable mUpdateResults3 = new Runnable() { 
		public void run() {
			ImageAdapter imageAdapter = new ImageAdapter(imgs_lunbo, mainActivity.this);
			images_ga.setAdapter(imageAdapter);
		}  
	};  
	/**
	 * Replaces each placeholder with its downloaded bitmap, bounded by both list sizes. With 3
	 * slots and 5 URLs only the first 3 load; with 2 URLs the third slot keeps the placeholder. An
	 * exception stops the remaining downloads, but the adapter is still refreshed.
	 */
	public void handle_getBannar(){
		Thread t2 = new Thread() {
			public void run() {
				try{
					for(int i=0;i<imgs_lunbo.size()&&i<bmp_ad_address.size();i++){
					imgs_lunbo.set(i,Chuli.returnBMP(bmp_ad_address.get(i)));
					Log.v("轮播图地址：", bmp_ad_address.get(i));
					Log.v("压缩的图片尺寸w", String.valueOf((int)(500*density)));
					Log.v("压缩的图片尺寸h",String.valueOf((int)(300*density)));
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				cwjHandler3.post(mUpdateResults3);
			}
		};
		t2.start();
	}
	
	/**
	 * Launches the home screen, which sends the app to the background instead of finishing the
	 * activity.
	 */
	public static void goHome(Activity activity) { 
	    Intent intent = new Intent(); 
	    intent.setAction(Intent.ACTION_MAIN); 
	    intent.addCategory(Intent.CATEGORY_HOME); 
	    activity.startActivity(intent);
	} 
	
	@Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) { 
        	goHome(mainActivity.this);
            result = true; 
        } else { 
            result = super.onKeyDown(keyCode, event);
        } 
        return result;
     }
	
	/**
	 * Loads the cached push log and starts push work with the api_key meta value when not yet
	 * bound; initWithApiKey then calls startWork with the same key in either case.
	 */
	private void initTuiSong(){
		now_baidu_userid="";
		now_baidu_channelid="";
		Utils.logStringCache = Utils.getLogText(getApplicationContext());
		
		if (!Utils.hasBind(getApplicationContext())) {
			PushManager.startWork(getApplicationContext(),0,Utils.getMetaValue(this, "api_key"));
		}
		initWithApiKey();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		String action = intent.getAction();

		if ("com.baidu.pushdemo.action.LOGIN".equals(action)) {
			String accessToken = intent.getStringExtra("access_token");
			PushManager.startWork(getApplicationContext(),1, accessToken);
			isLogin = true;
		}
		updateDisplay();
	}
	private void initWithApiKey() {
		PushManager.startWork(this, 0,
				Utils.getMetaValue(this, "api_key"));
	}
	/**
	 * Cuts from "userId=" to the first following space. For example, "userId=123 channelId=456 x"
	 * gives "123" using offset 7, and the channel id "456" uses offset 10. A missing token or a
	 * null log throws, is caught, and leaves the ids unchanged.
	 */
	private void updateDisplay() {
		try{
			Log.d("百度推送初始化返回：","updateDisplay, logText:" + logText
					+ " cache: " + Utils.logStringCache);
			logText = Utils.logStringCache;
			// 从推送日志中解析userId和channelId
			String userText=logText;
			userText=userText.substring(userText.indexOf("userId="),userText.length());
			now_baidu_userid=userText.substring(userText.indexOf("userId=")+7, userText.indexOf(" "));
			String channelText=logText;
			channelText=channelText.substring(channelText.indexOf("channelId="),channelText.length());
			now_baidu_channelid=channelText.substring(channelText.indexOf("channelId=")+10, channelText.indexOf(" "));
			Log.v("百度USERID",now_baidu_userid);
			Log.v("百度channelID",now_baidu_channelid);
	    }catch(Exception e){
	    	e.printStackTrace();
	    };
	}
	
	
	//////////////////////////////////////////下载/////////////////////////////////////////
	public static final int DOWNLOAD_FAIL = -1;
	/**
	 * Result codes returned by doInBackground and checked in onPostExecute.
	 */
	public static final int DOWNLOAD_OK = 1;
	private ProgressDialog progressDialog;
	private TextView schedule;
	private Button download_close;
	private ProgressBar download_progress;
	/**
	 * Builds and shows a non-cancelable progress dialog with a custom layout. The layout is set
	 * after show() so that it replaces the content ProgressDialog builds when first shown.
	 */
	public ProgressDialog createDownloadProgressDialog(){
		
		progressDialog = new ProgressDialog(this,R.style.Dialog_bocop);
		
		View view = getLayoutInflater().inflate(R.layout.dialog_download, null);
		schedule = (TextView) view.findViewById(R.id.download_schedule);
		download_progress = (ProgressBar) view.findViewById(R.id.download_progress);
		download_close = (Button) view.findViewById(R.id.download_close);
		
		// Closing sets progressDialog to null, and onPostExecute installs only while the dialog is
		// still showing. Closing it early therefore means a finished download is not installed.
		download_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		});
		// 设置点击不会取消弹出框
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		// 设置最大值
		progressDialog.setMax(100);
		progressDialog.show();
		progressDialog.setContentView(view);
		return progressDialog;
	}
	
    /**
     * onPreExecute shows the dialog on the UI thread, doInBackground downloads to external
     * storage, onProgressUpdate moves the bar and onPostExecute decides whether to install.
     */
    public final class DownloadTask extends
	            AsyncTask<String, Integer, Integer> {

	    ProgressDialog pg;
	    String fileUrl = null;
	    File file = null;
	
	    @Override
	    protected void onPreExecute() {
	    	super.onPreExecute();
	        pg = createDownloadProgressDialog();
	        
	    }
	
	    @Override
	    protected Integer doInBackground(String... params) {
	        try {
	            fileUrl = params[0];
	            HttpClient hc = new DefaultHttpClient();
	            HttpGet get = new HttpGet(fileUrl);
	            HttpResponse response = hc.execute(get);
	            HttpEntity entity = response.getEntity();
	            // When an existing file already has exactly this byte count, the download is
	            // skipped and reported as successful. For example, a 5,242,880-byte file with a
	            // Content-Length of 5,242,880 returns at once.
	            long length = entity.getContentLength();
	            InputStream is = entity.getContent();
	            file = new File(
	                    Environment.getExternalStorageDirectory(),
	                    getFileName(params[0]));
	            // 判断文件是否已经存在
	            if (file.exists()) {
	                // 判断文件大小是否一致
	                if (file.length() == length) {
	                    return DOWNLOAD_OK;
	                }
	            }
	            FileOutputStream fos = new FileOutputStream(file);
	            BufferedInputStream bis = new BufferedInputStream(is);
	            byte[] buffer = new byte[1024];
	            int len;
	            int total = 0;
	            while ((len = bis.read(buffer)) != -1) {
	                total += len;
	                // Uses long arithmetic so total*100 cannot overflow int on large files. For
	                // example, 2,621,440 of 5,242,880 bytes gives 50.
	                publishProgress((int) (total * 100L / length));
	                fos.write(buffer, 0, len);
	            }
	            fos.close();
	            bis.close();
	        } catch (Exception e) {
	            return DOWNLOAD_FAIL;
	        }
	        return DOWNLOAD_OK;
	    }
	
	    @Override
	    protected void onProgressUpdate(Integer... values) {
	        super.onProgressUpdate(values);
	        // Runs on the UI thread, so the bar and label can be updated directly.
	        download_progress.setProgress(values[0]);
	        schedule.setText(values[0] + "%");
	    }
	
	
	    @Override
	    protected void onPostExecute(Integer result) {
	    	super.onPostExecute(result);
		    if (DOWNLOAD_OK == result) {
		    	Toast.makeText(mainActivity.this, "下载完成", Toast.LENGTH_LONG).show();
		    	if(progressDialog!=null&&progressDialog.isShowing()){
			        progressDialog.dismiss();
	       		 	progressDialog = null;
	        	
		        	// Installs only a file that exists and is signed like the running app;
		        	// otherwise it shows the install-failed toast.
		        	if(file!=null&&file.exists()&&matchesInstalledSignature(file)){
					    installApk(file);
					}else{
						Toast.makeText(mainActivity.this, "安装失败", Toast.LENGTH_LONG).show();
					}
		    	}
	        }else if (DOWNLOAD_FAIL == result) {
	       	 Toast.makeText(mainActivity.this, "下载失败", Toast.LENGTH_LONG).show();
	       	 download_close.setVisibility(View.VISIBLE);
	        }else{
	    		Toast.makeText(mainActivity.this, "下载失败", Toast.LENGTH_LONG).show();
	    		download_close.setVisibility(View.VISIBLE);
	    	}
	    }
    }
    
    /**
     * The name depends only on far_verson: a server version V becomes "V.apk" in the external
     * storage root, whatever the URL.
     */
    public String getFileName(String url) {
        return far_verson+".apk";
    }

    /**
     * Returns false if the archive cannot be read, carries no signatures or declares a different
     * package name. The signer sets are compared as sets, so order does not matter, and any
     * exception also yields false.
     */
    private boolean matchesInstalledSignature(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (own.signatures == null || own.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(own.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (Exception e) {
            return false;
        }
    }
	
    /**
     * True only when external storage is mounted for read and write.
     */
    public boolean isSDcardExits() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }
	
    /**
     * Multiplies free blocks by block size in long arithmetic, then divides by 1024 twice to get
     * MB. For example, 262,144 blocks × 4096 B = 1,073,741,824 B, which is 1024 MB.
     */
    public long getSDFreeSize() {
        //取得SD卡文件路径
        File path = Environment.getExternalStorageDirectory(); 
        StatFs sf = new StatFs(path.getPath()); 
        //获取单个数据块的大小(Byte)
        long blockSize = sf.getBlockSize();
        //空闲的数据块的数量
        long freeBlocks = sf.getAvailableBlocks();
        //返回SD卡空闲大小
        return (freeBlocks * blockSize)/1024 /1024; //单位MB
    }
	
    /**
     * Opens the APK with the package-archive MIME type so the system installer handles it;
     * NEW_TASK lets the installer start as a separate task.
     */
    protected void installApk(File file) {
		Intent intent = new Intent();
	    //执行动作
		intent.setAction(Intent.ACTION_VIEW);
		//执行的数据类型
		intent.setDataAndType(Uri.fromFile(file), 
	        "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	/**
	 * 
	 * ImageTimerTask:定时发送消息给Handler切换轮播图片.
	 */
	class ImageTimerTask extends TimerTask {
		/**
		 * Volatile so that changes made by the UI thread in onPause and onDestroy are visible to
		 * the timer thread without a lock.
		 */
		public volatile boolean timeCondition = true;

		@Override
		public void run() {
			// Blocks while paused; a notifyAll from timeThread or onDestroy wakes it, and the loop
			// rechecks the flag. An interrupt just clears the interrupted status and waits again.
			synchronized (this) {
				while (!timeCondition) {
					try {
						Thread.sleep(100);
						wait();
					} catch (InterruptedException ex) {
						Thread.interrupted();
					}
				}
			}

			try {
				// Asks for the slot after the current one (selected 2 gives pos 3) and sends it as
				// message 1, because the gallery may only be changed on the UI thread.
				gallerypisition = images_ga.getSelectedItemPosition() + 1;
				System.out.println(gallerypisition + "");
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("pos", gallerypisition);
				msg.setData(data);
				msg.what = 1;
				autoGalleryHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    
}
