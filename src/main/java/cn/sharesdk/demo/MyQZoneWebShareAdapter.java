/*
 * Customizes the QZone web share page after the base adapter builds it. It sets the title text and
 * bar background, hides the title bar's second child, and centers the third child's text at a size
 * from 14sp.
 */
package cn.sharesdk.demo;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.TitleLayout;
import cn.sharesdk.tencent.qzone.QZoneWebShareAdapter;

import com.ixviria.R;
import com.huison.tools.DisplayUtil;

/** 自定义网页分享页面，与应用风格保持一致 */
public class MyQZoneWebShareAdapter extends QZoneWebShareAdapter {
	@Override
	public void onCreate()  {
		super.onCreate();
		// 设置分享页面的标题
		getTitleLayout().getTvTitle().setText(R.string.qzone_customer_share_style);
		
		// 替换掉默认的titleLayout的背景
		TitleLayout title = getTitleLayout();
		title.setBackgroundResource(R.drawable.nav);
		
		// 隐藏标题栏中的第二个子视图
		title.getChildAt(1).setVisibility(View.GONE);
		
		// 修改第三个子视图的文字样式
		TextView btnShare = (TextView) title.getChildAt(2);
		btnShare.setGravity(Gravity.CENTER);
		// The size is passed as COMPLEX_UNIT_PX, so the value from sp2px is used as raw pixels and
		// not scaled again.
		btnShare.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.sp2px(getActivity(), 14));
	}
}
