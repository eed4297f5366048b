/*
 * Defines a grid cell that inflates its layout and has one setter per shown value: the image, and
 * the text views for id, sjid, name, current price, old price and bmpaddress. Only the
 * two-argument constructor inflates and finds the views, so setters on a cell built with the
 * single-argument one hit null fields.
 */
package com.kj;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixviria.R;

public class item_gridview extends LinearLayout {

	private ImageView imageView;
	private TextView text_name,text_id,text_nowprice,text_oldprice,text_bmpaddress,text_sjid;

	public item_gridview(Context context) {
		super(context);
	}

	public item_gridview(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.item_gridview, this);
		text_id = (TextView)this.findViewById(R.id.item_gv_text_id);
		text_sjid = (TextView)this.findViewById(R.id.item_gv_text_sjid);
		text_name = (TextView)this.findViewById(R.id.item_gv_text_name);
		text_nowprice = (TextView)this.findViewById(R.id.item_gv_text_nowprice);
		text_oldprice = (TextView)this.findViewById(R.id.item_gv_text_oldprice);
		text_bmpaddress = (TextView)this.findViewById(R.id.item_gv_text_bmpaddress);
		imageView = (ImageView) this.findViewById(R.id.item_gv_image);
	}
    public void setImageBitmap(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}
    
    public void setTextId(String str)
    {text_id.setText(str);
    }
    
    public void setTextBMPAddress(String str)
    {text_bmpaddress.setText(str);
        }
    
    public void setTextSJId(String str)
    {text_sjid.setText(str);
        }
    
    public void setTextName(String str)
    {text_name.setText(str);
    }
    
    public void setTextNowPrice(String str)
    {text_nowprice.setText(str);
        }
    
    public void setTextOldPrice(String str)
    {text_oldprice.setText(str);
    // setFlags replaces all of the paint's flags with only strike-through and anti-aliasing. The
    // old price is drawn crossed out, any other flags are dropped, and each call applies them
    // again.
    text_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 
        }
    
}
