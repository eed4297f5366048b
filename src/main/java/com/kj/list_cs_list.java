/*
 * A dish row on the ordering screen with add and minus buttons, a thumbnail and a big-picture
 * button. Add and minus edit mainActivity's five parallel cart lists, matching the dish by name.
 * They mirror the new count into the row that dclistActivity.l_lt_tj holds at the index of this
 * view's parent id, then send 2 to dclistActivity's handler. Tapping either picture copies this
 * dish's address, name, price, id and parent id into static fields on dclistActivity and sends 3.
 * The count and minus views hide when the count drops to 1 and reappear on add or on a handler
 * message 6.
 */
package com.kj;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixviria.R;
import com.ixviria.dclistActivity;
import com.ixviria.mainActivity;

public class list_cs_list extends LinearLayout{
	LinearLayout l1;
	ImageView img;
	Button btn_ljgm,btn_jian;
    private TextView text_id,text_sjid,text_name,text_oldprice,text_nowprice,text_sum,text_bmpaddress;
    //点击后显示大图
    private ImageView list_cs_list_display_bigpic;
    /**
     * Static and reassigned by each constructor call, so a message 6 reaches only the row built
     * last.
     */
    public static Handler uiHandler = null;
	/**
	 * Skips inflation, leaving every view field null, so only rows created with attributes are
	 * usable.
	 */
	public list_cs_list(Context c){
		super(c);
	}
	public list_cs_list(Context context, AttributeSet attrs){   
        super(context, attrs);   
   
        LayoutInflater mInflater = (LayoutInflater)   
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
        mInflater.inflate(R.layout.list_cs_list, this);
        //数量
        text_sum = (TextView)findViewById(R.id.list_cs_list_text_sum);
        //图片地址
        text_bmpaddress = (TextView)findViewById(R.id.list_cs_list_text_bmpaddress);
        //菜式名称
        text_name = (TextView)findViewById(R.id.list_cs_list_text_name);
        //菜式原价
        text_oldprice = (TextView)findViewById(R.id.list_cs_list_text_oldprice);
        //菜式现价
        text_nowprice = (TextView)findViewById(R.id.list_cs_list_text_nowprice);
        //菜式ID
        text_id = (TextView)findViewById(R.id.list_cs_list_text_id);
        //商家ID
        text_sjid = (TextView)findViewById(R.id.list_cs_list_text_sjid);
        //点击后显示大图
        list_cs_list_display_bigpic = 
        		(ImageView)findViewById(R.id.list_cs_list_display_bigpic);
        //加入数量
        btn_ljgm = (Button)findViewById(R.id.list_cs_list_btn_ljgm);
        btn_ljgm.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//先判断是否有，有则+1，无则加入
				Boolean isYou = false;
				//未显示的按钮显示出来
				isShowBtn();
				// The cart is searched by displayed name; the first entry with an equal name is
				// treated as this dish.
				for(int i=0;i<mainActivity.gwc_id.size();i++){
					Log.v("购物车里的NAME",mainActivity.gwc_name.get(i));
					Log.v("当前菜式的NAME",text_name.getText().toString());
					if(mainActivity.gwc_name.get(i).equals(text_name.getText().toString())){
						//在点菜界面数量+1
						try{
							// The parent view's id is used as an index into l_lt_tj, so parent ids
							// must equal the row positions in that list. The try keeps a bad index
							// from stopping the cart update below.
							dclistActivity.l_lt_tj.get(((View)l1.getParent()).getId())
											      .setTextSum(String.valueOf(mainActivity.gwc_sum.get(i)+1));
						}catch(Exception e){
							e.printStackTrace();
						}
						//在购物车数量+1
						mainActivity.gwc_sum.set(i, mainActivity.gwc_sum.get(i)+1);
						isYou = true;
						break;
					}
				}
				// No match was found, so the dish is appended to all five lists at once, keeping
				// one shared index per dish.
				if(!isYou){
					mainActivity.gwc_id.add(text_id.getText().toString());
					mainActivity.gwc_name.add(text_name.getText().toString());
					// The price is the text before the first slash, for example "12.5/each" gives
					// 12.5. Text without a slash makes substring throw before anything is added.
					mainActivity.gwc_price.add(Double.parseDouble(
							text_nowprice.getText().toString().substring(0,
							text_nowprice.getText().toString().indexOf("/"))));
					mainActivity.gwc_sum.add(1);
					//保存图片的网络地址
					mainActivity.gwc_imgurl.add(text_bmpaddress.getText().toString());
					// Unlike the branch above, this lookup is not wrapped in try, so a parent id
					// outside l_lt_tj throws here.
					dclistActivity.l_lt_tj.get(((View)l1.getParent()).getId()).setTextSum("1");
				}
				 // Message 2 is sent whether the dish was added or only incremented.
				 sendMsg(2);
			}
        });
        //减少数量
        btn_jian = (Button)findViewById(R.id.list_cs_list_btn_jian);
        btn_jian.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//判断该项是否数量为1，如果是则隐藏减号和数量的显示框
				isHiden();
				//先判断是大于1还是1，大于1则-1，等于1则删除
				for(int i=0;i<mainActivity.gwc_id.size();i++){
					Log.v("购物车里的NAME",mainActivity.gwc_name.get(i));
					Log.v("当前菜式的NAME",text_name.getText().toString());
					if(mainActivity.gwc_name.get(i).equals(text_name.getText().toString())){
						//购物车数量大于1
						if(mainActivity.gwc_sum.get(i)>1){
							//在点菜界面和购物车数量-1
							try{
								dclistActivity.l_lt_tj.get(((View)l1.getParent()).getId())
								      .setTextSum(String.valueOf(mainActivity.gwc_sum.get(i)-1));
							}catch(Exception e){
								e.printStackTrace();
							}
							mainActivity.gwc_sum.set(i, mainActivity.gwc_sum.get(i)-1);
						}else if(mainActivity.gwc_sum.get(i)==1){
							//清空购物车里的相关信息，点菜界面数量设为0
							for(int j=0;j<mainActivity.gwc_id.size();j++){
								if(mainActivity.gwc_id.get(j).equals(text_id.getText().toString())){
									mainActivity.gwc_id.remove(j);
									mainActivity.gwc_name.remove(j);
									mainActivity.gwc_price.remove(j);
									mainActivity.gwc_sum.remove(j);
									//删除图片的网络地址
									mainActivity.gwc_imgurl.remove(j);
									dclistActivity.l_lt_tj.get(((View)l1.getParent()).getId()).setTextSum("0");
								}
							}
						}
						break;
					}
				}
				// Sent even when no cart entry matched, so the activity redraws after every minus
				// press.
				sendMsg(2);
			}
			//判断数量为1时进行隐藏操作
			private void isHiden() {
				// Hides the count and minus views and restores the plain add background only when
				// the shown count is exactly "1".
				if("1".equals(text_sum.getText().toString())){
					text_sum.setVisibility(View.GONE);
					btn_jian.setVisibility(View.GONE);
					btn_ljgm.setBackgroundResource(R.drawable.dc_add_normal);
				}
			}
        });
        //加图片，并拥有点击放大图片功能
        img = (ImageView)findViewById(R.id.list_cs_list_img);
        img.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//直接设定当前显示大图的相关状态
				dclistActivity.now_bigpic=text_bmpaddress.getText().toString();
				dclistActivity.now_bigpicname=text_name.getText().toString();
				dclistActivity.now_bigpicprice=text_nowprice.getText().toString();
				dclistActivity.now_bigpicid=text_id.getText().toString();
				// Records the parent id so the big-picture view can reach the same l_lt_tj row.
				dclistActivity.now_bigpic_l1_id=((View)l1.getParent()).getId();
				sendMsg(3);
			}
        });
        //显示大图
        list_cs_list_display_bigpic.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//直接设定当前显示大图的相关状态
				dclistActivity.now_bigpic=text_bmpaddress.getText().toString();
				dclistActivity.now_bigpicname=text_name.getText().toString();
				dclistActivity.now_bigpicprice=text_nowprice.getText().toString();
				dclistActivity.now_bigpicid=text_id.getText().toString();
				dclistActivity.now_bigpic_l1_id=((View)l1.getParent()).getId();
				sendMsg(3);
			}
        });
        //整个单元点击不做处理
        l1 = (LinearLayout)findViewById(R.id.list_cs_list_l1);
        l1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});
        //收到6时显示数量和减号
        uiHandler = new Handler() {
        	public void handleMessage(Message msg) {
                switch (msg.what) {
                case 6:
                	text_sum.setVisibility(View.VISIBLE);
                	btn_ljgm.setBackgroundResource(R.drawable.dc_add_pressed);
                	btn_jian.setVisibility(View.VISIBLE);
                	break;
                }
            }
        };
	}
	//把隐藏的数量和减号显示出来
	public void isShowBtn(){
		// Each view is shown only if it is gone, so repeated presses change nothing once both are
		// visible.
		if(text_sum.getVisibility()==View.GONE){
			text_sum.setVisibility(View.VISIBLE);
			btn_ljgm.setBackgroundResource(R.drawable.dc_add_pressed);
		}
		if(btn_jian.getVisibility()==View.GONE){
			btn_jian.setVisibility(View.VISIBLE);
		}
	}
	public void setImg(Drawable drawable){
		img.setImageDrawable(drawable);
	}
    //菜式名称
    public void setTextName(String str) {
    	text_name.setText(str);
    }
    //设置图片地址
    public void setTextBMPAddress(String str) {
    	text_bmpaddress.setText(str);
    }
    //菜式ID
    public void setTextId(String str) {
    	text_id.setText(str);
    }
    //商家ID
    public void setTextSJId(String str) {
    	text_sjid.setText(str);
    }
    //菜式数量
    public void setTextSum(String str) {
    	text_sum.setText(str);
    }
    //菜式原价
    public void setTextOldPrice(String str) {
    	//设置中划线
    	text_oldprice.setText(str);
    	// setFlags replaces all paint flags with strike-through plus anti-alias, drawing the old
    	// price with a line through it.
    	text_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }
    //菜式现价
    public void setTextNowPrice(String str) {
    	text_nowprice.setText(str);
    }
    /**
     * Codes sent here are 2 for a cart change and 3 for a big-picture request, both handled by
     * dclistActivity's static handler_ui.
     */
    private void sendMsg(int WhatFunc) {
  	  	Message msg = new Message();
    	msg.what = WhatFunc;
    	dclistActivity.handler_ui.sendMessage(msg);
    }
    //是否显示大图
    public void setBigpicShow(Boolean show) {
    	// Passing true leaves the current visibility unchanged; only false hides the big-picture
    	// button.
    	if(!show){
    		list_cs_list_display_bigpic.setVisibility(View.GONE);
    	}
    }
}
