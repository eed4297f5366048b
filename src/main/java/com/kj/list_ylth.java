/*
 * A list row showing a name, star text, discount text and an image, inflated from the list_ylth
 * layout and filled by setters. Its button shows a fixed notice dialog and changes no state.
 */
package com.kj;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixviria.R;

public class list_ylth extends LinearLayout {
	
	private TextView text_name;
	private TextView text_star;
	private TextView text_id;
	private TextView text_yh;
	ImageView img;
	LinearLayout l1;
	Button btn_dryhq;
	public list_ylth(Context context) {
		super(context);
	}
	/**
	 * The one-argument constructor above binds nothing, so the setters need an instance built by
	 * this constructor.
	 */
	public list_ylth(Context context, AttributeSet attrs){
		super(context,attrs);
		LayoutInflater lif = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lif.inflate(R.layout.list_ylth, this);
	    
		img = (ImageView)findViewById(R.id.list_ylth_img);
		
		text_name = (TextView)findViewById(R.id.list_ylth_text_name);
		text_star = (TextView)findViewById(R.id.list_ylth_text_star);
		text_yh = (TextView)findViewById(R.id.list_ylth_text_yh);
		text_id = (TextView)findViewById(R.id.list_ylth_text_id);
		l1 = (LinearLayout)findViewById(R.id.list_ylth_l1);
		l1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            }
        });
		btn_dryhq = (Button)findViewById(R.id.list_ylth_btn_dryhq);
		// Each click builds and shows a new AlertDialog from the row's context, so that context
		// must be able to host a dialog, such as an Activity; the null listener means the button
		// only dismisses it.
		btn_dryhq.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	new AlertDialog.Builder(context).setTitle("提示").setMessage("该业务暂时没开通!")
            	.setNegativeButton("确定", null).show();
            }
        });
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
	public void setTextStar(String s){
		text_star.setText(s);
	}
	public void setIMGDrawable(Drawable dr) {
		img.setImageDrawable(dr);
	}
}
