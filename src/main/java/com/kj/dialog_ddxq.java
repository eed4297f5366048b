/*
 * Inflates the order-detail layout, empties its row container and wires the close icon to message
 * code 3. Callers then fill the container with prebuilt list_ddqr rows through addViews.
 */
package com.kj;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixviria.R;
import com.ixviria.dfkActivity;
import com.ixviria.yfkActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Order-detail panel. source picks the receiver of its messages: 1 means dfkActivity, any other
 * value means yfkActivity.
 */
public class dialog_ddxq
extends LinearLayout {
	TextView text_name;
	TextView text_price;
	TextView text_imgurl;
	TextView text_id;
	LinearLayout l1;
	ImageView img;
	ImageView imgxx;
	Button btn_submit;
	int source;
	public ArrayList<list_ddqr> lt_tj = new ArrayList<list_ddqr>();
	public Integer tj_count = 0;
	Activity activity ;

	public dialog_ddxq(Activity context) {
		super(context);
	
	}

	/**
	 * Only this constructor inflates the layout and sets source; the one-argument form leaves
	 * every view null.
	 */
	public dialog_ddxq(Activity context, AttributeSet attrs,int source) {
		super(context, attrs);
		this.source=source;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.dialog_ddxq, this);
		text_name = (TextView) findViewById(R.id.dialog_ddxq_text_name);
	
		l1 = (LinearLayout) findViewById(R.id.dialog_ddxq_list1);
		// Clears any rows the layout declares, so the container holds only rows passed to
		// addViews.
		l1.removeAllViews();
		imgxx = (ImageView) findViewById(R.id.dialog_ddxq_imgxx);
		imgxx.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				sendMsg(3);
			}
		});
	}
	/**
	 * Appends rows in list order after any added earlier. A row that already has a parent makes
	 * addView throw IllegalStateException, so each row can sit in only one panel.
	 */
	public void addViews(List<list_ddqr> list )
	{
		for (list_ddqr view : list) {
			l1.addView(view);
		}
	}

	

	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		if (source==1){
		dfkActivity.handler_ui.sendMessage(msg);}
		else{
		yfkActivity.handler_ui.sendMessage(msg);}
	}

}
