/*
 * A tappable summary for one shop, inflated from the map_show layout and filled through setters.
 * Tapping it copies the id, image URL and the four category values into static fields of
 * sjDetailActivity and starts that activity. No category defaults are set here, so each cate field
 * sends whatever its setter last wrote, or the layout's initial text if none was called.
 */
package com.kj;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixviria.R;
import com.ixviria.sjDetailActivity;

public class map_show extends LinearLayout {

	private TextView text_cate1;//分类1
	private TextView text_cate2;//分类2
	private TextView text_cate3;//分类3
	private TextView text_cate4;

	private TextView text_name;
	private TextView text_rj;
	private TextView text_id;
	private TextView text_imgurl;
	
	ImageView img;
	LinearLayout l1;
	public map_show(Context context) {
		super(context);
	}
	public map_show(Context context, AttributeSet attrs){
		super(context,attrs);
		LayoutInflater lif = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lif.inflate(R.layout.map_show, this);
	    

		text_cate1 = (TextView)findViewById(R.id.map_show_text_cate1);
		text_cate2 = (TextView)findViewById(R.id.map_show_text_cate2);
		text_cate3 = (TextView)findViewById(R.id.map_show_text_cate3);
		text_cate4 = (TextView)findViewById(R.id.map_show_text_cate4);
		text_name = (TextView)findViewById(R.id.map_show_text_name);
		text_id = (TextView)findViewById(R.id.map_show_text_id);
		text_imgurl = (TextView)findViewById(R.id.map_show_text_imgurl);
		text_rj = (TextView)findViewById(R.id.map_show_text_rj);
		img = (ImageView)findViewById(R.id.map_show_img);
		l1 = (LinearLayout)findViewById(R.id.map_show_l1);
		l1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

        		// The same text_imgurl value feeds both toppic and imgurl, and isPtOrDz is fixed
        		// to "1", so setTextIMGURL must be called before a tap for either image field to
        		// be set.
        		sjDetailActivity.id = text_id.getText().toString();
        		sjDetailActivity.isPtOrDz = "1";
        		sjDetailActivity.toppic = text_imgurl.getText().toString();
        		sjDetailActivity.imgurl = text_imgurl.getText().toString();
        		sjDetailActivity.cate1 = text_cate1.getText().toString();
        		sjDetailActivity.cate2 = text_cate2.getText().toString();
        		sjDetailActivity.cate3 = text_cate3.getText().toString();
        		sjDetailActivity.cate4 = text_cate4.getText().toString();
        		
                // No extras are added; the detail screen receives everything through the statics
                // assigned just above, which must happen before startActivity.
                Intent it = new Intent(context, sjDetailActivity.class);
				context.startActivity(it);
            }
        });
	}
	public void setCate1(String s){
		text_cate1.setText(s);
	}
	public void setCate2(String s){
		text_cate2.setText(s);
	}
	public void setCate3(String s){
		text_cate3.setText(s);
	}
	public void setCate4(String s){
		text_cate4.setText(s);
	}
	public void setTextID(String s){
		text_id.setText(s);
	}
	public void setTextIMGURL(String s){
		text_imgurl.setText(s);
	}
	public void setTextRJ(String s){
		text_rj.setText(s);
	}
	public void setTextName(String s){
		text_name.setText(s);
	}

	/**
	 * setImg only shows the drawable; the URL sent on tap comes from setTextIMGURL, so the two are
	 * set separately.
	 */
	public void setImg(Drawable d){
		img.setImageDrawable(d);
	}
}
