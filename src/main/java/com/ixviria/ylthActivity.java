/*
 * Shows a list of offers fetched from a fixed endpoint, each row with a name, id, description,
 * rating and an asynchronously loaded image. handle_getList fills the parallel p_ lists on a
 * worker thread and posts mUpdateResults_success. On the UI thread, that runnable creates each row
 * through setList1 and then requests its image by index through loadImageHead.
 */
package com.ixviria;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.huison.tools.Chuli;
import com.kj.list_ylth;
import com.loader.AsnycImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ylthActivity extends Activity{
	ImageView btn_return;
	
	LinearLayout list1;
	/**
	 * Tracks the size of lt_tj so setList1 can address the row it just appended as tj_count-1.
	 */
	Integer tj_count = 0;
	ArrayList<list_ylth> lt_tj = new ArrayList<list_ylth>();
	ProgressDialog pg;
	ArrayList<String> p_name = new ArrayList<String>();
	ArrayList<String> p_yh = new ArrayList<String>();
	ArrayList<String> p_star = new ArrayList<String>();
	ArrayList<String> p_pic = new ArrayList<String>();
	ArrayList<String> p_id = new ArrayList<String>();
	Integer zj_setnow;
	
	/**
	 * Static, but replaced in every onCreate; loadImageHead relies on it being set there first.
	 */
	private static AsnycImageLoader loader = null;
	final Handler cwjHandler = new Handler();
	/**
	 * A cached drawable returned by loadDrawable is applied at once; otherwise the callback
	 * applies it later, with i being the row's position in lt_tj and any exception there only
	 * printed.
	 */
	void loadImageHead(String url,final int i){
		
		Drawable cacheImage = loader.loadDrawable(url,  
		new AsnycImageLoader.ImageCallback() {  
		public void imageLoaded(Drawable imageDrawable) { 
		  try{
		  lt_tj.get(i).setIMGDrawable(imageDrawable); } catch(Exception e){
		 	  e.printStackTrace();
		 	  }
		} 
		}); 
		if(cacheImage!=null){
		lt_tj.get(i).setIMGDrawable(cacheImage); }
		}
	
	final Runnable mUpdateResults_success = new Runnable() {

		public void run() {
			// setList1 runs before loadImageHead for the same i, so lt_tj.get(i) already exists
			// when the image is applied.
			for(int i = 0; i < p_name.size(); i ++) {
				setList1(p_id.get(i), p_name.get(i), p_yh.get(i), p_star.get(i));
				loadImageHead(p_pic.get(i), i);
			};
		};
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ylth);
		loader = new AsnycImageLoader();
		list1 = (LinearLayout)findViewById(R.id.ylth_list1);
		
		btn_return = (ImageView)findViewById(R.id.ylth_btn_return);
		btn_return.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				finish();
			}
		});
		handle_getList();
	}

	public void handle_getList() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				tj_count = 0;
				lt_tj.clear();
				p_name.clear();
				p_id.clear();
				p_star.clear();
				p_yh.clear();
				p_pic.clear();
				try {
					// Each array element must carry yhq_code, meno, sj_pingfen, sj_name and pic; a
					// missing key throws and the whole list is skipped.
					String content = Chuli.getHtml("http://www.shop.example/jiekou/bank_tehui.php?zb_w=&zb_y=&sj_sort=1");  
					JSONArray timeline = new JSONArray(content);
					for (int i = 0; i < timeline.length();i++) {
						JSONObject c = timeline.getJSONObject(i);
						p_id.add(c.getString("yhq_code"));
						p_yh.add(c.getString("meno"));
						p_star.add(c.getString("sj_pingfen"));
						p_name.add(c.getString("sj_name"));
						p_pic.add(c.getString("pic"));
					}
					cwjHandler.post(mUpdateResults_success);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		};thread.start();
	};
	
	private void setList1(String id, String name, String yh, String star){
		tj_count++;
		lt_tj.add(new list_ylth(this, null));
		lt_tj.get(tj_count-1).setTextName(name);
		lt_tj.get(tj_count-1).setTextID(id);
		lt_tj.get(tj_count-1).setTextYH(yh);
		lt_tj.get(tj_count-1).setTextStar(star);
		list1.addView(lt_tj.get(tj_count-1));
	}
	
	public static String title;
	public static String id;
}
