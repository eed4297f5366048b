/*
 * Lists items near the current location, filtered through three drop-down menus, and lets the user
 * open the cart screen. onCreate builds the menu labels from mainActivity's xl1/xl2/xl3 lists,
 * then handle_getList starts a worker that fetches a JSON array for the current sj_sort and
 * cate_id filters and fills parallel p_* lists. The worker posts mUpdateResults_success, which
 * turns each entry into a list_sg row via setList1 and starts its image load through
 * loadImageHead. Choosing a menu entry sets the filters and calls handle_getList again, which
 * discards the shown rows and any older fetch still running.
 */
package com.ixviria;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huison.tools.Chuli;
import com.kj.list_sg;
import com.loader.AsnycImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class sglbActivity extends Activity 
{
	ImageView btn_return,btn_map,btn_gwc;
	RelativeLayout btn_xiala1,btn_xiala2,btn_xiala3;
	TextView text_xiala1,text_xiala2,text_xiala3;
	ProgressDialog pg;
	private PopMenu popMenu1,popMenu2,popMenu3;
	LinearLayout list1;
	/**
	 * Rows built since the last reset; kept equal to lt_tj.size(), so tj_count-1 is the newest
	 * row's index.
	 */
	Integer tj_count = 0;
	/**
	 * Rows in display order; index i matches index i of every p_* list, which loadImageHead relies
	 * on.
	 */
	ArrayList<list_sg> lt_tj = new ArrayList<list_sg>();
	/**
	 * Parallel lists with one entry per fetched item, all appended together; p_name also serves as
	 * the lock for them and for loading.
	 */
	ArrayList<String> p_name = new ArrayList<String>();
	ArrayList<String> p_zjcj = new ArrayList<String>();
	ArrayList<String> p_nowprice = new ArrayList<String>();
	ArrayList<String> p_oldprice = new ArrayList<String>();
	ArrayList<String> p_distance = new ArrayList<String>();
	ArrayList<String> p_pic = new ArrayList<String>();
	ArrayList<String> p_id = new ArrayList<String>();
	/**最新的一次读取，较早读取的结果丢弃；持有p_name时读写**/
	Thread loading;
	public static String id;
    public static String title;
	String[] s_xiala1,s_xiala2,s_xiala3;
	/**
	 * Static, but replaced with a new loader on every onCreate.
	 */
	private static AsnycImageLoader loader = null;
	/**
	 * Query filters sent with each fetch; both empty means no filter.
	 */
	String now_sj_sort;
	String now_cate_id;
	Drawable img_loading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sglb);
		now_sj_sort="";
		now_cate_id="";
		try
		{	
			// Each label array has one more slot than its id list: slot 0 is the all entry and
			// names follow, so 3 ids give 4 labels. Names are read up to the id list's size, so
			// each name list must be at least that long.
			s_xiala1=new String[mainActivity.xl1_id.size()+1];
			s_xiala1[0]="全部";
			
			for(int i=0;i<mainActivity.xl1_id.size();i++)
			{
				s_xiala1[i+1]=mainActivity.xl1_name.get(i);
				Log.v("下拉1",mainActivity.xl1_name.get(i));
			}
			
			s_xiala2=new String[mainActivity.xl2_id.size()+1];
			s_xiala2[0]="全部";
			for(int i=0;i<mainActivity.xl2_id.size();i++)
			{
				s_xiala2[i+1]=mainActivity.xl2_name.get(i);
				Log.v("下拉2",mainActivity.xl2_name.get(i));
			}
			s_xiala3=new String[mainActivity.xl3_id.size()+1];
			s_xiala3[0]="全部";
			for(int i=0;i<mainActivity.xl3_id.size();i++)
			{
				s_xiala3[i+1]=mainActivity.xl3_name.get(i);
				Log.v("下拉3",mainActivity.xl3_name.get(i));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();		
		}
		loader=new AsnycImageLoader();
		btn_return=(ImageView)this.findViewById(R.id.sglb_btn_return);
		btn_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sglbActivity.this.finish();
			}		
    	});
		btn_gwc=(ImageView)this.findViewById(R.id.sglb_btn_gwc);
		btn_gwc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Static mode flag set on the cart Activity before it is launched.
				buycarsgActivity.isPtOrDz="3";
				Intent it = new Intent(sglbActivity.this, buycarsgActivity.class);
				sglbActivity.this.startActivity(it);
			
			}		
    	});
		
		list1 = (LinearLayout) this.findViewById(R.id.sglb_list1);
		// The fetch result is posted to this main thread, so rows are built only after onCreate
		// returns and img_loading below is already set.
		handle_getList();
		
		
		initPopMenu();
		// Placeholder given to each new row until its real image arrives.
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.img_list2);
		img_loading = new BitmapDrawable(getResources(), bm);
	}
	/**
	 * Appends one row: bumps tj_count, fills a new list_sg with the item texts (distance gets the
	 * kilometre suffix) and the placeholder, then adds it to list1.
	 */
	private void setList1(String id, String name, String nowprice,
			String oldprice, String distance, String zjcj,String imgurl) {
		tj_count++;
		lt_tj.add(new list_sg(sglbActivity.this, null));
		lt_tj.get(tj_count-1).setTextName(name);
		lt_tj.get(tj_count-1).setTextDistance(distance+"公里");	
		lt_tj.get(tj_count-1).setTextId(id);
		lt_tj.get(tj_count-1).setTextZJCJ(zjcj);
		lt_tj.get(tj_count-1).setTextNowPrice(nowprice);
		lt_tj.get(tj_count-1).setTextOldPrice(oldprice);	
		lt_tj.get(tj_count-1).setTextImgUrl(imgurl);
		lt_tj.get(tj_count-1).setIMGDrawable(img_loading);
		list1.addView(lt_tj.get(tj_count-1));
		
	}
	/**
	 * Clears the shown rows and starts a fetch for the current filters. The worker fetches and
	 * parses outside the lock but appends only inside it, and only while it is still the Thread
	 * held in loading. A network or parse error only prints the stack trace, leaving the list
	 * empty.
	 */
	public void handle_getList()
	{
		list1.removeAllViews();
		Thread t3 = new Thread() {
			@Override
			public void run() {
				try {
					String aa = Chuli.getHtml("http://www.shop.example/jiekou/shan.php?zb_w="+mainActivity.my_gps_jd+"&zb_y="+mainActivity.my_gps_wd+"&sj_sort="+now_sj_sort+"&cate_id="+now_cate_id);
					
					JSONArray p2 = new JSONArray(aa);
					synchronized (p_name) {
						// A later handle_getList replaced loading, so this result is stale and
						// dropped before it touches the lists.
						if (loading != this) return;
						// A missing key throws mid-loop, leaving the lists partly filled and no
						// success posted.
						for (int i = 0; i < p2.length(); i++) {
							JSONObject p3 = p2.getJSONObject(i);
							p_id.add(p3.getString("cp_id"));
							p_nowprice.add(p3.getString("caipin_price"));
							p_oldprice.add(p3.getString("caipin_price_mark"));
							p_distance.add(p3.getString("distance"));
							p_name.add(p3.getString("caipin_name"));
							p_zjcj.add(p3.getString("caipin_zjcj"));
							p_pic.add(p3.getString("pic"));
						}
						// Posted while the lock is held, so a later handle_getList cannot clear
						// the lists between the fill and the post; its removeCallbacks then
						// cancels this post if it has not run.
						cwjHandler.post(mUpdateResults_success);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}	
		};
		// 在主线程清空上次的结果，仍在读取的旧线程的结果被丢弃
		synchronized (p_name) {
			tj_count=0;
			lt_tj.clear();
			p_name.clear();
			p_id.clear();
			p_nowprice.clear();
			p_oldprice.clear();
			p_distance.clear();
			p_zjcj.clear();
			p_pic.clear();
			// Resets and the new loading value are set under one lock, so a worker either sees its
			// own Thread here and fills fresh lists, or is stale and returns.
			loading=t3;
			// Drops a pending success post from an earlier fetch; left in place it could build
			// rows from the lists the new fetch fills, showing them twice.
			cwjHandler.removeCallbacks(mUpdateResults_success);
		}
		// Started only after loading is set, so the new worker passes its own check.
		t3.start(); // 启动线程
	}
	final Handler cwjHandler = new Handler();
	/**
	 * Runs on the main thread and builds one row per fetched item in order, starting each image
	 * load right after its row exists, since loadImageHead looks the row up by index.
	 */
	final Runnable mUpdateResults_success = new Runnable() {
		public void run() {
			for(int i=0;i<p_id.size();i++)
			{
				
				setList1(p_id.get(i),p_name.get(i), p_nowprice
						.get(i), p_oldprice.get(i), p_distance.get(i), p_zjcj.get(i),p_pic.get(i));
				loadImageHead(p_pic.get(i), i);
			}
		}
	};
	/**
	 * Captures the row now, so a late download updates that row even if lt_tj has since been
	 * cleared. Cached and downloaded images are both turned into a bitmap with corner radius 10
	 * before being set; errors in the callback only print the stack trace.
	 */
	void loadImageHead(String url, final int i) {
		final list_sg row = lt_tj.get(i);
		Drawable cacheImage = loader.loadDrawable(url, new AsnycImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable drawable) {
				try {
					Bitmap c= Chuli.getRoundedCornerBitmap(Chuli.drawableToBitmap(drawable),10);
					BitmapDrawable bd = new BitmapDrawable(sglbActivity.this.getResources(),c );
					row.setIMGDrawable(bd);
				} catch (Exception e) { e.printStackTrace(); } }
			});
		// 如果缓存过就会直接返回缓存中的图片,否则变回null,等待从网上下载图片
		if (cacheImage != null) {
			Bitmap c= Chuli.getRoundedCornerBitmap(Chuli.drawableToBitmap(cacheImage),10);
			BitmapDrawable bd = new BitmapDrawable(this.getResources(), c);
			
			lt_tj.get(i).setIMGDrawable(bd);
		}
		}
	 /**
	  * Binds the three drop-down buttons and labels and builds one PopMenu per label array. Each
	  * selection replaces both filters and refetches, so only the latest choice from any menu
	  * applies.
	  */
	 private void initPopMenu() {

	    	btn_xiala1=(RelativeLayout)this.findViewById(R.id.sglb_btn_xiala1);
	    	btn_xiala2=(RelativeLayout)this.findViewById(R.id.sglb_btn_xiala2);
	    	btn_xiala3=(RelativeLayout)this.findViewById(R.id.sglb_btn_xiala3);
	    	text_xiala1=(TextView)this.findViewById(R.id.sglb_text_xiala1);
	    	text_xiala2=(TextView)this.findViewById(R.id.sglb_text_xiala2);
	    	text_xiala3=(TextView)this.findViewById(R.id.sglb_text_xiala3);
	    	AdapterView.OnItemClickListener popmenuItemClickListener1 = new AdapterView.OnItemClickListener() {
	    		@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
	    			text_xiala1.setText(s_xiala1[position]);
	    			// Position 0 is the all entry and clears both filters; otherwise sj_sort names
	    			// the menu that chose (1 here) and the id is taken one slot back, so position
	    			// 2 selects xl1_id.get(1).
	    			if(position==0)
	    			{
	    				now_sj_sort="";
		    			now_cate_id="";
	    			}
	    			else
	    			{
	    				now_sj_sort="1";
	                    now_cate_id=mainActivity.xl1_id.get(position-1);
	    			}
	    			handle_getList();
		    		popMenu1.dismiss();
	    		 }
	    		
	    		
	    	};
	    	popMenu1 = new PopMenu(this);
	    	popMenu1.addItems(s_xiala1);
	    	popMenu1.setOnItemClickListener(popmenuItemClickListener1);
	    	btn_xiala1.setOnClickListener(new  View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Opens the menu anchored below the tapped button.
					popMenu1.showAsDropDown(arg0);
				}
	    		
	    	});
	    	
	    	AdapterView.OnItemClickListener popmenuItemClickListener2 = new AdapterView.OnItemClickListener() {
	    		@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
	    			text_xiala2.setText(s_xiala2[position]);
	    			if(position==0)
	    			{
	    				now_sj_sort="";
		    			now_cate_id="";
	    			}
	    			else
	    			{
	    				// Menu two sends sort 2 with the xl2 id at position-1.
	    				now_sj_sort="2";
	                    now_cate_id=mainActivity.xl2_id.get(position-1);
	    			}
	    			handle_getList();
		    		popMenu2.dismiss();
	    		 }
	    		
	    		
	    	};
	    	popMenu2 = new PopMenu(this);
	    	popMenu2.addItems(s_xiala2);
	    	popMenu2.setOnItemClickListener(popmenuItemClickListener2);
	    	btn_xiala2.setOnClickListener(new  View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					popMenu2.showAsDropDown(arg0);
				}
	    		
	    	});
	    	AdapterView.OnItemClickListener popmenuItemClickListener3 = new AdapterView.OnItemClickListener() {
	    		@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
	    			text_xiala3.setText(s_xiala3[position]);
	    			if(position==0)
	    			{
	    				now_sj_sort="";
		    			now_cate_id="";
	    			}
	    			else
	    			{
	    				// Menu three sends sort 3 with the xl3 id at position-1.
	    				now_sj_sort="3";
	                    now_cate_id=mainActivity.xl3_id.get(position-1);
	    			}
	    			handle_getList();
		    		popMenu3.dismiss();
	    		 }
	    		
	    		
	    	};
	    	popMenu3 = new PopMenu(this);
	    	popMenu3.addItems(s_xiala3);
	    	popMenu3.setOnItemClickListener(popmenuItemClickListener3);
	    	btn_xiala3.setOnClickListener(new  View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					popMenu3.showAsDropDown(arg0);
				}
	    		
	    	});
	    }

}
