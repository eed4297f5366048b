// Stand-in for the Alipay msp demo's ExternalPartner (the billing service): shows the order's
// subject and price and always answers unpaid. It reports nothing to the server and marks
// nothing paid, so the order stays unpaid.
package com.alipay.android.msp.demo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 支付宝支付页：支付服务不可用，订单保持未支付 */
public class ExternalPartner extends Activity {
	public static String subject;
	public static String body;
	public static String price;
	public static String ddh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);

		TextView textSubject = new TextView(this);
		textSubject.setText("商品：" + subject);
		textSubject.setTextSize(16);
		root.addView(textSubject);

		TextView textPrice = new TextView(this);
		textPrice.setText("金额：" + price);
		textPrice.setTextSize(16);
		root.addView(textPrice);

		TextView textState = new TextView(this);
		textState.setText("支付服务不可用，订单未支付");
		textState.setTextColor(0xFFCC0000);
		textState.setPadding(0, pad, 0, pad);
		root.addView(textState);

		Button btnReturn = new Button(this);
		btnReturn.setText("返回");
		btnReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		root.addView(btnReturn);

		setContentView(root);
	}
}
