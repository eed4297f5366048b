/*
 * Shows a dish panel with name, price and a remotely loaded image, and adds the dish to the cart
 * kept in mainActivity's parallel lists gwc_id, gwc_name, gwc_price, gwc_sum and gwc_imgurl.
 * Callers fill it through the setters, and the submit click reads those values back from the text
 * views. Submitting raises the quantity of the entry with the same name, or appends a new entry
 * with quantity 1, and updates the matching counter in dclistActivity.l_lt_tj. It sends code 6 for
 * a new entry and then code 5 in both cases; the close icon sends 4.
 */
package com.kj;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.loader.AsnycImageLoader;

public class dialog_bigpic
extends LinearLayout {
	
	TextView text_name;
	TextView text_price;
	TextView text_imgurl;
	TextView text_id;
	LinearLayout l1;
	ImageView img;
	ImageView imgxx;
	Button btn_submit;
	/**
	 * Static and reassigned by every inflating constructor, so all panels share the newest loader.
	 */
	private static AsnycImageLoader loader = null;
	
	/**
	 * Inflates nothing and finds no views, so setters and clicks on an instance built this way hit
	 * null fields.
	 */
	public dialog_bigpic(Context context) {
		super(context);
	}

	public dialog_bigpic(final Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.dialog_bigpic, this);
		loader = new AsnycImageLoader();
		text_id = (TextView)findViewById(R.id.dialog_bigpic_text_id);
		text_name = (TextView)findViewById(R.id.dialog_bigpic_text_name);
		text_price = (TextView)findViewById(R.id.dialog_bigpic_text_price);
		text_imgurl = (TextView)findViewById(R.id.dialog_bigpic_text_imgurl);
		l1 = (LinearLayout)findViewById(R.id.dialog_bigpic_l1);
		img = (ImageView)findViewById(R.id.dialog_bigpic_img);
		imgxx = (ImageView)findViewById(R.id.dialog_bigpic_imgxx);
		imgxx.setOnClickListener(new OnClickListener(){
			public void onClick(View view) {
			sendMsg(4);
			}});
		btn_submit = (Button)findViewById(R.id.dialog_bigpic_btn_submit);
		btn_submit.setOnClickListener(new Button.OnClickListener (){
			public void onClick (View view ){
				Boolean isYou = false;
				// Matches by displayed name, not id; the loop runs over gwc_id's size while
				// reading gwc_name, so the lists must stay the same length.
				for (int i=0;i<mainActivity.gwc_id.size();i++)
				{
					Log.v("购物车里的NAME",mainActivity.gwc_name.get(i));
					Log.v("当前菜式的NAME",text_name.getText().toString());
					if (mainActivity.gwc_name.get(i).equals(text_name.getText().toString()))
					{
						try{
						// Picks the counter by using the id of this panel's parent view as an
						// index into l_lt_tj; if that lookup throws, the exception is caught and
						// the cart quantity below is still raised.
						dclistActivity.l_lt_tj.get(((View)l1.getParent()).getId()).setTextSum(String.valueOf(mainActivity.gwc_sum.get(i)+1));
						}catch(Exception ee){ee.printStackTrace();};
						mainActivity.gwc_sum.set(i, mainActivity.gwc_sum.get(i)+1);
						isYou = true;
						break;
					}
				}
				if (!isYou)
				{
					mainActivity.gwc_id.add(text_id.getText().toString());
					mainActivity.gwc_name.add(text_name.getText().toString());
					// Parses only the text before the first "/": "12.5/份" gives 12.5, while a
					// price with no "/" makes indexOf return -1 and substring throw.
					mainActivity.gwc_price.add(Double.parseDouble(text_price.getText().toString().substring(0, 
							text_price.getText().toString().indexOf("/"))));
					mainActivity.gwc_sum.add(1);
					mainActivity.gwc_imgurl.add(text_imgurl.getText().toString());
					dclistActivity.l_lt_tj.get(((View)l1.getParent()).getId()).setTextSum("1");
					sendMsg(6);
				}
				
				sendMsg(5);
			}});
	}
	
	public void setTextName(String title)
	{
		text_name.setText(title);
	}
	
	public void setTextPrice(String title)
	{
		text_price.setText(title);
	}
	
	public void setTextIMGURL(String title)
	{
		text_imgurl.setText(title);
		Log.v("大图地址：","kk "+text_imgurl.getText().toString());
		loadImage(text_imgurl.getText().toString());
	}
	
	public void setTextID(String title)
	{
		text_id.setText(title);
	}
	
	public String getPrice(){
		return text_price.getText().toString();}
	
	
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		// Code 6 alone goes to list_cs_list's handler; every other code goes to dclistActivity's.
		if (flag==6)
		{list_cs_list.uiHandler.sendMessage(msg);}
		else
		{dclistActivity.handler_ui.sendMessage(msg);}
	}
	void loadImage(String url)  
    {  
		
        Drawable cacheImage = loader.loadDrawable(url,  
                new AsnycImageLoader.ImageCallback() {  
                    public void imageLoaded(Drawable imageDrawable) {  
                    	try{
                        img.setImageDrawable(imageDrawable);}
                    	catch(Exception ex){ex.printStackTrace();} 
                    }  
        });  
        // A non-null return is shown at once; the callback sets the image whenever it fires.
        if (cacheImage != null) 
        {   
            img.setImageDrawable(cacheImage); 
        }
    }
	}
