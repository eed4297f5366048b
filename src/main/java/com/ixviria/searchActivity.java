/*
 * Searches shops by keyword within one of four category tabs and pages the results into a vertical
 * list as the user scrolls. Each request runs on its own thread. That thread parses the JSON reply
 * into thirteen parallel string lists under the p_name lock and posts mUpdateResults_success to
 * the UI handler, which turns each index into a list_sj_dzdc row and starts its image load. The
 * loading field marks the one fetch allowed to publish, and isLoading keeps the bottom-scroll
 * handler from starting a page while a request is pending. keyword, now_page and now_sjtype are
 * read by the worker threads when they run, not when they are started.
 */
package com.ixviria;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.BottomMenuActivity;
import com.huison.tools.Chuli;
import com.huison.tools.ShareUtil;
import com.huison.tools.Tools;
import com.kj.TipDialog;
import com.kj.list_sj_dzdc;
import com.loader.AsnycImageLoader;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class searchActivity extends BottomMenuActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		// instance is set on each onCreate and is not cleared here.
		instance=this;
		jd=mainActivity.my_gps_jd;
		wd=mainActivity.my_gps_wd;
		// Only jd is tested. When the shared location has no longitude, both coordinates come from
		// saved preferences, with hard-coded defaults if none were saved, and a toast reports the
		// location failure.
		if("".equals(jd)){
			jd=ShareUtil.getPrefString(this, "my_gps_jd", "112.33332");
			wd=ShareUtil.getPrefString(this, "my_gps_wd", "39.022525");	
			Toast.makeText(this, "定位异常", Toast.LENGTH_SHORT).show();
		}
		search_container=(RelativeLayout) findViewById(R.id.search_loading);
	    search_loading_image=(ImageView) findViewById(R.id.search_loading_image);
		search_loading_text=(TextView) findViewById(R.id.search_loading_text);
		r_sy=(RelativeLayout) findViewById(R.id.search_r_sy);
		r_sy.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// Each tab sends its code ("0" to "3") as sj_category and restarts at page 1. It
				// searches with the static keyword, which a search from the edit box sets.
				now_sjtype="0";
				now_page=1;
				handle_getList(keyword);
				// The selected tab's label turns orange (0xffff6600) and the other three turn grey
				// (0xff999999); each tab handler repeats this pattern.
				text_sy.setTextColor(0xffff6600);
				text_ptwm.setTextColor(0xff999999);
				text_dzdc.setTextColor(0xff999999);
				text_bdps.setTextColor(0xff999999);
			}
		});
		r_dzdc=(RelativeLayout) findViewById(R.id.search_r_dzdc);
		r_dzdc.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				now_sjtype="1";
				now_page=1;
				handle_getList(keyword);
				text_sy.setTextColor(0xff999999);
				text_ptwm.setTextColor(0xff999999);
				text_dzdc.setTextColor(0xffff6600);
				text_bdps.setTextColor(0xff999999);
			}
		});
		r_ptwm=(RelativeLayout) findViewById(R.id.search_r_ptwm);
		r_ptwm.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				now_sjtype="2";
				now_page=1;
				handle_getList(keyword);
				text_sy.setTextColor(0xff999999);
				text_ptwm.setTextColor(0xffff6600);
				text_dzdc.setTextColor(0xff999999);
				text_bdps.setTextColor(0xff999999);
			}
		});
		r_bdps=(RelativeLayout) findViewById(R.id.search_r_bdps);
		r_bdps.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				now_sjtype="3";
				now_page=1;
				handle_getList(keyword);
				text_sy.setTextColor(0xff999999);
				text_ptwm.setTextColor(0xff999999);
				text_dzdc.setTextColor(0xff999999);
				text_bdps.setTextColor(0xffff6600);
			}		
		});
		ed_search=(EditText) findViewById(R.id.search_ed_search);
		btn_search=(ImageView) findViewById(R.id.search_btn_search);
		btn_search.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// now_page is reset even when the input is blank, though no request is sent then.
				// The keyword is assigned untrimmed inside the call argument, so the tab handlers
				// later reuse exactly what was typed.
				now_page=1;
				if(ed_search.getText().toString().trim().equals("")){
					td = new TipDialog(searchActivity.this).setMsg("请输入搜索关键字!")
							.setOnSureListener(new  View.OnClickListener() {
								@Override
								public void onClick(View v) {
									td.dismiss();
								}
							});
					td.show();
				}
				else
				{
					handle_getList(keyword=ed_search.getText().toString());
				}
			}
		});
		btn_search_big=(Button) findViewById(R.id.search_btn_search_big);
		btn_search_big.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				now_page=1;
				// Same flow as the image button, but the blank-input prompt goes through Tools and
				// the soft keyboard is hidden before searching.
				if(ed_search.getText().toString().trim().equals("")){
					Tools.showSureCancelDialog(searchActivity.this, false, true, null, "请输入搜索的关键字", "确认");
				}
				else
				{
					Tools.hideKeyboard(searchActivity.this);
					handle_getList(keyword=ed_search.getText().toString());
				}
			}
		});
		scrollView = (LazyScrollView) findViewById(R.id.search_s1);
		scrollView.getView();
		scrollView.setOnScrollListener(new LazyScrollView.OnScrollListener() {

			@Override
			public void onTop() {
				Log.v("scrollview", "------滚动到最上方------");
			}

			@Override
			public void onScroll() {
				Log.v("scrollview", "没有到最下方，也不是最上方");
			}

			@Override
			public void onBottom() {
				Log.v("scrollview", "------滚动到最下方------");
				// isLoading stops repeated bottom events from firing parallel page loads, and a
				// page load while a fresh search runs. It is cleared only in
				// mUpdateResults_success, so a failed page request leaves it true and no further
				// pages load.
				if(!isLoading){
					Log.v("执行了","111222");
					// now_page is incremented before the fetch because the worker reads the field
					// when it builds the URL. Setting isLoading after the thread starts cannot be
					// undone early: mUpdateResults_success runs on this same UI thread, so it
					// cannot run before this handler returns.
					now_page++;
					handle_getMore(keyword);
					isLoading=true;
				}
			}});
		// The flag starts false, so the first bottom event may load a page.
		isLoading=false;
		text_sy=(TextView) findViewById(R.id.search_text_sy);
		text_dzdc=(TextView) findViewById(R.id.search_text_dzdc);
		text_ptwm=(TextView) findViewById(R.id.search_text_ptwm);
		text_bdps=(TextView) findViewById(R.id.search_text_bdps);
		// The first tab starts selected, matching now_sjtype "0" below.
		text_sy.setTextColor(0xffff6600);
		now_sj_sort="3";
		now_cate_id="";//分类号
		// loader is static, so each new instance replaces the shared loader.
		loader=new AsnycImageLoader();
		list1 = (LinearLayout) findViewById(R.id.search_list1);
		now_sjtype="0";
		// keyword is static and keeps its value across instances in the same process, so reopening
		// the screen after a search repeats that search at once.
		if(!keyword.equals("")){
			now_page=1;
			handle_getList(keyword);
			Log.v("有搜索","111");
		}
		// img_loading is decoded after the search above has started. setList1 reads it only from a
		// runnable posted to this UI thread, and that runnable cannot run until onCreate returns.
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.img_list2);
        img_loading = new BitmapDrawable(getResources(), bm);
	}
	
	
	/**
	 * Shows the overlay and restarts its animation. Setting the resource again also replaces any
	 * failure image left by an empty result. The cast requires loading_carton to be an animation
	 * drawable.
	 */
	protected void showLoadingCarton(){
    	search_container.setVisibility(View.VISIBLE);
    	search_loading_image.setImageResource(R.drawable.loading_carton);
    	search_loading_text.setVisibility(View.VISIBLE);
		animationDrawable = (AnimationDrawable) search_loading_image.getDrawable();    
		animationDrawable.start();
    }
	
	ImageView btn_map;
	LinearLayout list1;
	RelativeLayout r_sy;
	RelativeLayout r_dzdc;
	RelativeLayout r_bdps;
	RelativeLayout r_ptwm;
	TextView text_sy;
	TextView text_dzdc;
	TextView text_ptwm;
	TextView text_bdps;
	ImageView btn_return;
	String jd="";//经度
	String wd="";//纬度
	/**
	 * tj_count counts the rows in lt_tj. setList1 uses tj_count-1 as the index of the row it just
	 * added, so the two must be reset together, as handle_getList does.
	 */
	Integer tj_count=0;
	private AnimationDrawable animationDrawable;
	// 加载条相关
	private ImageView search_loading_image;
	private TextView search_loading_text;
	private RelativeLayout search_container;
	public static searchActivity instance = null;
    Drawable img_loading;
	
	TipDialog td=null;
	EditText ed_search;
	ImageView btn_search;
	Button btn_search_big;
	public static String keyword="";
	String now_sj_sort;//商家排序
	String now_cate_id;//分类号
	public static String id;
	public static String title;
	String now_sjtype;
	
	private static AsnycImageLoader loader=null;
	LazyScrollView scrollView;
	Boolean isLoading;
	
	
	
	
	
	/**
	 * Appends one row view to list1. isptordz receives the sj_category value: "2" or "3" give s =
	 * "1", which calls isPT() and setWM(); any other value, such as "1", gives s = "2" and
	 * setDZ(). A cate value of exactly "FALSE" hides the matching tag image, and iscard "1" calls
	 * hasSigned(false). distance gets a "km" suffix, and the image shows the img_loading
	 * placeholder until loadImageHead replaces it.
	 */
	private void setList1(String id,String name,String rj,String zjcj,String star,String isptordz,String distance,String cate1,String cate2,String cate3,String cate4,String sjlx,String iscard){
		
		tj_count=tj_count+1;
		String s="";
		if(isptordz.equals("2")||"3".equals(isptordz)){
			s="1";
		}else{
			s="2";
		}
		lt_tj.add(new list_sj_dzdc(searchActivity.this,null));
		lt_tj.get(tj_count-1).setTextName(name);
		lt_tj.get(tj_count-1).setTextRJ(rj);
		lt_tj.get(tj_count-1).setTextZJCJ(zjcj);
		lt_tj.get(tj_count-1).setTextID(id);
		lt_tj.get(tj_count-1).setTextSTAR(star);
		lt_tj.get(tj_count-1).setTextDistance(distance+"km");
		Log.v("评分：",star);
		lt_tj.get(tj_count-1).setIMGDrawable(img_loading);
		// An empty or non-numeric score shows as 0.
		try{
			lt_tj.get(tj_count-1).setRating(Float.parseFloat(star));
		}catch(NumberFormatException e){
			lt_tj.get(tj_count-1).setRating(0);
		}
		lt_tj.get(tj_count-1).setTextISPTORDZ(s);
		if("1".equals(iscard)){
			lt_tj.get(tj_count-1).hasSigned(false);
		}
		if("1".equals(s)){
			lt_tj.get(tj_count-1).isPT();
		}
		
		if(cate1.equals("FALSE")){
			lt_tj.get(tj_count-1).hideIMGBQ1();
		}
		if(cate2.equals("FALSE")){
			lt_tj.get(tj_count-1).hideIMGBQ2();
		}
		if(cate3.equals("FALSE")){
			lt_tj.get(tj_count-1).hideIMGBQ3();
		}
		if(cate4.equals("FALSE")){
			lt_tj.get(tj_count-1).hideIMGBQ4();
		}
		
		if(s.equals("2")){
			lt_tj.get(tj_count-1).setDZ();
		}else{
			lt_tj.get(tj_count-1).setWM();
		}
		list1.addView(lt_tj.get(tj_count-1));
	}

	
	Integer now_page,zj_setnow;
	
	/**
	 * Each p_ list holds one field per result of the current batch. All fields of a result are
	 * appended in the same loop step, so index i refers to the same shop in every list. lt_tj
	 * holds every row view shown since the last fresh search.
	 */
	ArrayList<list_sj_dzdc> lt_tj=new ArrayList<list_sj_dzdc>();
	ArrayList<String> p_name=new ArrayList<String>();
	ArrayList<String> p_star=new ArrayList<String>();
	ArrayList<String> p_distance=new ArrayList<String>();
	ArrayList<String> p_rj=new ArrayList<String>();
	ArrayList<String> p_zjcj=new ArrayList<String>();
	ArrayList<String> p_pic=new ArrayList<String>();
	ArrayList<String> p_id=new ArrayList<String>();
	ArrayList<String> p_sjlx=new ArrayList<String>();
	ArrayList<String> p_iscard=new ArrayList<String>();
	ArrayList<String> p_cate1=new ArrayList<String>();
	ArrayList<String> p_cate2=new ArrayList<String>();
	ArrayList<String> p_cate3=new ArrayList<String>();
	ArrayList<String> p_cate4=new ArrayList<String>();
	
	String[] s_xiala1,s_xiala2,s_xiala3;
	
	Dialog pg;
	/**The newest fetch; an earlier one's rows are dropped. Read and set while holding p_name.**/
	Thread loading;

	/**
	 * This is a fresh search. The views, row data and counter are reset on the calling thread, so
	 * a fetch still running from an earlier search or page is ignored.
	 */
	public void handle_getList(final String k){
		showLoadingCarton();
		list1.removeAllViews();
		Thread t3 = new Thread() {
			@Override
			public void run() {
				// zb_w carries jd and zb_y carries wd. "content" holds a JSON array encoded as a
				// string, so it is parsed a second time. A failed request or a missing key in any
				// item ends in an empty list, which shows the failure image.
				try {
					// Example: keyword "a b" on tab 1 at page 2 sends
					// keyword=a+b&cate=1&sj_category=1&page=2, followed by the two coordinates.
					String aa = Chuli.getHtml("http://www.shopsearch.example/jiekou/search.php?keyword="
							+ URLEncoder.encode(k, "UTF-8")+"&cate=1&sj_category="+now_sjtype+"&page="+now_page+"&zb_w="+jd+"&zb_y="+wd);
					Log.v("搜索列表链接：","http://www.shopsearch.example/jiekou/search.php?keyword="
							+ k+"&cate=1&sj_category="+now_sjtype+"&page="+now_page+"&zb_w="+jd+"&zb_y="+wd);
					String aaa = new JSONObject(aa).getString("content");// 获得json中content字段
					JSONArray jsonArray = new JSONArray(aaa);
					JSONObject jsonItem;
					synchronized (p_name) {
						// Checking inside the lock means a handle_getList call cannot interleave
						// its clearing with this append.
						if (loading != this) return;
						for (int i = 0; i < jsonArray.length(); i++) {
							jsonItem = jsonArray.getJSONObject(i);
							// 添加json数组的再各项信息到ArrayList容器中
							p_id.add(jsonItem.getString("sj_id"));
							p_rj.add(jsonItem.getString("sj_rjxf"));
							p_name.add(jsonItem.getString("sj_name"));
							p_distance.add(jsonItem.getString("distance"));
							p_zjcj.add(jsonItem.getString("sj_zjcj"));
							p_star.add(jsonItem.getString("sj_pingfen"));
							p_pic.add(jsonItem.getString("sj_pic"));
							p_sjlx.add(jsonItem.getString("sj_category"));
							p_iscard.add(jsonItem.getString("sj_nocard"));
							p_cate1.add(jsonItem.getString("cate1"));
							p_cate2.add(jsonItem.getString("cate2"));
							p_cate3.add(jsonItem.getString("cate3"));
							p_cate4.add(jsonItem.getString("cate4"));
						}

						// 填数据
						cwjHandler.post(mUpdateResults_success);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Only the current fetch reports failure. Clearing p_name drops any rows
					// appended before the exception, so the runnable sees an empty list.
					synchronized (p_name) {
						if (loading == this) {
							p_name.clear();
							cwjHandler.post(mUpdateResults_success);
						}
					}
				}
			}
		};
		// The lists are cleared and loading is replaced under the same lock the workers hold while
		// checking and appending. An older fetch therefore either finishes before this block or
		// finds it is stale and returns. Removing pending mUpdateResults_success calls stops a
		// result already posted by that older fetch from running on the cleared lists, which would
		// show the failure image and clear isLoading mid-search.
		synchronized (p_name) {
			tj_count=0;
			lt_tj.clear();
			p_name.clear();
			p_id.clear();
			p_rj.clear();
			p_zjcj.clear();
			p_star.clear();
			p_distance.clear();
			p_pic.clear();
			p_sjlx.clear();
			p_iscard.clear();
			p_cate1.clear();
			p_cate2.clear();
			p_cate3.clear();
			p_cate4.clear();
			loading=t3;
			cwjHandler.removeCallbacks(mUpdateResults_success);
		}
		isLoading=true;
		t3.start();
	} 
	
	/**
	 * Paging. Views, lt_tj and tj_count are kept, so the new rows are appended after the existing
	 * ones. A fresh search started meanwhile drops this page.
	 */
	public void handle_getMore(final String k){
		// Unlike handle_getList, this neither shows the overlay nor removes pending callbacks.
		// onBottom calls it only when isLoading is false, after the previous result has already
		// run.
		Thread t3 = new Thread() {
			@Override
			public void run() {
				try {
					String aa = Chuli.getHtml("http://www.shopsearch.example/jiekou/search.php?keyword="
							+ URLEncoder.encode(k, "UTF-8")+"&cate=1&sj_category="+now_sjtype+"&page="+now_page+"&zb_w="+jd+"&zb_y="+wd);
					Log.v("搜索列表链接：","http://www.shopsearch.example/jiekou/search.php?keywords="
							+ k+"&cate=1&sj_category="+now_sjtype+"&page="+now_page+"&zb_w="+jd+"&zb_y="+wd);
					String aaa = new JSONObject(aa).getString("content");// 获得json中content字段
					JSONArray jsonArray = new JSONArray(aaa);
					JSONObject jsonItem;
					synchronized (p_name) {
						if (loading != this) return;
						for (int i = 0; i < jsonArray.length(); i++) {
							jsonItem = jsonArray.getJSONObject(i);
							// 添加json数组的再各项信息到ArrayList容器中
							p_id.add(jsonItem.getString("sj_id"));
							p_rj.add(jsonItem.getString("sj_rjxf"));
							p_name.add(jsonItem.getString("sj_name"));
							p_distance.add(jsonItem.getString("distance"));
							p_zjcj.add(jsonItem.getString("sj_zjcj"));
							p_star.add(jsonItem.getString("sj_pingfen"));
							p_pic.add(jsonItem.getString("sj_pic"));
							p_sjlx.add(jsonItem.getString("sj_category"));
							p_iscard.add(jsonItem.getString("sj_nocard"));
							p_cate1.add(jsonItem.getString("cate1"));
							p_cate2.add(jsonItem.getString("cate2"));
							p_cate3.add(jsonItem.getString("cate3"));
							p_cate4.add(jsonItem.getString("cate4"));
						}

						// 填数据
						cwjHandler.post(mUpdateResults_success);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// Only the per-batch lists are cleared, not lt_tj, so the runnable appends just this
		// page's rows. Replacing loading also makes any fetch still running drop its result.
		synchronized (p_name) {
			p_name.clear();
			p_id.clear();
			p_rj.clear();
			p_zjcj.clear();
			p_star.clear();
			p_distance.clear();
			p_pic.clear();
			p_sjlx.clear();
			p_iscard.clear();
			p_cate1.clear();
			p_cate2.clear();
			p_cate3.clear();
			p_cate4.clear();
			loading=t3;
		}
		t3.start();
	}
	
	/**
	 * The handler is created while the activity is constructed on the UI thread, so runnables
	 * posted to it run on that thread.
	 */
	final Handler cwjHandler = new Handler();
	final Runnable mUpdateResults_success = new Runnable() {
		public void run() {
			// The lists are read without the lock. Their only writers are this UI thread and the
			// current fetch, which has finished appending before it posts.
			if(p_name.size()!=0){
				for(int i=0;i<p_name.size();i++){
					setList1(p_id.get(i),p_name.get(i), p_rj.get(i), p_zjcj.get(i),p_star.get(i),p_sjlx.get(i),p_distance.get(i),p_cate1.get(i),p_cate2.get(i),p_cate3.get(i),p_cate4.get(i),p_sjlx.get(i),p_iscard.get(i));
					// The lt_tj index of the new row is computed as (now_page-1)*10+i; page 3,
					// item 4 gives 24. It matches the row just added only when each earlier page
					// returned exactly 10 results.
					loadImageHead(p_pic.get(i),(now_page-1)*10+i);
					if (animationDrawable != null) {
						animationDrawable.stop();
						search_container.setVisibility(View.GONE);
					}					
				}				
			}else
			{
				// An empty result stops the animation and shows the failure image. After a page
				// load the overlay is already gone, so only its hidden image changes and the list
				// stays as it was.
				if (animationDrawable != null) {
					animationDrawable.stop();
					search_loading_image.setImageResource(R.drawable.loading_fail);
					search_loading_text.setVisibility(View.GONE);
				}	
			}
			isLoading=false;
		}
	};
	
	
	
	void loadImageHead(String getTX,final int i){
		// row is looked up now, so the callback binds to the row this call was made for. It is
		// null when i is past the end of lt_tj; setIMGDrawable in the callback then throws, and
		// the catch prints the trace.
		final list_sj_dzdc row=i<lt_tj.size()?lt_tj.get(i):null;
		Drawable cacheImage= loader.loadDrawable(getTX, new AsnycImageLoader.ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable) {
            	// The callback may arrive after a new search has cleared lt_tj. The image then
            	// goes to its own row, which is no longer shown.
            	try {
            		Bitmap c;
            		// Both paths round the image's corners with radius 10.0f before setting it on
            		// the row.
            		c=Chuli.getRoundedCornerBitmap(Chuli.drawableToBitmap(imageDrawable), 10.0f);
            		BitmapDrawable bd= new BitmapDrawable(getResources(), c);
            		row.setIMGDrawable(bd);
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
     });
       // A non-null return from loadDrawable is applied at once; the callback handles a drawable
       // delivered later.
       if (cacheImage != null) {
    	   Bitmap c;
    	   c=Chuli.getRoundedCornerBitmap(Chuli.drawableToBitmap(cacheImage), 10.0f);
   		   BitmapDrawable bd= new BitmapDrawable(getResources(), c);
   		   lt_tj.get(i).setIMGDrawable(bd);
    	}
	}
}
