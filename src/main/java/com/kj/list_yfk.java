/*
 * A list row for one record, inflated from the list_yfk layout. Eight TextViews are bound in the
 * attributes constructor and each is written by its own setter; the row attaches no click
 * listeners of its own.
 */
package com.kj;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixviria.R;
import com.ixviria.dfkActivity;

public class list_yfk extends LinearLayout {
	
	private TextView text_pic;
	private TextView text_toppic;
	private TextView text_sjid;
	private TextView text_id;
	private TextView text_ddh;
	private TextView text_price;
	private TextView text_date;
	private TextView text_person;
	Button btn_jrdp;
	Button btn_pay;
	Button btn_del;
	/**
	 * Binds no children, so the setters need an instance built by the attributes constructor.
	 */
	public list_yfk(Context context) {
		super(context);
	}
	public list_yfk(Context context, AttributeSet attrs){
		super(context,attrs);
		LayoutInflater lif = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lif.inflate(R.layout.list_yfk, this);
	    
		text_pic = (TextView)findViewById(R.id.list_yfk_text_pic);
		text_toppic = (TextView)findViewById(R.id.list_yfk_text_toppic);
		text_sjid = (TextView)findViewById(R.id.list_yfk_text_sjid);
		text_id = (TextView)findViewById(R.id.list_yfk_text_id);
		text_ddh = (TextView)findViewById(R.id.list_yfk_text_ddh);
		text_price = (TextView)findViewById(R.id.list_yfk_text_price);
		text_date = (TextView)findViewById(R.id.list_yfk_text_date);
		text_person = (TextView)findViewById(R.id.list_yfk_text_person);
	}
    /**
     * Sends a Message holding only the code i to dfkActivity's static handler_ui; the receiving
     * activity decides what each code means.
     */
    private void sendMsg(int i) {  
		Message msg = new Message();  
		msg.what = i ;  
		dfkActivity.handler_ui.sendMessage(msg);  
	}  
	public void setTextSJId(String s){
		text_sjid.setText(s);
	}
	public void setTextId(String s){
		text_id.setText(s);
	}
	public void setTextDDH(String s){
		text_ddh.setText(s);
	}
	public void setTextPrice(String s){
		text_price.setText(s);
	}
	public void setTextPerson(String s){
		text_person.setText(s);
	}
	public void setTextDate(String s){
		text_date.setText(s);
	}
	public void setTextPic(String s){
		text_pic.setText(s);
	}
	public void setTextTopPic(String s){
		text_toppic.setText(s);
	}
}
