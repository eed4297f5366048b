/*
 * A list row that shows the details of one order. Each setter writes one field, and some setters
 * also switch a label or hide a row. setTextSCSJ picks the time label from a flag. setTextSCDZ
 * hides the address row when there is no address, and setTextSCSD hides its row when the value is
 * the literal text "null". setCDMX builds the item breakdown by adding one TextView per string to
 * the cdmx container.
 */
package com.kj;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixviria.R;

import java.util.List;

/**
 * 订单详情
 *
 */
public class list_ddxq extends LinearLayout{

	private TextView text_ddbh;
	private TextView text_lxdh;
	private TextView text_lxr;
	private TextView text_rs;
	private TextView text_ddje;
	private TextView text_xdsj;
	private TextView text_scsj;
	private TextView text_scdz;
	private TextView text_scsd;
	LinearLayout cdmx;
	ProgressDialog pg;
	private LinearLayout list_ddxq_ll_scdz;
	private LinearLayout list_ddxq_ll_scsd;
	private TextView list_ddxq_text_scsj_change;//送餐、就餐时间

	/**
	 * Binds no child views; the setters work only after the two-argument constructor.
	 */
	public list_ddxq(Context context) {
		super(context);
	}
	
	public list_ddxq(Context context, AttributeSet attrs){
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.list_ddxq, this);
		
		text_ddbh=(TextView)findViewById(R.id.list_ddxq_text_ddbh);
		text_lxdh=(TextView)findViewById(R.id.list_ddxq_text_lxdh);
		text_lxr=(TextView)findViewById(R.id.list_ddxq_text_lxr);
		text_rs=(TextView)findViewById(R.id.list_ddxq_text_rs);
		text_ddje=(TextView)findViewById(R.id.list_ddxq_text_ddje);
		text_xdsj=(TextView)findViewById(R.id.list_ddxq_text_xdsj);
		text_scsj=(TextView)findViewById(R.id.list_ddxq_text_scsj);
		text_scdz=(TextView)findViewById(R.id.list_ddxq_text_scdz);
		text_scsd=(TextView)findViewById(R.id.list_ddxq_text_scsd);
		// cdmx is a container, not a text view; setCDMX fills it with child TextViews.
		cdmx=(LinearLayout)findViewById(R.id.list_ddxq_text_cdmx);
		list_ddxq_ll_scdz=(LinearLayout)findViewById(R.id.list_ddxq_ll_scdz);
		list_ddxq_ll_scsd=(LinearLayout)findViewById(R.id.list_ddxq_ll_scsd);
		list_ddxq_text_scsj_change=(TextView)findViewById(R.id.list_ddxq_text_scsj_change);

	}
	
	//设置 订单编号
	public void setTextDDBH(String text){
		this.text_ddbh.setText(text);
	}
	//设置 联系电话
	public void setTextLXDH(String text){
		this.text_lxdh.setText(text);
	}
	//设置 联系人
	public void setTextLXR(String text){
		this.text_lxr.setText(text);
	}
	//设置 用餐人数
	public void setTextRS(String text){
		this.text_rs.setText(text);
	}
	//设置 订单金额
	public void setTextDDJE(String text){
		this.text_ddje.setText(text);
	}
	//设置 下单时间
	public void setTextXDSJ(String text){
		this.text_xdsj.setText(text);
	}
	//设置 送餐、就餐时间
	public void setTextSCSJ(String text,int flag){
		// A flag of 0 selects the delivery-time label, and any other value selects the dine-in
		// label.
		if(flag == 0)//送餐
		{
			list_ddxq_text_scsj_change.setText("送餐时间：");
		}else{
			list_ddxq_text_scsj_change.setText("就餐时间：");
		}
		text_scsj.setText(text);
	}
	//设置送餐地址
	public void setTextSCDZ(String text){
		// Both null and "" hide the address row; any other value shows it. The text is set in
		// either case.
		if(text ==null ||"".equals(text))
		{
			list_ddxq_ll_scdz.setVisibility(View.GONE);
		}else if(text != null)//存在送餐地址
		{
			list_ddxq_ll_scdz.setVisibility(View.VISIBLE);
		}
		this.text_scdz.setText(text);
	}

	//设置 scsd，值为"null"时隐藏该行
	public void setTextSCSD(String text){
		// text must not be null because trim is called on it. Padded forms such as " null " also
		// hide the row, while a real value shows it again.
		if("null".equals(text.trim()))
		{
			list_ddxq_ll_scsd.setVisibility(View.GONE);
		}else{
			list_ddxq_ll_scsd.setVisibility(View.VISIBLE);
		}
		this.text_scsd.setText(text);
	}
	//设置菜单明细
	public void setCDMX(List<String> scmx){
		// Existing children are not removed, so each call adds its lines after those from earlier
		// calls. An empty list adds nothing.
		for(String str:scmx)
		{
			Log.d("TAG", str);
			TextView text=new TextView(getContext());
			LinearLayout.LayoutParams layoutx=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			text.setLayoutParams(layoutx);
			text.setTextColor(Color.BLUE);
			// Fourteen scaled pixels, so the size follows the user's font-size setting.
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			text.setText(str);
			cdmx.addView(text);
		}
	}
	
}
