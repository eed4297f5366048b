/*
 * A list row that shows one order reminder and lets the user claim the order's deposit. The
 * setters fill in the text fields, and the order number shown is later read back to build the
 * claim request. handle_getMoney shows a progress dialog and runs the request on a worker thread.
 * The worker posts one of two runnables through cwjHandler, and that runnable closes the dialog
 * and reports the result. On success, main_sjActivity.handler_ui is also sent message 0.
 */
package com.kj;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixviria.R;
import com.ixviria.main_sjActivity;
import com.huison.tools.Chuli;

import org.json.JSONObject;

//订单提醒
public class list_ddtx extends LinearLayout{

	private TextView text_ddbh;//订单编号
	private TextView text_ddjg;//订单价格
	private TextView text_xdsj;//下单时间
	private TextView text_scsj;//送餐、就餐时间
	private TextView text_rs;//用餐人数
	private TextView list_ddtx_textv_scsj_change;//送餐、就餐时间

	LinearLayout l1;
	
	ProgressDialog pg;
	/**
	 * Bound to the looper of the thread that builds this view, so the result runnables run there
	 * instead of on the worker thread.
	 */
	final Handler cwjHandler = new Handler();
	Button btn_lql;//定金领取
	
	/**
	 * Inflates nothing and binds no views; every setter and the button need the two-argument
	 * constructor.
	 */
	public list_ddtx(Context context) {
		super(context);
	}
	
	public list_ddtx(Context context, AttributeSet attrs){
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.list_ddtx, this);
		
		text_ddbh=(TextView)findViewById(R.id.list_ddtx_text_ddbh);
		text_ddjg=(TextView)findViewById(R.id.list_ddtx_text_ddjg);
		text_xdsj=(TextView)findViewById(R.id.list_ddtx_text_xdsj);
		text_scsj=(TextView)findViewById(R.id.list_ddtx_text_scsj);
		text_rs=(TextView)findViewById(R.id.list_ddtx_text_ycrs);
		list_ddtx_textv_scsj_change=(TextView)findViewById(R.id.list_ddtx_textv_scsj_change);

		btn_lql=(Button)findViewById(R.id.list_ddtx_btn_lql);
		// The button's click is the only path into handle_getMoney within this class.
		btn_lql.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				handle_getMoney();//处理
			}
		});

		// Registering even an empty listener makes the whole row clickable.
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});

	}
	
	//设置 订单编号
	public void setTextDDBH(String text){
		this.text_ddbh.setText(text);
	}
	//设置 订单金额
	public void setTextDDJG(String text){
		this.text_ddjg.setText(text);
	}
	//设置 下单时间
	public void setTextXDSJ(String text){
		this.text_xdsj.setText(text);
	}
	//设置 送餐时间
	public void setTextSCSJ(String text){
		this.text_scsj.setText(text);
	}
	//设置 用餐人数
	public void setTextYCRS(String text){
		this.text_rs.setText(text);
	}

	//影藏领取金
	public void hideLQL()
	{
		// INVISIBLE keeps the button's layout space, so the rest of the row does not shift when it
		// is hidden.
		this.btn_lql.setVisibility(View.INVISIBLE);
	}

	//更改文字
	public void changeText(String text)
	{
		list_ddtx_textv_scsj_change.setText(text);
	}

	//处理 领取金
	public void handle_getMoney()
	{
		// The dialog is indeterminate and cancelable. pg is shared with both result runnables,
		// which dismiss it.
		pg=ProgressDialog.show(getContext(), "", "正在申请来钱...", true, true);
		
		//后台线程提交领取请求
		Thread t3=new Thread(){
				@Override
				public void run() {
					try {
						// The order code comes from the displayed order number, so setTextDDBH
						// must run before a claim.
						String a = Chuli.getHtml("http://api.example/jiekou/order_lql.php?order_code="+
								text_ddbh.getText().toString()+"&order_flag=9");
						Log.v("来钱返回：", a);
						JSONObject json = new JSONObject(a);
						// Any "states" value other than "success" counts as failure. A network
						// error, bad JSON or a missing key throws, and the catch below also posts
						// the failure runnable.
						if (json.getString("states").equals("success")) {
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
		t3.start();
	}

	//来钱成功
	final Runnable mUpdateResults_success = new Runnable() {
        public void run() {
        	pg.dismiss();
        	// Only the success path notifies main_sjActivity, and it sends what = 0.
        	sendMsg(0);
			new AlertDialog.Builder(getContext()).setTitle("提示").setMessage("处理成功!").setNegativeButton("确定", null).show();
  	   	}
    };

	//来钱失败
	final Runnable mUpdateResults_fail = new Runnable() {
        public void run() {
        	pg.dismiss();
			new AlertDialog.Builder(getContext()).setTitle("提示").setMessage("处理失败!").setNegativeButton("确定", null).show();
  	   	}
    };


	/**
	 * 发送消息到UI主线程
	 */
	private void sendMsg(int flag) {
		// The message carries only the flag in what, with no payload.
		Message msg = new Message();
		msg.what = flag;
		main_sjActivity.handler_ui.sendMessage(msg);
	}
	
}
