/*
 * A row for one dish in the cart, whose plus and minus buttons edit the shared cart held in five
 * parallel static lists on mainActivity (ids, image URLs, names, prices, counts), all of which
 * share one index per dish. Each button finds the dish by comparing this row's shown name with the
 * cart names. It then changes the count or removes the entry, and posts a message to
 * buycarActivity's UI handler so the screen can redraw. The setters only fill the row's views.
 */
package com.kj;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixviria.R;
import com.ixviria.buycarActivity;
import com.ixviria.mainActivity;

/*
 * 购物车里的单个菜式模块
 */
public class list_buycar extends LinearLayout{
	LinearLayout l1;
	ImageView img,btn_add,btn_minus;
	private TextView text_id,text_name,text_price,text_sum;
	/**
	 * Inflates no layout, so every child-view field stays null and the setters and buttons work
	 * only on rows built by the two-argument constructor.
	 */
	public list_buycar(Context c){
		super(c);
	}
    public list_buycar(Context context, AttributeSet attrs){   
        super(context, attrs);   
   
        LayoutInflater mInflater = (LayoutInflater)   
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
        mInflater.inflate(R.layout.list_buycar, this);
        //圆圈图片
        img = (ImageView)findViewById(R.id.list_buycar_img);
        //ID
        text_id = (TextView)findViewById(R.id.list_buycar_text_id);
        //名称
        text_name = (TextView)findViewById(R.id.list_buycar_text_name);
        //数量
        text_sum = (TextView)findViewById(R.id.list_buycar_text_sum);
        //现价
        text_price = (TextView)findViewById(R.id.list_buycar_text_nowprice);
        //整个单元点击也没用
        l1 = (LinearLayout)findViewById(R.id.list_buycar_l1);
        l1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});
        //增加数量
        btn_add = (ImageView)findViewById(R.id.list_buycar_btn_add);
        btn_add.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//按名称在购物车里查找该菜式并增加数量
				for(int i=0;i<mainActivity.gwc_id.size();i++){
					// Matching is by displayed name, not id, so the first cart entry with an equal
					// name is the one changed.
					if(mainActivity.gwc_name.get(i).equals(text_name.getText().toString())){
						Log.v("购物车里的数量", String.valueOf(mainActivity.gwc_sum.get(i)));
						// For example, a stored count of 2 becomes 3 and the row's count text
						// shows "3".
						mainActivity.gwc_sum.set(i, mainActivity.gwc_sum.get(i)+1);
						text_sum.setText(String.valueOf(mainActivity.gwc_sum.get(i)));
						sendMsg(1);
						break;
					}
				}
			}
        });
        //减少数量
        btn_minus = (ImageView)findViewById(R.id.list_buycar_btn_minus);
        btn_minus.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//按名称在购物车里查找该菜式并减少数量
				for(int i=0;i<mainActivity.gwc_id.size();i++){
					Log.v("购物车里的NAME",mainActivity.gwc_name.get(i));
					Log.v("当前菜式的NAME",text_name.getText().toString());
					if(mainActivity.gwc_name.get(i).equals(text_name.getText().toString())){
						//如果菜式的数量大于1，则单纯减少一个数量
						if(mainActivity.gwc_sum.get(i)>1){
							mainActivity.gwc_sum.set(i, mainActivity.gwc_sum.get(i)-1);
							text_sum.setText(String.valueOf(mainActivity.gwc_sum.get(i)));
							sendMsg(1);
						}else{//否则就把购物车里关于该菜式的所有信息都清除
							// The same index is removed from all five lists so they stay aligned;
							// skipping one would pair later names with the wrong price or count.
							mainActivity.gwc_id.remove(i);
							mainActivity.gwc_imgurl.remove(i);
							mainActivity.gwc_name.remove(i);
							mainActivity.gwc_price.remove(i);
							mainActivity.gwc_sum.remove(i);
							//在Activity里使用
							buycarActivity.now_remove_i = i;
							sendMsg(0);
						}
						// The loop ends at the first match, which also keeps it from reading the
						// element shifted into slot i after a removal.
						break;
					}
				}
			}
        });
    }
    public void setTextName(String str) {
    	text_name.setText(str);
    }
    public void setTextPrice(String str) {
    	text_price.setText(str);
    }
    public void setTextSum(String str) {
    	text_sum.setText(str);
    }
    public void setTextId(String str) {
    	text_id.setText(str);
    }
    public void setIMGDrawable(Drawable d) {
    	img.setImageDrawable(d);
    }
    
    //0表示已删除该菜式，1表示只改变了数量
  	private void sendMsg(int WhatFunc) {
  	  	Message msg = new Message();
  		msg.what = WhatFunc;
  		buycarActivity.handler_ui.sendMessage(msg);
  	  }
}
