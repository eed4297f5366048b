/*
 * Signs a merchant in with a phone number and password. The login button first checks that both
 * fields are filled, then handle_getlogin_sj posts them on a background thread and parses the JSON
 * reply. On success the worker copies the shop fields from the reply into this activity's fields.
 * The success runnable then copies them into main_sjActivity's static fields on the UI thread
 * before starting that screen, so it sees them in its onCreate. The phone number of the last
 * successful login is saved in preferences and prefilled on the next visit.
 */
package com.ixviria;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.huison.tools.Chuli;
import com.huison.tools.ShareUtil;
import com.huison.tools.Tools;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class login_sjActivity extends Activity {
	EditText ed_name;
	EditText ed_pwd1;
	Button btn_dl;
	Button btn_back;
	TextView btn_zc;
	ProgressDialog pg;
	String dl_msg;
	String name;
	String zc_code;

	/**
	 * Written by the worker thread from the login reply before it posts mUpdateResults_success,
	 * which reads them.
	 */
	String isPtOrDz;
	String sj_title;
	String sj_toppic;
	String sj_img;
	String sj_cate1;
	String sj_cate2;
	String sj_cate3;
	String sj_cate4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_sj);
		ed_name = (EditText) findViewById(R.id.login_sj_ed_name);
		ed_pwd1 = (EditText) findViewById(R.id.login_sj_ed_pwd1);
		// Must run after ed_name is looked up, because initData writes into it.
		initData();

		btn_dl = (Button) findViewById(R.id.login_sj_btn_login);
		btn_dl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is checked before the password, so only one toast shows even when both
				// fields are empty.
				if (TextUtils.isEmpty(ed_name.getText())) {
					Tools.showToastShort(login_sjActivity.this, "用户名不能为空");
				} else if (TextUtils.isEmpty(ed_pwd1.getText())) {
					Tools.showToastShort(login_sjActivity.this, "密码不能为空");
				} else {
					handle_getlogin_sj();
				}
			}
		});

		btn_back = (Button) findViewById(R.id.login_sj_btn_return);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initData() {
		String sj_id = ShareUtil.getPrefString(login_sjActivity.this, "sj_id",
				"");
		// The empty default means no earlier login was saved; otherwise the saved phone is filled
		// in and the cursor is moved to its end.
		if (!"".equals(sj_id)) {
			ed_name.setText(sj_id);
			Editable e = ed_name.getText();
			ed_name.setSelection(e.length());
		}
	}

	/**
	 * Created on the main thread with the activity, so both runnables posted to it run on the UI
	 * thread, where dialogs and startActivity can be used.
	 */
	final Handler cwjHandler = new Handler();
	final Runnable mUpdateResults_success = new Runnable() {
		public void run() {
			pg.dismiss();

			main_sjActivity.isPtOrDz = isPtOrDz;
			main_sjActivity.sj_title = sj_title;
			main_sjActivity.sj_toppic = sj_toppic;
			main_sjActivity.sj_img = sj_img;
			main_sjActivity.sj_cate1 = sj_cate1;
			main_sjActivity.sj_cate2 = sj_cate2;
			main_sjActivity.sj_cate3 = sj_cate3;
			main_sjActivity.sj_cate4 = sj_cate4;

			Intent it = new Intent(login_sjActivity.this, main_sjActivity.class);
			startActivity(it);

			// Finishing here removes the login screen, so back from main_sjActivity does not
			// return to it.
			login_sjActivity.this.finish();
		}
	};

	final Runnable mUpdateResults_fail = new Runnable() {
		public void run() {
			pg.dismiss();
			new AlertDialog.Builder(login_sjActivity.this).setTitle("提示")
					.setMessage("登陆失败!").setNegativeButton("确定", null).show();
		}
	};

	public void handle_getlogin_sj() {
		// The last argument makes the dialog cancelable; each result runnable dismisses it.
		pg = ProgressDialog.show(login_sjActivity.this, "", "正在登录...", true,
				true);
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("sj_phone", ed_name.getText().toString()));
					params.add(new BasicNameValuePair("sj_pwd", ed_pwd1.getText().toString()));
					String resCity = Chuli.postData(Chuli.yuming + "/jiekou/sj_login.php", params);

					// The reply of this second request is ignored, and its exceptions are caught
					// here, so a failure in it does not stop the login reply from being handled.
					try {
						Chuli.getHtml(Chuli.yuming + "/jiekou/sj_return.php?sj_phone="+ URLEncoder.encode(ed_name.getText().toString(), "UTF-8")+ "&user_id="+ mainActivity.now_baidu_userid+ "&channelid="+ mainActivity.now_baidu_channelid);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// A reply that is not JSON, or that lacks any key read below, throws and falls
					// through to the failure runnable.
					JSONObject json = new JSONObject(resCity);
					if (json.getString("states").equals("success")) {
						mainActivity.now_sj_id = json.getString("sj_id");
						mainActivity.now_sj_phone = ed_name.getText()
								.toString();
						
						sj_title = json.getString("sj_name");
						sj_toppic = json.getString("sj_toppic");
						sj_img = json.getString("pic");
						sj_cate1 = json.getString("cate1");
						sj_cate2 = json.getString("cate2");
						sj_cate3 = json.getString("cate3");
						sj_cate4 = json.getString("cate4");

						// Saved under the key "sj_id", the same key initData reads back.
						ShareUtil.setPrefString(login_sjActivity.this, "sj_id",mainActivity.now_sj_phone);
						// For example, sj_category "1" gives isPtOrDz "2"; any other value, such
						// as "0", gives "1".
						isPtOrDz = "1".equals(json.getString("sj_category")) ? "2" : "1";

						cwjHandler.post(mUpdateResults_success);
					} else {
						cwjHandler.post(mUpdateResults_fail);
					}
				} catch (Exception e) {
					cwjHandler.post(mUpdateResults_fail);
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}
}
