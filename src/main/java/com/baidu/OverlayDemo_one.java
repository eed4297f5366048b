/*
 * Shows a Baidu map with one marker for each entry of the shared static lists plus a last marker
 * for the device position, and pops up a map_show panel filled from that entry's index when a
 * marker is tapped. onCreate creates the BMapManager if the application has none, sets up the
 * MapView, centres it on entry 0 and creates the popup; then handle_getZB shows a progress dialog
 * and posts work to the main thread. That work draws the markers through drawUserPOI and starts
 * image loads into sj_img, which marker taps read later. The static lists act as parallel arrays:
 * one index means one entry in every list.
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

public class OverlayDemo_one extends Activity {

	private MapView mMapView = null;
	private MapController mMapController = null;
	private MyOverlay mOverlay = null;
	private PopupOverlay pop = null;
	private ArrayList<OverlayItem> mItems = null;
	private TextView popupText = null;
	private View viewCache = null;
	private View popupInfo = null;
	private View popupLeft = null;
	private View popupRight = null;
	private Button button = null;
	private MapView.LayoutParams layoutParam = null;
	private OverlayItem mCurItem = null;
	/**
	 * Parallel per-entry lists: index i in user_jd, user_wd, user_name, user_price, user_id,
	 * user_category, user_cate1 to user_cate4 and the picture lists all describe the same entry,
	 * so they must stay equal in length.
	 */
	public static ArrayList<String> user_jd = new ArrayList<String>();
	public static ArrayList<String> user_wd = new ArrayList<String>();
	public static ArrayList<String> user_category = new ArrayList<String>();
	public static ArrayList<String> user_sjtoppic = new ArrayList<String>();
	public static ArrayList<String> user_id = new ArrayList<String>();
	public static ArrayList<String> user_name = new ArrayList<String>();
	public static ArrayList<String> user_price = new ArrayList<String>();
	public static ArrayList<String> user_imgurl = new ArrayList<String>();
	/**
	 * Drawable per entry index, written by loadImage and read by onTap; it must already hold a
	 * slot for each index, because loadImage uses set, not add.
	 */
	public static ArrayList<Drawable> sj_img = new ArrayList<Drawable>();
	public static ArrayList<String> user_cate1 = new ArrayList<String>();
	public static ArrayList<String> user_cate2 = new ArrayList<String>();
	public static ArrayList<String> user_cate3 = new ArrayList<String>();
	public static ArrayList<String> user_cate4 = new ArrayList<String>();

	public static String my_gps_jd;
	public static String my_gps_wd;

	Bitmap bitmap1;
	Bitmap bitmap2;
	Bitmap bitmap3;
	Bitmap bitmap4;
	ProgressDialog pg;
	Bitmap bmp_poi;
	Resources res;
	Drawable bm_loading;
	ImageButton btn_geren;
	ImageButton btn_paiming;
	ImageButton btn_yuepao;
	ImageButton btn_dongtai;
	LinearLayout btn_yzpbjl;
	LinearLayout l_bg;
	LinearLayout l_yzpbjl;
	FrameLayout f_yuanquan;
	LinearLayout l_zhuanpan;
	RelativeLayout r_zhuanpan;
	RelativeLayout r_topbar;
	ImageView btn_hylb;
	ImageView btn_search;
	ImageView btn_pylb;
	ImageView btn_return;
	float density;
	String html_nearStr;
	Double mLat1;
	Double mLat2;
	Double mLat3;
	Double mLon1;
	Double mLon2;
	Double mLon3;
	/**
	 * Shared by all instances; onCreate replaces it each time the activity is created.
	 */
	private static AsnycImageLoader loader = null;

	/*
	 * 利用AsnycImageLoader获取网络图片。
	 *由于下载图片是异步的所以下载完成后还要用callback在图片下载完成后更新图片。
	 */
	void loadImage(String url, final int i) {
		// The callback fires when the download finishes and overwrites slot i; a failure there,
		// such as an index past the end, is only printed.
		Drawable cacheImage = loader.loadDrawable(url,
				new AsnycImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable) {
						try {
							sj_img.set(i, imageDrawable);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
		// A non-null return is an image already available, so the slot is filled at once without
		// waiting for the callback.
		if (cacheImage != null) {
			sj_img.set(i, cacheImage);
		}
	}

	/*
	 * 获取手机屏幕密度
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loader = new AsnycImageLoader();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Kept for setLinearLayoutHeight and setRelativeLayoutHeight, which multiply heights in dp
		// by it.
		density = dm.density;
		int densityDpi = dm.densityDpi; // 屏幕密度DPI（120 / 160 / 240）

		res = getResources();
		Bitmap bm = BitmapFactory.decodeResource(res, R.drawable.img_list2);
		bm_loading = new BitmapDrawable(this.getResources(), bm);

		Location app = (Location) this.getApplication();
		// The manager lives on the Application object, so it is created and initialised only once
		// across activities.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(this);
			/**
			 * 如果BMapManager没有初始化则初始化BMapManager
			 */
			app.mBMapManager.init("YOUR_BAIDU_MAP_KEY",
					new Location.MyGeneralListener());
		}
		// Must run before the findViewById calls below, which otherwise return null.
		setContentView(R.layout.activity_overlay);

		/*
		 * 搜索按钮点击时进入搜索页面。
		 */
		btn_search = (ImageView) findViewById(R.id.zhoubian_btn_search);
		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clears the shared static search keyword so the search screen opens empty.
				searchActivity.keyword = "";
				Intent it = new Intent(OverlayDemo_one.this,
						searchActivity.class);
				startActivity(it);
			}

		});
		/*
		 * 实例化MapView并获取MapController用于控制MapView上边UI事件
		 */
		mMapView = (MapView) findViewById(R.id.bmapView);

		mMapController = mMapView.getController();
		/**
		 * 设置地图是否响应点击事件 .
		 */
		mMapController.enableClick(true);
		/**
		 * 设置地图缩放级别
		 */
		mMapController.setZoom(12);

		PopupClickListener popListener = new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
			}
		};
		// 创建一个popupoverlay

		pop = new PopupOverlay(mMapView, null);
		// 设置地图中心点
		GeoPoint p = new GeoPoint((int) (Double.parseDouble(user_jd.get(0)) * 1E6),
				(int) (Double.parseDouble(user_wd.get(0)) * 1E6));
		// user_jd and user_wd must hold at least one parseable entry here, or get(0) or
		// parseDouble throws and onCreate fails.
		mMapController.setCenter(p);
		// 生成弹出图层
		mp1 = new map_show(OverlayDemo_one.this, null);

		btn_return = (ImageView) findViewById(R.id.zhoubian_btn_return);
		btn_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		// Marker drawing is deferred to a posted runnable, so the map is already laid out when
		// drawUserPOI runs.
		handle_getZB();// 获取周边信息函数

	}

	/*
	 * 设置控件高度函数
	 */
	private void setLinearLayoutHeight(View v, double h, double density) {

		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) v
				.getLayoutParams();
		// Converts dp to pixels: h = 50 with density 1.5 gives 75. The view's layout params must
		// be LinearLayout params, or the cast throws.
		linearParams.height = (int) (h * density);
		v.setLayoutParams(linearParams);

	}

	private void setRelativeLayoutHeight(View v, double h, double density) {

		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) v
				.getLayoutParams();
		linearParams.height = (int) (h * density);
		v.setLayoutParams(linearParams);

	}

	/**
	 * mOverlay is null until drawUserPOI has run, so calling this earlier throws.
	 */
	public void clearOverlay(View view) {
		mOverlay.removeAll();
		if (pop != null) {
			pop.hidePop();
		}
		mMapView.refresh();
	}

	public void resetOverlay(View view) {
		clearOverlay(null);
		// Restores from the mItems snapshot, since clearOverlay has just emptied the overlay
		// itself.
		mOverlay.addItem(mItems);
		mMapView.refresh();
	}

	@Override
	protected void onPause() {
		// MapView needs these lifecycle calls forwarded to pause, resume, free and save its
		// rendering state.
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

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 对Marker的单击事件做出响应
	 */
	public class MyOverlay extends ItemizedOverlay {

		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		/**
		 * 点击商家标记时弹出商家信息；最后一个标记是自己的位置，不弹出
		 */
		@Override
		public boolean onTap(int index) {
			OverlayItem item = getItem(index);
			mCurItem = item;
			// Merchant markers are added first and the own-position marker last, so its index
			// equals the list size. With three entries, indices 0 to 2 show a popup and index 3
			// shows nothing.
			if (index != user_wd.size()) {
				GeoPoint pt1 = new GeoPoint(
						(int) (Double.parseDouble(user_jd.get(index)) * 1E6),
						(int) (Double.parseDouble(user_wd.get(index)) * 1E6));
				// Clears the previous entry's picture first, so if sj_img.get throws below, the
				// popup shows no image instead of a stale one.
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
					Log.v("当前商家：", user_name.get(index) + "当前图片" + index);
					mp1.setImg(sj_img.get(index));

				} catch (Exception e) {
					e.printStackTrace();
				}
				pop.showPopup(mp1, pt1, 64);// pt1为中心点坐标、64为点击HOTM在地图上的偏移量

			}
			// Returning true consumes the tap, so the map-level onTap below does not hide the
			// popup that was just shown.
			return true;
		}

		/**
		 * 点击地图其他位置时隐藏弹出图层
		 */
		@Override
		public boolean onTap(GeoPoint pt, MapView mapview) {

			if (pop != null) {
				pop.hidePop();
			}
			// Returning false leaves the tap unconsumed, so the map still handles it after the
			// popup is hidden.
			return false;
		}

	}

	/*
	 * 在图片上画出头像，并且把两个图片拼成一个。
	 */
	public Bitmap montage(Bitmap xiangkuang, Bitmap phto, int phtoX, int phtoY) {
		// The result takes the frame's size; the photo is passed through Chuli.zoomBMP with 36 by
		// 36 and drawn at (6, 4), then the frame is drawn over it, so the frame covers the photo's
		// edges.
		Bitmap newBitmap = Bitmap.createBitmap(xiangkuang.getWidth(),
				xiangkuang.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);
		canvas.drawBitmap(Chuli.zoomBMP(phto, 36, 36), 6, 4, null);
		canvas.drawBitmap(xiangkuang, 0, 0, null);
		return newBitmap;
	}

	/*
	 * 画在地图上的POI
	 */
	private void drawUserPOI() {
		Drawable drawableUser1 = this.getResources().getDrawable(
				R.drawable.ico_map_tag);
		// Built fresh on each call, so markers are added to a new overlay rather than to an
		// earlier one.
		mOverlay = new MyOverlay(drawableUser1, mMapView);

		try {
			for (int i = 0; i < user_name.size(); i++) {

				Log.v("附近商家数量:", "kkkkk   " + user_name.size() + "");
				// 加覆盖物
				GeoPoint p1 = new GeoPoint((int) (Double.parseDouble(user_jd
						.get(i)) * 1E6), (int) (Double.parseDouble(user_wd
						.get(i)) * 1E6));
				OverlayItem item1 = new OverlayItem(p1, "覆盖", "");
				Log.v("当前类型", user_category.get(i));

				// Category "1" gets the map_icon_dzdc marker; any other value, including an empty
				// one, gets map_icon_ptwm.
				if (user_category.get(i).equals("1")) {
					Log.v("设置点餐", "kkkkkkkkkkkk");
					item1.setMarker(this.getResources().getDrawable(
							R.drawable.map_icon_dzdc));
				} else {
					Log.v("设置外卖", "kkkkkkkkkkkk");
					item1.setMarker(this.getResources().getDrawable(
							R.drawable.map_icon_ptwm));
				}

				// One exception, such as an unparseable coordinate, ends the whole loop, so
				// entries after it get no marker, while the own-position marker is still added.
				mOverlay.addItem(item1);

			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.v("地图没数据:", "!!!!!!");
		}
		// 添加自己位置，没有自己的坐标时同周边地图用默认的长沙市中心
		GeoPoint p_me = new GeoPoint((int) (28 * 1E6), (int) (113 * 1E6));
		// Without a device position in mainActivity.my_gps_jd, the fixed default point above is
		// used.
		if (mainActivity.my_gps_jd != null && !"".equals(mainActivity.my_gps_jd)) {
			p_me = new GeoPoint(
					(int) (Double.parseDouble(mainActivity.my_gps_jd) * 1E6), (int) (Double
							.parseDouble(mainActivity.my_gps_wd) * 1E6));
		}

		OverlayItem item_me = new OverlayItem(p_me, "覆盖", "");
		item_me.setMarker(this.getResources().getDrawable(
				R.drawable.nav_turn_via));
		mOverlay.addItem(item_me);

		// A copy of every item, including the own-position marker, kept so resetOverlay can add
		// them back after removeAll.
		mItems = new ArrayList<OverlayItem>();
		mItems.addAll(mOverlay.getAllItem());

		// Markers only appear once the overlay is in the MapView's list and refresh redraws the
		// map.
		mMapView.getOverlays().add(mOverlay);
		mMapView.refresh();
		Log.v("测试8", "1");

	}

	/*
	 * 显示进度条，随后在主线程绘制地图覆盖物并加载商家图片
	 */

	public void handle_getZB() {

		pg = ProgressDialog.show(OverlayDemo_one.this, "", "正在加载内容...",
				true, true);

		// The thread only posts the runnable back to cwjHandler, so mUpdateResults, with its
		// dialog and map work, runs on the main thread.
		Thread t3 = new Thread() {
			@Override
			public void run() {
				cwjHandler.post(mUpdateResults);
			}
		};
		t3.start();

	}

	/**
	 * Created during activity construction on the main thread, so it is bound to the main looper.
	 */
	final Handler cwjHandler = new Handler();

	final Runnable mUpdateResults = new Runnable() {
		@Override
		public void run() {
			try {
				// The dialog is dismissed before drawing, and a failed dismiss is only printed so
				// the markers are still drawn.
				pg.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			drawUserPOI();
			/*
			 * load图片
			 */
			for (int i = 0; i < user_id.size(); i++) {
				// Image loading is driven by user_id's length, so user_imgurl and sj_img need at
				// least that many entries.
				loadImage(user_imgurl.get(i), i);
				Log.v("商家名：", user_name.get(i) + "商家图片：" + user_imgurl.get(i));

			}

		}
	};
	/**
	 * The single popup view, reused for every marker tap and filled again by onTap each time.
	 */
	map_show mp1;

}
