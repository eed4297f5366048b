/*
 * A list row for one product, with an add-to-cart button. The cart lives in five parallel static
 * lists on mainActivity: id, name, price, count and image URL. The same index in each list
 * describes one item. On a tap, the button looks for an item with the same name and increases its
 * count. If none exists, it appends a new entry to all five lists with a count of 1. It then shows
 * a confirmation dialog either way.
 */
package com.kj;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixviria.R;
import com.ixviria.mainActivity;

public class list_sg extends LinearLayout{

	ImageView img;
	private TextView text_id;//数据的id值
	private TextView text_name;//名字
	private TextView text_distance;//距离
	private TextView text_zjcj;//最近成交
	private TextView text_nowprice;//现价
	private TextView text_oldprice;//原价
	private TextView text_imgurl;//图片url
	LinearLayout l1;//整个区域
	Button btn_sg;
	
	public list_sg(Context context) {
		super(context);
	}
	
	/**
	 * Only this constructor inflates the layout and binds the views that the setters and the
	 * button use.
	 */
	public list_sg(final Context context, AttributeSet attrs){
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.list_sg, this);
		
		img=(ImageView) findViewById(R.id.list_sg_img);
		text_id = (TextView) findViewById(R.id.list_sg_text_id);
		text_name=(TextView)findViewById(R.id.list_sg_text_name);
		text_distance=(TextView)findViewById(R.id.list_sg_text_distance);
		text_zjcj=(TextView)findViewById(R.id.list_sg_text_zjcj);
		text_nowprice=(TextView)findViewById(R.id.list_sg_text_nowprice);
		text_oldprice=(TextView)findViewById(R.id.list_sg_text_oldprice);
		text_imgurl=(TextView)findViewById(R.id.list_sg_text_imgurl);
		l1=(LinearLayout)findViewById(R.id.list_sg_l1);
		l1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
			}
		});
		
		btn_sg=(Button)findViewById(R.id.list_sg_btn_sg);
		

		btn_sg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {//加入购物车
				
				 Boolean isYou = false;
            	 // The loop bound uses gwc_sg_id while the body reads gwc_sg_name, so all five
            	 // lists must stay the same length.
            	 for(int i=0;i<mainActivity.gwc_sg_id.size();i++)//购物车中已经有了相同的商品
            	 {
            		 Log.v("购物车里的NAME", mainActivity.gwc_sg_name.get(i));
            		 Log.v("当前菜式的NAME", text_name.getText().toString());
            		 // Matching is by displayed name, not by id. For example, with gwc_sg_name
            		 // ["A"] and gwc_sg_sum [2], tapping a row named A makes gwc_sg_sum [3] and
            		 // adds no entry.
            		 if(mainActivity.gwc_sg_name.get(i).equals(text_name.getText().toString()))//存在同样的名字
            		 {
	            		 mainActivity.gwc_sg_sum.set(i, mainActivity.gwc_sg_sum.get(i)+1);
	            		 isYou = true;
	            		 break;//结束循环
	            	 }	 
            	 }
            	
            	 // All five lists are appended together to keep the indexes aligned.
            	 if(!isYou)// 不存在 则添加
            	 {
            		 mainActivity.gwc_sg_id.add(text_id.getText().toString());//id
            		 mainActivity.gwc_sg_name.add(text_name.getText().toString());//名称
            		 mainActivity.gwc_sg_price.add
            		 (Double.parseDouble(text_nowprice.getText().toString()));//现价
            		 mainActivity.gwc_sg_sum.add(1);//数量
            		 mainActivity.gwc_sg_imgurl.add(text_imgurl.getText().toString());//图片url
				 }
            	 // The confirmation appears both after an increment and after a new entry.
            	 new AlertDialog.Builder(context).setTitle("提示").setMessage("加入购物车成功!").setNegativeButton("确定", null).show();
            	 
			}
		});
		
	}
	
	//设置 id
	public void setTextId(String text){
		this.text_id.setText(text);
	}
	
	//设置 名字
	public void setTextName(String text){
		this.text_name.setText(text);
	}
	
	//设置 距离
	public void setTextDistance(String text){
		this.text_distance.setText(text);
	}
	
	//设置 最近成交
	public void setTextZJCJ(String text){
		this.text_zjcj.setText(text);
	}
	
	//设置 图片Url
	public void setTextImgUrl(String text){
		this.text_imgurl.setText(text);
	}
	
	//设置 现价
	public void setTextNowPrice(String text){
		this.text_nowprice.setText(text);
	}
	
	//设置 原价
	public void setTextOldPrice(String text){
		this.text_oldprice.setText(text);
		// setFlags replaces all of the paint's flags with strike-through plus anti-aliasing,
		// rather than adding them.
		this.text_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 
	}
	
	// 设置商家代表图
	public void setIMGDrawable(Drawable drawable){
		img.setImageDrawable(drawable);
	}
}
