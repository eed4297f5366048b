/*
 * A list row for one merchant, showing its name, rating, average spend, recent deals and distance,
 * and optionally a picture. The setters fill in the fields. Tapping the row copies the stored
 * merchant id into the static sjDetailActivity.id and then opens that activity, so setTextID must
 * have run before the tap. The top-picture URL is kept as row text but is not passed on here.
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixviria.R;
import com.ixviria.sjDetailActivity;

public class list_sj extends LinearLayout{

	RatingBar r_bar;//星星
	private TextView text_distance;//距离
	ImageView img;//商家顶部图片
	private TextView text_toppic;//商家顶部图片的URL
	private TextView text_name;//名字
	private TextView text_star;//等级
	private TextView text_rj;//人均
	private TextView text_id;//商家的id
	private TextView text_zjcj;//最近成交
	LinearLayout l1;//整个区域
	
	/**
	 * Binds no child views; the setters and the row click need the two-argument constructor.
	 */
	public list_sj(Context context) {
		super(context);
	}
	
	public list_sj(final Context context, AttributeSet attrs){
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.list_sj, this);
		r_bar=(RatingBar) findViewById(R.id.list_sj_ratingBar);
		text_distance=(TextView)findViewById(R.id.list_sj_text_distance);
		img=(ImageView) findViewById(R.id.list_sj_img);
		
		text_toppic=(TextView)findViewById(R.id.list_sj_text_toppic);
		text_name=(TextView)findViewById(R.id.list_sj_text_name);
		text_star=(TextView)findViewById(R.id.list_sj_text_star);
		text_rj=(TextView)findViewById(R.id.list_sj_text_rj);
		text_id=(TextView)findViewById(R.id.list_sj_text_id);
		text_zjcj=(TextView)findViewById(R.id.list_sj_text_zjcj);
		l1=(LinearLayout)findViewById(R.id.list_sj_l1);
		l1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//进入商家详情activity
				sjDetailActivity.id=text_id.getText().toString();//id设置
				Intent it=new Intent(context, sjDetailActivity.class);
				context.startActivity(it);
			}
		});
		
	}

	//设置 商家顶部图片url
	public void setTextTopPic(String text){
		this.text_toppic.setText(text);
	}
	
	////设置 名字
	public void setTextName(String text){
		this.text_name.setText(text);
	}
	
	////设置 id
	public void setTextID(String text){
		this.text_id.setText(text);
	}
	
	//设置人均消费
	public void setTextRJ(String text){
		this.text_rj.setText(text);
	}
	
	////设置 最近成交
	public void setTextZJCJ(String text){
		this.text_zjcj.setText(text);
	}
	
	////设置 星级的评定
	public void setTextSTAR(String text){
		this.text_star.setText(text);
	}
	
	////设置 距离
	public void setTextDistance(String text){
		this.text_distance.setText(text);
	}
	
	//设置等级
	public void setRating(float rating){
		// The value goes directly to the RatingBar, which shows it according to its own number of
		// stars and step size.
		this.r_bar.setRating(rating);
	}
	
	// 设置商家代表图
	public void setIMGDrawable(Drawable drawable){
		img.setImageDrawable(drawable);
	}

}
