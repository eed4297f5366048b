/*
 * A list row showing a time and a price, inflated from the list_tkjl layout and filled through its
 * two setters after the attributes constructor has bound them.
 */
package com.kj;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixviria.R;
import com.ixviria.dclistActivity;

public class list_tkjl extends LinearLayout {
	
	private TextView text_time;
	private TextView text_price;
	LinearLayout l1;
	public list_tkjl(Context context) {
		super(context);
	}
	public list_tkjl(Context context, AttributeSet attrs){
		super(context,attrs);
		LayoutInflater lif = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lif.inflate(R.layout.list_tkjl, this);
	    
		text_time = (TextView)findViewById(R.id.list_tkjl_text_time);
		text_price = (TextView)findViewById(R.id.list_tkjl_text_price);
	}
    /**
     * Wraps the code i in a new Message and sends it to the static handler_ui of dclistActivity,
     * which must already be set.
     */
    private void sendMsg(int i) {  
		Message msg = new Message();  
		msg.what = i ;  
		dclistActivity.handler_ui.sendMessage(msg);  
	}  
	public void setTextTime(String s){
		text_time.setText(s);
	}
	public void setTextPrice(String s){
		text_price.setText(s);
	}
	
}
