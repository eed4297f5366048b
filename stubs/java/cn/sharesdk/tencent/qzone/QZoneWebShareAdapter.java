// Stand-in for ShareSDK's QZoneWebShareAdapter: the hook a host page gives its Activity and
// title bar (setActivity, setTitleLayout) before calling onCreate(), so that a subclass can
// restyle the QZone web-share page.
package cn.sharesdk.tencent.qzone;

import android.app.Activity;
import android.view.View;

import cn.sharesdk.framework.TitleLayout;

/** QQ空间网页分享页面的定制入口 */
public class QZoneWebShareAdapter {
	private Activity activity;
	private TitleLayout titleLayout;

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setTitleLayout(TitleLayout titleLayout) {
		this.titleLayout = titleLayout;
	}

	public TitleLayout getTitleLayout() {
		return titleLayout;
	}

	/** 页面创建：标题栏的返回键关闭页面 */
	public void onCreate() {
		titleLayout.getBtnBack().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		});
	}
}
