/*
 * A list row for one unpaid order, with buttons to pay, delete, or open the merchant's page. The
 * TextViews also act as storage for values the buttons read back, such as the merchant id and
 * picture URLs. No button passes data in Intent extras. Each writes its values into static fields
 * on the target activity class first, then starts that activity or sends a message. The delete
 * button sends message 1 to dfkActivity.handler_ui after storing the order number for it.
 */
package com.kj;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.android.msp.demo.ExternalPartner;
import com.ixviria.R;
import com.ixviria.dfkActivity;
import com.ixviria.sjDetailActivity;

//待付款
public class list_dfk extends LinearLayout{

	private TextView text_pic;//订单图像
	private TextView text_toppic;//顶部图片
	private TextView text_sjid;//商家id
	private TextView text_id;//订单id
	private TextView text_ddh;//订单号
	private TextView text_price;//订单金额
	private TextView text_date;//下单时间
	private TextView text_person;//联系人
	private TextView text_flag;//状态
	
	Button btn_pay;
	Button btn_del;//删除按钮
	Button btn_jrdp;//进入点评区域

	public list_dfk(Context context) {
		super(context);
	}
	
	/**
	 * context is final so that the anonymous click listeners can capture it.
	 */
	public list_dfk(final Context context, AttributeSet attrs){
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.list_dfk, this);
		
		text_pic=(TextView)findViewById(R.id.list_dfk_text_pic);
		text_toppic=(TextView)findViewById(R.id.list_dfk_text_toppic);
		text_sjid=(TextView)findViewById(R.id.list_dfk_text_sjid);
		text_id=(TextView)findViewById(R.id.list_dfk_text_id);
		text_ddh=(TextView)findViewById(R.id.list_dfk_text_ddh);
		text_price=(TextView)findViewById(R.id.list_dfk_text_price);
		text_date=(TextView) findViewById(R.id.list_dfk_text_date);
		text_person=(TextView)findViewById(R.id.list_dfk_text_person);
		text_flag=(TextView)findViewById(R.id.list_dfk_text_flag);

		btn_pay=(Button)findViewById(R.id.list_dfk_btn_pay);
		btn_pay.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Subject and body are the same fixed prefix followed by the order number. The
				// price is passed on exactly as displayed.
				ExternalPartner.subject = "示例商城订单"+text_ddh.getText().toString();
				ExternalPartner.body = "示例商城订单"+text_ddh.getText().toString();
				ExternalPartner.price = text_price.getText().toString();
				ExternalPartner.ddh = text_ddh.getText().toString();
		        // The statics are assigned before startActivity so they are already set when the
		        // new activity starts.
		        Intent it = new Intent(context,ExternalPartner.class);
		        context.startActivity(it);
			}
		});

		btn_del=(Button)findViewById(R.id.list_dfk_btn_del);
		btn_del.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The order number is stored in the static before the message is sent, so the
				// handler for message 1 can read it.
				dfkActivity.now_del_ddh=text_ddh.getText().toString();
				sendMsg(1);
			}
		});

		btn_jrdp=(Button)findViewById(R.id.list_dfk_btn_jrdp);
		btn_jrdp.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				sjDetailActivity.toppic = text_toppic.getText().toString();
				// A constant "1" is always sent from this row, unlike list_sj, which sets only the
				// id.
				sjDetailActivity.isPtOrDz = "1";
				sjDetailActivity.id=text_sjid.getText().toString();
				sjDetailActivity.imgurl = text_pic.getText().toString();
				Intent it=new Intent(context, sjDetailActivity.class);
				context.startActivity(it);
			}
		});

	}
	
	/**
	 * 发送消息到UI主线程
	 */
	private void sendMsg(int flag) {
		// Only the delete button calls this, always with flag 1.
		Message msg = new Message();
		msg.what = flag;
		dfkActivity.handler_ui.sendMessage(msg);
	}
	
	//设置 商家ID
	public void setTextSJId(String text){
		this.text_sjid.setText(text);
	}
	//设置 订单id
	public void setTextId(String text){
		this.text_id.setText(text);
	}
	
	//设置 订单号
	public void setTextDDH(String text){
		this.text_ddh.setText(text);
	}
	//设置 订单金额
	public void setTextPrice(String text){
		this.text_price.setText(text);
	}
	//设置下单人
	public void setTextPerson(String text){
		this.text_person.setText(text);
	}
	//设置下单时间
	public void setTextDate(String text){
		this.text_date.setText(text);
	}
	//设置订单图片
	public void setTextPic(String text){
		this.text_pic.setText(text);
	}
	//设置顶部图片
	public void setTextTopPic(String text){
		this.text_toppic.setText(text);
	}
	
	//设置 状态
	public void setTextFlag(String flag){
		this.text_flag.setText(flag);
	}
	

}
