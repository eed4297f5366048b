/*
 * A list row for one review, showing the member's name and phone, the three ratings, the date and
 * the comment. The setters fill in the text. The two background methods switch l1 between a white
 * unselected look and an orange selected look.
 */
package com.kj;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixviria.R;
import com.ixviria.dclistActivity;

public class list_pinglun extends LinearLayout{

	private TextView text_phone;
	private TextView text_name;
	private TextView text_kw;
	private TextView text_fw;
	private TextView text_hj;
	private TextView text_data;
	private TextView text_content;

	LinearLayout l1;
	
	/**
	 * Binds no child views, so every setter needs the two-argument constructor.
	 */
	public list_pinglun(Context context) {
		super(context);
	}
	
	public list_pinglun(Context context, AttributeSet attrs){
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.list_pinglun, this);
		
		text_phone=(TextView)findViewById(R.id.list_pinglun_text_phone);
		text_name=(TextView)findViewById(R.id.list_pinglun_text_name);
		text_kw=(TextView)findViewById(R.id.list_pinglun_text_kw);
		text_fw=(TextView)findViewById(R.id.list_pinglun_text_fw);
		text_hj=(TextView)findViewById(R.id.list_pinglun_text_hj);
		text_data=(TextView)findViewById(R.id.list_pinglun_text_data);
		text_content=(TextView)findViewById(R.id.list_pinglun_text_content);

		l1=(LinearLayout)findViewById(R.id.list_pinglun_l1);
		// The empty listener still makes l1 clickable.
		l1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

			}
		});

	}
	
	/**
	 * 发送消息到UI主线程
	 */
	private void sendMsg(int flag) {
		// Posts only the flag as what to dclistActivity.handler_ui.
		Message msg = new Message();
		msg.what = flag;
		dclistActivity.handler_ui.sendMessage(msg);
	}

	//设置 会员名
	public void setTextName(String text){
		this.text_name.setText(text);
	}
	
	//设置 会员手机号
	public void setTextPhone(String text){
		this.text_phone.setText(text);
	}
	
	//设置 评论内容
	public void setTextContent(String text){
		this.text_content.setText(text);
	}

	//设置 口味
	public void setTextKW(String text){
		this.text_kw.setText(text);
	}
	//设置 服务
	public void setTextFW(String text){
		this.text_fw.setText(text);
	}
	//设置 环境
	public void setTextHJ(String text){
		this.text_hj.setText(text);
	}
	//设置 本数据项目 上传时间
	public void setTextData(String text){
		this.text_data.setText(text);
	}
	
	//设置背景为白色
	public void setBgUnchose(){
		this.l1.setBackgroundColor(Color.WHITE);
	}
	
	//设置橙色，选中背景
	public void setBgChose(){
		// 0xff, 0x99, 0x00 gives the orange selection color, which setBgUnchose sets back to
		// white.
		this.l1.setBackgroundColor(Color.rgb(0xff, 0x99, 0x00));
	}
	
}
