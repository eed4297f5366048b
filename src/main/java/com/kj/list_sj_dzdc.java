/*
 * A list row for one shop, inflated from the list_sj layout into this LinearLayout. The caller
 * fills visible and hidden TextViews through the setters, and the hide and hasSigned methods
 * collapse badges and the signed-in section. Clicking the row copies the hidden text values into
 * static fields of sjDetailActivity and then starts that activity with the id as an extra. The
 * four category TextViews double as flags: they start as "TRUE", and each hide call turns its own
 * one to "FALSE", so the flags reach the detail screen through the same copy.
 */
package com.kj;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixviria.R;
import com.ixviria.sjDetailActivity;

public class list_sj_dzdc extends LinearLayout {

	private TextView text_toppic;
	private TextView text_name;
	private TextView text_id;
	private TextView text_imgurl;
	private TextView text_rj;
	private TextView text_zjcj;
	private TextView text_star;
	private TextView text_distance;
	private TextView text_cate1;
	private TextView text_cate2;//分类2
	private TextView text_cate3;//分类3
	private TextView text_isptordz;

	private TextView text_cate4;
	private TextView textView_message_rj;
	private TextView textView_message_zj;
	private TextView textView_message_zjb;
	RatingBar r_bar;
	ImageView img;
	ImageView img_type;
	ImageView imgbq1;//分类1
	ImageView imgbq2;//分类2
	ImageView imgbq3;//分类3
	ImageView imgbq4;//分类4
	ImageView list_sj_rzsj;
	LinearLayout l1;
	/**
	 * Inflates no layout and looks up no children, so every setter here needs the fields that only
	 * the two-argument constructor binds.
	 */
	public list_sj_dzdc(Context context) {
		super(context);

	}
	/**
	 * Inflating with this as the attached root makes the row's children findable by findViewById
	 * right after, which every lookup below relies on.
	 */
	public list_sj_dzdc(Context context, AttributeSet attrs){
		super(context,attrs);
		LayoutInflater lif = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lif.inflate(R.layout.list_sj, this);
	    
		r_bar = (RatingBar)findViewById(R.id.list_sj_ratingBar);
		text_distance = (TextView)findViewById(R.id.list_sj_text_distance);
		img_type = (ImageView)findViewById(R.id.list_sj_img_type);
		imgbq1 = (ImageView)findViewById(R.id.list_sj_imgbq1);
		imgbq2 = (ImageView)findViewById(R.id.list_sj_imgbq2);
		imgbq3 = (ImageView)findViewById(R.id.list_sj_imgbq3);
		imgbq4 = (ImageView)findViewById(R.id.list_sj_imgbq4);
		img = (ImageView)findViewById(R.id.list_sj_img);
		list_sj_rzsj = (ImageView)findViewById(R.id.list_sj_rzsj);

		text_cate1 = (TextView)findViewById(R.id.list_sj_text_cate1);
		text_cate2 = (TextView)findViewById(R.id.list_sj_text_cate2);
		text_cate3 = (TextView)findViewById(R.id.list_sj_text_cate3);
		text_cate4 = (TextView)findViewById(R.id.list_sj_text_cate4);
		textView_message_zj = (TextView)findViewById(R.id.textView_message_zj);
		textView_message_zjb = (TextView)findViewById(R.id.textView_message_zjb);
		
		text_imgurl = (TextView)findViewById(R.id.list_sj_text_imgurl);
		text_toppic = (TextView)findViewById(R.id.list_sj_text_toppic);
		text_name = (TextView)findViewById(R.id.list_sj_text_name);
		text_star = (TextView)findViewById(R.id.list_sj_text_star);
		text_rj = (TextView)findViewById(R.id.list_sj_text_rj);
		text_id = (TextView)findViewById(R.id.list_sj_text_id);
		text_zjcj = (TextView)findViewById(R.id.list_sj_text_zjcj);
		textView_message_rj = (TextView)findViewById(R.id.textView_message_rj);
		text_isptordz = (TextView)findViewById(R.id.list_sj_text_isptordz);
		l1 = (LinearLayout)findViewById(R.id.list_sj_l1);
		// The listener reads the TextViews at click time, so it sends whatever the setters and
		// hide calls last wrote, not the values present at construction.
		l1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

        		// The statics are assigned before startActivity so they are in place when the
        		// detail screen starts; id also goes as an intent extra, the other values only
        		// through the statics.
        		sjDetailActivity.toppic = text_toppic.getText().toString();
        		sjDetailActivity.isPtOrDz = text_isptordz.getText().toString();
        		Log.v("外卖还是订座",text_isptordz.getText().toString());
        		sjDetailActivity.id = text_id.getText().toString();
        		sjDetailActivity.imgurl = text_imgurl.getText().toString();
        		sjDetailActivity.cate1 = text_cate1.getText().toString();
        		sjDetailActivity.cate2 = text_cate2.getText().toString();
        		sjDetailActivity.cate3 = text_cate3.getText().toString();
        		sjDetailActivity.cate4 = text_cate4.getText().toString();
        		
                Intent it = new Intent(context, sjDetailActivity.class);
        		it.putExtra("id", text_id.getText().toString());
				context.startActivity(it);
            }
        });
		
		// Each category flag starts as "TRUE" and hideIMGBQ1 to hideIMGBQ4 overwrite one to
		// "FALSE"; for example, calling only hideIMGBQ2 sends cate1 "TRUE", cate2 "FALSE", cate3
		// "TRUE", cate4 "TRUE" to sjDetailActivity.
		text_cate1.setText("TRUE");
		text_cate2.setText("TRUE");
		text_cate3.setText("TRUE");
		text_cate4.setText("TRUE");
	}
	public void setTextTopPic(String str) {
		text_toppic.setText(str);
	}
	public void setTextName(String str){
		text_name.setText(str);
	}
	public void setTextID(String str){
		text_id.setText(str);
	}
	public void setTextIMGURL(String str){
		text_imgurl.setText(str);
	}
	public void setTextRJ(String str){
		text_rj.setText(str);
	}
	public void setTextZJCJ(String str){
		text_zjcj.setText(str);
	}
	public void setTextSTAR(String str){
		text_star.setText(str);
	}
	public void setTextISPTORDZ(String str){
		text_isptordz.setText(str);
	}
	public void setTextDistance(String str){
		text_distance.setText(str);
	}
	
	public void setRating(float f) {
		r_bar.setRating(f);
	}
	public void setIMGDrawable(Drawable dr) {
		img.setImageDrawable(dr);
	}
	/**
	 * setDZ and setWM both write the same ImageView, so whichever runs last decides the type icon.
	 */
	public void setDZ() {
		img_type.setImageResource(R.drawable.icon_dz);
	}
	public void setWM() {
		img_type.setImageResource(R.drawable.icon_wm);
	}
	/**
	 * Collapses the badge by zeroing its layout size rather than changing visibility, and records
	 * the hidden state in text_cate1 for the click handler; the cast assumes the badge's parent is
	 * a LinearLayout.
	 */
	public void hideIMGBQ1() {
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imgbq1.getLayoutParams();
			linearParams.height=0;
			linearParams.width=0;
			imgbq1.setLayoutParams(linearParams);
			text_cate1.setText("FALSE");
	}
	public void hideIMGBQ2() {
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imgbq2.getLayoutParams();
		linearParams.height=0;
		linearParams.width=0;
		imgbq2.setLayoutParams(linearParams);
		text_cate2.setText("FALSE");
	}
	public void hideIMGBQ3() {
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imgbq3.getLayoutParams();
		linearParams.height=0;
		linearParams.width=0;
		imgbq3.setLayoutParams(linearParams);
		text_cate3.setText("FALSE");
	}
	public void hideIMGBQ4() {
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imgbq4.getLayoutParams();
		linearParams.height=0;
		linearParams.width=0;
		imgbq4.setLayoutParams(linearParams);
		text_cate4.setText("FALSE");
	}
	/**
	 * Only a false argument changes anything: it removes the badge image and the three related
	 * text views from layout, while true leaves their current visibility as it is.
	 */
	public void hasSigned(boolean boo) {//GONE
		if(!boo){
			list_sj_rzsj.setVisibility(View.GONE);
			textView_message_zj.setVisibility(View.GONE);
			textView_message_zjb.setVisibility(View.GONE);
			text_zjcj.setVisibility(View.GONE);
		}
	}
	/**
	 * Replaces the label shown before the text_rj value; the caller chooses when to apply it.
	 */
	public void isPT() {
		textView_message_rj.setText("起送价：￥");
	}

}
