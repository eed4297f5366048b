package cn.sharesdk.demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import cn.sharesdk.framework.TitleLayout;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The QZone share page: does ShareSDK's part (its page Activity with a title bar, the app's
 * MyQZoneWebShareAdapter given both, then onCreate), shows the page, prints the title
 * and writes a picture of it to target/share.png. Run: mvn -B -q test -Dtest=SharePage
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharePage {

	/** ShareSDK's part: hands the adapter its page and title bar, then calls onCreate. */
	public static TitleLayout create(Activity page) {
		TitleLayout title = new TitleLayout(page);
		MyQZoneWebShareAdapter adapter = new MyQZoneWebShareAdapter();
		adapter.setActivity(page);
		adapter.setTitleLayout(title);
		adapter.onCreate();
		return title;
	}

	@Test
	public void show() throws Exception {
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		TitleLayout title = create(page);
		page.setContentView(title, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("title: " + title.getTvTitle().getText());
		View root = page.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/share.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: target/share.png");
	}
}
