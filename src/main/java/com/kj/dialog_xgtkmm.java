/*
 * Takes an old and a new password. On submit it rejects a blank field with an alert; otherwise it
 * sends code 1 to jszxActivity's handler, which reads the entries through getPwdOld and getPwdNew.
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

public class dialog_xgtkmm extends LinearLayout {
	EditText ed_pwdold,ed_pwdnew;
	Button btn_submit;

	/**
	 * Inflates no layout, so the fields of an instance built this way stay null and its getters
	 * throw.
	 */
	public dialog_xgtkmm(Context context) {
		super(context);
	}

	public dialog_xgtkmm(final Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.dialog_xgtkmm, this);
		ed_pwdold = (EditText) findViewById(R.id.dialog_xgtkmm_ed_pwdold);
		ed_pwdnew = (EditText) findViewById(R.id.dialog_xgtkmm_ed_pwdnew);
		btn_submit = (Button) findViewById(R.id.dialog_xgtkmm_btn_submit);
		btn_submit.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View view) {
				// Whitespace-only entries count as blank, yet the getters return the text
				// untrimmed.
				if (ed_pwdold.getText().toString().trim().equals("") || 
						ed_pwdnew.getText().toString().trim().equals("")) {
					new AlertDialog.Builder(context).setTitle("提示").setMessage("新旧密码不能为空！")
							.setNegativeButton("确定", null).show();
					// Returning here means no message is sent until both fields hold non-blank
					// text.
					return;
				}
				sendMsg(1);
			}
		});
	}
	
	public String getPwdOld() {
		return ed_pwdold.getText().toString();
	}
	
	public String getPwdNew() {
		return ed_pwdnew.getText().toString();
	}

	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		jszxActivity.handler_ui.sendMessage(msg);
	}
	
}
