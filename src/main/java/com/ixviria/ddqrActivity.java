/*
 * Runs the order-confirmation screen: it gathers name, phone, address, memo and a delivery time,
 * checks the phone with an SMS code, and posts the order to order.php on a worker thread. Two
 * routes follow a successful order. The online route sends the order number and amount to the
 * ExternalPartner activity. The cash-on-delivery route calls order_pay_states.php with paytype=3,
 * shows a success dialog and closes the screen. Workers report back by posting Runnables to
 * cwjHandler, and share the isYanZheng flag, the order number ddh and the loading dialog pg. The
 * static fields sum and isPtOrDz are only read here, so they must be set before the activity
 * starts.
 */
package com.ixviria;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.alipay.android.msp.demo.ExternalPartner;
import com.huison.tools.Chuli;
import com.huison.tools.ShareUtil;
import com.huison.tools.Tools;
import com.kj.TipDialog;
import com.kj.dialog_yxcs;
import com.kj.list_ddqr;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ddqrActivity extends Activity {
	
	/**
	 * View and state fields are bound in onCreate; the Runnables and the worker threads below read
	 * them.
	 */
	ImageView btn_return;
	LinearLayout list1;
	Button btn_fsyzm;
	TextView text_sfk, text_ye,text_name,text_phone;
	LinearLayout l_zfb,l_hdfk;
	EditText ed_yzm,ed_name,ed_phone,ed_address,ed_memo;//验证码，姓名，电话，地址，备注
	Button btn_qrzf;//确认支付
	LinearLayout btn_yxcd;
	dialog_yxcs d_yxcs;
	private Dialog dialog_yxcs;
	
	
	
	
	TextView text_date;//日期
	TextView text_shi;//时
	TextView text_fen;//分
	LinearLayout l_shi;//允许选择时
	LinearLayout l_fen;//允许选择分
	LinearLayout r_date;
	/**
	 * Raw JSON text returned by order.php, kept so it can be logged and parsed on the worker
	 * thread.
	 */
	String tjdd_return;//生成的订单信息
	/**
	 * Set from the reply's order_code on the worker thread, then read by the success Runnables and
	 * by handle_HDFK after the post.
	 */
	String ddh;//订单号
	RadioButton rdbtn1;
	RadioButton rdbtn2;
	RadioGroup rdgroup;
	
	/**
	 * Delivery mode and time. The radio listener sets them, and handle_SCDD or handle_SCDD_HDFK
	 * recompute the time just before submitting.
	 */
	String now_songcan_sudu;
	String now_songcan_time;	
	
	/**
	 * sj_id is copied from sjDetailActivity on each create; sum is shown on screen and later
	 * passed to ExternalPartner as the price.
	 */
	public static String sj_id,sum;
	/**
	 * lt_tj and tj_count grow together in setList1, so tj_count - 1 is always the index of the row
	 * just added.
	 */
	public ArrayList<list_ddqr> lt_tj = new ArrayList<list_ddqr>();
	public Integer tj_count = 0;
	/**
	 * The single loading dialog. Each handle_ method replaces it, and the Runnable it posts
	 * dismisses the current one.
	 */
	Dialog pg;
	/**
	 * Static, so code outside this instance can post message 0 to close the dialog opened from
	 * btn_yxcd.
	 */
	public static Handler handler_ui = null;
	public static String isPtOrDz;//平台或店长
	/**
	 * Hour labels 1 to 24 for the hour picker; the index picked maps straight to the label shown.
	 */
	String[] string_shi = { "1时", "2时", "3时", "4时", "5时", "6时", "7时", "8时", "9时", "10时",
					"11时", "12时", "13时", "14时", "15时", "16时", "17时", "18时", "19时",
					"20时", "21时", "22时", "23时", "24时" };
	/**
	 * Minute labels in steps of 10, from 0 up to and including 60.
	 */
	String[] string_fen = { "0分", "10分", "20分", "30分", "40分", "50分","60分" };
	
	Calendar c = null;
	Dialog dialog = null;
	
	/**
	 * Boxed flag, assigned false in onCreate before any click handler can unbox it. It becomes
	 * true after a verified phone or a correct code.
	 */
	Boolean isYanZheng;//是否验证
	String rzrq,ldrq;
	TipDialog td;
	String product_info;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ddqr);

		// Taken again on every create, so a new screen always uses the merchant last opened in
		// sjDetailActivity.
		sj_id = sjDetailActivity.id;
		btn_fsyzm = (Button) findViewById(R.id.ddqr_btn_fsyzm);
		btn_fsyzm.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Checks only that the field is empty; any other text goes straight to the server
				// request.
				if(ed_phone.getText().toString().equals("")){//电话为空提示
					Tools.showSureCancelDialog(ddqrActivity.this, false, true, null,
							"请输入电话号码","确认");
				}else{//电话没空则验证电话
					handle_fsyzm();
				}				
			}
		});

		//返回按钮
		btn_return = (ImageView) findViewById(R.id.ddqr_btn_return);
		btn_return.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						finish();
					}
				});
		
		
		text_date = (TextView) findViewById(R.id.ddqr_text_date);//日期
		text_shi = (TextView) findViewById(R.id.ddqr_text_shi);//时
		text_fen = (TextView) findViewById(R.id.ddqr_text_fen);//分
		// Must run after the three time TextViews are bound, because it writes the default time
		// into them.
		initTime();
		text_name = (TextView) findViewById(R.id.ddqr_text_name);
		text_phone = (TextView) findViewById(R.id.ddqr_text_phone);		
		text_sfk = (TextView) findViewById(R.id.ddqr_text_sfk);
		text_ye = (TextView) findViewById(R.id.ddqr_text_ye);
		r_date = (LinearLayout) findViewById(R.id.ddqr_r_date);
		r_date.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
					// A fresh Calendar on each click, so the picker opens on the current day.
					c = Calendar.getInstance();
						dialog = new DatePickerDialog(ddqrActivity.this,
								new OnDateSetListener() {
									public void onDateSet(DatePicker dp,
											int year, int month, int dayOfMonth) {
										SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
										Date curDate =  new Date(System.currentTimeMillis());        
							            String str = formatter.format(curDate);
										// Compares the current time string with the picked day at
										// 23:59:00. Only a true result from Chuli.BJDX stores the
										// date; otherwise a warning is shown and the old text
										// stays.
										Boolean k = Chuli.BJDX(str,
												String.valueOf(year)+"-"+String.valueOf(month + 1)+"-"+String.valueOf(dayOfMonth)+" "+"23:59:00");
										if (k) {
											String yue = "";
											// Month is zero-based, so month 2 becomes "03" and day
											// 5 becomes "05". rzrq then reads year-03-05, while
											// the string compared above is not padded.
											if (month+1 < 10) {
												yue = "0" + String.valueOf(month + 1);
											} else {
												yue = String.valueOf(month + 1);
											}
											String ri = "";
											if (dayOfMonth < 10) {
												ri = "0" + dayOfMonth;
											} else {
												ri = String.valueOf(dayOfMonth);
											}
											rzrq = String.valueOf(year) + "-"
													+ yue + "-" + ri;
											text_date.setText(rzrq);
										} else {
											Tools.showSureCancelDialog(
													ddqrActivity.this,
													false,
													true,
													null,
													"选择的日期必须大于等于今天!",
													"确认");
										}
									}
								}, c.get(Calendar.YEAR), c
										.get(Calendar.MONTH), c
										.get(Calendar.DAY_OF_MONTH));
						dialog.show();
					}
				});
		l_shi = (LinearLayout) findViewById(R.id.ddqr_l_shi);
		l_shi.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						new AlertDialog.Builder(ddqrActivity.this)
								.setTitle("请选择时")
								.setIcon(android.R.drawable.ic_dialog_info)
								.setSingleChoiceItems(string_shi, 0,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												text_shi.setText(string_shi[which]);	
												dialog.dismiss();
											}
										}).setNegativeButton("取消", null).show();
					}
				});
		l_fen = (LinearLayout) findViewById(R.id.ddqr_l_fen);
		l_fen.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						new AlertDialog.Builder(ddqrActivity.this)
								.setTitle("请选择分")
								.setIcon(android.R.drawable.ic_dialog_info)
								.setSingleChoiceItems(string_fen, 0,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												text_fen.setText(string_fen[which]);
												dialog.dismiss();
											}
										}).setNegativeButton("取消", null).show();
					}
				});
		
		ed_yzm = (EditText) findViewById(R.id.ddqr_ed_yzm);
		ed_address = (EditText) findViewById(R.id.ddqr_ed_address);
		// Restores the address that was saved the last time a payment option was tapped with both
		// fields filled.
		String str = ShareUtil.getPrefString(ddqrActivity.this, "ed_address", "");
		ed_address.setText(str);
		ed_memo = (EditText) findViewById(R.id.ddqr_ed_memo);
		ed_name = (EditText) findViewById(R.id.ddqr_ed_name);
		ed_phone = (EditText) findViewById(R.id.ddqr_ed_phone);
		btn_qrzf = (Button) findViewById(R.id.ddqr_btn_qrzf);
		btn_qrzf.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						// Only address and phone are required; name and memo may be empty.
						if(!ed_address.getText().toString().equals("") && !ed_phone.getText().toString().equals("")){
							// Saved before verification or submission, so the address persists
							// even if those later steps fail.
							ShareUtil.setPrefString(ddqrActivity.this, "ed_address",
									ed_address.getText().toString());//保存地址
						
						//生成订单
						if (!isYanZheng) {
							//如果没有验证
							handle_yz("zfb");
						}else{
							handle_SCDD();
						}
						
						
					}else{
						Tools.showSureCancelDialog(ddqrActivity.this, false,
								true, null, "请先填写完整资料", "确认");
					}
					}
				});

		l_hdfk = (LinearLayout) findViewById(R.id.ddqr_l_hdfk);
		l_hdfk.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						if(!ed_address.getText().toString().equals("") && !ed_phone.getText().toString().equals("")){
							ShareUtil.setPrefString(ddqrActivity.this, "ed_address",
									ed_address.getText().toString());//保存地址
						
						//生成订单
						if (!isYanZheng) {
							//如果没有验证
							handle_yz("hdfk");
						}else{
							handle_SCDD_HDFK();
						}
						
						
					}else{
						Tools.showSureCancelDialog(ddqrActivity.this, false,
								true, null, "请先填写完整资料", "确认");
					}
					}
				});
		l_zfb = (LinearLayout) findViewById(R.id.ddqr_l_zfb);
		// Comparing on the literal keeps a null nocard from throwing; only "1" hides the online
		// option.
		if ("1".equals(mainActivity.nocard)) {
			l_zfb.setVisibility(View.GONE);
		}
		l_zfb.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						if(!ed_address.getText().toString().equals("") && !ed_phone.getText().toString().equals("")){
							ShareUtil.setPrefString(ddqrActivity.this, "ed_address",
									ed_address.getText().toString());//保存地址
						
						//生成订单
						if (!isYanZheng) {
							//如果没有验证
							handle_yz("zfb");
						}else{
							handle_SCDD();
						}
						
						
					}else{
						Tools.showSureCancelDialog(ddqrActivity.this, false,
								true, null, "请先填写完整资料", "确认");
					}
					}
				});
		//查看优惠产生
		btn_yxcd = (LinearLayout) findViewById(R.id.ddqr_btn_yxcd);
		btn_yxcd.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						new AlertDialog.Builder(ddqrActivity.this)
								.setView(arg0)
								.setNegativeButton("确定", null)
								.show();
					}
				});
		
		rdbtn1 = (RadioButton) findViewById(R.id.ddqr_rdbtn1);
		rdbtn2 = (RadioButton) findViewById(R.id.ddqr_rdbtn2);
		rdgroup = (RadioGroup) findViewById(R.id.ddqr_rdgroup);
		rdgroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The second branch captures the time text as it is at that moment; the
						// submit methods read the TextViews again anyway.
						if (checkedId == rdbtn1.getId()) {
							now_songcan_sudu = "立即送达";
							now_songcan_time = "";
						}
						if (checkedId == rdbtn2.getId()) {
							now_songcan_sudu = "指定时间";
							now_songcan_time = text_date.getText().toString()+"  "+text_shi.getText().toString()+text_fen.getText().toString();
						}				
					}
				});
			
		// Message 0 dismisses the dialog opened from btn_yxcd; every message, including others, is
		// also passed to the superclass.
		handler_ui = new Handler() {
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 0:
						dialog_yxcs.dismiss();
						break;
					}
				}
				super.handleMessage(msg);
			}
		};		
		ed_name.setText(mainActivity.now_username);
		ed_phone.setText(mainActivity.now_userphone);
		text_sfk.setText("实付款："+sum);
		text_ye.setText(String.valueOf(mainActivity.now_money_ye));
		rdbtn1.setChecked(true);rdbtn2.setChecked(false);
		// Reset on each create, so every new screen needs a correct code or a verified result from
		// handle_fsyzm before it submits.
		isYanZheng = false;
		
		
		//关于优惠产生的对话框
		btn_yxcd.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Each click builds a new view and dialog; handler_ui's message 0 closes the
				// latest one held in dialog_yxcs.
				d_yxcs = new dialog_yxcs(ddqrActivity.this, null);
				dialog_yxcs = new Dialog(ddqrActivity.this,
						R.style.pop_dialog);
				dialog_yxcs.setContentView(d_yxcs);
				dialog_yxcs.show();
			}
		});
		ed_memo.setText("");
		//产品信息
		product_info = "";
		// Builds one "_id|count|price" entry per cart index, stripping a trailing ".0" from the
		// price. For example, items (12, 2, 8.0) and (15, 1, 6.5) give "_12|2|8_15|1|6.5". The
		// three gwc lists must be the same length.
		for (int i = 0; i < mainActivity.gwc_id.size(); i++) {
			product_info += "_" + mainActivity.gwc_id.get(i) + "|"
					+ mainActivity.gwc_sum.get(i) + "|" + String.valueOf(mainActivity.gwc_price.get(i)).replaceAll("\\.0$", "");
		}
		Log.v("封装的A", product_info);
		// Drops the leading underscore, giving "12|2|8_15|1|6.5". This needs at least one cart
		// entry, because substring(1, 0) on the empty string throws.
		product_info = product_info.substring(1, product_info.length());
		Log.v("封装的产品信息", product_info);
		
	}


	/**
	 * Shows list1 as the whole body of a plain alert dialog.
	 */
	private void ShowMsg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(list1);
		builder.create().show();
	}
	/**
	 * Adds one row with a name, a price prefixed with ￥ and a count suffixed with 份. For example,
	 * ("rice", "8", "2") shows ￥8 and 2份.
	 */
	private void setList1(String name, String price,String sum) {
		tj_count++;
		lt_tj.add(new list_ddqr(this, null));
		lt_tj.get(tj_count - 1).setTextName(name);
		String p = "￥"+price;	
		String s = sum+"份";	
		lt_tj.get(tj_count - 1).setTextPrice(p);
		lt_tj.get(tj_count - 1).setTextSum(s);	
		list1.addView(lt_tj.get(tj_count - 1));
	}

	
	
	//生成订单
   public void handle_SCDD() {
	   // Shown on the UI thread before the worker starts; every outcome below, including an
	   // exception, posts a Runnable that dismisses it.
	   pg = Tools.showLoadingDialog(ddqrActivity.this, true, "生成订单");
	   if("指定时间".equals(this.now_songcan_sudu)){//指定时间
		   // Joins date, hour and minute with no separator, for example date + "14时" + "30分".
		   String time =this.text_date.getText().toString()+this.text_shi.getText().toString()+this.text_fen.getText().toString();
		   this.now_songcan_time = time;
	   }else{
		   // For immediate delivery, link_time carries the immediate label itself, while link_sudu
		   // keeps whatever the radio group last set.
		   this.now_songcan_time = "立即送达";
	   }	
		Thread t3 = new Thread() {
			public void run() {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("sj_id",ddqrActivity.sj_id));//商家id
					params.add(new BasicNameValuePair("user_name",ed_name.getText().toString()));//用户姓名
					// The contact name and phone come from the logged-in user in mainActivity, not
					// from the edit fields; only user_name uses ed_name.
					params.add(new BasicNameValuePair("link_man",mainActivity.now_username));//联系人姓名
					params.add(new BasicNameValuePair("link_tel",mainActivity.now_userphone));//联系人电话
					params.add(new BasicNameValuePair("link_address",ed_address.getText().toString()));//送货地址
					params.add(new BasicNameValuePair("link_time",now_songcan_time));//送餐时间
					params.add(new BasicNameValuePair("link_sudu",now_songcan_sudu));//送餐速度
					params.add(new BasicNameValuePair("link_ren","1"));//联系人人数，默认1
					Log.d("TAG", "外卖："+ddqrActivity.isPtOrDz);
					params.add(new BasicNameValuePair("order_flag",ddqrActivity.isPtOrDz));
					params.add(new BasicNameValuePair("meno", ed_memo.getText().toString()));

					params.add(new BasicNameValuePair("product_info", product_info));

					params.add(new BasicNameValuePair("order_source", "android"));
					
					tjdd_return = Chuli.postData(Chuli.yuming
							+ "/jiekou/order.php", params);
					// The phone fallback for an empty name only affects the logged URL, not the
					// posted form.
					String username = ed_name.getText().toString();
					if(username.equals("")){username=mainActivity.now_userphone;}
					Log.v("提交订单链接：",Chuli.yuming
							+ "/jiekou/order.php?user_name=" + username
							+ "&link_man="
							+ mainActivity.now_username
							+ "&link_tel=" + mainActivity.now_userphone
							+ "&order_flag="
							+ ddqrActivity.isPtOrDz
							+ "&meno=" + ed_memo.getText().toString()
							+ "&product_info=" + product_info);
					Log.v("提交订单返回：", tjdd_return);
					// The reply must contain "states", and "order_code" on success; a missing key
					// or bad JSON throws and leads to the failure Runnable.
					JSONObject p = new JSONObject(tjdd_return);
					if(p.getString("states").equals("success")){
						ddh = p.getString("order_code");
						// The Runnable runs on the main thread through cwjHandler, so it can touch
						// views and start an activity.
						cwjHandler.post(mUpdateResults_success);
					}else{
						cwjHandler.post(mUpdateResults_fail);
					}
				} catch (Exception e) {
					e.printStackTrace();
					cwjHandler.post(mUpdateResults_fail);
				}
			}
		};
		t3.start();
	}

   //生成订单,货到付款
   public void handle_SCDD_HDFK() {
	   pg = Tools.showLoadingDialog(ddqrActivity.this, true, "生成订单");
	   if("指定时间".equals(this.now_songcan_sudu)){//指定时间
		   // This route joins the parts with single spaces, for example date + " 14时 30分".
		   String time =this.text_date.getText().toString()+" "+this.text_shi.getText().toString()+" "+this.text_fen.getText().toString();
		   this.now_songcan_time = time;
	   }else{
		   this.now_songcan_time = "立即送达";
	   }	
		Thread t3 = new Thread() {
			public void run() {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("sj_id",ddqrActivity.sj_id));//商家id
					params.add(new BasicNameValuePair("user_name",ed_name.getText().toString()));//用户姓名
					params.add(new BasicNameValuePair("link_man",mainActivity.now_username));//联系人姓名
					params.add(new BasicNameValuePair("link_tel",mainActivity.now_userphone));//联系人电话
					params.add(new BasicNameValuePair("link_address",ed_address.getText().toString()));//送货地址
					params.add(new BasicNameValuePair("link_time", now_songcan_time));//送餐时间
					params.add(new BasicNameValuePair("link_sudu",now_songcan_sudu));//送餐速度
					params.add(new BasicNameValuePair("link_ren","1"));//联系人人数，默认1
					params.add(new BasicNameValuePair("order_flag", isPtOrDz));
					
					params.add(new BasicNameValuePair("meno", ed_memo.getText().toString()));

					params.add(new BasicNameValuePair("product_info", product_info));

					params.add(new BasicNameValuePair("order_source", "android"));
					
					tjdd_return = Chuli.postData(Chuli.yuming
							+ "/jiekou/order.php", params);
					String username = ed_name.getText().toString();
					if(username.equals("")){username=mainActivity.now_userphone;}
					Log.v("提交订单链接：",Chuli.yuming
							+ "/jiekou/order.php?user_name=" + username
							+ "&link_man="
							+ mainActivity.now_username
							+ "&link_tel=" + mainActivity.now_userphone
							+ "&order_flag="
							+ ddqrActivity.isPtOrDz
							+ "&meno=" + ed_memo.getText().toString()
							+ "&product_info=" + product_info);
					Log.v("提交订单返回：", tjdd_return);
					JSONObject p = new JSONObject(tjdd_return);
					if(p.getString("states").equals("success")){
						ddh = p.getString("order_code");
						// The success Runnable here does not open the online payment flow; it goes
						// on to notify the server through handle_HDFK.
						cwjHandler.post(mUpdateResults_success_hdfk);
					}else{
						cwjHandler.post(mUpdateResults_fail);
					}
				} catch (Exception e) {
					e.printStackTrace();
					cwjHandler.post(mUpdateResults_fail);
				}
			}
		};
		t3.start();
	}   
	
//订单生成成功，进入支付宝
   	final Handler cwjHandler = new Handler();
	/**
	 * Fills ExternalPartner's static fields before starting it. The price is the static sum shown
	 * on this screen, and the order number is ddh from the server reply.
	 */
	final Runnable mUpdateResults_success= new Runnable() {
		public void run() {
			pg.dismiss();
			ExternalPartner.subject="哇生活订单"+ddh;
			ExternalPartner.body="哇生活订单"+ddh;
			ExternalPartner.price=sum;
			ExternalPartner.ddh = ddh;
			Intent it = new Intent(ddqrActivity.this,ExternalPartner.class);
			startActivity(it);
		}
	};
	
	//货到付款订单生成成功
	final Runnable mUpdateResults_success_hdfk= new Runnable() {
		public void run() {
			// Dismisses the order dialog first, because handle_HDFK assigns a new loading dialog
			// to pg.
			pg.dismiss();
			handle_HDFK();
		}
	};
	
	//订单生成失败
   	final Runnable mUpdateResults_fail= new Runnable() {
   		public void run() {
   			pg.dismiss();
   			Tools.showSureCancelDialog(ddqrActivity.this, false,
   					true, null, "提交订单失败", "确认");
   		}
   	};
	
	
	/**
	 * 货到付款订单已提交，提示成功并关闭页面
	 */
   	final Runnable mUpdateResults_hdfk= new Runnable() {
   		// Kept in a field so the click listener can dismiss the same dialog before finishing the
   		// activity.
   		private AlertDialog dialog2;
		public void run() {
   			pg.dismiss();
   			dialog2 = Tools.showSureCancelDialog(ddqrActivity.this, true,
   					false, new OnClickListener() {
   						public void onClick(View v) {
   							dialog2.dismiss();
   							finish();
   							
   						}
   					}, "提交订单成功", null);
   		}
   	};
	
	
	/**
	 * 未验证，验证码已发送
	 */
	final Runnable mUpdateResults_wyz= new Runnable() {
		// Posted when order_sms.php reports the phone as unverified; the server is then expected
		// to have sent a code.
		public void run() {
			pg.dismiss();			
			Tools.showSureCancelDialog(ddqrActivity.this, false,
					true, null, "验证码已发送至您手机，请查收", "确认");
		}
	};
	
	/**已验证*/
	final Runnable mUpdateResults_yyz= new Runnable() {
		public void run() {
			pg.dismiss();			
			// Lets the payment clicks skip handle_yz, and replaces the code field's text with a
			// notice.
			isYanZheng = true;
			ed_yzm.setText("该手机号已认证");
		}
	};
	
	
	/**
	 * 
	 * 验证后生成订单支付宝
	 */
   	final Runnable mUpdateResults_yzm_right_zfb= new Runnable() {
   		public void run() {
   			// Dismisses the verification dialog before handle_SCDD shows its own.
   			pg.dismiss();
   			handle_SCDD();
   		}
   	};
   	/**
   	 * 
   	 * 验证后生成订单，货到付款
   	 */
	final Runnable mUpdateResults_yzm_right_hdfk= new Runnable() {
		public void run() {
			// Dismisses the verification dialog before handle_SCDD_HDFK shows its own.
			pg.dismiss();
			handle_SCDD_HDFK();
		}
	};
   	
   	
	/**
	 * 
	 * 验证码错误
	 */
   	final Runnable mUpdateResults_yzm_err= new Runnable() {
   		public void run() {
   			// isYanZheng is left unchanged, so the next payment tap runs handle_yz again.
   			pg.dismiss();
   			
   			Tools.showSureCancelDialog(ddqrActivity.this, false,
					true, null, "验证码错误", "确认");
   		}
   	};
   	/**货到付款通知服务器*/
   	public void handle_HDFK() {
		// Sends order_code=ddh and paytype=3 by GET and ignores the reply body. If an exception
		// occurs, nothing is posted, so the loading dialog stays open.
		pg = Tools.showLoadingDialog(ddqrActivity.this, true, "提交订单");
		Thread t3 = new Thread() {
			public void run() {
				try {
					Chuli
							.getHtml(Chuli.yuming
									+ "/jiekou/order_pay_states.php?"
									+ "order_code=" + ddh
									+ "&"+"paytype=3");
					Log.v("通知订单链接：", Chuli.yuming
							+ "/jiekou/order_pay_states.php?"
							+ "order_code=" + ddh
							+ "&"+"paytype=3");
					cwjHandler.post(mUpdateResults_hdfk);
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		t3.start();
	}
   	
	
   	/**实时验证*/
	public void handle_fsyzm() {
		// Asks order_sms.php about the typed phone; only a "renzheng" value of exactly "TRUE"
		// counts as verified. An exception is only printed and posts nothing.
		pg = Tools.showLoadingDialog(ddqrActivity.this, true, "正在验证");
		Thread t3 = new Thread() {
			public void run() {
				try {
					String a = Chuli.getHtml(Chuli.yuming
							+ "/jiekou/order_sms.php?" + "phone="
							+ ed_phone.getText().toString());
					Log.v("验证链接：", Chuli.yuming
							+ "/jiekou/order_sms.php?" + "phone="
							+ ed_phone.getText().toString());
					Log.v("验证返回:", a);
					JSONObject p = new JSONObject(a);
					String renzheng = p.getString("renzheng");
					if (renzheng.equals("TRUE")) {
						cwjHandler.post(mUpdateResults_yyz);
					} else {
						cwjHandler.post(mUpdateResults_wyz);
					}					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		t3.start();
	}
	
	/**验证*/
	public void  handle_yz(final String type) {
		// type picks the follow-up: "hdfk" or "zfb"; any other value posts nothing even after a
		// correct code. isYanZheng is set on the worker thread before the post.
		pg = Tools.showLoadingDialog(ddqrActivity.this, true, "正在验证");
		Thread t3 = new Thread() {
			public void run() {
				try {
					String a = Chuli.getHtml(Chuli.yuming
							+ "/jiekou/order_sms_do.php?" + "phone="
							+ ed_phone.getText().toString() + "&sms="
							+  ed_yzm.getText().toString());
					// 日志中不记录验证码
					Log.v("验证验证码链接：", Chuli.yuming
							+ "/jiekou/order_sms_do.php?" + "phone="
							+ ed_phone.getText().toString() + "&sms=");
					Log.v("验证验证码返回:", a);
					JSONObject p = new JSONObject(a);
					// Any "states" other than "success" counts as a wrong code; a missing key
					// throws, and the exception is only printed.
					String states = p.getString("states");
					if (states.equals("success")) {
						isYanZheng = true;
						if(type.equals("hdfk")){
							cwjHandler.post(mUpdateResults_yzm_right_hdfk);
						}
						if(type.equals("zfb")){
							cwjHandler.post(mUpdateResults_yzm_right_zfb);
						}						
					} else {
						cwjHandler.post(mUpdateResults_yzm_err);
					}	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		t3.start();
	}
	/**
	 * Defaults the delivery time to 45 minutes from now. For example, 13:20 shows the next hour as
	 * "14时" and "5分", and the date rolls to the next day near midnight. Minutes are shown exactly,
	 * not rounded to the picker's 10-minute steps.
	 */
	private void initTime() {
		Calendar cale = Calendar.getInstance();
		cale.add(Calendar.MINUTE, 45);
		Date date = cale.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dateTime = sdf.format(date);
		text_date.setText(dateTime);
		text_shi.setText(date.getHours()+"时");
		text_fen.setText(date.getMinutes()+"分");
	}
	
	
}
