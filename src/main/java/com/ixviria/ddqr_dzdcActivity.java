/*
 * Runs an order confirmation screen for the shop whose id is copied from sjDetailActivity.id. The
 * user picks a date, hour, minute and party size, confirms name, phone and memo, then taps one of
 * three submit paths. Each path first checks isYanZheng; if the phone is not verified yet,
 * handle_yz checks the typed SMS code and, on success, continues into the matching submit method.
 * Every network call runs on a plain Thread and comes back to the main thread only through
 * Runnables posted to cwjHandler, which dismiss the shared loading dialog pg and show the outcome.
 * The cart from mainActivity is packed into product_info once in onCreate.
 */
package com.ixviria;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.widget.TextView;

import com.alipay.android.msp.demo.ExternalPartner;
import com.huison.tools.Chuli;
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

/**
 * Keeps all form state in fields so the worker threads and the cwjHandler Runnables can read the
 * current text and the last order code ddh. Each handle_ method replaces pg with a new loading
 * dialog.
 */
public class ddqr_dzdcActivity extends Activity {
	/**
	 * Static, so other code can send messages to it without an instance; it is null until onCreate
	 * builds it, and each new instance of this activity overwrites it.
	 */
	public static Handler handler_ui = null;
	/**
	 * setList1 keeps tj_count equal to lt_tj.size(), so index tj_count - 1 always names the row
	 * just added.
	 */
	public ArrayList<list_ddqr> lt_tj = new ArrayList<list_ddqr>();
	public Integer tj_count = 0;
	LinearLayout 	l_renshu,l_hdfk, l_zfb, btn_yxcd,l_shi,l_fen;
	private LinearLayout l_ydlw;
	ImageView btn_return;
	Button  btn_qrzf,btn_fsyzm;
	EditText ed_name ,ed_phone,ed_memo,ed_yzm;
	/**
	 * sj_id is refreshed from sjDetailActivity.id in every onCreate; isPtOrDz is sent unchanged as
	 * order_flag by all three submit methods.
	 */
	public static  String sj_id,isPtOrDz;
	Dialog pg;
	LinearLayout r_date,list1;
	TextView	text_date,text_shi,text_fen,
				text_name,text_phone,text_sfk,
				text_ye,text_renshu;
	/**
	 * tjdd_return holds the raw JSON of the last submit, rzrq the zero-padded date last accepted
	 * by the picker, and ddh the order_code of a successful submit, which handle_HDFK and the
	 * success Runnables read later.
	 */
	String tjdd_return,ldrq,rzrq,
			product_info,ddh;
	
	/**
	 * Hour choices run from 1时 to 24时; the chosen label text is copied verbatim into the request
	 * time strings.
	 */
	String[] string_shi = new String[] { "1时", "2时",
			"3时", "4时", "5时", "6时","7时", "8时",
			"9时", "10时", "11时", "12时","13时", "14时",
			"15时", "16时", "17时", "18时","19时", "20时", 
			"21时","22时","23时","24时",
			};
	/**
	 * Minute choices go in steps of ten, but initTime writes the clock minute directly, so the
	 * field can hold a value such as 37分 that is not in this list.
	 */
	String[] string_fen = new String[] { "00分", "10分",
			"20分", "30分", "40分", "50分","60分"};
	String[] string_renshu = new String[] { "1人", "2人",
			"3人", "4人", "5人", "6人","7人", "8人",
			"9人", "10人以上"};
	/**
	 * Static and read both in onCreate and when the payment screen is launched, so whatever value
	 * it holds when this screen opens is what both use.
	 */
	public static String sum="0";
	/**
	 * Boxed flag that the submit listeners unbox; onCreate sets it to false before any click can
	 * arrive. It becomes true after an accepted code or when handle_fsyzm reports the phone as
	 * already verified.
	 */
	Boolean isYanZheng;
	
	private TipDialog td;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ddqr_dzdc);
		// Copies the reference once per creation, so a later assignment to sjDetailActivity.id
		// does not change an open screen.
		sj_id=sjDetailActivity.id;
		
		btn_fsyzm=(Button) findViewById(R.id.ddqr_dzdc_btn_fsyzm);
		btn_fsyzm.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				// Requesting a code needs a phone number; an empty field shows a prompt instead of
				// calling the server.
				if(!ed_phone.getText().toString().equals("")){
					handle_fsyzm();
				}else{
					Tools.showSureCancelDialog(ddqr_dzdcActivity.this, false, true, null, "请先输入电话号码", "确认");
				}
			}
		});
		
		btn_return=(ImageView) findViewById(R.id.ddqr_dzdc_btn_return);
		btn_return.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				finish();
			}
		});
		
		text_date=(TextView) findViewById(R.id.ddqr_dzdc_text_date);
		text_shi=(TextView) findViewById(R.id.ddqr_dzdc_text_shi);
		text_fen=(TextView) findViewById(R.id.ddqr_dzdc_text_fen);
		text_renshu=(TextView) findViewById(R.id.ddqr_dzdc_text_renshu);
		// Must run after the three text views above are looked up, because it writes the default
		// date, hour and minute into them.
		initTime();
		
		text_name=(TextView) findViewById(R.id.ddqr_dzdc_text_name);
		text_phone=(TextView) findViewById(R.id.ddqr_dzdc_text_phone);
		text_sfk=(TextView) findViewById(R.id.ddqr_dzdc_text_sfk);
		text_ye=(TextView) findViewById(R.id.ddqr_dzdc_text_ye);
		
		r_date=(LinearLayout) findViewById(R.id.ddqr_dzdc_r_date);
		r_date.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Each tap makes a fresh Calendar, so the picker opens on today's date.
				c = Calendar.getInstance();   
				dialog = new DatePickerDialog(ddqr_dzdcActivity.this, new DatePickerDialog.OnDateSetListener() {
					
					public void onDateSet(DatePicker dp, int year, int month,
							int dayOfMonth) {

						// The current time and the chosen day at 23:59:00 go to Chuli.BJDX. A true
						// result updates the date. A false one leaves text_date and rzrq as they
						// were and shows a prompt that the date must be today or later.
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
						Date curDate = new Date(System.currentTimeMillis());//获取当前时间
						String	str = formatter.format(curDate);
						Boolean ok=Chuli.BJDX(str,String.valueOf(year)+"-"+String.valueOf(month+1)+"-"+String.valueOf(dayOfMonth)+" "+"23:59:00");
						if(ok){
							String yue,ri;
							// DatePicker months are zero-based, hence month+1. Both parts are
							// padded to two digits, so month index 2 and day 5 give "03" and "05".
							if(month+1<10){
								yue="0"+String.valueOf(month+1);
							}else{
								yue=String.valueOf(month+1);
							}
							if(dayOfMonth<10){
								ri="0"+dayOfMonth;
							}else{
								ri=String.valueOf(dayOfMonth);
							}
							
							rzrq=String.valueOf(year)+"-"+yue+"-"+ri;
							text_date.setText(rzrq);
						}else{
							Tools.showSureCancelDialog(ddqr_dzdcActivity.this, false, true, null, "选择的日期必须大于等于今天", "确认");
						}
						
					}
				},
				c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
				dialog.show();
			}
		});
		
		l_shi=(LinearLayout) findViewById(R.id.ddqr_dzdc_l_shi);
		l_shi.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				// Each picker opens with its first entry checked, not the current text, and writes
				// the chosen label straight into its text view.
				new AlertDialog.Builder(ddqr_dzdcActivity.this)
				.setTitle("请选择时")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(string_shi, 0, 
				  new DialogInterface.OnClickListener() {

				   public void onClick(DialogInterface dialog, int which) {
					   text_shi.setText(string_shi[which]);
				    dialog.dismiss();
				   }
				  }
				)
				.setNegativeButton("取消", null)
				.show();
			}
		});
		l_fen=(LinearLayout) findViewById(R.id.ddqr_dzdc_l_fen);
		l_fen.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				new AlertDialog.Builder(ddqr_dzdcActivity.this)
				.setTitle("请选择分")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(string_fen, 0, 
				  new DialogInterface.OnClickListener() {

				   public void onClick(DialogInterface dialog, int which) {
					   text_fen.setText(string_fen[which]);
				    dialog.dismiss();
				   }
				  }
				)
				.setNegativeButton("取消", null)
				.show();
			}
		});
		
		l_renshu=(LinearLayout) findViewById(R.id.ddqr_dzdc_l_renshu);
		l_renshu.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				new AlertDialog.Builder(ddqr_dzdcActivity.this)
				.setTitle("请选择人数")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(string_renshu, 0, 
				  new DialogInterface.OnClickListener() {

				   public void onClick(DialogInterface dialog, int which) {
					   text_renshu.setText(string_renshu[which]);
				    dialog.dismiss();
				   }
				  }
				)
				.setNegativeButton("取消", null)
				.show();
			}
		});
		
		ed_yzm	=(EditText) findViewById(R.id.ddqr_dzdc_ed_yzm);
		
		ed_memo=(EditText) findViewById(R.id.ddqr_dzdc_ed_memo);

		ed_name=(EditText) findViewById(R.id.ddqr_dzdc_ed_name);
		ed_phone=(EditText) findViewById(R.id.ddqr_dzdc_ed_phone);
		btn_qrzf=(Button) findViewById(R.id.ddqr_dzdc_btn_qrzf);
		btn_qrzf.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				// The confirm button and l_zfb follow the same path. With an unverified phone it
				// goes through handle_yz("zfb"), which reaches handle_SCDD only if the code is
				// accepted.
				if(!ed_phone.getText().toString().equals("")){
					if(!isYanZheng){
						//验证手机
						handle_yz("zfb");
					}else{
						handle_SCDD();
					}
				}else{
					new AlertDialog.Builder(ddqr_dzdcActivity.this)
					.setTitle("提示")
					.setMessage("请先填写完整资料！")
					.setNegativeButton("确定", null)
					.show();
				}
			}
		});
		l_hdfk=(LinearLayout) findViewById(R.id.ddqr_dzdc_l_hdfk);
		l_hdfk.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if(!ed_phone.getText().toString().equals("")  ){
					if(!isYanZheng){
						//验证手机
						handle_yz("hdfk");
					}else{
						handle_SCDD_HDFK();
					}
				}else{
					Tools.showSureCancelDialog(ddqr_dzdcActivity.this, false, true, null, "请先填写完整资料", "确认");
				}
			}
		});
		l_zfb=(LinearLayout) findViewById(R.id.ddqr_dzdc_l_zfb);
		l_ydlw = (LinearLayout) findViewById(R.id.ddqr_dzdc_ydlw);
		// When nocard is "1", the online-pay row is hidden and the reservation row is shown
		// instead. The confirm button keeps calling handle_SCDD either way, and handle_SCDD tags
		// the memo under the same flag.
		if("1".equals(mainActivity.nocard)){
			l_zfb.setVisibility(View.GONE);
			l_ydlw.setVisibility(View.VISIBLE);
		}else{
			l_zfb.setVisibility(View.VISIBLE);
			l_ydlw.setVisibility(View.GONE);
		}
		l_zfb.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if(!ed_phone.getText().toString().equals("")  ){
					if(!isYanZheng){
						//验证手机
						handle_yz("zfb");
					}else{
						handle_SCDD();
					}
				}else{
					Tools.showSureCancelDialog(ddqr_dzdcActivity.this, false, true, null, "请先填写完整资料", "确认");
				}
			}
		});
		l_ydlw.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if(!ed_phone.getText().toString().equals("")  ){
					if(!isYanZheng){
						//验证手机
						handle_yz("ydlw");
					}else{
						handle_SCDD_YDLW();
					}
				}else{
					Tools.showSureCancelDialog(ddqr_dzdcActivity.this, false, true, null, "请先填写完整资料", "确认");
				}
			}
		});
		
		btn_yxcd=(LinearLayout) findViewById(R.id.ddqr_dzdc_btn_yxcd);
		btn_yxcd.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				new AlertDialog.Builder(ddqr_dzdcActivity.this)
				.setView(v)
				.setNegativeButton("确定", null)
				.show();
			}
		});
		
		// Dismisses the dialog opened by btn_yxcd when a message with what 0 arrives. This assumes
		// btn_yxcd has been tapped, since dialog_yxcs is null until then.
		handler_ui = new Handler() {

			// 消息响应
			@Override
			public void handleMessage(Message msg) { // 处理消息
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 0:
						// 关闭弹出的对话框
						dialog_yxcs.dismiss();
						break;
					}
				}
				super.handleMessage(msg);
			}
		};
		
		ed_name.setText(mainActivity.now_username);
		ed_phone.setText(mainActivity.now_userphone);
		
	
		// Shows sum as it was at creation; a later change to the static value does not update this
		// text.
		text_sfk.setText("实付款："+sum);
		text_ye.setText(String.valueOf(mainActivity.now_money_ye));
		
		
		isYanZheng=false;
		// Each tap builds a new dialog_yxcs view and Dialog and keeps them in fields, so
		// handler_ui dismisses only the most recent one.
		btn_yxcd.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				d_yxcs = new dialog_yxcs(ddqr_dzdcActivity.this, null);
				dialog_yxcs=new Dialog(ddqr_dzdcActivity.this, R.style.pop_dialog);
				dialog_yxcs	.setContentView(d_yxcs);
				dialog_yxcs.show();
			}
		});
		
		// Packs the cart lists index by index as id|count|price joined by underscores, with a
		// trailing .0 stripped from each price. For example, ids 12 and 7, counts 2 and 1 and
		// prices printing as 18.0 and 9.5 give "12|2|18_7|1|9.5". gwc_sum and gwc_price must be at
		// least as long as gwc_id.
		ed_memo.setText("");
		product_info="";
		for(int i=0;i<mainActivity.gwc_id.size();i++){
			product_info += "_"+mainActivity.gwc_id.get(i)+"|"+mainActivity.gwc_sum.get(i)+"|"+ String.valueOf(mainActivity.gwc_price.get(i)).replaceAll("\\.0$", "");
		}
		Log.v("封装的A",product_info);
		// Every entry starts with an underscore, so the first character is dropped. An empty cart
		// skips the cut, which would otherwise throw on substring(1, 0).
		if(!"".equals(product_info)){
			product_info=product_info.substring(1, product_info.length());
		}
		Log.v("封装的产品信息",product_info);

	}
	
	
	//预留订座提交 
	protected void handle_SCDD_YDLW() {
		// Submits a table reservation without cart contents to order_no.php. The time is the hour
		// and minute text joined with no separator, such as "18时30分", and the date goes separately
		// as link_day.
		pg = Tools.showLoadingDialog(ddqr_dzdcActivity.this, true, "正在申请");
		String time = text_shi.getText().toString()+text_fen.getText().toString();
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("sj_id", sj_id));
					nvps.add(new BasicNameValuePair("user_name", ed_name.getText().toString()));
					nvps.add(new BasicNameValuePair("link_man", mainActivity.now_username));
					nvps.add(new BasicNameValuePair("link_tel", mainActivity.now_userphone));
					nvps.add(new BasicNameValuePair("link_day", text_date.getText().toString()));
					nvps.add(new BasicNameValuePair("link_time", time));
					nvps.add(new BasicNameValuePair("link_ren", text_renshu.getText().toString()));
			        nvps.add(new BasicNameValuePair("order_flag", isPtOrDz));
					nvps.add(new BasicNameValuePair("meno", ed_memo.getText().toString()));
					nvps.add(new BasicNameValuePair("order_source", "android"));
					tjdd_return =Chuli.postData(Chuli.yuming+"/jiekou/order_no.php",nvps);
					
					// username only feeds the log line below; the request itself sends the name
					// field as typed.
					String username=ed_name.getText().toString();
					if(username.equals("")){
						username=mainActivity.now_userphone;
					}
					Log.v("提交订单链接：", Chuli.yuming+"/jiekou/order.php?user_name="+username+"&link_man="+mainActivity.now_username+"&link_tel="+mainActivity.now_userphone+"&order_flag="+isPtOrDz+"&meno="+ed_memo.getText().toString()+"&product_info="+product_info	);
					Log.v("提交订单返回：", tjdd_return);
					// A reply whose states is success stores ddh from order_code. Any other
					// states, a missing key, unparsable JSON or a network exception all end in
					// mUpdateResults_fail, which dismisses pg.
					JSONObject json = new JSONObject(tjdd_return);
					if (json.getString("states").equals("success")) {

						ddh = json.getString("order_code");
						cwjHandler.post(mUpdateResults_success_ydlw);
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


	/**
	 * Shared with the date-row listener; each tap replaces both with a new Calendar and
	 * DatePickerDialog.
	 */
	Calendar c = null;
	Dialog dialog = null;
	
	 /**
	  * Fills date, hour and minute with the time 45 minutes from now, so the default order time
	  * lies ahead of the present; at 23:30 this gives the next day's date with 0时 and 15分. Neither
	  * value is padded, and the hour comes out 0 to 23, while the hour list runs 1 to 24.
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
	
	/**
	 * Shows list1 in a plain dialog; setList1 is what adds rows to list1.
	 */
	private void ShowMsg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ddqr_dzdcActivity.this);
		builder.setView(list1);
		builder.create().show();
	}

	/**
	 * Appends one cart row to both lt_tj and list1, with ￥ before the price and 份 after the count.
	 * tj_count is raised first so that tj_count - 1 is the new row's index.
	 */
	private void setList1(String name, String price, String sum) {
		tj_count += 1;
		lt_tj.add(new list_ddqr(this, null));
		lt_tj.get(tj_count - 1).setTextName(name);
		lt_tj.get(tj_count - 1).setTextPrice("￥" + price);
		lt_tj.get(tj_count - 1).setTextSum(sum + "份");
		list1.addView(lt_tj.get(tj_count - 1));
	}

	
	/**
	 * Created while the activity is constructed on the main thread, so every Runnable posted here
	 * runs on the UI thread and may touch views and pg.
	 */
	final Handler cwjHandler = new Handler();
	//外卖
    public void    handle_SCDD(){

		// Submits a cart order to order.php and, on success, passes ddh to the payment screen. The
		// time joins date, hour and minute with spaces, such as "<date> 18时 30分", and is sent as
		// both link_time and add_time.
		pg= Tools.showLoadingDialog(ddqr_dzdcActivity.this, true, "生成订单");
		
		final String time = text_date.getText().toString()+" "+text_shi.getText().toString()+" "+
				text_fen.getText().toString();
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("sj_id", sj_id));
					nvps.add(new BasicNameValuePair("user_name", ed_name.getText().toString()));
					nvps.add(new BasicNameValuePair("link_man", mainActivity.now_username));
					nvps.add(new BasicNameValuePair("link_tel", mainActivity.now_userphone));
					nvps.add(new BasicNameValuePair("link_address", ""));
					nvps.add(new BasicNameValuePair("link_time", time));
					nvps.add(new BasicNameValuePair("link_sudu", ""));
			        nvps.add(new BasicNameValuePair("order_flag", isPtOrDz));
			        //预留订座
			        String memo="1".equals(mainActivity.nocard)?ed_memo.getText().toString().concat("--预留订座"):ed_memo.getText().toString();
					nvps.add(new BasicNameValuePair("meno", memo));
					nvps.add(new BasicNameValuePair("product_info", product_info));
					nvps.add(new BasicNameValuePair("link_ren", text_renshu.getText().toString()));
					nvps.add(new BasicNameValuePair("add_time", time));
					//订单来源
					nvps.add(new BasicNameValuePair("order_source", "android"));
					Log.d("TAG", "外卖："+isPtOrDz);
					tjdd_return =Chuli.postData(Chuli.yuming+"/jiekou/order.php",nvps);
					
					String username=ed_name.getText().toString();
					if(username.equals("")){
						username=mainActivity.now_userphone;
					}
					Log.v("提交订单链接：", Chuli.yuming+"/jiekou/order.php?user_name="+username+"&link_man="+mainActivity.now_username+"&link_tel="+mainActivity.now_userphone+"&order_flag="+isPtOrDz+"&meno="+ed_memo.getText().toString()+"&product_info="+product_info	);
					Log.v("提交订单返回：", tjdd_return);
					// Reply handling matches handle_SCDD_YDLW, except that success posts
					// mUpdateResults_success, which opens ExternalPartner.
					JSONObject json = new JSONObject(tjdd_return);
					if (json.getString("states").equals("success")) {

						ddh = json.getString("order_code");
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
    };
	
    //到店
    public void    handle_SCDD_HDFK(){

		// Uses a cancelable ProgressDialog instead of the Tools loading dialog. The time here
		// joins date, hour and minute with no spaces, unlike handle_SCDD.
		pg= ProgressDialog.show(ddqr_dzdcActivity.this, "", "正在生成订单...", true,true);
		
		final String time = text_date.getText().toString()+text_shi.getText().toString()+
				text_fen.getText().toString();
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("sj_id", sj_id));
					nvps.add(new BasicNameValuePair("user_name", ed_name.getText().toString()));
					nvps.add(new BasicNameValuePair("link_man", mainActivity.now_username));
					nvps.add(new BasicNameValuePair("link_tel", mainActivity.now_userphone));
					nvps.add(new BasicNameValuePair("link_address", ""));
					nvps.add(new BasicNameValuePair("link_time", time));
					nvps.add(new BasicNameValuePair("link_sudu", ""));
					Log.d("TAG", "外卖："+isPtOrDz);
					nvps.add(new BasicNameValuePair("link_ren", text_renshu.getText().toString()));
			        nvps.add(new BasicNameValuePair("order_flag", isPtOrDz));
					nvps.add(new BasicNameValuePair("meno", ed_memo.getText().toString()));
					nvps.add(new BasicNameValuePair("product_info", product_info));
					nvps.add(new BasicNameValuePair("order_source", "android"));
					tjdd_return =Chuli.postData(Chuli.yuming+"/jiekou/order.php",nvps);
					
					String username=ed_name.getText().toString();
					if(username.equals("")){
						username=mainActivity.now_userphone;
					}
					Log.v("提交订单链接：", Chuli.yuming+"/jiekou/order.php?user_name="+username+"&link_man="+mainActivity.now_username+"&link_tel="+mainActivity.now_userphone+"&order_flag="+isPtOrDz+"&meno="+ed_memo.getText().toString()+"&product_info="+product_info	);
					Log.v("提交订单返回：", tjdd_return);
					// Success does not end the flow: mUpdateResults_success_hdfk goes on to call
					// handle_HDFK, which reports the payment type for ddh.
					JSONObject json = new JSONObject(tjdd_return);
					if (json.getString("states").equals("success")) {

						ddh = json.getString("order_code");
						cwjHandler.post(mUpdateResults_success_hdfk);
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
    };
    
	//通知订单支付状态

    public void    handle_HDFK(){

		// Reports order ddh to order_pay_states.php with paytype=3 and ignores the reply body, so
		// ddh must already come from a successful submit. mUpdateResults_hdfk is posted only after
		// the call returns; if the call throws, nothing is posted and pg stays on screen.
		pg= Tools.showLoadingDialog(ddqr_dzdcActivity.this, true, "提交订单");
		
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {

					Chuli.getHtml(Chuli.yuming+"/jiekou/order_pay_states.php?order_code="+
							ddh+
							"&paytype=3");
					Log.v("通知订单链接：", Chuli.yuming+"/jiekou/order_pay_states.php?order_code="+
							ddh+
							"&paytype=3");
					cwjHandler.post(mUpdateResults_hdfk);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
    };
    //发送验证码
    public void handle_fsyzm() {
		// Asks order_sms.php about the phone. A renzheng of TRUE marks the number as verified
		// without a code, and any other value is taken to mean a code was sent. An exception posts
		// nothing and leaves pg showing.
		pg = Tools.showLoadingDialog(ddqr_dzdcActivity.this, true, "正在验证");
		
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					
					String result = Chuli.getHtml(Chuli.yuming+"/jiekou/order_sms.php?phone="+ed_phone.getText().toString());
					Log.v("验证链接：", Chuli.yuming+"/jiekou/order_sms.php?phone="+ed_phone.getText().toString());
					Log.v("验证返回:", result);

					JSONObject json = new JSONObject(result);
					if (json.getString("renzheng").equals("TRUE")) {

						cwjHandler.post(mUpdateResults_yyz);
					} else {

						cwjHandler.post(mUpdateResults_wyz);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
    };
    
    //验证验证码
	public void handle_yz(final String type) {
		// Checks the typed code for the typed phone. On success it sets isYanZheng and posts the
		// Runnable matching type, which dismisses pg and starts that submit. A type other than
		// hdfk, zfb or ydlw posts nothing, and neither does an exception, so pg stays showing in
		// those cases.
		pg = Tools.showLoadingDialog(ddqr_dzdcActivity.this, true, "正在验证");
		
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					
					String result = Chuli.getHtml(Chuli.yuming+"/jiekou/order_sms_do.php?phone="+ed_phone.getText().toString()+"&sms="+ed_yzm.getText().toString());
					// 验证码不写入日志
					Log.v("验证验证码链接：", Chuli.yuming+"/jiekou/order_sms_do.php?phone="+ed_phone.getText().toString()+"&sms=***");
					Log.v("验证验证码返回:", result);

					JSONObject json = new JSONObject(result);
					if (json.getString("states").equals("success")) {
						// Set on this worker thread before the post, so a later tap skips
						// verification and submits directly.
						isYanZheng=true;
						if(type.equals("hdfk"))
						cwjHandler.post(mUpdateResults_yzm_right_hdfk);
						if(type.equals("zfb"))
						cwjHandler.post(mUpdateResults_yzm_right_zfb);
						if(type.equals("ydlw"))
						cwjHandler.post(mUpdateResults_yzm_right_ydlw);
					} else {

						cwjHandler.post(mUpdateResults_yzm_err);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	};
	

	/**
	 * ExternalPartner reads its order fields from static members, so they are assigned before the
	 * intent starts it; subject and body both carry the order code.
	 */
	final Runnable mUpdateResults_success = new Runnable() {
		public void run() {
			
			pg.dismiss();
			ExternalPartner.subject="哇生活订单"+ddh;
			ExternalPartner.body="哇生活订单"+ddh;
			ExternalPartner.price=sum;
			ExternalPartner.ddh=ddh;
			Intent it=new Intent(ddqr_dzdcActivity.this,ExternalPartner.class);
			startActivity(it);
		}
	};
	
	/**
	 * After a successful at-store order, this continues into handle_HDFK to report payment type 3.
	 * pg is dismissed first for the same reason given in the code-check Runnables below.
	 */
	final Runnable mUpdateResults_success_hdfk = new Runnable() {
		public void run() {

			pg.dismiss();
			handle_HDFK();
		}
	};
	final Runnable mUpdateResults_success_ydlw = new Runnable() {
		public void run() {

			pg.dismiss();
			Tools.showSureCancelDialog(ddqr_dzdcActivity.this, false, true, null, "订座成功", "确认");
		}
	};
	final Runnable mUpdateResults_fail = new Runnable() {
		public void run() {

			pg.dismiss();
			Tools.showSureCancelDialog(ddqr_dzdcActivity.this, false, true, null, "提交订单失败了，请检查输入项及网络", "确认");
		}
	};
	
	/**
	 * dialog2 lives in the Runnable so that its click listener can reach the dialog returned by
	 * Tools.showSureCancelDialog. The TipDialog and that dialog are both shown, and confirming
	 * either one dismisses it and finishes the activity.
	 */
	final Runnable mUpdateResults_hdfk = new Runnable() {
		private AlertDialog dialog2;

		public void run() {
			
			pg.dismiss();
			td = new TipDialog(ddqr_dzdcActivity.this)
					.setMsg("提交订单成功！").setOnSureListener(
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									td.dismiss();
									finish();
								}
							});
			td.show();
			 dialog2 = Tools.showSureCancelDialog(ddqr_dzdcActivity.this, true, false, new OnClickListener(){

					@Override
					public void onClick(View v) {
						dialog2.dismiss();
						finish();
					}
				}, "提交订单成功", null);
		}
	};
	/**
	 * Reached when order_sms.php does not report the phone as verified; only a prompt is shown,
	 * and isYanZheng stays false.
	 */
	final Runnable mUpdateResults_wyz = new Runnable() {
		public void run() {

			pg.dismiss();
			Tools.showSureCancelDialog(ddqr_dzdcActivity.this, false, true, null, "验证码已发送至您手机，请查收", "确认");
		}
	};
	/**
	 * Marks the phone as verified and overwrites the code field with a notice. After this, the
	 * submit listeners skip handle_yz and call the submit methods directly.
	 */
	final Runnable mUpdateResults_yyz = new Runnable() {
		public void run() {

			pg.dismiss();
			isYanZheng=true;
			ed_yzm.setText("该手机号已认证");
		}
	};
	/**
	 * Dismissing first matters: handle_SCDD assigns a new dialog to pg, and the old one would
	 * otherwise stay open with nothing left referring to it.
	 */
	final Runnable mUpdateResults_yzm_right_zfb = new Runnable() {
		public void run() {

			pg.dismiss();
			handle_SCDD();
		
		}
	};
	final Runnable mUpdateResults_yzm_right_hdfk = new Runnable() {
		public void run() {

			pg.dismiss();
			handle_SCDD_HDFK();
			
		}
	};
	final Runnable mUpdateResults_yzm_right_ydlw = new Runnable() {
		public void run() {

			pg.dismiss();
			handle_SCDD_YDLW();
		}
	};
	/**
	 * Shown for any states other than success from order_sms_do.php. isYanZheng is left unchanged,
	 * so the next tap checks the code again.
	 */
	final Runnable mUpdateResults_yzm_err = new Runnable() {
		public void run() {

			pg.dismiss();
			Tools.showSureCancelDialog(ddqr_dzdcActivity.this, false, true, null, "验证码错误", "确认");
		}
	};
	/**
	 * This field shares its name with the dialog_yxcs type; an expression such as
	 * dialog_yxcs.dismiss() resolves to the field, while d_yxcs holds the view placed inside it.
	 */
	private Dialog dialog_yxcs;

	dialog_yxcs d_yxcs;


}
