/*
 * Registration screen: a click validates the name and both password fields, then handle_getzhuce
 * posts a form on a background thread. The states field of the JSON reply picks which runnable is
 * posted to cwjHandler. On success an alert finishes the activity when confirmed; otherwise
 * zc_msg, taken from the reply or set to a fixed failure text, is shown. pg is opened by
 * handle_getzhuce and dismissed by either runnable.
 */
package com.ixviria;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.huison.tools.Chuli;
import com.huison.tools.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class zhuceActivity extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhuce);
		btn_back=(Button)findViewById(R.id.zhuce_btn_return);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				finish();
			}
		});
		ed_name =(EditText)findViewById(R.id.zhuce_ed_name);
		ed_pwd1 =(EditText)findViewById(R.id.zhuce_ed_pwd1);
		ed_pwd2 =(EditText)findViewById(R.id.zhuce_ed_pwd2);
		btn_zc=(Button)findViewById(R.id.zhuce_btn_zhuce);
		btn_zc.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				// Checks run in order: empty name, empty password, empty repeat, then mismatch;
				// the first failing check shows a toast and stops. Both passwords are trimmed
				// before comparing, so "abc " matches "abc", while the untrimmed first field is
				// what gets sent.
				if(TextUtils.isEmpty(ed_name.getText())){
					Tools.showToastShort(zhuceActivity.this, "用户名不能为空");
				} else if(TextUtils.isEmpty(ed_pwd1.getText())){
					Tools.showToastShort(zhuceActivity.this, "密码不能为空");
				} else if(TextUtils.isEmpty(ed_pwd2.getText())){
					Tools.showToastShort(zhuceActivity.this, "请重复密码");
				} else if(!(ed_pwd1.getText().toString().trim().equals(ed_pwd2.getText().toString().trim()))){
					Tools.showToastShort(zhuceActivity.this, "两次密码不一致");
				} else {
					handle_getzhuce();
				}
			}
		});
		
	}
	Button btn_back,btn_zc;
	EditText ed_name,ed_pwd1,ed_pwd2;
	Dialog pg;
	
	String zc_code,zc_msg;
	String now_type;
	RadioGroup radiogroup1;
	RadioButton radio_mj,radio_sj;
	final Handler cwjHandler = new Handler();
	/**
	 * The alert's only button finishes the activity, returning to the previous screen.
	 */
	final Runnable mUpdateResults_success = new Runnable() {

		public void run() {
			pg.dismiss();
			new AlertDialog.Builder(zhuceActivity.this).setTitle("提示").setMessage("注册成功！").setNegativeButton("确定", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface arg0, int arg1) {
					zhuceActivity.this.finish();
				}
			}).show();
		};
	};
	final Runnable mUpdateResults_fail = new Runnable() {

		public void run() {
			pg.dismiss();
			// Reads zc_msg, which the worker thread always sets before posting this runnable.
			new AlertDialog.Builder(zhuceActivity.this).setTitle("提示").setMessage(zc_msg).setNegativeButton("确定", null).show();
			
		};
	};
	
	public void handle_getzhuce(){
		pg=Tools.showLoadingDialog(this, false, "正在注册");
		Thread thread = new Thread() {
			
			public void run() {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// The name field is sent as user_tel; the profile fields go out as empty
					// strings.
					params.add(new BasicNameValuePair("user_tel", ed_name.getText().toString()));
					params.add(new BasicNameValuePair("user_alias", ""));
					params.add(new BasicNameValuePair("user_xinming", ""));
					params.add(new BasicNameValuePair("user_sex", ""));
					params.add(new BasicNameValuePair("user_brithday", ""));
					params.add(new BasicNameValuePair("user_email", ""));
					params.add(new BasicNameValuePair("user_pwd", ed_pwd1.getText().toString()));
					String content = Chuli.postData(Chuli.yuming+"/jiekou/register.php", params);
					// the password is masked in the log
					Log.v("注册链接", Chuli.yuming+"/jiekou/register.php?user_tel="+ed_name.getText().toString()+"&user_alias=&user_xinming=&user_sex=&user_brithday&user_email=&user_pwd=***");
					JSONObject c = new JSONObject(content);
					// A reply without a states key throws and lands in the catch, like a network
					// or parse failure.
					if(c.getString("states").equals("success")){
						cwjHandler.post(mUpdateResults_success);
					} else {
						// Set before posting so the fail runnable shows the server's own message.
						zc_msg = c.getString("msg");
						cwjHandler.post(mUpdateResults_fail);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception ends with a fixed failure message, so the loading dialog is
					// still dismissed.
					zc_msg = "注册失败！";
					cwjHandler.post(mUpdateResults_fail);
				}
			}
		};
		thread.start();
	}

}
