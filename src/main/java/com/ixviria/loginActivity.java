/*
 * Logs a user in with a name and password, and links to merchant login, registration and password
 * recovery. The login call runs on a background thread. On success it fills static mainActivity
 * fields with the profile, saves the phone and password through ShareUtil, loads the avatar bitmap
 * and parses two money amounts, then opens userActivity and finishes. Any failure, whether a
 * server rejection, missing JSON keys or a network error, shows the same wrong-credentials toast.
 */
package com.ixviria;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.huison.tools.Chuli;
import com.huison.tools.ShareUtil;
import com.huison.tools.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class loginActivity extends Activity{
	Button btn_back,btn_dl,btn_sjht;
	TextView btn_zc,btn_wjmm;
	String dl_msg;
	Dialog pg;
	String zc_code,name;
	EditText ed_name, ed_pwd1;
	private CheckBox checkBox;
	/**
	 * Created on the main thread, so the Runnables posted from the login thread run there and may
	 * touch views.
	 */
	final Handler cwjHandler = new Handler();
	final Runnable mUpdateResults_success = new Runnable() 
	{
		public void run() 
		{
			pg.dismiss();
			Intent it = new Intent(loginActivity.this,userActivity.class);
	    	startActivity(it);
	    	loginActivity.this.finish();
		}
	};
	/**
	 * Shows a fixed message; the server's msg saved in dl_msg is not shown.
	 */
	final Runnable mUpdateResults_fail = new Runnable() 
	{
		public void run() 
		{
			pg.dismiss();
			Toast.makeText(loginActivity.this, "用户名或密码错误", Toast.LENGTH_LONG).show();
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.login);
		ed_name = (EditText) findViewById(R.id.login_ed_name);
		ed_pwd1 = (EditText) findViewById(R.id.login_ed_pwd1);
		initData();
		btn_dl = (Button) findViewById(R.id.login_btn_login);
		btn_dl.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				// Both fields must be non-empty before a request is made.
				if (TextUtils.isEmpty(ed_name.getText())) {
					Toast.makeText(loginActivity.this, "用户名不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(ed_pwd1.getText())) {
					Toast.makeText(loginActivity.this, "密码不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					handle_getlogin();
				}

			}
		});
		
		btn_sjht=(Button)findViewById(R.id.login_btn_sjht);
		btn_sjht.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				// 先判断上次商家登录时有没有登录，如果没有登录，先进入商家登录，
				// 如果有登录，直接进入商家后台。
				if ("".equals(mainActivity.now_sj_phone)) {
					Intent it = new Intent(loginActivity.this,login_sjActivity.class);
			    	startActivity(it);
				} else {
					Intent it = new Intent(loginActivity.this,main_sjActivity.class);
					startActivity(it);
				}
				}

			});
		
		btn_zc=(TextView)findViewById(R.id.login_btn_zhuce);
		btn_zc.setOnClickListener(new TextView.OnClickListener() {
			public void onClick(View arg0) {
				Intent it = new Intent(loginActivity.this,zhuceActivity.class);
		    	startActivity(it);
				}

			});
		
		btn_wjmm=(TextView)findViewById(R.id.login_btn_wjmm);
		btn_wjmm.setOnClickListener(new TextView.OnClickListener() {
			public void onClick(View arg0) {
				Intent it = new Intent(loginActivity.this,wjmmActivity.class);
		    	startActivity(it);
				}

			});
		
		btn_back=(Button)findViewById(R.id.login_btn_return);
		btn_back.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				finish();
				}

			});
	}
	/**
	 * Prefills the name field with the phone saved after the last successful login, with the
	 * cursor at its end.
	 */
	private void initData() {
		// 初始化用户信息
		String user_tel = ShareUtil.getPrefString(loginActivity.this, "user_tel",
				"");
		if (!"".equals(user_tel)) {
			ed_name.setText(user_tel);
			Editable etext = ed_name.getText();
			ed_name.setSelection(etext.length());
		}
	}
	/**
	 * The EditText contents are read inside the worker thread, at the moment the request is built.
	 */
	public void handle_getlogin()
	{
		pg=Tools.showLoadingDialog(loginActivity.this,true,"正在登录");		
		Thread thread = new Thread() {
			public void run() {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("user_name", ed_name.getText().toString()));
					params.add(new BasicNameValuePair("user_pwd", ed_pwd1.getText().toString()));
					String resCity = Chuli.postData(Chuli.yuming+"/jiekou/login.php", params);
					JSONObject json = new JSONObject(resCity);
					if (json.getString("states").equals("success"))
					{
						mainActivity.now_userid = json.getString("user_id");
						mainActivity.now_username = json.getString("user_alias");
						Log.v("登陆的用户名：", mainActivity.now_username);
						mainActivity.now_userphone = json.getString("user_tel");
						mainActivity.now_usersex = json.getString("user_sex");
						mainActivity.now_useremail = json.getString("user_email");
						// Leading relative segments are removed from the image path, for example
						// "../upload/a.jpg" becomes "upload/a.jpg".
						mainActivity.now_userheadurl =json.getString("user_img").replace("../", "");
						mainActivity.now_userpwd = ed_pwd1.getText().toString();
						ShareUtil.setPrefString(loginActivity.this, "user_tel",
								json.getString("user_tel"));
						ShareUtil.setPrefString(loginActivity.this, "user_pwd",
								ed_pwd1.getText().toString());
						// The avatar is downloaded before success is posted, so the loading dialog
						// stays up until the image fetch returns.
						Bitmap bm=Chuli.returnBMP(mainActivity.now_userheadurl);
						BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
						mainActivity.now_userdrawable = bd;
						// "0" gives 0 and "12.50" gives 12.5. Text that is not a number also gives
						// 0, through the inner catch. A missing user_kyje key throws and ends in
						// the failure toast.
						double ye;
						if (json.getString("user_kyje").equals("0")
								|| json.getString("user_kyje").equals(null)
								|| json.getString("user_kyje") == null) {
							ye = 0;
						} else {
							Log.v("当前可用余额",
									"kk  "
											+ json.getString("user_kyje"));
							try {
								ye = Double.parseDouble(json.getString("user_kyje"));
							} catch (Exception e) {
								ye = 0;
								e.printStackTrace();
							}
						}
						mainActivity.now_money_ye = ye;
						// user_auto is parsed with the same rules as the balance above.
						double atb;
						if (json.getString("user_auto").equals("0")
								|| json.getString("user_auto").equals(null)) {
							atb = 0;
						} else {
							try {
								atb = Double.parseDouble(json.getString("user_auto"));
							} catch (Exception e) {
								atb = 0;
								e.printStackTrace();
							}
						}

						mainActivity.now_money_atb = atb;
						cwjHandler.post(mUpdateResults_success);
					}
					else {
						// A rejection reply without a msg key throws, and the outer catch still
						// posts the failure.
						dl_msg = json.getString("msg");
						cwjHandler.post(mUpdateResults_fail);
					}
					
				} catch (Exception e)
				{
					e.printStackTrace();
					cwjHandler.post(mUpdateResults_fail);
				}
			}
		};
		thread.start();
	}
}
