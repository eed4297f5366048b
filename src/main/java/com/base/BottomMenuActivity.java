/*
 * Once a layout is set, finds the four bottom-menu radio buttons and wires them. The first three
 * open the shop list, passing a list type, a tab index and a local-delivery flag through static
 * fields of dzdcActivity. The last opens the login screen or the user screen, depending on whether
 * a user id is stored.
 */
package com.base;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.ixviria.R;
import com.ixviria.dzdcActivity;
import com.ixviria.loginActivity;
import com.ixviria.mainActivity;
import com.ixviria.userActivity;

/**
 * 带底部菜单（订餐、外卖、本地配送、我的）的界面基类；界面设置内容后绑定菜单，没有菜单的界面不受影响
 */
public class BottomMenuActivity extends BaseActivity {
	protected RadioButton qdc, hwm, bdps, wd;

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		qdc = (RadioButton) findViewById(R.id.Btn_qdc);
		hwm = (RadioButton) findViewById(R.id.Btn_hwm);
		bdps = (RadioButton) findViewById(R.id.Btn_bdps);
		wd = (RadioButton) findViewById(R.id.Btn_wd);
		// Only the first button is checked; a layout that holds it is expected to hold all four.
		if (qdc == null) {
			return;
		}
		qdc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openList("2", 0, false);
			}
		});
		hwm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openList("1", 1, false);
			}
		});
		bdps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openList("1", 2, true);
			}
		});
		wd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty user id means nobody is logged in.
				if ("".equals(mainActivity.now_userid)) {
					startActivity(new Intent(BottomMenuActivity.this, loginActivity.class));
				} else {
					startActivity(new Intent(BottomMenuActivity.this, userActivity.class));
				}
			}
		});
	}

	/** 切换商家列表的类型，与首页的按钮相同 */
	private void openList(String isPtOrDz, int index, boolean isBd) {
		// The list screen reads its mode from these static fields, so they must be set before the
		// screen starts.
		dzdcActivity.isPtOrDz = isPtOrDz;
		dzdcActivity.index = index;
		dzdcActivity.isBd = isBd;
		startActivity(new Intent(this, dzdcActivity.class));
		// When already on the list screen, the old instance is finished so that switching tabs
		// does not stack copies of it.
		if (this instanceof dzdcActivity) {
			finish();
		}
	}
}
