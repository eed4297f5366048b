/*
 * A clickable category row on the dish list screen. A click stores its content text in
 * dclistActivity.now_content and asks the activity's handler to reload, sending 0 when now_type2
 * is "list" and 1 when it is "pic". It then clears the highlight on every row in
 * dclistActivity.t_lt_tj and paints this row orange.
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

public class list_cs_fl extends LinearLayout{
	LinearLayout l1;
    private TextView text_content,text_name;
	public list_cs_fl(Context c){
		super(c);
	}
	public list_cs_fl(Context context, AttributeSet attrs){   
        super(context, attrs);   
   
        LayoutInflater mInflater = (LayoutInflater)   
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
        mInflater.inflate(R.layout.list_cs_fl, this);
        //分类名称
        text_name = (TextView)findViewById(R.id.list_cs_fl_text_name);
        //分类内容
        text_content = (TextView)findViewById(R.id.list_cs_fl_text_content);
        l1 = (LinearLayout)findViewById(R.id.list_cs_fl_l1);
        l1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//设成当前分类
				dclistActivity.now_content=text_content.getText().toString();
				// If now_type2 is neither "list" nor "pic", no reload message is sent, but the
				// highlight still moves.
				if(dclistActivity.now_type2.equals("list")){
					sendMsg(0);
				}else if(dclistActivity.now_type2.equals("pic")){
					sendMsg(1);
				}
				//所有list设成未选中颜色，当前选中则设成选中颜色
				for(int i=0;i<dclistActivity.t_lt_tj.size();i++){
					dclistActivity.t_lt_tj.get(i).setBgUnchose();
				}
				//设成当前颜色
				l1.setBackgroundColor(Color.rgb(0xff, 0x99, 0x00));
			}
		});
	}
    private void sendMsg(int WhatFunc) {
    	  	Message msg = new Message();
    		msg.what = WhatFunc;
    		dclistActivity.handler_ui.sendMessage(msg);
    	  }
	public void setTextName(String str) {
	    	text_name.setText(str);
	    }
	public void setTextContent(String str) {
	    	text_content.setText(str);
	    }
	/**
	 * White is the unselected colour, and setBgChose applies the same orange the click handler
	 * uses.
	 */
	public void setBgUnchose(){
		l1.setBackgroundColor(Color.WHITE);
	}
	public void setBgChose(){
		l1.setBackgroundColor(Color.rgb(0xff, 0x99, 0x00));
	}
}
