/*
 * A read-only order confirmation row. The attribute constructor inflates its layout and finds four
 * text views for id, name, count and price. The setters only put strings into those views, with no
 * clicks and no shared state.
 */
package com.kj;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixviria.R;

public class list_ddqr extends LinearLayout{
    private TextView text_id,text_name,text_sum,text_price;
	/**
	 * Inflates nothing, so the four text fields stay null and the setters need a row built by the
	 * two-argument constructor.
	 */
	public list_ddqr(Context c){
		super(c);
	}
	public list_ddqr(Context context, AttributeSet attrs){   
        super(context, attrs);   
   
        LayoutInflater mInflater = (LayoutInflater)   
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
        mInflater.inflate(R.layout.list_ddqr, this);
        //ID
        text_id = (TextView)findViewById(R.id.list_ddqr_text_id);
        //名称
        text_name = (TextView)findViewById(R.id.list_ddqr_text_name);
        //数量
        text_sum = (TextView)findViewById(R.id.list_ddqr_text_sum);
        //价格
        text_price = (TextView)findViewById(R.id.list_ddqr_text_price);

	}
    public void setTextId(String str) {
    	text_id.setText(str);
    }
    public void setTextName(String str) {
    	text_name.setText(str);
    }
    public void setTextSum(String str) {
    	text_sum.setText(str);
    }
    public void setTextPrice(String str) {
    	text_price.setText(str);
    }
}
