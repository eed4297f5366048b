/*
 * Shows one merchant's detail screen and lets the user call, rate, follow, book or order from it,
 * or open its location on a map. Some inputs arrive through public static fields written elsewhere
 * (toppic, imgurl, cate1–cate4, isPtOrDz), and id may also come from the launching intent's "id"
 * extra. onCreate binds the views and click handlers, then calls handle_getDetail, which downloads
 * the merchant record on a worker thread and hands the result back through cwjHandler to a success
 * or failure Runnable on the UI thread. The follow and map buttons use the same
 * worker-thread-then-post pattern, and the map path fills OverlayDemo_one's static lists before
 * starting it.
 */
package com.ixviria;

import android.app.AlertDialog;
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
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.OverlayDemo;
import com.baidu.OverlayDemo_one;
import com.base.BottomMenuActivity;
import com.huison.tools.Chuli;
import com.huison.tools.Tools;
import com.loader.AsnycImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class sjDetailActivity extends BottomMenuActivity{

	/**
	 * Static, so it keeps the last merchant id across instances; onCreate reuses it when the
	 * intent carries no "id" extra.
	 */
	public static String id;
	/**
	 * Static, but a new loader replaces it on every onCreate.
	 */
	private static AsnycImageLoader loader = null;
	ImageView imgtop;
	public static String imgurl;
	public static String toppic;
	public static String name;
	public static String cate1;
	public static String cate2;
	public static String cate3;
	public static String cate4;
	public static String phone;
	public static String address;
	/**
	 * "1" selects the takeaway layout and labels; any other value, null included, selects the
	 * dine-in layout.
	 */
	public static String isPtOrDz;
	String star;
	String rj;
	String zjcj;
	String yhxx;
	String fen1;
	String fen2;
	String fen3;
	
	ImageView btn_return;
	ImageView btn_map;
	ImageView btn_call;
	ImageView img_hwm;
	ImageView img_qdc;
	
	TextView text_name;
	TextView text_rj;
	TextView text_rjtext;
	TextView text_zjcj;
	TextView text_yhxx;
	TextView text_phone;
	TextView text_pingfen;
	TextView text_address;
	TextView text_hwm;
	TextView text_qdc;
	RelativeLayout btn_wydc;
	TextView text_jj;
	LinearLayout btn_wyhwm;
	LinearLayout l_btn_pinglun;
	LinearLayout l_bs;
	
	ImageView imgbq1;
	ImageView imgbq2;
	ImageView imgbq3;
	ImageView imgbq4;
	String sjjj;
	Button btn_jgz;
	Dialog pg;

	/**
	 * Created during construction on the UI thread, so every Runnable posted to it from the worker
	 * threads runs on the UI thread and may touch views.
	 */
	final Handler cwjHandler = new Handler();

	/**
	 * Shows the top image either at once, when the loader returns a cached drawable, or later
	 * through the callback once the download finishes; the try/catch keeps an exception from
	 * setImageDrawable from escaping the callback.
	 */
	void loadImage(String url) {
		
		Drawable cacheImage = loader.loadDrawable(url,
				new AsnycImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable drawable) {
						try{
						imgtop.setImageDrawable(drawable);
						}catch(Exception e){e.printStackTrace();}
					}
				});
		if (cacheImage != null) {
			imgtop.setImageDrawable(cacheImage);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sjdetail);
		Intent intent = getIntent();  
		// Falls back to the current static id when the extra is absent, so the screen can be
		// reopened with only the static set.
		id=intent.getStringExtra("id") == null?this.id:intent.getStringExtra("id");
		loader = new AsnycImageLoader();
		
		imgbq1 = (ImageView)findViewById(R.id.sjdetail_imgbq1);
		imgbq2 = (ImageView)findViewById(R.id.sjdetail_imgbq2);
		imgbq3 = (ImageView)findViewById(R.id.sjdetail_imgbq3);
		imgbq4 = (ImageView)findViewById(R.id.sjdetail_imgbq4);
		
		imgtop = (ImageView)findViewById(R.id.sjdetail_imgtop);
		text_jj = (TextView)findViewById(R.id.sjdetail_text_jj);
		text_rjtext = (TextView)findViewById(R.id.sjdetail_text_rjtext);
		
		
		btn_return = (ImageView)findViewById(R.id.sjdetail_btn_return);
		btn_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				sjDetailActivity.this.finish();
			}
		});
		
		btn_map = (ImageView)findViewById(R.id.sjdetail_btn_map);
		btn_map.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				handle_getSJ();
			}
		});
		
		btn_call = (ImageView)findViewById(R.id.sjdetail_btn_call);
		btn_call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// An empty phone field, for example before the detail request finishes, makes the
				// button do nothing; ACTION_CALL dials straight away and needs the CALL_PHONE
				// permission.
				if(!text_phone.getText().toString().equals("")){
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + text_phone.getText().toString()));
					startActivity(intent);
				}
			}
		});

		text_name = (TextView)findViewById(R.id.sjdetail_text_name);
		text_rj = (TextView)findViewById(R.id.sjdetail_text_rj);
		text_zjcj = (TextView)findViewById(R.id.sjdetail_text_zjcj);
		text_yhxx = (TextView)findViewById(R.id.sjdetail_text_yhxx);
		text_phone = (TextView)findViewById(R.id.sjdetail_text_phone);
		text_address = (TextView)findViewById(R.id.sjdetail_text_address);
		text_pingfen = (TextView)findViewById(R.id.sjdetail_text_pingfen);
		l_bs = (LinearLayout)findViewById(R.id.sjdetail_l_bs);
		
		l_btn_pinglun = (LinearLayout)findViewById(R.id.sjdetail_btn_pinglun);
		l_btn_pinglun.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The rating screen reads the merchant id from its static field, so it is set
				// before the screen starts.
				pinglunActivity.id = id;
				Intent it = new Intent(sjDetailActivity.this,pinglunActivity.class);
				it.putExtra("sj_category", isPtOrDz);
				startActivity(it);
			}
		});
		
		btn_jgz = (Button)findViewById(R.id.sjdetail_btn_jgz);
		btn_jgz.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty now_userid is treated as not logged in, and a "please log in first"
				// dialog is shown instead of sending the follow request.
				if(mainActivity.now_userid.equals("")){
					new AlertDialog.Builder(sjDetailActivity.this)
					.setTitle("提示").setMessage("请先登录！")
					.setNegativeButton("确定", null).show();
				}else
					handle_gz();
			}

		});
		btn_wydc = (RelativeLayout)findViewById(R.id.sjdetail_btn_wydc);
		btn_wydc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// "2" marks dine-in for the list screen, which reads these statics, not intent
				// extras, for mode, name and id.
				dclistActivity.isPtOrDz = "2";
				dclistActivity.sj_name = text_name.getText().toString();
				dclistActivity.id = id;
				// The label reads "我要订座" (book a seat) only after mUpdateResults_success has seen
				// mainActivity.nocard equal to "1"; then a user with no stored phone goes to
				// login, and any other user goes to the booking confirmation. Otherwise the
				// dine-in list opens, with sj_jj and sj_share still null if the detail request has
				// not finished.
				if("我要订座".equals(((TextView)btn_wydc.findViewById(R.id.sjdetail_btn_wydc_text)).getText()))
				{
					if("".equals(mainActivity.now_userphone)){
						Intent intent = new Intent(sjDetailActivity.this,loginActivity.class);
						startActivity(intent);
					}else{
				        Intent intent = new Intent(sjDetailActivity.this, ddqr_dzdcActivity.class);
				        startActivity(intent);
					}
				}else{	
					Intent it = new Intent(sjDetailActivity.this,dclistActivity.class);
					it.putExtra("sj_image_url", imgurl);
					it.putExtra("sj_jj", sj_jj);
					it.putExtra("sj_share", sj_share);
					it.putExtra("id", id);
					startActivity(it);
				}
			}
		});
		
		btn_wyhwm = (LinearLayout)findViewById(R.id.sjdetail_btn_wyhwm);
		btn_wyhwm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// "1" marks takeaway; this handler also passes sj_nocard and phone, which the
				// dine-in handler does not.
				dclistActivity.isPtOrDz = "1";
				dclistActivity.sj_name = text_name.getText().toString();
				dclistActivity.id = id;

				Intent it = new Intent(sjDetailActivity.this,dclistActivity.class);
				it.putExtra("sj_nocard", sj_nocard);
				it.putExtra("phone", phone);
				it.putExtra("sj_image_url", imgurl);
				it.putExtra("sj_jj", sj_jj);
				it.putExtra("sj_share", sj_share);
				it.putExtra("id", id);
				startActivity(it);
			}
		});
		// toppic must already be set by the caller, since nothing in this class assigns it.
		loadImage(toppic);
		// Returns at once; the text views are filled later, when mUpdateResults_success runs.
		handle_getDetail();
		
		// "FALSE" collapses the tag image to 0×0 instead of hiding it; any other value, null
		// included, leaves it shown. With cate2 "FALSE" and the rest "TRUE", only the second tag
		// disappears.
		if("FALSE".equals(cate1)){
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imgbq1.getLayoutParams(); //取控件当前的布局参数

			linearParams.height = 0;
			linearParams.width = 0;
			
			imgbq1.setLayoutParams(linearParams);
		}

		if("FALSE".equals(cate2)){
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imgbq2.getLayoutParams(); //取控件当前的布局参数

			linearParams.height = 0;
			linearParams.width = 0;
			
			imgbq2.setLayoutParams(linearParams);
		}
		
		if("FALSE".equals(cate3)){
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imgbq3.getLayoutParams(); //取控件当前的布局参数

			linearParams.height = 0;
			linearParams.width = 0;
			
			imgbq3.setLayoutParams(linearParams);
		}
		
		if("FALSE".equals(cate4)){
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imgbq4.getLayoutParams(); //取控件当前的布局参数

			linearParams.height = 0;
			linearParams.width = 0;
			
			imgbq4.setLayoutParams(linearParams);
		}
		// Takeaway hides the booking button and the l_bs block; dine-in hides the takeaway button.
		if("1".equals(isPtOrDz)){
			btn_wydc.setVisibility(View.GONE);
			l_bs.setVisibility(View.GONE);
		}
		else
			btn_wyhwm.setVisibility(View.GONE);
		
	}
	
	/**
	 * Shows a modal loading dialog, then requests the record for the current id on a new thread.
	 * The results are stored in fields and statics and read by mUpdateResults_success after the
	 * post. Any failure, whether network, bad JSON, a missing key or an empty array, posts
	 * mUpdateResults_fail instead.
	 */
	public void handle_getDetail() {
		pg2 = Tools.showLoadingDialog(this, true);	
		pg2.setCanceledOnTouchOutside(false);
		Thread t3 = new Thread() {
			public void run() {
				
				try {
					
					String link = "http://www.api.example/jiekou/shanghu_more.php?sj_id="+id;
					String resCity = Chuli.getHtml(link);
					Log.v("接口链接:", link);
					JSONObject object = new JSONObject(resCity);
	                String aa = object.getString("shangjia");

					// org.json's getString returns an array value as its JSON text, so parsing it
					// again gives the array back; getJSONObject(0) throws when it is empty.
					JSONObject p3 = new JSONArray(aa).getJSONObject(0);
					
					name = p3.getString("sj_name");
					star = p3.getString("sj_pingfen");
					rj = p3.getString("sj_rjxf");
					zjcj = p3.getString("sj_zjcj");
					yhxx =  p3.getString("sj_yhxx");
					phone = p3.getString("sj_tel");
					address = p3.getString("sj_address");
					fen1 = p3.getString("sj_fen1");
					fen2 = p3.getString("sj_fen2");
					fen3 = p3.getString("sj_fen3");
					sj_share = p3.getString("sj_share");
					sjjj = p3.getString("sj_jianjie");
					// A plain-text copy of the HTML blurb for the list screens, while the raw sjjj
					// is rendered as HTML in text_jj.
					sj_jj = Html.fromHtml(sjjj).toString();
			
					// Also written to a static on mainActivity, where the success Runnable reads
					// it to choose the booking label.
					mainActivity.nocard = p3.getString("sj_nocard");
					sj_nocard = p3.getString("sj_nocard");
									
					cwjHandler.post(mUpdateResults_success);

				} catch (Exception e) {
					e.printStackTrace();
					cwjHandler.post(mUpdateResults_fail);
				}
			}
		};
		t3.start();
	}

	final Runnable mUpdateResults_success = new Runnable() {
		public void run() {
			if("1".equals(mainActivity.nocard)){
				((TextView)btn_wydc.findViewById(R.id.sjdetail_btn_wydc_text)).setText("我要订座");
				((TextView)btn_wydc.findViewById(R.id.sjdetail_btn_wydc_text)).invalidate();
			}
			text_name.setText(name);
			text_rj.setText(rj);
			text_zjcj.setText(zjcj);
			
			// org.json's getString turns a JSON null into the text "null", which is shown as
			// "暂无优惠！" (no offers yet).
			if(yhxx.equals("null"))
				text_yhxx.setText("暂无优惠！");
			else text_yhxx.setText(yhxx);
			
			text_phone.setText(phone);
			text_address.setText(address);
			
			if("1".equals(isPtOrDz))
			{
				// Takeaway ratings are labelled taste, portion and delivery speed, and the price
				// label becomes minimum order; dine-in uses taste, service and environment, with
				// average spend.
				text_pingfen.setText("口味："+fen1+"    份量："+fen2+"    送餐速度："+fen3);
				text_rjtext.setText("起送价格");
			}
			else
			{
				text_pingfen.setText("口味："+fen1+"    服务："+fen2+"    环境："+fen3);
				text_rjtext.setText("人均");
			}
			text_jj.setText(Html.fromHtml(sjjj));
			if(pg2!=null && pg2.isShowing())
				pg2.dismiss();
		}
	};
	
	//加载或关注失败
	final Runnable mUpdateResults_fail = new Runnable() {
		// Shared by the detail and follow requests, so it dismisses both dialogs, each only if it
		// exists and is showing, before the network-error alert.
		public void run() {
			if(pg2!=null && pg2.isShowing())
				pg2.dismiss();
			if(pg!=null && pg.isShowing())
				pg.dismiss();
			new AlertDialog.Builder(sjDetailActivity.this).setTitle("提示")
					.setMessage("网络异常，请稍后再试！").setNegativeButton("确定", null).show();
		}
	};
	
	private String sj_jj;
	private Dialog pg2;
	private String sj_nocard;
	private String sj_share;
	/**
	 * The reply is only checked to parse as a JSON object; its content is ignored, and any parse
	 * or network exception posts the shared failure Runnable.
	 */
	public void handle_gz() {
		// Cancelable, so the user can close it with back before the reply arrives.
		pg = ProgressDialog.show(this, "", "正在关注...", true, true);
		Thread t3 = new Thread() {
			public void run() {
				try {
					String link = "http://www.api.example/jiekou/shanguser.php?sj_id="+id+"&user_id="+mainActivity.now_userid+"&act=add";
					String resCity = Chuli.getHtml(link);
					Log.v("加关注",resCity);
					new JSONObject(resCity);
					cwjHandler.post(mUpdateResults_gz);
				} catch (Exception e) {
					e.printStackTrace();
					cwjHandler.post(mUpdateResults_fail);
				}
			}
		};
		t3.start();
	}
	
	public void handle_getSJ() {
		pg = ProgressDialog.show(this, "", "正在获取商家位置...", true, true);
		Thread t3 = new Thread() {
			public void run() {
				try {
					String link = "http://www.api.example/jiekou/sj_zuo.php?sj_id="+id;
					String resCity = Chuli.getHtml(link);
					// Written on the worker thread and read by mUpdateResults_sjwz after the post.
					now_sjinfo = resCity;
					cwjHandler.post(mUpdateResults_sjwz);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		t3.start();
	}
	String now_sjinfo;
    final Runnable mUpdateResults_gz = new Runnable()
    {
        public void run()
        {
			pg.dismiss();
			new AlertDialog.Builder(sjDetailActivity.this).setTitle("提示")
					.setMessage("关注成功！").setNegativeButton("确定", null).show();
        }
    };
    final Runnable mUpdateResults_sjwz = new Runnable(){
    	
    	public void run(){
    		
    		pg.dismiss();

			// Empties every parallel list so that the map screen sees this merchant alone, at
			// index 0 of each list.
			OverlayDemo_one.user_name.clear();
			OverlayDemo_one.user_price.clear();
			OverlayDemo_one.user_imgurl.clear();
			OverlayDemo_one.sj_img.clear();
			OverlayDemo_one.user_id.clear();
			OverlayDemo_one.user_sjtoppic.clear();
			OverlayDemo_one.user_category.clear();
			OverlayDemo_one.user_jd.clear();
			OverlayDemo_one.user_wd.clear();
			OverlayDemo_one.user_cate1.clear();
			OverlayDemo_one.user_cate2.clear();
			OverlayDemo_one.user_cate3.clear();
			OverlayDemo_one.user_cate4.clear();
			
    		// A local placeholder drawable goes into sj_img in place of a downloaded picture.
    		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.img_list2);
			BitmapDrawable bm_loading = new BitmapDrawable(getResources(), bm);
			
			try {

				JSONObject p = new JSONObject(now_sjinfo);
				
				OverlayDemo_one.user_name.add(p.getString("sj_name"));
				OverlayDemo_one.user_price.add(p.getString("sj_rjxf"));
				OverlayDemo_one.user_imgurl.add(p.getString("pic"));
				OverlayDemo_one.sj_img.add(bm_loading);
				OverlayDemo_one.user_id.add(p.getString("sj_id"));
				OverlayDemo_one.user_sjtoppic.add(p.getString("sj_toppic"));
				OverlayDemo_one.user_category.add(p.getString("sj_category"));

				String jd;
				String wd;
				try {
					// An ASCII comma becomes a full-width one, and the text is split at the first
					// full-width comma: "112.9,28.1" gives jd "112.9" and wd "28.1". A missing key
					// or separator throws, so the fixed fallback pair is used.
					String k = p.getString("sj_zuobiao");
					Log.v("坐标", k);
					k = k.replace(",", "，");
					jd = k.substring(0, k.indexOf("，"));
					wd = k.substring(k.indexOf("，") + 1, k.length());
					Log.v("经度", jd);
					Log.v("纬度", wd);
				} catch (Exception e) {
					e.printStackTrace();
					jd = "28.193289696065058";
					wd = "112.97550651705774";
				}
				OverlayDemo_one.user_jd.add(jd);
				OverlayDemo_one.user_wd.add(wd);
				
				OverlayDemo_one.user_cate1.add(p.getString("cate1"));
				OverlayDemo_one.user_cate2.add(p.getString("cate2"));
				OverlayDemo_one.user_cate3.add(p.getString("cate3"));
				OverlayDemo_one.user_cate4.add(p.getString("cate4"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			try{
				// Closes an existing OverlayDemo screen if there is one; an exception, such as one
				// from a null _instance, is only printed.
				OverlayDemo._instance.finish();
			}catch(Exception e){e.printStackTrace();}
			
			Intent it = new Intent(sjDetailActivity.this,OverlayDemo_one.class);
			startActivity(it);
		
    	}
    	
    };
}
