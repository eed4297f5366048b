/*
 * Sends user feedback: et1 holds the feedback text and et2 the contact, which is prefilled with
 * the current user's phone. When et2 is empty, a confirm dialog warns that the feedback goes
 * anonymously before anything is sent. postMessage shows a loading dialog and sends a GET request
 * on a new thread. Result 1 or -1 reaches handler after 500 ms, which dismisses the dialog and
 * shows a toast.
 */
package com.ixviria;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.huison.tools.Chuli;
import com.huison.tools.Tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 意见反馈
 * 
 * 
 */
public class FeedBackActivity extends Activity {

	private Button feedback_btn_feedback;
	private EditText et1, et2;
	Dialog dialog;
	private AlertDialog ad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		findViewById(R.id.feedback_btn_return).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		et1 = (EditText) findViewById(R.id.feed_et_1);
		et2 = (EditText) findViewById(R.id.feed_et_2);
		et2.setText(mainActivity.now_userphone == null ? ""
				: mainActivity.now_userphone);
		feedback_btn_feedback = (Button) findViewById(R.id.feedback_btn_feedback);
		feedback_btn_feedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checked in this order: network first, then the feedback text, then the contact.
				if (!Tools.hasNetwork(FeedBackActivity.this)) {
					Tools.showToastShort(FeedBackActivity.this, "未连接到网络");
				} else {
					if (TextUtils.isEmpty(et1.getText())) {
						Tools.showToastShort(FeedBackActivity.this,
								"反馈的内容不能为空哦~");
					} else if (TextUtils.isEmpty(et2.getText())) {
						// Kept in a field so that the confirm listener can dismiss this dialog
						// before it posts.
						ad = Tools.showSureCancelDialog(FeedBackActivity.this,
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										ad.dismiss();
										postMessage();
									}
								},
								"确认以游客的方式提交反馈，我们将不能对你的意见进行回访哦", "发送反馈",
								"取消");
					} else {
						postMessage();
					}
				}
			}
		});
	}

	/**
	 * 提交反馈
	 */
	private void postMessage() {
		dialog = Tools.showLoadingDialog(FeedBackActivity.this, true, "正在提交");
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// Starts empty, so an encoding failure is reported as -1.
				String html = "";
				try {
					// Both values are URL-encoded as UTF-8, with the contact sent as title and the
					// feedback text as meno.
					String url = Chuli.yuming
							+ "/jiekou/advice.php?source=android&title="
							+ URLEncoder.encode(et2.getText().toString(), "UTF-8") + "&meno=" + URLEncoder.encode(et1.getText().toString(), "UTF-8");
					html = Chuli.getHtml(url);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if (html.contains("success")) {
					Message msg = handler.obtainMessage();
					msg.what = 1;
					// Either outcome reaches the handler 500 ms later.
					handler.sendMessageDelayed(msg, 500);
				} else {
					Message msg = handler.obtainMessage();
					msg.what = -1;
					handler.sendMessageDelayed(msg, 500);
				}
			};
		});
		t.start();
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// Checked because dialog is a field that may not have been set.
				if (dialog != null) {
					dialog.dismiss();
				}
				Tools.showToastShort(FeedBackActivity.this, "提交成功");
				break;
			case -1:
				if (dialog != null) {
					dialog.dismiss();
				}
				Tools.showToastShort(FeedBackActivity.this, "提交失败");
				break;
			}
		};
	};
}
