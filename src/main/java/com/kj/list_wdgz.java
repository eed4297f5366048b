/*
 * A list row for one followed shop, inflated from the list_wdgz layout; setters fill the name,
 * discount text and the hidden id and picture fields. One button copies those hidden values into
 * sjDetailActivity's statics and starts it. The other stores the id in wdgzActivity.id and then
 * signals wdgzActivity through its static handler with code 0, so the handler can tell which row
 * was chosen.
 */
package com.kj;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixviria.R;
import com.ixviria.sjDetailActivity;
import com.ixviria.wdgzActivity;

public class list_wdgz extends LinearLayout {
	
	private TextView text_pic;
	private TextView text_toppic;
	private TextView text_name;
	private TextView text_yh;
	private TextView text_id;
	ImageView img;
	Button btn_jrdp;
	Button btn_qxsc;
	LinearLayout l1;
	public list_wdgz(Context context) {
		super(context);
	}
	public list_wdgz(Context context, AttributeSet attrs){
		super(context,attrs);
		LayoutInflater lif = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lif.inflate(R.layout.list_wdgz, this);
	    
		img = (ImageView)findViewById(R.id.list_wdgz_img);
		
		btn_jrdp = (Button)findViewById(R.id.list_wdgz_btn_jrdp);
		
		// Listeners read the fields only when clicked, by which time the text fields bound further
		// down are set, so the later binding order does not matter.
		btn_jrdp.setOnClickListener(new OnClickListener() {
            @Override
			public void onClick(View v) {
        		sjDetailActivity.toppic = text_toppic.getText().toString();
        		// The mode is fixed to "1" here rather than read from the row, and no intent extra
        		// is added, so the detail screen gets the id only from the static.
        		sjDetailActivity.isPtOrDz = "1";
        		sjDetailActivity.id = text_id.getText().toString();
        		sjDetailActivity.imgurl = text_pic.getText().toString();
				Intent it = new Intent(context, sjDetailActivity.class);
				context.startActivity(it);
            }
        });
		btn_qxsc = (Button)findViewById(R.id.list_wdgz_btn_qxsc);
		
		btn_qxsc.setOnClickListener(new OnClickListener() {
            @Override
			public void onClick(View v) {
        		// The id is stored before the message is sent so the handler on wdgzActivity finds
        		// the chosen row's id when it runs.
        		wdgzActivity.id = text_id.getText().toString();
				sendMsg(0);
            }
        });
		text_pic = (TextView)findViewById(R.id.list_wdgz_text_pic);
		text_toppic = (TextView)findViewById(R.id.list_wdgz_text_toppic);
		text_name = (TextView)findViewById(R.id.list_wdgz_text_name);
		text_yh = (TextView)findViewById(R.id.list_wdgz_text_yh);
		text_id = (TextView)findViewById(R.id.list_wdgz_text_id);
		l1 = (LinearLayout)findViewById(R.id.list_wdgz_l1);
		l1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
        		
            }
        });
	}
    private void sendMsg(int i) {  
		Message msg = new Message();  
		msg.what = i ;  
		wdgzActivity.handler_ui.sendMessage(msg);  
	}  
	public void setTextName(String s){
		text_name.setText(s);
	}
	public void setTextID(String s){
		text_id.setText(s);
	}
	public void setTextYH(String s){
		text_yh.setText(s);
	}
	public void setTextPIC(String s){
		text_pic.setText(s);
	}
	public void setTextTOPPIC(String s){
		text_toppic.setText(s);
	}
	public void setIMGDrawable(Drawable dr) {
		img.setImageDrawable(dr);
	}
}
