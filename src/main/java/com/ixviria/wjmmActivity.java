/*
 * Password reset screen with two server calls: one sends an SMS code to the entered phone, the
 * other posts the phone, code and new password. Both go through request, which shows a loading
 * dialog and runs the call on a background thread. The thread reports success or failure to
 * handler as a message code, and handler closes the dialog and shows the result. Success means the
 * response text contains "success".
 */
package com.ixviria;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.huison.tools.Chuli;
import com.huison.tools.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 忘记密码：手机号获取验证码，输入两次新密码后重设
 */
public class wjmmActivity extends Activity implements View.OnClickListener {
	private EditText ed_name, ed_yzm, ed_pwd1, ed_pwd2;
	private Dialog loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wjmm);
		ed_name = (EditText) findViewById(R.id.wjmm_ed_name);
		ed_yzm = (EditText) findViewById(R.id.wjmm_ed_yzm);
		ed_pwd1 = (EditText) findViewById(R.id.wjmm_ed_pwd1);
		ed_pwd2 = (EditText) findViewById(R.id.wjmm_ed_pwd2);
		findViewById(R.id.wjmm_btn_return).setOnClickListener(this);
		findViewById(R.id.wjmm_btn_fsyzm).setOnClickListener(this);
		findViewById(R.id.wjmm_btn_xg).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wjmm_btn_return:
			finish();
			break;
		case R.id.wjmm_btn_fsyzm:
			// Only emptiness is checked. The phone text goes into the query string as typed, and
			// open percent-encodes any unsafe characters.
			if (TextUtils.isEmpty(ed_name.getText())) {
				Tools.showToastShort(this, "请先填写手机号码");
			} else {
				request(Chuli.yuming + "/jiekou//user_forget_sms.php?phone=" + ed_name.getText(), null, 100, "获取验证码");
			}
			break;
		case R.id.wjmm_btn_xg:
			// The checks run in order and stop at the first failure, so only one message is shown.
			if (TextUtils.isEmpty(ed_name.getText())) {
				Tools.showToastShort(this, "手机号码不能为空");
			} else if (TextUtils.isEmpty(ed_yzm.getText())) {
				Tools.showToastShort(this, "验证码未填写");
			} else if (TextUtils.isEmpty(ed_pwd1.getText())) {
				Tools.showToastShort(this, "密码未填写");
			} else if (!ed_pwd1.getText().toString().equals(ed_pwd2.getText().toString())) {
				Tools.showToastShort(this, "两次密码不一致");
			} else {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("phone", ed_name.getText().toString()));
				params.add(new BasicNameValuePair("sms", ed_yzm.getText().toString()));
				params.add(new BasicNameValuePair("newpwd", ed_pwd1.getText().toString()));
				request(Chuli.yuming + "/jiekou//user_forget.php", params, 102, "正在提交");
			}
			break;
		}
	}

	/** 后台请求（有params时以表单POST），成功发送what，失败发送what+1 */
	private void request(final String url, final List<NameValuePair> params, final int what, String msg) {
		// Not cancelable, so the user waits until handler dismisses it.
		loading = Tools.showLoadingDialog(this, false, msg);
		new Thread() {
			public void run() {
				try {
					// getHtml returns "" on failure, which fails the check below; postData throws
					// instead, and the catch turns that into the failure message.
					String html = params == null ? Chuli.getHtml(url) : Chuli.postData(url, params);
					if (html.contains("success")) {
						handler.sendEmptyMessage(what);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached on any exception or any response without "success", e.g. what 100
				// becomes 101.
				handler.sendEmptyMessage(what + 1);
			}
		}.start();
	}

	/**
	 * Created on the main thread, so messages from the request thread are handled there and can
	 * safely touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			loading.dismiss();
			switch (msg.what) {
			case 100:
				Tools.showToastShort(wjmmActivity.this, "验证码已发送");
				break;
			case 101:
				Tools.showToastShort(wjmmActivity.this, "验证码获取失败");
				break;
			case 102:
				Tools.showToastShort(wjmmActivity.this, "密码修改成功");
				// The screen closes only after a successful change; on failure the form stays
				// filled in so the user can retry.
				finish();
				break;
			case 103:
				Tools.showToastShort(wjmmActivity.this, "密码修改失败");
				break;
			}
		}
	};
}
