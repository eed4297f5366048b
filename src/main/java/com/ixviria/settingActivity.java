/*
 * Shows and edits the signed-in user's profile (nickname, name, phone, email, sex, birthday),
 * starting from static fields of mainActivity. onCreate fills the form from those cached statics
 * and then calls handle_getlogin. That method posts the stored phone and password on a background
 * thread, writes the returned fields back into mainActivity and posts mUpdateResults_getzl to
 * refill the form. handle_save sends the form as query parameters on another thread and posts one
 * of two Runnables that close the progress dialog and report the outcome. Background results reach
 * the views only through Runnables posted to cwjHandler, which run on the main thread.
 */
package com.ixviria;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.huison.tools.Chuli;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class settingActivity extends Activity {
	Button btn_return;
	EditText ed_nicheng,ed_phone,ed_name,ed_email;
	TextView text_birthday;
	RadioGroup radiogroup1;
	RadioButton radio_boy,radio_girl;
	Button btn_save;
	String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
	String[] months_little = { "4", "6", "9", "11" };
	List<String> list_big;
	List<String> list_little;
	Calendar c = null;
	Dialog dialog = null;
	/**
	 * Birthday text built by the date picker in yyyy-MM-dd form; handle_save reads the label text,
	 * not this field.
	 */
	String rzrq;
	ProgressDialog pg;
	/**
	 * Sex value sent by handle_save; kept in step with the radio group by its listener and by the
	 * code that checks a radio button.
	 */
	String now_sex;
	String ldrq;
	String zc_code,zc_msg;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.setting);
		
		btn_return=(Button)this.findViewById(R.id.setting_btn_return);
		btn_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				settingActivity.this.finish();
			}
    		
    	});
		
		ed_name=(EditText)this.findViewById(R.id.setting_ed_name);
		ed_nicheng=(EditText)this.findViewById(R.id.setting_ed_nicheng);
		ed_phone=(EditText)this.findViewById(R.id.setting_ed_phone);
		ed_email=(EditText)this.findViewById(R.id.setting_ed_email);
		text_birthday=(TextView)this.findViewById(R.id.setting_text_birthday);
		text_birthday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A fresh Calendar on each tap, so the picker opens on today's date; the current
				// label value is not parsed.
				c = Calendar.getInstance();
				dialog = new DatePickerDialog(settingActivity.this,
						new DatePickerDialog.OnDateSetListener() {
							public void onDateSet(DatePicker dp, int year,
									int month, int dayOfMonth) {
								String yue;
								String ri;
								// DatePicker months are zero-based, hence month+1; month and day
								// are zero-padded to two digits, so month index 2 and day 5 give
								// Y-03-05.
								if(month+1<10)
								{
									yue="0"+String.valueOf(month+1);
								}
								else
								{
									yue=String.valueOf(month+1);
								}
								if(dayOfMonth<10)
								{
									ri="0"+dayOfMonth;
								}
								else
								{
									ri=String.valueOf(dayOfMonth);
								}
								rzrq = year + "-"+yue+"-"+ri;
								text_birthday.setText(rzrq);
							}
						}, c.get(Calendar.YEAR),// 传入年份
						c.get(Calendar.MONTH), // 传入月份
						c.get(Calendar.DAY_OF_MONTH) // 传入天数
				);

				dialog.show();
			}
    		
    	});

		btn_save=(Button)this.findViewById(R.id.setting_btn_save);
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				handle_save();
			}
    		
    	});
		
		radiogroup1=(RadioGroup)this.findViewById(R.id.setting_radiogroup1);
		radio_boy=(RadioButton)this.findViewById(R.id.setting_radiobutton_man);
		radio_girl=(RadioButton)this.findViewById(R.id.setting_radiobutton_girl);
		// The listener is attached before the buttons are checked below, so those setChecked calls
		// also run it; the explicit now_sex assignments repeat what it sets.
		radiogroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==radio_boy.getId())
				{
					now_sex="男";
				}
				if(checkedId==radio_girl.getId())
				{
					now_sex="女";
				}
			}		
		});
		
		// Default before the cached value is read; any stored sex other than the exact male string
		// selects the female button. Requires mainActivity.now_usersex to be non-null.
		now_sex="男";
		if(mainActivity.now_usersex.equals("男"))
		{
			radio_boy.setChecked(true);
			radio_girl.setChecked(false);
			now_sex="男";
		}
		else
		{
			radio_boy.setChecked(false);
			radio_girl.setChecked(true);
			now_sex="女";
		}
		// Cached values are shown at once; handle_getlogin below replaces them if the server
		// answers with every expected field. The name field is left as laid out.
		ed_phone.setText(mainActivity.now_userphone);
    	ed_nicheng.setText(mainActivity.now_username);	
    	text_birthday.setText(mainActivity.now_birthday);
		ed_email.setText(mainActivity.now_useremail);
		
		findViewById(R.id.setting_update_pwd).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				startActivity(new Intent(settingActivity.this,AlterActivity.class));			
			}
		});
	// Called last so every view that mUpdateResults_getzl touches is already bound.
	handle_getlogin();
	}
	
	/**
	 * Nickname, name and email are URL-encoded as UTF-8; phone, sex and the birthday label go into
	 * the query as they are. The worker passes the URL to Chuli.getHtml and parses what comes back
	 * as a JSON object.
	 */
	public void handle_save()
	{
		// pg must be assigned before the thread starts, because both result Runnables dismiss it.
		pg = ProgressDialog.show(settingActivity.this, "", "正在保存修改信息...", true, true);
		Thread t3 = new Thread() {
			@Override
			public void run() {
				try {
					
					
					String aa = Chuli.getHtml("http://www.shop.example"
							+ "/jiekou/user_modify.php?user_tel="
							+ mainActivity.now_userphone
							+ "&user_alias="
							+ URLEncoder.encode(ed_nicheng.getText().toString(), "UTF-8")
					        + "&user_xinming="
							+ URLEncoder.encode(ed_name.getText().toString(), "UTF-8")
							+ "&user_sex="
							+ now_sex
							+ "&user_brithday="
							+text_birthday.getText().toString()
							+ "&user_email="
							+ URLEncoder.encode(ed_email.getText().toString(), "UTF-8"));
					 
					Log.v("保存链接:", "http://www.shop.example"
							+ "/jiekou/user_modify.php?user_tel="
							+ mainActivity.now_userphone
							+ "&user_alias="
							+ ed_nicheng.getText().toString()
					        + "&user_xinming="
							+ ed_name.getText().toString()
							+ "&user_sex="
							+ now_sex
							+ "&user_brithday="
							+text_birthday.getText().toString()
							+ "&user_email="
							+ ed_email.getText().toString());
					JSONObject p = new JSONObject(aa);
					// Only a states value of exactly success counts; any other value, a missing
					// key, non-JSON text or any exception leads to the failure dialog.
					if (p.getString("states").equals("success")) {
						cwjHandler.post(mUpdateResults_success);
					} 
					else {
						
						cwjHandler.post(mUpdateResults_fail);
        			}    
				} catch (Exception e) {
					e.printStackTrace();
					cwjHandler.post(mUpdateResults_fail);
				}
			}
		};
		t3.start(); // 启动线程	    
	}
	
	/**
	 * Created when the Activity is constructed on the main thread, so posted Runnables run there
	 * and may touch views.
	 */
	final Handler cwjHandler = new Handler();
	/**
	 * Both result Runnables dismiss pg first, then show a one-button alert with the same title.
	 */
	final Runnable mUpdateResults_success = new Runnable() {
		public void run() {
			pg.dismiss();
			new AlertDialog.Builder(settingActivity.this).setTitle("提示")
			.setMessage("修改成功！").setNegativeButton("确定", null)
					.show();	
		}
	};
	final Runnable mUpdateResults_fail = new Runnable() {
		public void run() {
			pg.dismiss();
			new AlertDialog.Builder(settingActivity.this).setTitle("提示")
			.setMessage("修改失败!").setNegativeButton("确定", null)
					.show();	
		}
	};
	/**
	 * Re-reads the profile by posting user_name and user_pwd form pairs to the login endpoint
	 * under Chuli.yuming, on a worker thread. Fields are copied into the mainActivity statics in
	 * order; a missing key throws, which skips the remaining assignments and the UI refresh,
	 * leaving the statics partly updated and the form on its cached values.
	 */
	public void handle_getlogin() {
		
		Thread t3 = new Thread() {
			@Override
			public void run() {
				try {

					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("user_name", mainActivity.now_userphone));
					params.add(new BasicNameValuePair("user_pwd", mainActivity.now_userpwd));
					String resCity = Chuli.postData(Chuli.yuming + "/jiekou/login.php", params);
					Log.v("读取个人信息接口返回：", Chuli.yuming
							+ "/jiekou/login.php?user_name="+mainActivity.now_userphone+"&user_pwd=***");
					JSONObject p = new JSONObject(resCity);
					// getString throws when states is absent, so such a reply is abandoned here;
					// its value is not compared.
					p.getString("states");

					mainActivity.now_userid = p.getString("user_id");
					mainActivity.now_username = p.getString("user_alias");
					
					Log.v("登陆的用户名：", mainActivity.now_username);
					mainActivity.now_userphone = p.getString("user_tel");
					mainActivity.now_usersex = p.getString("user_sex");
					mainActivity.now_useremail = p.getString("user_email");
					// Every ../ is removed, so ../upload/a.jpg becomes upload/a.jpg before the
					// path is used for the head image.
					mainActivity.now_userheadurl =  p.getString("user_img").replace("../", "");
					mainActivity.now_birthday = p.getString("user_brithday");
					// The avatar is fetched on this worker thread and stored as a drawable built
					// with this Activity's resources.
					Bitmap bm = Chuli.returnBMP(mainActivity.now_userheadurl);
					BitmapDrawable bd = new BitmapDrawable(
							settingActivity.this.getResources(), bm);
					mainActivity.now_userdrawable = bd;
					// A balance of 0 stays 0; other text is parsed, so 12.50 gives 12.5, and text
					// that does not parse also falls back to 0.
					if (p.getString("user_kyje").equals("0")||p.getString("user_kyje").equals(null)||p.getString("user_kyje")==null) {
						mainActivity.now_money_ye = 0;
					} else {
						
						Log.v("当前可用余额","kk  "+p.getString("user_kyje"));
						try
						{
							mainActivity.now_money_ye = Double
									.parseDouble(p.getString("user_kyje"));
						}
						catch(Exception e)
						{
							e.printStackTrace();
							mainActivity.now_money_ye = 0;
						}
					}
					// user_auto follows the same rule: 0 or unparsable text gives 0, otherwise the
					// parsed number.
					if (p.getString("user_auto").equals("0")||p.getString("user_auto").equals(null)||p.getString("user_kyje")==null) {
						mainActivity.now_money_atb = 0;
					} else {
						try
						{
						mainActivity.now_money_atb = Double
								.parseDouble(p.getString("user_auto"));
						}
						catch(Exception e)
						{
							e.printStackTrace();
							
							mainActivity.now_money_atb = 0;
						}
					}
					// Posted only after every field above was read without an exception.
					cwjHandler.post(mUpdateResults_getzl);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}	
		};
		t3.start(); // 启动线程
	}
	/**
	 * Refills the form from the refreshed statics; the literal text null is shown as an empty
	 * birthday or email. Requires now_usersex, now_birthday and now_useremail to be non-null.
	 */
	final Runnable mUpdateResults_getzl = new Runnable() {
		public void run() {	
			Log.v("有运行这里KK","kkk");
			if(mainActivity.now_usersex.equals("男"))
			{
				radio_boy.setChecked(true);
				radio_girl.setChecked(false);
				now_sex="男";
			}
			else
			{
				radio_boy.setChecked(false);
				radio_girl.setChecked(true);
				now_sex="女";
			}
			ed_phone.setText(mainActivity.now_userphone);
			ed_nicheng.setText(mainActivity.now_username);			
			if(mainActivity.now_birthday.equals("null"))
			{
				text_birthday.setText("");
			}	
			else
			{
				text_birthday.setText(mainActivity.now_birthday);
			}
			
			if(mainActivity.now_useremail.equals("null"))
			{
				ed_email.setText("");
			}	
			else
			{
				ed_email.setText(mainActivity.now_useremail);
			}
			
		}
	};
}
