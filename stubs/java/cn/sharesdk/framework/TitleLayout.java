// Stand-in for ShareSDK's TitleLayout: a real title bar of three children: 0 the back button
// (ImageView), 1 a divider, 2 the title (TextView, also returned by getTvTitle()).
package cn.sharesdk.framework;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 分享页面的标题栏 */
public class TitleLayout extends LinearLayout {
	private ImageView ivBack;
	private TextView tvTitle;

	public TitleLayout(Context context) {
		super(context);
		init(context);
	}

	public TitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (10 * density);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(0xFF3A3A3A);
		setMinimumHeight((int) (48 * density));

		ivBack = new ImageView(context);
		ivBack.setImageResource(android.R.drawable.ic_menu_revert);
		ivBack.setPadding(pad, pad, pad, pad);
		addView(ivBack, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		View ivDivider = new View(context);
		ivDivider.setBackgroundColor(0xFF666666);
		addView(ivDivider, new LayoutParams((int) Math.max(1, density),
				ViewGroup.LayoutParams.MATCH_PARENT));

		tvTitle = new TextView(context);
		tvTitle.setTextColor(Color.WHITE);
		tvTitle.setTextSize(18);
		tvTitle.setGravity(Gravity.CENTER_VERTICAL);
		tvTitle.setPadding(pad, 0, pad, 0);
		addView(tvTitle, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
	}

	public ImageView getBtnBack() {
		return ivBack;
	}

	public TextView getTvTitle() {
		return tvTitle;
	}
}
