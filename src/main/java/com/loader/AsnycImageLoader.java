/*
 * Caches images in memory by URL. loadDrawable answers from the cache at once; otherwise each call
 * starts a thread that downloads and decodes the image, stores it and posts the callback to the
 * main thread. A failed download is not cached, and its callback is never called.
 */
package com.loader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.huison.tools.Chuli;

import java.util.HashMap;

/**
 * 异步加载图片：缓存中有则直接返回，否则返回null并在后台下载，下载完在主线程回调
 */
public class AsnycImageLoader {
	private final HashMap<String, Drawable> imageCache = new HashMap<String, Drawable>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable);
	}

	public Drawable loadDrawable(final String imageUrl, final ImageCallback callback) {
		// The lock covers only the lookup, so two calls for the same URL made before the first
		// download finishes each start their own download.
		synchronized (imageCache) {
			if (imageCache.containsKey(imageUrl)) {
				return imageCache.get(imageUrl);
			}
		}
		new Thread() {
			public void run() {
				Bitmap bmp = Chuli.returnBMP(imageUrl);
				if (bmp == null) {
					return;
				}
				final Drawable drawable = new BitmapDrawable(bmp);
				synchronized (imageCache) {
					imageCache.put(imageUrl, drawable);
				}
				// Posting to the main looper lets the callback update views.
				handler.post(new Runnable() {
					public void run() {
						callback.imageLoaded(drawable);
					}
				});
			}
		}.start();
		return null;
	}
}
