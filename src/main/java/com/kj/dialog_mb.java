/*
 * Takes an amount and a password. On submit it rejects blank fields with an alert; otherwise it
 * sends code 0 to jszxActivity's handler, which can then read both values through getJE and getMM.
 */
package com.kj;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixviria.R;
import com.ixviria.jszxActivity;

public class dialog_mb extends LinearLayout {
	EditText ed_je,ed_mm;
	Button btn_submit;

	public dialog_mb(Context context) {
		super(context);
	}

	public dialog_mb(Context  context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.dialog_mb, this);
		ed_je = (EditText) findViewById(R.id.dialog_mb_ed_je);
		ed_mm = (EditText) findViewById(R.id.dialog_mb_ed_mm);
		btn_submit = (Button) findViewById(R.id.dialog_mb_btn_submit);
		btn_submit.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View view) {
				// The check trims, but the getters below return the raw text, so "  50 " passes
				// and getJE returns it with its spaces.
				if (ed_je.getText().toString().trim().equals("") || ed_mm.getText().toString().trim().equals("")) {
					new AlertDialog.Builder(context).setTitle("提示").setMessage("金额或密码不能为空！")
							.setNegativeButton("确定", null).show();
					return;
				}
				// Code 0 tells this form apart from dialog_xgtkmm, which sends 1 to the same
				// handler.
				sendMsg(0);
			}
		});
	}

	public void setTextJE(String title) {
		ed_je.setText(title);
	}

	public String getJE() {
		return ed_je.getText().toString();
	}
	
	public String getMM() {
		return ed_mm.getText().toString();
	}

	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		jszxActivity.handler_ui.sendMessage(msg);
	}
	
}
