/*
 * Changes the signed-in user's password in two steps: getVerificationCode asks the server to send
 * a code to the entered phone, and doSureAlert posts the phone, code and new password. Each
 * request runs on its own new thread and reports back through handler with a message code: 100 or
 * 101 for the code request, 102 or 103 for the change. The handler dismisses the shared loading
 * dialog and shows a toast. The flag isGetCodeNow blocks a second code request until the first one
 * is answered. The four field texts are saved and restored across instance state.
 */
package com.ixviria;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.huison.tools.Chuli;
import com.huison.tools.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 修改密码
 * 
 */
public class AlterActivity extends Activity implements View.OnClickListener {


	private EditText setting_phone, setting_mm, setting_mm2, setting_yanzheng;
	/**
	 * Shared by both requests; it must be assigned before the worker thread starts, because the
	 * handler dismisses it without a null check.
	 */
	private Dialog loading;
	/**
	 * Cleared on each early exit in getVerificationCode and by the handler for messages 100 and
	 * 101, so taps made while a request runs do nothing.
	 */
	private boolean isGetCodeNow = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_update_pwd);
		setting_phone = (EditText) findViewById(R.id.setting_phone);
		setting_mm = (EditText) findViewById(R.id.setting_mm);
		setting_mm2 = (EditText) findViewById(R.id.setting_mm2);
		setting_yanzheng = (EditText) findViewById(R.id.setting_yanzheng);
		setting_phone.setText(mainActivity.now_userphone);
		findViewById(R.id.setting_get_yanzheng).setOnClickListener(this);
		findViewById(R.id.setting_sure_alter).setOnClickListener(this);
		findViewById(R.id.setting_close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_close:
			finish();
			break;
		case R.id.setting_get_yanzheng:
			getVerificationCode();
			break;
		case R.id.setting_sure_alter:
			doSureAlert();
			break;
		}
	}

	/**
	 * 确定修改密码
	 */
	private void doSureAlert() {
		// The checks run in this order and only the first failure is shown, so nothing is sent
		// until all five pass.
		if (TextUtils.isEmpty(setting_phone.getText())) {
			Tools.showToastShort(AlterActivity.this, "手机号码不能为空");
		} else if (TextUtils.isEmpty(setting_yanzheng.getText())) {
			Tools.showToastShort(AlterActivity.this, "验证码未填写");
		} else if (TextUtils.isEmpty(setting_mm.getText())) {
			Tools.showToastShort(AlterActivity.this, "密码未填写");
		} else if (TextUtils.isEmpty(setting_mm2.getText())) {
			Tools.showToastShort(AlterActivity.this, "请重复密码");
		} else if (!setting_mm.getText().toString().equals(setting_mm2.getText().toString())) {
			Tools.showToastShort(AlterActivity.this, "两次密码不一致");
		} else {
			loading = Tools.showLoadingDialog(AlterActivity.this, false, "正在提交");
			Thread t = new Thread(new Runnable() {
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("phone", setting_phone.getText().toString()));
					params.add(new BasicNameValuePair("sms", setting_yanzheng.getText().toString()));
					params.add(new BasicNameValuePair("newpwd", setting_mm.getText().toString()));
					// Starts empty, so an IOException from postData leaves no "success" in the
					// text and the handler receives 103.
					String html = "";
					try {
						html = Chuli.postData(Chuli.yuming + "/jiekou//user_forget.php", params);
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Any response that contains "success" anywhere counts as a successful change.
					if (html.contains("success")) {
						handler.sendEmptyMessage(102);
					} else {
						handler.sendEmptyMessage(103);
					}
				};
			});
			t.start();
		}
	}



	/**
	 * 获取验证码
	 */
	private void getVerificationCode() {
		if(!isGetCodeNow){
			isGetCodeNow = true;
			// The flag is reset on this path and on the no-network path, otherwise later taps
			// would be ignored for good.
			if (TextUtils.isEmpty(setting_phone.getText())) {
				isGetCodeNow = false;
				Tools.showToastShort(AlterActivity.this, "请先填写手机号码");
			} else {
				if (!Tools.hasNetwork(AlterActivity.this)) {
					isGetCodeNow = false;
					Tools.showToastShort(AlterActivity.this, "未连接到网络");
				} else {
					loading = Tools.showLoadingDialog(AlterActivity.this, false,
							"获取验证码");
					Thread t = new Thread(new Runnable() {
						public void run() {
							// The phone text is appended as the phone query value without URL
							// encoding.
							String url = Chuli.yuming
									+ "/jiekou//user_forget_sms.php?phone="
									+ setting_phone.getText().toString();
							String html = Chuli.getHtml(url);
							if (html.contains("success")) {
								handler.sendEmptyMessage(100);
							} else {
								handler.sendEmptyMessage(101);
							}
						};
					});
					t.start();
				}
			}
		}
		
	}

	/**
	 * Created during construction on the UI thread, so handleMessage runs there even though the
	 * worker threads send the messages. Messages 102 and 103 leave isGetCodeNow as it is and keep
	 * the activity open.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				isGetCodeNow = false;
				loading.dismiss();
				Tools.showToastShort(AlterActivity.this, "验证码获取成功");
				break;
			case 101:
				isGetCodeNow = false;
				loading.dismiss();
				Tools.showToastShort(AlterActivity.this, "验证码获取失败");
				break;
			case 102:
				loading.dismiss();
				Tools.showToastShort(AlterActivity.this, "密码修改成功");
				break;
			case 103:
				loading.dismiss();
				Tools.showToastShort(AlterActivity.this, "密码修改失败");
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("TAG","onDestroy");
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Each field is stored under its own key, and a null text is saved as an empty string.
		outState.putString("phone", setting_phone.getText()==null?"":setting_phone.getText().toString());
		outState.putString("mm", setting_mm.getText()==null?"":setting_mm.getText().toString());
		outState.putString("mm2", setting_mm2.getText()==null?"":setting_mm2.getText().toString());
		outState.putString("yanzhengma", setting_yanzheng.getText()==null?"":setting_yanzheng.getText().toString());
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate, so the restored phone replaces the value prefilled from
		// mainActivity.now_userphone.
		setting_phone.setText(savedInstanceState.getString("phone"));
		setting_mm.setText(savedInstanceState.getString("mm"));
		setting_mm2.setText(savedInstanceState.getString("mm2"));
		setting_yanzheng.setText(savedInstanceState.getString("yanzhengma"));
	}

}
