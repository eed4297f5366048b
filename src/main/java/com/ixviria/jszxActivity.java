/*
 * Shows a merchant's settlement totals and withdrawal records, and lets the merchant request a
 * withdrawal or change the withdrawal password. Each network call runs on a new background thread
 * that stores the reply in shared fields and posts one of the Runnables below to cwjHandler. Those
 * Runnables update views and dismiss the progress dialog pg on the main thread. Selecting a radio
 * button sets now_tksj and reloads the totals. Messages 0 and 1 on the static handler_ui read
 * input from d_mb or d_xgtkmm and start handle_tk or handle_xgtkmm.
 */
package com.ixviria;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.huison.tools.Chuli;
import com.kj.dialog_mb;
import com.kj.dialog_xgtkmm;
import com.kj.list_tkjl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class jszxActivity extends Activity{
	RadioGroup radiogroup1;
	RadioButton radio1,radio2,radio3;
	TextView text_zhye,text_ktqje,text_dpzxse,text_ytqzje;
	LinearLayout list1;//提现记录列表
	Button btn_back,btn_dl,btn_tk,btn_xgtkmm,btn_wjddd,btn_yjddd,btn_jszx;
	String tk_list,now_sjid,dl_msg,now_tksj;
	ProgressDialog pg;
	ArrayList<String> t_time=new ArrayList<String>();
	ArrayList<String> t_price=new ArrayList<String>();
	/**
	 * Row views of the record list, rebuilt on every load; being static, one list is shared by all
	 * instances of this screen.
	 */
	public static ArrayList<list_tkjl> lt_tj=new ArrayList<list_tkjl>();
	/**
	 * Must stay equal to lt_tj.size(), because setList1 uses tj_count - 1 as the index of the row
	 * it just added; handle_getjszx resets both together.
	 */
	Integer tj_count=0;
	String strResult,name,zc_code;
	final Handler cwjHandler = new Handler();
	dialog_mb d_mb;
	private Dialog dialog_mb;
	private Dialog dialog_xgtkmm;
	dialog_xgtkmm d_xgtkmm;
	/**
	 * Static and reassigned in every onCreate, so messages reach the most recently created screen.
	 */
	public static Handler handler_ui;
	EditText ed_name, ed_pwd1;
	private EditText dialogText1;
	/**
	 * Runs after a successful load and reads the response that the background thread left in
	 * strResult, so it must be posted only after that field is written.
	 */
	final Runnable mUpdateResults_success = new Runnable() 
	{
		public void run() 
		{
			pg.dismiss();
			Log.v("有运行这里啊", "aaa");
			try
			{
				JSONObject json = new JSONObject(strResult);
				// A JSON null read with getString comes back as the text "null", which is shown as
				// "0"; "12.5" is shown as is. The same holds for the three totals below.
				if (json.getString("sj_zfye").equals("null")) {
					text_zhye.setText("0"); 
				} else {
					text_zhye.setText(json.getString("sj_zfye"));
				}
				if (json.getString("sj_tqje").equals("null")) {
					text_ktqje.setText("0"); 
				} else {
					text_ktqje.setText(json.getString("sj_tqje"));
				}
				if (json.getString("sj_zxse").equals("null")) {
					text_dpzxse.setText("0"); 
				} else {
					text_dpzxse.setText(json.getString("sj_zxse"));
				}
				if (json.getString("sj_tjze").equals("null")) {
					text_ytqzje.setText("0"); 
				} else {
					text_ytqzje.setText(json.getString("sj_tjze"));
				}
				// info holds an array whose elements each carry a tkje amount and a tksj time;
				// each element adds one row through setList1. If parsing throws partway, the rows
				// already added stay on screen.
				tk_list = json.getString("info");
				JSONArray j_lar = new JSONArray(tk_list);
				for (int i = 0; i < j_lar.length(); i++) {
					JSONObject j = j_lar.getJSONObject(i);
					t_price.add(j.getString("tkje"));
					t_time.add(j.getString("tksj"));
					setList1(j.getString("tksj"),j.getString("tkje"));
				}
			}
			catch (Exception e)
			{ 
				e.printStackTrace();
			}
		}
	};
	final Runnable mUpdateResults_fail = new Runnable() 
	{
		public void run() 
		{
			pg.dismiss();
			new AlertDialog.Builder(jszxActivity.this)
			.setTitle("提示")
			.setMessage("获取信息失败！") 
			.setNegativeButton("确定", null)
			.show();
		}
	};
	/**
	 * Dismisses dialog_mb, so it assumes the withdrawal dialog was opened through btn_tk in this
	 * instance.
	 */
	final Runnable mUpdateResults_tk = new Runnable() 
	{
		public void run() 
		{
			pg.dismiss();
			dialog_mb.dismiss();
			new AlertDialog.Builder(jszxActivity.this)
			.setTitle("提示")
			.setMessage("提款成功！") 
			.setNegativeButton("确定", null)
			.show();
		}
	};
	/**
	 * Dismisses dialog_xgtkmm, so it assumes the password dialog was opened through btn_xgtkmm.
	 */
	final Runnable mUpdateResults_xgtkmm = new Runnable() 
	{
		public void run() 
		{
			pg.dismiss();
			dialog_xgtkmm.dismiss();
			new AlertDialog.Builder(jszxActivity.this)
			.setTitle("提示")
			.setMessage("修改成功！") 
			.setNegativeButton("确定", null)
			.show();
		}
	};
	final Runnable mUpdateResults_tkerr = new Runnable() 
	{
		public void run() 
		{
			pg.dismiss();
			dialog_mb.dismiss();
			new AlertDialog.Builder(jszxActivity.this)
			.setTitle("提示")
			.setMessage("提款失败，请检查提款密码是否正确！") 
			.setNegativeButton("确定", null)
			.show();
		}
	};
	final Runnable mUpdateResults_xgtkmmerr = new Runnable() 
	{
		public void run() 
		{
			pg.dismiss();
			dialog_xgtkmm.dismiss();
			new AlertDialog.Builder(jszxActivity.this)
			.setTitle("提示")
			.setMessage("修改失败，请检查旧密码是否正确！") 
			.setNegativeButton("确定", null)
			.show();
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.jszx);
		radiogroup1=(RadioGroup) findViewById(R.id.jszx_radiogroup1);
		radio1=(RadioButton) findViewById(R.id.jszx_radiobutton1);
		radio2=(RadioButton) findViewById(R.id.jszx_radiobutton2);
		radio3=(RadioButton) findViewById(R.id.jszx_radiobutton3);
		// Each period button triggers a fresh load with its code "1", "2" or "3" as the tksj query
		// value.
		radiogroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			  @Override
			  public void onCheckedChanged(RadioGroup main_radiogroup, int checkedId) {
				  // 按所选时间段重新获取结算信息
				  if (checkedId == radio1.getId()) {
					  now_tksj = "1";
					  handle_getjszx();
				  }
				  if (checkedId == radio2.getId()) {
					  now_tksj = "2";
					  handle_getjszx();
				  }
				  if (checkedId == radio3.getId()) {
					  now_tksj = "3";
					  handle_getjszx();
				  }

			  }
			 });
		text_zhye=(TextView)findViewById(R.id.jszx_text_zhye);
		text_ktqje=(TextView)findViewById(R.id.jszx_text_ktqje);
		text_dpzxse=(TextView)findViewById(R.id.jszx_text_dpxsze);
		text_ytqzje=(TextView)findViewById(R.id.jszx_text_ytqzje);
		
		list1=(LinearLayout)findViewById(R.id.jszx_list1);
		
		btn_back=(Button)findViewById(R.id.jszx_btn_return);
		btn_back.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				finish(); 
				}

			});
		
		btn_tk=(Button)findViewById(R.id.jszx_btn_tk);
		btn_tk.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				// A new view and Dialog are built on each click, and the fields are replaced, so
				// the result Runnables dismiss the latest dialog.
				d_mb = new dialog_mb(jszxActivity.this, null);
				dialog_mb = new Dialog(jszxActivity.this, R.style.pop_dialog);
				dialog_mb.setContentView(d_mb);
				dialog_mb.show();
				}

			});
		
		btn_xgtkmm=(Button)findViewById(R.id.jszx_btn_xgtkmm);
		btn_xgtkmm.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				d_xgtkmm = new dialog_xgtkmm(jszxActivity.this, null);
				dialog_xgtkmm = new Dialog(jszxActivity.this, R.style.pop_dialog);
				dialog_xgtkmm.setContentView(d_xgtkmm);
				dialog_xgtkmm.show();
				}

			});
		
		btn_wjddd=(Button)findViewById(R.id.jszx_btn_wjddd);
		btn_wjddd.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				Intent it = new Intent(jszxActivity.this,wcldd_sjActivity.class);
		    	startActivity(it);
		    	jszxActivity.this.finish();
				}

			});
		
		btn_yjddd=(Button)findViewById(R.id.jszx_btn_yjddd);
		btn_yjddd.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				Intent it = new Intent(jszxActivity.this,ycldd_sjActivity.class);
		    	startActivity(it);
		    	jszxActivity.this.finish();
				}

			});
		
		btn_jszx=(Button)findViewById(R.id.jszx_btn_jszx);
		btn_jszx.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				}

			});
		
		// Message 0 means a withdrawal was confirmed and message 1 means a password change was
		// confirmed; the values are read from the dialog views at that moment.
		handler_ui = new Handler() {
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 0:
							String je = d_mb.getJE();
							String pwd = d_mb.getMM();
							handle_tk(je, pwd);
						break;
					case 1:
						String oldpwd = d_xgtkmm.getPwdOld();
						String newpwd = d_xgtkmm.getPwdNew();
						handle_xgtkmm(oldpwd,newpwd);
						break;
				
					}
				}
				super.handleMessage(msg);
			}
		};
		
		// Checking radio1 fires the change listener, which performs the first load. If radio1 is
		// already checked, no change event fires.
		now_tksj = "1";
		radio1.setChecked(true); 
	}
	/**
	 * Shows a cancelable progress dialog, clears the rows on the UI thread, then fetches the
	 * totals for the current merchant phone and period on a worker thread.
	 */
	public void handle_getjszx()
	{ 	
		pg= ProgressDialog.show(jszxActivity.this, "", "正在获取信息...", true, true);		
		list1.removeAllViews();
		Thread thread = new Thread() {
			public void run() {
				// The counters and lists are reset before the request, so a failed load leaves an
				// empty record list.
				tj_count=0;
				lt_tj.clear();
				t_time.clear();
				t_price.clear();
				try {
					strResult = Chuli.getHtml(Chuli.yuming+"/jiekou/sj_affairs.php?sj_phone=" + mainActivity.now_sj_phone+"&tksj="+now_tksj);
					JSONObject json = new JSONObject(strResult);
					// now_sjid is kept for handle_xgtkmm. A reply without sj_id throws and is
					// reported as a failure.
					now_sjid = json.getString("sj_id");
					cwjHandler.post(mUpdateResults_success);
				} catch (Exception e)
				{
					cwjHandler.post(mUpdateResults_fail);
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}
	/**
	 * Sends the amount, the password and the current local time, formatted as year-month-day
	 * hour:minute:second, to the withdrawal endpoint.
	 */
	public void handle_tk(final String je,final String tkmm)
	{ 	
		pg= ProgressDialog.show(jszxActivity.this, "", "正在提款...", true, true);		
		Thread thread = new Thread() {
			public void run() {
				try {
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
					Date curDate = new Date(System.currentTimeMillis());
					String str = formatter.format(curDate);   

					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// Identifies the merchant by mainActivity.now_sj_id, not by the now_sjid
					// field.
					params.add(new BasicNameValuePair("sj_id", mainActivity.now_sj_id));
					params.add(new BasicNameValuePair("tkje", je));
					params.add(new BasicNameValuePair("tksj", str));
					params.add(new BasicNameValuePair("tkpwd", tkmm));
					strResult = Chuli.postData(Chuli.yuming+"/jiekou/sj_drawing.php", params);
					Log.v("提款返回:", strResult);
					// Only the exact text {"states":"errors"} counts as a rejection. Any other
					// reply, even the same JSON with different spacing, is shown as success.
					if(strResult.equals("{\"states\":\"errors\"}"))
					{
						cwjHandler.post(mUpdateResults_tkerr);
					}
					else {
						cwjHandler.post(mUpdateResults_tk);
					}	
				} catch (Exception e)
				{
					// Network or other errors show the same wrong-password message as a rejection.
					cwjHandler.post(mUpdateResults_tkerr);
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}
	/**
	 * Sends the old and new passwords with now_sjid, which is set only by a successful
	 * handle_getjszx.
	 */
	public void handle_xgtkmm(final String pwdold,final String pwdnew)
	{ 	
		pg= ProgressDialog.show(jszxActivity.this, "", "正在修改提款密码...", true, true);		
		Thread thread = new Thread() {
			public void run() {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("sj_id", now_sjid));
					params.add(new BasicNameValuePair("oldtkpwd", pwdold));
					params.add(new BasicNameValuePair("tkpwd", pwdnew));
					// The local strResult hides the field, so the totals response kept in the
					// field is left untouched.
					String strResult = Chuli.postData("http://www.shop.example/jiekou/sj_drawing_modify.php", params);
					if(strResult.equals("{\"states\":\"errors\"}"))
					{
						cwjHandler.post(mUpdateResults_xgtkmmerr);
					}
					else {
						cwjHandler.post(mUpdateResults_xgtkmm);
					}	
				} catch (Exception e)
				{
					cwjHandler.post(mUpdateResults_xgtkmmerr);
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}
	/**
	 * Appends one record row to both lt_tj and the list1 layout.
	 */
	private void setList1(String time,String price) {
		tj_count++;
		lt_tj.add(new list_tkjl(this, null));
		lt_tj.get(tj_count - 1).setTextPrice(price);
		lt_tj.get(tj_count - 1).setTextTime(time);
		list1.addView(lt_tj.get(tj_count - 1));

	}
}
