/*
 * Shows a paged list of merchants fetched as a JSON array from a remote endpoint, filtered through
 * three drop-down tabs, and appends another page when the scroll view reaches its bottom.
 * handle_getList and handle_getMore each start a background thread that fills the parallel p_
 * buffers under the p_name lock. The thread then posts a runnable to cwjHandler, which turns the
 * buffers into list_sj_dzdc rows in lt_tj and list1 on the main thread. The loading field names
 * the newest request, and any other thread discards its result, so a filter change supersedes a
 * page still in flight. isLoading blocks further paging from the start of a load until a success
 * runnable runs.
 */
package com.ixviria;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.OverlayDemo;
import com.base.BottomMenuActivity;
import com.huison.tools.Chuli;
import com.huison.tools.ShareUtil;
import com.huison.tools.Tools;
import com.kj.list_sj_dzdc;
import com.loader.AsnycImageLoader;
import com.view.ExpandTabView;
import com.view.ViewLeft_fl;
import com.view.ViewLeft_px;
import com.view.ViewMiddle_sq;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class dzdcActivity extends BottomMenuActivity  {
	ImageView btn_map,btn_return,btn_search;
	private ExpandTabView expandTabView1,expandTabView2,expandTabView3;
	private ViewLeft_fl viewLeft1;
	private ViewMiddle_sq viewLeft2;
	private ViewLeft_px viewLeft3;
	
	/**
	 * wd and jd are sent as the zb_y and zb_w query parameters. now_sj_sort and now_cate_id are
	 * only set to empty here, because requests read the sort and category from mainActivity.
	 */
	String wd,jd,now_sj_sort,now_cate_id;
	/**
	 * Placeholder given to every new row until its image arrives; it is decoded at the end of
	 * onCreate.
	 */
	Drawable img_loading;
	
	ImageView img_qdc,img_hwm,img_bdps,img_wd;
	TextView text_qdc,text_hwm,text_bdps,text_wd,text_loading;
	/**
	 * When "1", requests ask for sj_category=2 and rows are marked with isPT; any other value,
	 * null included, asks for sj_category=1.
	 */
	public  static String isPtOrDz;
	public static String id,title;
	/**
	 * Replaced by a fresh loader on every onCreate; being static, it is shared by all instances.
	 */
	private static AsnycImageLoader loader = null;
	/**在列表1中添加一个条目**/
	Integer tj_count=0;
	/**
	 * Every row shown in list1, in display order, across all loaded pages; loadImageHead addresses
	 * rows by their index here.
	 */
	ArrayList<list_sj_dzdc> lt_tj=new ArrayList<list_sj_dzdc>();
	String[] s_xiala1,s_xiala2,s_xiala3;
	/**
	 * Index i of each list belongs to the same JSON item. The lists hold only the latest response,
	 * not the whole list; loader threads write them under the p_name lock.
	 */
	ArrayList<String> p_name=new ArrayList<String>(),p_star=new ArrayList<String>(),p_distance=new ArrayList<String>(),
	p_rj=new ArrayList<String>(),p_zjcj=new ArrayList<String>(),p_pic=new ArrayList<String>(),
	p_sjtoppic=new ArrayList<String>(),p_sjlx=new ArrayList<String>(),
	p_iscard=new ArrayList<String>(),
	p_id=new ArrayList<String>(),
	p_cate1=new ArrayList<String>(),p_cate2=new ArrayList<String>(),p_cate3=new ArrayList<String>(),p_cate4=new ArrayList<String>();
	/**
	 * Each tab holds exactly one view, so the getPositon methods return 0 or -1.
	 */
	private ArrayList<View> mViewArray1 = new ArrayList<View>();
	private ArrayList<View> mViewArray2 = new ArrayList<View>();
	private ArrayList<View> mViewArray3 = new ArrayList<View>();
	LinearLayout list1;
	/**开始加载的页数**/
	Integer now_page,zj_setnow;
	/**
	 * Only matters when isPtOrDz is "1", where it adds ben=1 to the request.
	 */
	public static boolean isBd=false;
	 
	/**商家列表的滚动视图**/
	LazyScrollView scrollView;
	/**是否正在加载**/
	Boolean isLoading;
	ProgressDialog pg;
	/**最新的一次加载，较早加载的结果丢弃；持有p_name时读写**/
	Thread loading;
	public static dzdcActivity instance = null;
	/**
	 * Chooses which bottom button is styled as selected; values other than 0, 1 and 2 leave the
	 * buttons unchanged.
	 */
	public static int index=0;
	
	/**异步加载图片**/
	void loadImageHead(final String url,final int i){
		// The cached and the asynchronous paths apply the same rounding, radius 5, to row i.
		// Exceptions in the callback are only printed. An image that arrives after a filter
		// change goes to its own row, which is no longer shown.
		final list_sj_dzdc row=i<lt_tj.size()?lt_tj.get(i):null;
		Drawable cachedImage = loader.loadDrawable(url,new AsnycImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable) {
				try{
					Bitmap bmp= Chuli.drawableToBitmap(imageDrawable);//Drawable转Bitmap
					bmp=Chuli.getRoundedCornerBitmap(bmp,5);//将bmp转为圆角
					BitmapDrawable bd=new BitmapDrawable(getResources(), bmp);//再将bmp换成Drawable
					row.setIMGDrawable(bd);//图片加载完后设置到条目上
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		// A non-null return means the image was already cached; this path reads lt_tj.get(i)
		// directly, so i must be below lt_tj.size() here.
		if (cachedImage != null) {
			Bitmap bmp= Chuli.drawableToBitmap(cachedImage);//Drawable转Bitmap
			bmp=Chuli.getRoundedCornerBitmap(bmp,5);//将bmp转为圆角
			BitmapDrawable bd=new BitmapDrawable(getResources(), bmp);//再将bmp换成Drawable
			lt_tj.get(i).setIMGDrawable(bd);//缓存中已有图片时直接设置
		} 
	}
	/**商家页面**/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sjlb);
		instance = this;
		 
		text_loading=(TextView)findViewById(R.id.sjlb_text_loading);
		//根据index设置底部按钮的选中样式
		switch(index){
		case 0:
			setBtnStyle(R.id.Btn_qdc,R.drawable.qdc2);
			break;
		case 1:
			setBtnStyle(R.id.Btn_hwm,R.drawable.hwm2);
			break;
		case 2:
			setBtnStyle(R.id.Btn_bdps,R.drawable.bdps2);
			break;
		}
		now_sj_sort="";
		now_cate_id="";
		// Each array puts "全部" at index 0, so name ii lands at ii+1; for example 3 ids give an
		// array of 4. Sizes come from the id lists and values from the name lists; on any
		// exception the arrays not yet built stay null.
		try{
			s_xiala1=new String[mainActivity.xl1_id.size()+1];
			s_xiala1[0]="全部";
			for(int ii=0;ii<mainActivity.xl1_id.size();ii++){
				s_xiala1[ii+1]=mainActivity.xl1_name.get(ii);
				Log.v("下拉1",mainActivity.xl1_name.get(ii));
			}
			s_xiala2=new String[mainActivity.xl2_id.size()+1];
			s_xiala2[0]="全部";
			for(int ii=0;ii<mainActivity.xl2_id.size();ii++){
				s_xiala2[ii+1]=mainActivity.xl2_name.get(ii);
				Log.v("下拉2",mainActivity.xl2_name.get(ii));
			}
			s_xiala3=new String[mainActivity.xl3_id.size()+1];
			s_xiala3[0]="全部";
			for(int ii=0;ii<mainActivity.xl3_id.size();ii++){
				s_xiala3[ii+1]=mainActivity.xl3_name.get(ii);
				Log.v("下拉3",mainActivity.xl3_name.get(ii));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		loader = new AsnycImageLoader();
		
		// Only my_gps_jd is checked. When it is missing, both coordinates come from saved
		// preferences, with the defaults used if nothing was ever saved.
		if(mainActivity.my_gps_jd==null||"".equals(mainActivity.my_gps_jd)){
			wd=ShareUtil.getPrefString(getApplicationContext(),"my_gps_wd","28.175529");
			jd=ShareUtil.getPrefString(getApplicationContext(),"my_gps_jd","112.937959");
		}else{
			wd=mainActivity.my_gps_wd;
			jd=mainActivity.my_gps_jd;
		}
		
		list1=(LinearLayout)findViewById(R.id.sjlb_list1);
		
		btn_return=(ImageView)findViewById(R.id.sjlb_btn_return);
		btn_return.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish(); 
			}  
		}); 
		
		btn_map=(ImageView)findViewById(R.id.sjlb_btn_map);
		btn_map.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent it=new Intent(dzdcActivity.this,OverlayDemo.class);
				startActivity(it);
			}
		});
		
		btn_search=(ImageView)findViewById(R.id.sjlb_btn_search);
		btn_search.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				searchActivity.keyword="";
				Intent it=new Intent(dzdcActivity.this,searchActivity.class); 
				startActivity(it);
			}
		});
		scrollView=(LazyScrollView)findViewById(R.id.sjlb_s1);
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
				// isLoading stops page requests while a page or a fresh list is in flight. Only
				// mUpdateResults_success sets it back to false, so a failed fetch stops further
				// paging.
				if(!isLoading){
					Log.v("执行了","111222");
			    	// now_page is raised before handle_getMore so its thread requests the next
			    	// page; for example, with page 1 shown it asks for page=2.
			    	now_page++;
			    	handle_getMore();
			    	isLoading=true;
				}
			}
		});
		  
		// handle_getList sets isLoading back to true and now_page to 1 itself, so these mainly
		// give the fields initial values.
		isLoading=false;
		now_page=1;
		handle_getList(); 
		initMenu2View();
				
		//加载图标初始化
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.img_list2);
		img_loading=new BitmapDrawable(getResources(), bm);

		
	}
	//改变选择按钮的图片
	private void setBtnStyle(int btnId, int drawableId) {
		Resources res = getResources();
		Drawable img_on = res.getDrawable(drawableId);
		// setCompoundDrawables needs bounds, so they are set to the drawable's minimum size before
		// it goes into the top slot.
		img_on.setBounds(0, 0, img_on.getMinimumWidth(),
				img_on.getMinimumHeight());
		((RadioButton) this.findViewById(btnId)).setCompoundDrawables(null,
				img_on, null, null);
		((RadioButton) this.findViewById(btnId)).setTextColor(this.getResources().getColor(R.color.btn_button_text_color));
	}
	 
	/**在列表中添加商品**/
	private void setList1(String id,String name,String rj,String zjcj,String star,String isptordz,String distance,String sjtoppic,String imgurl,String cate1,String cate2,String cate3,String cate4,String sjlx,String iscard){
		// tj_count is raised first, so tj_count-1 is the index of the row just added; this holds
		// only while tj_count equals lt_tj.size() beforehand, which handle_getList keeps by
		// clearing both together.
		tj_count++;
		lt_tj.add(new list_sj_dzdc(this,null)); 
		lt_tj.get(tj_count-1).setTextName(name);
		lt_tj.get(tj_count-1).setTextIMGURL(imgurl);
		lt_tj.get(tj_count-1).setTextRJ(rj);
		lt_tj.get(tj_count-1).setTextZJCJ(zjcj);
		lt_tj.get(tj_count-1).setTextID(id);
		lt_tj.get(tj_count-1).setTextSTAR(star);
		// The distance gets "km" appended; "1.2" shows as "1.2km".
		lt_tj.get(tj_count-1).setTextDistance(distance+"km");
		// A missing score falls back to 4.0 for the rating bar only; setTextSTAR above already
		// received the raw value. Float.parseFloat throws on any other non-numeric score.
		if("null".equals(star)||star==null)star="4.0";
		lt_tj.get(tj_count-1).setIMGDrawable(img_loading);
		lt_tj.get(tj_count-1).setRating(Float.parseFloat(star));
		lt_tj.get(tj_count-1).setTextISPTORDZ(isptordz);
		lt_tj.get(tj_count-1).setTextTopPic(sjtoppic);
		
		// sj_nocard of "1" marks the row as not signed; any other value marks it signed.
		if("1".equals(iscard)){
			lt_tj.get(tj_count-1).hasSigned(false);
		}else{
			lt_tj.get(tj_count-1).hasSigned(true);
		}
		if("1".equals(isptordz))lt_tj.get(tj_count-1).isPT();
		// Only the exact string "FALSE" hides the matching badge.
		if(cate1.equals("FALSE"))lt_tj.get(tj_count-1).hideIMGBQ1();
		if(cate2.equals("FALSE"))lt_tj.get(tj_count-1).hideIMGBQ2();
		if(cate3.equals("FALSE"))lt_tj.get(tj_count-1).hideIMGBQ3();
		if(cate4.equals("FALSE"))lt_tj.get(tj_count-1).hideIMGBQ4();
		// A sj_category of "1" gets setDZ; every other value gets setWM.
		if(sjlx.equals("1"))lt_tj.get(tj_count-1).setDZ();
		else    			lt_tj.get(tj_count-1).setWM();   
		 
		// Rows are appended at the bottom, so they keep the response order.
		list1.addView(lt_tj.get(tj_count-1));
		
	}
	
	/**获取开始加载商家列表**/
	public void handle_getList(){
		text_loading.setVisibility(View.VISIBLE);
		// The visible list is emptied at once, before the new data arrives.
		list1.removeAllViews();
		Thread t3=new Thread(){
			public void run(){
				try{
					String aa;
					JSONArray p2;
					JSONObject p3;
					// Three request forms share the same query: "1" with isBd sends sj_category=2
					// plus ben=1, "1" alone sends sj_category=2, anything else sends
					// sj_category=1. now_page is read when the thread runs, after the block below
					// has set it to 1.
					if("1".equals(isPtOrDz)){
						if(isBd){
							aa=Chuli.getHtml("http://www.shopdirectory.example/jiekou/shanghu2.php?zb_w="+jd+"&zb_y="+wd+"&sj_sort="+mainActivity.now_sjsort+"&cate_id="+mainActivity.now_cateid+"&page="+now_page+"&sj_category=2&ben=1");
							Log.v("商家列表链接：","http://www.shopdirectory.example/jiekou/shanghu2.php?zb_w="+jd+"&zb_y="+wd+"&sj_sort="+mainActivity.now_sjsort+"&cate_id="+mainActivity.now_cateid+"&page="+now_page+"&sj_category=2&ben=1");
						}else{
							aa=Chuli.getHtml("http://www.shopdirectory.example/jiekou/shanghu2.php?zb_w="+jd+"&zb_y="+wd+"&sj_sort="+mainActivity.now_sjsort+"&cate_id="+mainActivity.now_cateid+"&page="+now_page+"&sj_category=2");
						}
					}else{
						aa=Chuli.getHtml("http://www.shopdirectory.example/jiekou/shanghu2.php?zb_w="+jd+"&zb_y="+wd+"&sj_sort="+mainActivity.now_sjsort+"&cate_id="+mainActivity.now_cateid+"&page="+now_page+"&sj_category=1");
						Log.v("商家列表链接：","http://www.shopdirectory.example/jiekou/shanghu2.php?zb_w="+jd+"&zb_y="+wd+"&sj_sort="+mainActivity.now_sjsort+"&cate_id="+mainActivity.now_cateid+"&page="+now_page+"&sj_category=1");
					}
					Log.d("TAG", aa+"------------------------------这是第一次加载");
					// The response must be a JSON array; anything else throws and leads to
					// mUpdateResults_error.
					p2=new JSONArray(aa);
					synchronized(p_name){
						// A thread that is no longer the newest load leaves without touching the
						// buffers, since a later call has cleared them for its own request.
						if(loading!=this)return;
						for(int i=0;i<p2.length();i++){
							// getString throws when a key is missing, so one malformed item sends
							// the response to the error path.
							p3=p2.getJSONObject(i);
							Log.d("测试",p3.toString());
							p_id.add(p3.getString("id"));
							p_rj.add(p3.getString("renjun"));
							p_name.add(p3.getString("name"));
							p_distance.add(p3.getString("distance"));
							p_zjcj.add(p3.getString("dealcount"));
							p_star.add(p3.getString("score"));
							p_pic.add(p3.getString("pic"));
							p_sjtoppic.add(p3.getString("sj_toppic"));
							p_sjlx.add(p3.getString("sj_category"));
							p_iscard.add(p3.getString("sj_nocard"));
							p_cate1.add(p3.getString("cate1"));
							p_cate2.add(p3.getString("cate2"));
							p_cate3.add(p3.getString("cate3"));
							p_cate4.add(p3.getString("cate4"));
						}
						// An empty array posts the success runnable, which hides the loading text and
						// adds no rows. A first name equal to the string "null" counts as no results
						// and is routed to the failure runnable.
						if(!p_name.isEmpty()&&"null".equals(p_name.get(0))){
							cwjHandler.post(mUpdateResults_failed); 
						}else{	
							cwjHandler.post(mUpdateResults_success);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
					// The error is shown only if this thread is still the newest load.
					synchronized(p_name){if(loading==this)cwjHandler.post(mUpdateResults_error);}
				}
			}
		};
		// Every filter change resets paging, row counting and the row data here, so setList1 and
		// the image index start again from row 0, and a load still running is ignored.
		synchronized(p_name){
			now_page=1;tj_count=0;
			lt_tj.clear();p_name.clear();p_id.clear();p_rj.clear();p_zjcj.clear();p_star.clear();p_distance.clear();p_pic.clear();p_sjtoppic.clear();p_sjlx.clear();p_iscard.clear();
			p_cate1.clear();p_cate2.clear();p_cate3.clear();p_cate4.clear();
			// Set before start, so the new thread's check finds itself.
			loading=t3;
			// A success runnable from an earlier load that has not yet run is removed, so it
			// cannot build rows from the cleared buffers.
			cwjHandler.removeCallbacks(mUpdateResults_success);
		}
		// Set here rather than in the thread, so paging is blocked as soon as the request starts.
		isLoading=true;
		t3.start();    
	}
	/**
	 * Created while the activity is constructed on the main thread, so posted runnables run there
	 * and may touch views.
	 */
	final Handler cwjHandler = new Handler();  
	/**
	 * Builds one row per buffered item and requests its image. The buffers are read without the
	 * p_name lock. The image index (now_page-1)*10+i matches the row's place in lt_tj when earlier
	 * pages held 10 items each; page 3, item 2 gives 22.
	 */
	final Runnable mUpdateResults_success = new Runnable() { 
		public void run() {
			text_loading.setVisibility(View.GONE);
        	for(int i=0;i<p_name.size();i++){ 
        		setList1(p_id.get(i),p_name.get(i),p_rj.get(i),p_zjcj.get(i),p_star.get(i),isPtOrDz,p_distance.get(i),p_sjtoppic.get(i),p_pic.get(i),p_cate1.get(i),p_cate2.get(i),p_cate3.get(i),p_cate4.get(i),p_sjlx.get(i),p_iscard.get(i));/**在列表中添加商品**/
				
        		loadImageHead(p_pic.get(i),(now_page-1)*10+i);
        	}		      
        	// Clearing the flag here is what lets onBottom request the next page.
        	isLoading=false;
		}
	};
//加载失败
	final Runnable mUpdateResults_failed = new Runnable() {
		public void run() {
			hwm.performClick(); 
		}
	};
	//读取出错
	final Runnable mUpdateResults_error = new Runnable() {
		public void run() {
			text_loading.setVisibility(View.GONE);
			Tools.showToastShort(dzdcActivity.this, "加载失败，请检查网络");
		}
	};
	/**
	 * Fetches page now_page, already raised by onBottom. Unlike handle_getList, it keeps the shown
	 * rows, leaves isLoading to the caller and always posts success, with no check for a "null"
	 * first name.
	 */
	public void handle_getMore(){  	 
		text_loading.setVisibility(View.VISIBLE);
		Thread t3=new Thread(){
			public void run(){ 
				try{
 					String aa;
 					JSONArray p2;
					JSONObject p3;
					// Same three request forms as in handle_getList.
					if("1".equals(isPtOrDz)){
						if(isBd){
							aa=Chuli.getHtml("http://www.shopdirectory.example/jiekou/shanghu2.php?zb_w="+jd+"&zb_y="+wd+"&sj_sort="+mainActivity.now_sjsort+"&cate_id="+mainActivity.now_cateid+"&page="+now_page+"&sj_category=2&ben=1");
							Log.v("商家列表链接：","http://www.shopdirectory.example/jiekou/shanghu2.php?zb_w="+jd+"&zb_y="+wd+"&sj_sort="+mainActivity.now_sjsort+"&cate_id="+mainActivity.now_cateid+"&page="+now_page+"&sj_category=2&ben=1");
						}else{
							aa=Chuli.getHtml("http://www.shopdirectory.example/jiekou/shanghu2.php?zb_w="+jd+"&zb_y="+wd+"&sj_sort="+mainActivity.now_sjsort+"&cate_id="+mainActivity.now_cateid+"&page="+now_page+"&sj_category=2");
						}
					}else{
						aa=Chuli.getHtml("http://www.shopdirectory.example/jiekou/shanghu2.php?zb_w="+jd+"&zb_y="+wd+"&sj_sort="+mainActivity.now_sjsort+"&cate_id="+mainActivity.now_cateid+"&page="+now_page+"&sj_category=1");
						Log.v("商家列表链接：","http://www.shopdirectory.example/jiekou/shanghu2.php?zb_w="+jd+"&zb_y="+wd+"&sj_sort="+mainActivity.now_sjsort+"&cate_id="+mainActivity.now_cateid+"&page="+now_page+"&sj_category=1");
					}
					p2=new JSONArray(aa);
					synchronized(p_name){
						// A filter change since this page started makes it stale, so its items are
						// dropped.
						if(loading!=this)return;
						for(int i=0;i<p2.length();i++){
							p3=p2.getJSONObject(i);
							p_id.add(p3.getString("id"));
							p_rj.add(p3.getString("renjun"));
							p_name.add(p3.getString("name"));
							p_distance.add(p3.getString("distance"));
							p_zjcj.add(p3.getString("dealcount"));
							p_star.add(p3.getString("score"));
							p_pic.add(p3.getString("pic"));
							p_sjtoppic.add(p3.getString("sj_toppic"));
							p_sjlx.add(p3.getString("sj_category"));
							p_iscard.add(p3.getString("sj_nocard"));
							p_cate1.add(p3.getString("cate1"));
							p_cate2.add(p3.getString("cate2"));
							p_cate3.add(p3.getString("cate3"));			
							p_cate4.add(p3.getString("cate4"));
						}
						// An empty page still posts success, which clears isLoading, so a later
						// bottom scroll asks for the following page.
						cwjHandler.post(mUpdateResults_success);
					}
				}catch(Exception e){
					e.printStackTrace();
					synchronized(p_name){if(loading==this)cwjHandler.post(mUpdateResults_error);}
				}

			}
		};
		// Only the page buffers are cleared; lt_tj and tj_count are kept, so the new rows are
		// appended after the rows already shown. A filter change meanwhile drops this page.
		synchronized(p_name){
			p_name.clear();p_id.clear();p_rj.clear();p_zjcj.clear();p_star.clear();p_distance.clear();p_pic.clear();p_sjtoppic.clear();p_sjlx.clear();p_iscard.clear();
			p_cate1.clear();p_cate2.clear();p_cate3.clear();p_cate4.clear();
			loading=t3;
		}
		t3.start();    
	}
	 
	//---------------------------------------------标题栏下拉框------------------------------------------------------
	private void initMenu2View() {
        /*
         * 菜单1为分类
         */
		expandTabView1 = (ExpandTabView) findViewById(R.id.sjlb_expandtab_view1);
        // The view receives isPtOrDz as it stands when onCreate reaches this call.
        viewLeft1 = new ViewLeft_fl(this,isPtOrDz);
        // Each selection closes the tab, updates its title and reloads the list from page 1.
        viewLeft1.setOnSelectListener(new ViewLeft_fl.OnSelectListener() {

			@Override
			public void getValue(String distance, String showText) {
				onRefresh1(viewLeft1, showText);
			}
		});
        mViewArray1.add(viewLeft1);
        
        ArrayList<String> mTextArray1 = new ArrayList<String>();
        mTextArray1.add("全部分类");
        expandTabView1.setValue(mTextArray1, mViewArray1);
        
        /**
         * 菜单2为位置商圈
         */
        expandTabView2 = (ExpandTabView) findViewById(R.id.sjlb_expandtab_view2);
        viewLeft2 = new ViewMiddle_sq(this);
        mViewArray2.add(viewLeft2);
        ArrayList<String> mTextArray2 = new ArrayList<String>();
        mTextArray2.add("位置商圈");
        expandTabView2.setValue(mTextArray2, mViewArray2);
        viewLeft2.setOnSelectListener(new ViewMiddle_sq.OnSelectListener() {
			@Override
			public void getValue(String showText) {
				onRefresh2(viewLeft2, showText);
			} 
		});
        /**
         * 菜单3为排序
         */
        expandTabView3 = (ExpandTabView) findViewById(R.id.sjlb_expandtab_view3);
		viewLeft3 = new ViewLeft_px(this);
		viewLeft3.setOnSelectListener(new ViewLeft_px.OnSelectListener() {

			@Override
			public void getValue(String distance, String showText) {
				onRefresh3(viewLeft3, showText);
			}
		});
		mViewArray3.add(viewLeft3);
		ArrayList<String> mTextArray3 = new ArrayList<String>();
		mTextArray3.add("默认排序");
		expandTabView3.setValue(mTextArray3, mViewArray3);
	}//initMenu2View()
	
	
	/**
	 * Closes the open drop-down and shows the chosen text as the title when it differs, then
	 * always reloads, even for unchanged text. handle_getList reads its filters from
	 * mainActivity.now_sjsort and now_cateid, not from these arguments.
	 */
	private void onRefresh1(View view, String showText) {
		expandTabView1.onPressBack();
		int position = getPositon1(view);
		
		if (position >= 0 && !expandTabView1.getTitle(position).equals(showText)) {
			expandTabView1.setTitle(showText, position);
			Log.v("测试showText", showText);
		}
		handle_getList();
	}
	
	/**
	 * Same steps as onRefresh1, for the area tab.
	 */
	private void onRefresh2(View view, String showText) {
		expandTabView2.onPressBack();
		int position = getPositon2(view);
		if (position >= 0 && !expandTabView2.getTitle(position).equals(showText)) {
			expandTabView2.setTitle(showText, position);
		}
		handle_getList();
	}
	
	/**
	 * Same steps as onRefresh1, for the sort tab.
	 */
	private void onRefresh3(View view, String showText) {
		expandTabView3.onPressBack();
		int position = getPositon3(view);
		if (position >= 0 && !expandTabView3.getTitle(position).equals(showText)) {
			expandTabView3.setTitle(showText, position);
		}
		handle_getList();
	}
	
	/**
	 * Matches by identity, not equals; -1 means not found, and the caller then skips the title
	 * update.
	 */
	private int getPositon1(View tView) {
		for (int i = 0; i < mViewArray1.size(); i++) {
			if (mViewArray1.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Identity lookup in mViewArray2, -1 when absent.
	 */
	private int getPositon2(View tView) {
		for (int i = 0; i < mViewArray2.size(); i++) {
			if (mViewArray2.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Identity lookup in mViewArray3, -1 when absent.
	 */
	private int getPositon3(View tView) {
		for (int i = 0; i < mViewArray3.size(); i++) {
			if (mViewArray3.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open drop-down, checked in tab order, and leaves the activity only
		// when none is open.
		if (expandTabView1.isShowing()) {
			expandTabView1.onPressBack();
		} else if (expandTabView2.isShowing()) {
			expandTabView2.onPressBack();
		} else if (expandTabView3.isShowing()) {
			expandTabView3.onPressBack();
		} else {
			super.onBackPressed();
		}
	}
}
