/*
 * Form for posting a comment about the shop in the static sjid: the user writes text and picks
 * three ratings, and handle_fb sends them on a worker thread as one GET query. Each radio group
 * maps its first, second and third button to ratings 3, 2 and 1 in now_kw, now_fw and now_hj. The
 * result is posted back to cwjHandler on the main thread. Success dismisses the progress dialog,
 * sends message 0 to pinglunActivity.handler_ui so the comment list reloads, and closes the form
 * once confirmed. Failure only shows a message and leaves the form open.
 */
package com.ixviria;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.base.BottomMenuActivity;
import com.huison.tools.Chuli;
import com.loader.AsnycImageLoader;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class pinglunFbActivity extends BottomMenuActivity {

	ImageView btn_return;
	Button btn_fb;
	/**
	 * Set by pinglunActivity before it starts this screen; sent as sj_id.
	 */
	public static String sjid;
	EditText ed_info;
	ProgressDialog pg;
	TextView text_address;
	TextView text_name;
	TextView text_phone;

	/**
	 * Rating values sent to the server as the strings 1 to 3.
	 */
	String now_kw;
	String now_fw;
	String now_hj;

	ImageView imgtop;

	RadioGroup radiogroup1;
	RadioGroup radiogroup2;
	RadioGroup radiogroup3;

	RadioButton radio_kw1;
	RadioButton radio_kw2;
	RadioButton radio_kw3;

	RadioButton radio_fw1;
	RadioButton radio_fw2;
	RadioButton radio_fw3;

	RadioButton radio_hj1;
	RadioButton radio_hj2;
	RadioButton radio_hj3;

	private String sj_category;

	final Handler cwjHandler = new Handler();

	/**
	 * Runs on the main thread; handle_fb sets pg before the worker starts, so pg exists by the
	 * time this runs.
	 */
	final Runnable mUpdateResults_success = new Runnable() {
		public void run() {
			pg.dismiss();
			sendMsg(0);
			new AlertDialog.Builder(pinglunFbActivity.this).setTitle("提示")
					.setMessage("发表评论成功!").setNegativeButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).show();
		}
	};

	final Runnable mUpdateResults_fail = new Runnable() {
		public void run() {
			pg.dismiss();
			new AlertDialog.Builder(pinglunFbActivity.this).setTitle("提示")
					.setMessage("发表评论失败!").setNegativeButton("确定", null).show();
		}
	};

	/**
	 * Goes through the static handler of pinglunActivity, so that activity must have run onCreate
	 * first; flag 0 makes it reload its list.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		pinglunActivity.handler_ui.sendMessage(msg);
	}

	/**
	 * Static, but each onCreate replaces it with a new instance.
	 */
	private static AsnycImageLoader loader = null;

	/**
	 * A cached drawable is shown at once; otherwise the callback sets imgtop when the image
	 * arrives, and any exception it throws is printed and ignored.
	 */
	void loadImage(String p_url) {
		Drawable cacheImage = loader.loadDrawable(p_url,
				new AsnycImageLoader.ImageCallback() {

					public void imageLoaded(Drawable imageDrawable) {
						try {
							imgtop.setImageDrawable(imageDrawable);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		if (cacheImage != null) {
			imgtop.setImageDrawable(cacheImage);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.pinglun_fb);
		loader = new AsnycImageLoader();
		
		sj_category = getIntent().getStringExtra("sj_category");

		imgtop = (ImageView) findViewById(R.id.pinglun_fb_img);
		
		TextView fw = (TextView) findViewById(R.id.pinglun_fb_text_fw);
		TextView hj = (TextView) findViewById(R.id.pinglun_fb_text_hj);
		
		// Category 1 relabels the service and environment captions as portion and delivery speed;
		// the values are still sent as service and environment.
		if ("1".equals(sj_category)) {
			fw.setText("份量:");
			hj.setText("送餐速度:");
		}

		btn_return = (ImageView) findViewById(R.id.pinglun_fb_btn_return);
		btn_return.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		ed_info = (EditText) findViewById(R.id.pinglun_fb_ed_info);

		btn_fb = (Button) findViewById(R.id.pinglun_fb_btn_tjpl);
		btn_fb.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Only exactly empty text is refused; text made only of spaces is still sent.
				if (ed_info.getText().toString().equals("")) {
					new AlertDialog.Builder(pinglunFbActivity.this).setTitle(
							"提示").setMessage("请输入评论!").setNegativeButton(
							"确定", null).show();
				} else {
					handle_fb();
				}

			}
		});

		radiogroup1 = (RadioGroup) findViewById(R.id.pinglun_fb_radiogroup1);
		radiogroup2 = (RadioGroup) findViewById(R.id.pinglun_fb_radiogroup2);
		radiogroup3 = (RadioGroup) findViewById(R.id.pinglun_fb_radiogroup3);

		radio_kw1 = (RadioButton) findViewById(R.id.pinglun_fb_radiobutton_kw1);
		radio_kw2 = (RadioButton) findViewById(R.id.pinglun_fb_radiobutton_kw2);
		radio_kw3 = (RadioButton) findViewById(R.id.pinglun_fb_radiobutton_kw3);

		radiogroup1
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The checked id is compared with each button, so the first button means 3
						// and the third means 1.
						if (checkedId == radio_kw1.getId()) {
							now_kw = "3";
						}

						if (checkedId == radio_kw2.getId()) {
							now_kw = "2";
						}

						if (checkedId == radio_kw3.getId()) {
							now_kw = "1";
						}
					}
				});

		radio_fw1 = (RadioButton) findViewById(R.id.pinglun_fb_radiobutton_fw1);
		radio_fw2 = (RadioButton) findViewById(R.id.pinglun_fb_radiobutton_fw2);
		radio_fw3 = (RadioButton) findViewById(R.id.pinglun_fb_radiobutton_fw3);

		radiogroup2
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == radio_fw1.getId()) {
							now_fw = "3";
						}

						if (checkedId == radio_fw2.getId()) {
							now_fw = "2";
						}

						if (checkedId == radio_fw3.getId()) {
							now_fw = "1";
						}
					}
				});

		radio_hj1 = (RadioButton) findViewById(R.id.pinglun_fb_radiobutton_hj1);
		radio_hj2 = (RadioButton) findViewById(R.id.pinglun_fb_radiobutton_hj2);
		radio_hj3 = (RadioButton) findViewById(R.id.pinglun_fb_radiobutton_hj3);

		radiogroup3
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == radio_hj1.getId()) {
							now_hj = "3";
						}

						if (checkedId == radio_hj2.getId()) {
							now_hj = "2";
						}

						if (checkedId == radio_hj3.getId()) {
							now_hj = "1";
						}
					}
				});

		text_address = (TextView) findViewById(R.id.pinglun_fb_text_address);
		text_name = (TextView) findViewById(R.id.pinglun_fb_text_name);
		text_phone = (TextView) findViewById(R.id.pinglun_fb_text_phone);

		// The header shows the shop details kept in static fields of sjDetailActivity.
		text_address.setText(sjDetailActivity.address);
		text_name.setText(sjDetailActivity.name);
		text_phone.setText(sjDetailActivity.phone);

		// Each rating starts at 1, but checking the first buttons below fires the listeners set
		// above, so each rating actually starts at 3.
		now_kw = "1";
		now_fw = "1";
		now_hj = "1";

		radio_kw1.setChecked(true);
		radio_fw1.setChecked(true);
		radio_hj1.setChecked(true);
	}

	public void handle_fb() {

		// The dialog is cancelable, so the user can dismiss it while the request keeps running.
		pg = ProgressDialog.show(this, "", "正在发布...", true, true);

		Thread thread = new Thread() {
			@Override
			public void run() {
				try {

					SimpleDateFormat sDateFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					// The space between date and time is replaced by T below, so the riqi value
					// contains no space.
					String date = sDateFormat.format(new Date());

					// the user name and the comment text are user input, so both are encoded as query values
					String p_url = "http://www.shop.example/jiekou/ping_do.php?sj_id="
							+ sjid
							+ "&user_name="
							+ URLEncoder.encode(mainActivity.now_username, "UTF-8")
							+ "&riqi="
							+ date.replace(" ", "T")
							+ "&flaor="
							+ now_kw
							+ "&environment="
							+ now_hj
							+ "&service="
							+ now_fw
							+ "&ping=" + URLEncoder.encode(ed_info.getText().toString(), "UTF-8");

					// Only a states value of success counts. Any other value, a parse error or a
					// network error posts the failure runnable.
					if ("success".equals(new JSONObject(Chuli.getHtml(p_url)).getString("states"))) {
						cwjHandler.post(mUpdateResults_success);
					} else {
						cwjHandler.post(mUpdateResults_fail);
					}

				} catch (Exception e) {
					e.printStackTrace();
					cwjHandler.post(mUpdateResults_fail);
				}
			}
		};
		thread.start();
	}
}
