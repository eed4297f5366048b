/*
 * Settings menu: shows the installed version name, and each row's listener opens a screen, places
 * a call or shows a dialog. The listeners share no state and need no set call order. The update
 * and clear-cache rows only show a fixed message dialog. The account row picks the login or the
 * user screen depending on whether mainActivity.now_userid is empty.
 */
package com.ixviria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class moreActivity extends Activity {

	LinearLayout l_yjfk;
	LinearLayout l_yygx;
	LinearLayout l_cjwt;
	LinearLayout l_kfrx;
	LinearLayout l_qchc;

	Button btn_back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		TextView more_version_text = (TextView)findViewById(R.id.more_version_text);
		String version;
		try {
			// The version is looked up by the fixed package name; if that package is not found,
			// the exception is caught and the text keeps its layout value.
			version = getPackageManager().getPackageInfo("com.ixviria", 0).versionName;
			more_version_text.setText(version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		btn_back = (Button) findViewById(R.id.more_btn_return);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		l_yjfk = (LinearLayout) findViewById(R.id.more_l_yjfk);
		l_yjfk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(moreActivity.this, FeedBackActivity.class));
			}
		});

		l_yygx = (LinearLayout) findViewById(R.id.more_l_yygx);
		l_yygx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(moreActivity.this).setTitle("提示")
						.setMessage("当前已经是最新版！").setNegativeButton("确定", null)
						.show();
			}
		});

		l_cjwt = (LinearLayout) findViewById(R.id.more_l_cjwt);
		l_cjwt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(moreActivity.this, AboutActivity.class));
			}
		});

		l_kfrx = (LinearLayout) findViewById(R.id.more_l_kfrx);
		l_kfrx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL starts the call directly instead of opening the dialer, so the app
				// needs the CALL_PHONE permission or startActivity will fail.
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:000-0000-0000"));
				startActivity(intent);
			}
		});

		l_qchc = (LinearLayout) findViewById(R.id.more_l_qchc);
		l_qchc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(moreActivity.this).setTitle("提示")
						.setMessage("缓存已清除！").setNegativeButton("确定", null)
						.show();
			}
		});
		
		findViewById(R.id.more_l_msnz).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(moreActivity.this,AlarmActivity.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.more_my_account).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an empty string counts as logged out; a null now_userid is not equal to "",
				// so it opens userActivity.
				if ("".equals(mainActivity.now_userid)) {
					Intent it = new Intent(moreActivity.this,loginActivity.class);
					startActivity(it);
				}else{
					Intent it = new Intent(moreActivity.this,userActivity.class);
					startActivity(it);
				}

			}
		});
	}
}
