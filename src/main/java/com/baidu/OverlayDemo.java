/*
 * Shows a map of nearby shops around the device's stored position, or around a fixed default point
 * when there is none. handle_getZB fetches the shops on a background thread and parses the JSON
 * array into parallel user_* lists plus sj_img, where one index is one shop. It then posts to the
 * main-thread handler. mUpdateResults draws one marker per shop, with the own-position marker
 * last, and starts image loads that fill sj_img by index. A marker tap reads those same indexes to
 * fill the shared popup view mp1.
 */
package com.baidu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixviria.R;
import com.ixviria.mainActivity;
import com.ixviria.searchActivity;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.gps.Location;
import com.huison.tools.Chuli;
import com.kj.map_show;
import com.loader.AsnycImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OverlayDemo extends Activity {
	ImageView btn_return;// 返回
	RelativeLayout r_topbar;
	RelativeLayout r_zhuanpan;
	LinearLayout l_zhuanpan;
	LinearLayout l_yzpbjl;
	LinearLayout btn_yzpbjl;
	String html_nearStr;
	Bitmap bmp_poi;
	Double mLat1;
	Double mLat2;
	Double mLat3;
	Double mLon1;
	Double mLon2;
	Double mLon3;
	
	Resources res;
	
	public static String my_gps_jd = mainActivity.my_gps_jd;
	public static String my_gps_wd = mainActivity.my_gps_wd;

	ProgressDialog pg;

	/**
	 * Parallel lists: index i in every user_* list and in sj_img refers to the same shop, because
	 * handle_getZB appends one entry to each per parsed item; onTap and mUpdateResults read them
	 * by that shared index.
	 */
	ArrayList<String> user_jd = new ArrayList<String>();
	ArrayList<String> user_wd = new ArrayList<String>();
	ArrayList<String> user_category = new ArrayList<String>();
	ArrayList<String> user_sjtoppic = new ArrayList<String>();
	ArrayList<String> user_id = new ArrayList<String>();
	ArrayList<String> user_name = new ArrayList<String>();
	ArrayList<String> user_price = new ArrayList<String>();
	ArrayList<String> user_imgurl = new ArrayList<String>();
	/**
	 * One drawable per shop, first the shared placeholder; loadImage replaces slots with set, so
	 * the slot must already exist.
	 */
	ArrayList<Drawable> sj_img = new ArrayList<Drawable>();

	ArrayList<String> user_cate1 = new ArrayList<String>();
	ArrayList<String> user_cate2 = new ArrayList<String>();
	ArrayList<String> user_cate3 = new ArrayList<String>();
	ArrayList<String> user_cate4 = new ArrayList<String>();

	private MapView mMapView = null;
	private MapController mMapController = null;

	LinearLayout l_bg;
	map_show mp1;

	private MyOverlay mOverlay = null;

	private PopupOverlay pop = null;// 弹出泡泡图层

	private ArrayList<OverlayItem> mItems = null;

	private TextView popupText = null; // 泡泡view
	private View viewCache = null;
	private View popupInfo = null; // 标注点信息窗口
	private View popupLeft = null;
	private View popupRight = null;
	private Button button = null;
	private MapView.LayoutParams layoutParam = null;
	private OverlayItem mCurItem = null;
	
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from the
	 * fetch thread run on the UI thread.
	 */
	final Handler cwjHandler = new Handler();

	/**
	 * Runs after a successful fetch: it hides the dialog, draws the markers, then starts the image
	 * loads, so late images only change sj_img and are seen on the next tap.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			try {
				// A failure while dismissing is logged and ignored so the markers are still drawn.
				pg.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}

			drawUserPOI();
			// 为每个商家加载图片
			for (int i = 0; i < user_id.size(); i++) {
				// user_imgurl has the same length as user_id because both get one entry per parsed
				// shop.
				loadImage(user_imgurl.get(i),i);
				Log.v("商家名：",user_name.get(i)+"商家图片："+user_imgurl.get(i));
			}
		}
	};
	// 获取周边商家失败
	final Runnable mUpdateResults_fail = new Runnable() {
		public void run() {
			try {
				pg.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Toast.makeText(OverlayDemo.this, "获取周边内容失败", Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * Static, but replaced with a fresh loader on every onCreate.
	 */
	private static AsnycImageLoader loader = null;

	/**
	 * Stores a cached drawable in slot i at once if there is one. Otherwise the callback fills slot i
	 * later, and until then the popup shows the loading placeholder.
	 */
	void loadImage(String url,final int i) {
		Drawable cacheImage = loader.loadDrawable(url,
				new AsnycImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable) {
						try {
							// If a new fetch has cleared sj_img before this callback fires, set
							// throws IndexOutOfBoundsException, which is only logged.
							sj_img.set(i,imageDrawable);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
		if (cacheImage != null) {// 已有缓存
			sj_img.set(i,cacheImage);
		}
	}

	FrameLayout f_yuanquan;
	ImageButton btn_geren;// 导航至自己
	ImageView btn_hylb;// 回预览列表
	ImageButton btn_paiming;// 商家排名
	ImageButton btn_dongtai;// 商家动态
	ImageView btn_pylb;// 点评列表
	ImageButton btn_yuepao;// 我要约跑
	Bitmap bitmap1;
	Bitmap bitmap2;
	Bitmap bitmap3;
	Bitmap bitmap4;
	ImageView btn_search;// 搜索
	Drawable bm_loading;

	/**
	 * Set in onCreate to the most recently created instance.
	 */
	public static OverlayDemo _instance; // 本类的实例

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_instance = this;

		loader = new AsnycImageLoader();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		int densityDpi = dm.densityDpi;

		res = getResources();
		// 加载初始图片
		Bitmap bm = BitmapFactory.decodeResource(res, R.drawable.img_list2);
		// A single placeholder instance that every sj_img slot shares until its real image
		// arrives.
		bm_loading = new BitmapDrawable(getResources(), bm);

		// 使用地图sdk前需先初始化BMapManager.
		Location app = (Location) this.getApplication();
		// The manager lives on the Application object, so it is created and initialised only by
		// the first activity that finds it null, and is reused after that.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(this);
			/**
			 * 如果BMapManager没有初始化则初始化BMapManager
			 */
			app.mBMapManager.init("YOUR_BAIDU_MAP_KEY",
					new Location.MyGeneralListener());
		}
		setContentView(R.layout.activity_overlay);

		// 搜索
		this.btn_search = (ImageView) this.findViewById(R.id.zhoubian_btn_search);
		this.btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty keyword is set before the search screen opens.
				searchActivity.keyword = "";// 不设关键字
				Intent it = new Intent(OverlayDemo.this, searchActivity.class);
				OverlayDemo.this.startActivity(it);
			}
		});
		/**
		 * 获取地图控件引用
		 */
		mMapView = (MapView) findViewById(R.id.bmapView);

		mMapController = mMapView.getController();
		mMapController.enableClick(true);
		mMapController.setZoom(12);

		PopupClickListener popListener = new PopupClickListener() {

			@Override
			public void onClickedPopup(int index) {
			}

		};
		pop = new PopupOverlay(mMapView, null);

		/**
		 * 设置地图中心点 *
		 */
		int x;
		int y;
		// Only the first coordinate is checked; the second must then also parse. Example: "28.19"
		// * 1E6 gives 28190000 after the int cast truncates.
		if ((mainActivity.my_gps_jd != null && !"".equals(mainActivity.my_gps_jd))) {// 如果有自己的坐标则取之
			x = (int) (Double.parseDouble(mainActivity.my_gps_jd) * 1E6);
			y = (int) (Double.parseDouble(mainActivity.my_gps_wd) * 1E6);
		}else{// 默认长沙市中心
			x = (int) (28 * 1E6);
			y = (int) (113 * 1E6);
		}
		// GeoPoint takes integer microdegrees, hence the 1E6 scaling.
		GeoPoint p = new GeoPoint(x, y);
		mMapController.setCenter(p);

		// 定制商家窗口样式
		mp1 = new map_show(OverlayDemo.this, null);

		// 返回
		btn_return = (ImageView) findViewById(R.id.zhoubian_btn_return);
		btn_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OverlayDemo.this.finish();
			}
		});

		// The fetch starts last so that mMapView, pop and mp1 exist before mUpdateResults or onTap
		// use them.
		handle_getZB();
	}

	float density;

	/**
	 * The new height is height * scale truncated, e.g. 50 * 1.5 = 75. The view's params must be
	 * LinearLayout.LayoutParams or the cast throws.
	 */
	private void setLinearLayoutHeight(View v, double height, double scale) {
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) v
				.getLayoutParams();
		linearParams.height = (int) (height * scale);
		v.setLayoutParams(linearParams);
	}

	private void setRelativeLayoutHeight(View v, double height, double scale) {
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) v
				.getLayoutParams();
		linearParams.height = (int) (height * scale);
		v.setLayoutParams(linearParams);
	}

	/**
	 * 清除所有Overlay
	 * 
	 * @param view
	 */
	public void clearOverlay(View view) {
		// mOverlay exists only after drawUserPOI has run, so calling this earlier throws a
		// NullPointerException. The view argument is ignored, which lets resetOverlay pass null.
		mOverlay.removeAll();
		if (pop != null) {
			pop.hidePop();
		}
		mMapView.refresh();
	}

	/**
	 * 重新添加Overlay
	 * 
	 * @param view
	 */
	public void resetOverlay(View view) {
		// Re-adds the snapshot taken in drawUserPOI, including the own-position marker.
		clearOverlay(null);
		mOverlay.addItem(mItems);
		mMapView.refresh();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mMapView.destroy();
		super.onDestroy();
	}

	/**
	 * 保存地图状态
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	/**
	 * 恢复地图状态
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	/*
	 * 将缩放后的头像绘入相框
	 */
	public Bitmap montage(Bitmap xiangkuang, Bitmap phto, int  phtoX, int phtoY) {
		// The result has the frame's size; the photo is scaled to 36x36 and drawn at (6,4) first,
		// so the frame drawn next covers its edges.
		Bitmap newBitmap = Bitmap.createBitmap(xiangkuang.getWidth(), xiangkuang.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);
		canvas.drawBitmap(Chuli.zoomBMP(phto,36,36), 6, 4, null);// 头像，在此改镶柩位置
		canvas.drawBitmap(xiangkuang, 0, 0, null);// 镶框
		return newBitmap;
	}

	/**
	 * Each call builds a new overlay with shop markers in list order. A bad entry stops the loop,
	 * keeping the markers already added, and the own-position marker is still added after the
	 * loop.
	 */
	private void drawUserPOI() {

		// 修改覆盖物的样式
		mOverlay = new MyOverlay(getResources().getDrawable(
				R.drawable.ico_map_tag), mMapView);

		try {
			for (int i = 0; i < user_name.size(); i++) {
				Log.v("附近商家数量:", "kkkkk   " + String.valueOf(user_name.size()));
				GeoPoint point = new GeoPoint(
						(int) (Double.parseDouble(user_jd.get(i)) * 1E6),
						(int) (Double.parseDouble(user_wd.get(i)) * 1E6));
				OverlayItem item = new OverlayItem(point, "覆盖", "");
				Log.v("当前类型",user_category.get(i));
				// Category "1" gets one icon; any other value, including an empty one, gets the
				// other.
				if (user_category.get(i).equals("1")) {//点餐
					Log.v("设置点餐","kkkkkkkkkkkk");
					item.setMarker(getResources().getDrawable(R.drawable.map_icon_dzdc));
				}else{//外卖
					Log.v("设置外卖","kkkkkkkkkkkk");
					item.setMarker(getResources().getDrawable(R.drawable.map_icon_ptwm));
				}
				
				mOverlay.addItem(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.v("地图没数据:", "!!!!!!");
		}

		// 最后添加自己的位置，没有自己的坐标时同onCreate用默认的长沙市中心
		GeoPoint p_me = new GeoPoint((int) (28 * 1E6), (int) (113 * 1E6));
		if (mainActivity.my_gps_jd != null && !"".equals(mainActivity.my_gps_jd)) {
			p_me = new GeoPoint(
					(int) (Double.parseDouble(mainActivity.my_gps_jd) * 1E6),
					(int) (Double.parseDouble(mainActivity.my_gps_wd) * 1E6));
		}
		// Added after every shop marker, so its index equals the number of shop markers added.
		OverlayItem item_me = new OverlayItem(p_me, "覆盖", "");
		item_me.setMarker(getResources().getDrawable(R.drawable.nav_turn_via));
		mOverlay.addItem(item_me);

		/**
		 * 将覆盖物添加到地图中
		 */
		mItems = new ArrayList<OverlayItem>();
		// A copy of the items is kept for resetOverlay, which clears the overlay and adds them
		// back.
		mItems.addAll(mOverlay.getAllItem());

		if (mMapView.getOverlays() != null) {
			if (mMapView != null) {
				mMapView.getOverlays().add(mOverlay);
			}
		}
		mMapView.refresh();
		Log.v("测试8", "1");

	}

	/**
	 * 商家标注覆盖物
	 */
	public class MyOverlay extends ItemizedOverlay {

		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		/* 识别内部商家标志 */
		@Override
		public boolean onTap(int index) {

			// The tapped item is kept in mCurItem whether or not a popup opens.
			OverlayItem item = getItem(index);

			mCurItem = item;

			// 最后一个标注是自己的位置，不弹出商家窗口
			// Shop markers are added first, in list order, and the own-position marker is added
			// last, so only the index equal to the shop count is the own position. Every smaller
			// index lines up with the user_* lists.
			if (index != user_wd.size()) {

				GeoPoint pt = new GeoPoint(
						(int) (Double.parseDouble(user_jd.get(index)) * 1E6),
						(int) (Double.parseDouble(user_wd.get(index)) * 1E6));
				// The image is cleared first, so that if reading sj_img fails the popup does not
				// keep the previous shop's picture.
				mp1.setImg(null);
				mp1.setTextName(user_name.get(index));
				mp1.setTextRJ(user_price.get(index));
				mp1.setTextID(user_id.get(index));
				mp1.setTextIMGURL(user_sjtoppic.get(index));
				
				mp1.setCate1(user_cate1.get(index));
				mp1.setCate2(user_cate2.get(index));
				mp1.setCate3(user_cate3.get(index));
				mp1.setCate4(user_cate4.get(index));
				

				try {
					Log.v("当前商家：",user_name.get(index)+"当前图片"+index);
					mp1.setImg(sj_img.get(index));
				} catch (Exception e) {
					e.printStackTrace();
				}

				pop.showPopup(mp1, pt, 64);
			}

			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			if (pop != null) {
				pop.hidePop();
			}
			return false;
		}

	}

	/* 获取周边商家数据 */
	public void handle_getZB() {

		// Shows an indeterminate dialog that cannot be cancelled. It is dismissed in
		// mUpdateResults, or in mUpdateResults_fail when the answer cannot be read.
		pg = ProgressDialog.show(OverlayDemo.this, "", "正在获取周边内容...", true,
				false);
		Thread thread = new Thread() {
			public void run() {

				// Every parallel list is emptied so that a repeated fetch starts with all indexes
				// aligned from zero.
				user_name.clear();
				user_price.clear();
				user_jd.clear();
				user_wd.clear();
				user_imgurl.clear();
				user_id.clear();
				user_sjtoppic.clear();
				
				sj_img.clear();
				
				user_category.clear();

				user_cate1.clear();
				user_cate2.clear();
				user_cate3.clear();
				user_cate4.clear();
				
				// The query sends the stored coordinates from mainActivity with distance=5, page=1
				// and pageshows=100.
				String resStr = Chuli.getHtml(Chuli.yuming+"/jiekou/shanghu_zhou.php?zb_w="
						+ mainActivity.my_gps_jd + "&zb_y=" + mainActivity.my_gps_wd
						+ "&distance=5&page=1&pageshows=100");

				Log.v("获取周边链接：",Chuli.yuming+"/jiekou/shanghu_zhou.php?zb_w="
						+ "28.193289696065058"
						+ "&zb_y=" + "112.97550651705774"
						+ "&distance=5&page=1&pageshows=20");
				Log.v("获取周边返回：",resStr);
				try {

					// Any failure here, whether an unparsable response or a missing key in
					// getString, skips the success post and posts mUpdateResults_fail.
					JSONArray jsonArray = new JSONArray(resStr);

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonItem = jsonArray.getJSONObject(i);
						user_name.add(jsonItem.getString("name"));
						user_price.add(jsonItem.getString("renjun"));
						user_imgurl.add(jsonItem.getString("pic"));
						
						// The placeholder gives sj_img a slot for this shop before loadImage sets
						// it.
						sj_img.add(bm_loading);// 先载入默认图片，稍后替换
						
						user_id.add(jsonItem.getString("id"));
						
						user_sjtoppic.add(jsonItem.getString("sj_toppic"));
						user_category.add(jsonItem.getString("sj_category"));
						
						String jd;
						String wd;

						try {
							String k = jsonItem.getString("sj_zuobiao");
							Log.v("坐标", k);

							// ASCII commas become full-width ones so that either separator works.
							// For example "28.19,112.97" gives jd "28.19" and wd "112.97". With no
							// separator indexOf returns -1, substring throws, and the catch
							// supplies fallback values.
							k = k.replace(",", "，");
							jd = k.substring(0, k.indexOf("，"));
							wd = k.substring(k.indexOf("，") + 1, k.length());
	
							Log.v("经度", jd);
							Log.v("纬度", wd);
						} catch (Exception e) {
							e.printStackTrace();
							// 商家坐标无效时用自己的坐标
							jd = mainActivity.my_gps_jd;
							wd = mainActivity.my_gps_wd;
						}

						user_jd.add(jd);
						user_wd.add(wd);
						
						// The four cate keys are required; a missing one throws, and the whole
						// fetch is handled as a failure.
						user_cate1.add(jsonItem.getString("cate1"));
						user_cate2.add(jsonItem.getString("cate2"));
						user_cate3.add(jsonItem.getString("cate3"));
						user_cate4.add(jsonItem.getString("cate4"));

					}
					
					// The lists are filled on this background thread, and all UI work is posted to
					// the main-thread handler. mUpdateResults is posted only when the whole response
					// parses.
					cwjHandler.post(mUpdateResults);

				} catch (Exception e) {
					e.printStackTrace();
					cwjHandler.post(mUpdateResults_fail);
				}

			}
		};

		thread.start();

	}
	

}
