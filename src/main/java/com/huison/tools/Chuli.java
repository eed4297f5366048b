/*
 * Static helpers for talking to the server and handling bitmaps. getHtml, postData and returnBMP
 * all go through open, which percent-encodes the URL, and read, which collects the whole response
 * body. getHtml and returnBMP catch IOException and return "" or null, while postData lets it
 * reach the caller. The other methods convert, round, scale and Base64-encode bitmaps, and compare
 * two timestamp strings.
 */
package com.huison.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 网络请求与图片处理
 */
public class Chuli {
	/** 服务器地址，末尾不带斜杠 */
	public static String yuming = "http://www.shop.example";

	/**
	 * GET请求，原样返回内容；失败时返回""
	 */
	public static String getHtml(String url) {
		try {
			// The body is decoded as UTF-8 whatever charset the server declares.
			return new String(read(open(url)), StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 表单POST请求
	 */
	public static String postData(String url, List<NameValuePair> params) throws IOException {
		// Builds name=value pairs joined by '&', with each side URL-encoded; a null value is sent
		// empty, e.g. (phone, null) becomes "phone=".
		StringBuilder body = new StringBuilder();
		for (NameValuePair p : params) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=');
			body.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = open(url);
		// setDoOutput makes HttpURLConnection send a POST. The body is written and its stream
		// closed before the response is read.
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		out.close();
		return new String(read(conn), StandardCharsets.UTF_8);
	}

	/**
	 * 下载图片，相对路径按服务器地址补全；失败时返回null
	 */
	public static Bitmap returnBMP(String url) {
		try {
			// A path not starting with "http" is joined to the server address with one slash, e.g.
			// "img/a.png" becomes yuming + "/img/a.png".
			byte[] data = read(open(url.startsWith("http") ? url : yuming + "/" + url));
			// decodeByteArray returns null for bytes that are not an image, so callers can receive
			// null without any exception being thrown.
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Other drawables are rendered onto a new ARGB bitmap. Math.max keeps it at least 1x1 when
		// the drawable reports no intrinsic size (-1).
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
				Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 圆角图片
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		// The rounded mask is drawn first; SRC_IN then keeps bitmap pixels only where the mask is
		// opaque, so the corners become transparent.
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static Bitmap zoomBMP(Bitmap bitmap, int w, int h) {
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/**
	 * 图片转Base64字符串
	 */
	public static String bmptoString(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * 比较大小：b的时间不早于a时返回true
	 */
	public static boolean BJDX(String a, String b) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// Equal times count as not earlier and give true; a parse failure in either string
			// gives false.
			return !format.parse(b).before(format.parse(a));
		} catch (Exception e) {
			return false;
		}
	}

	/** 把URL中不能直接发送的字符（空格、中文等）转成%XX */
	private static HttpURLConnection open(String url) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
			int c = b & 0xff;
			// Printable ASCII is kept except for the listed characters; everything else is encoded
			// byte by byte from UTF-8, e.g. a space becomes %20. '%', '&' and '?' are kept, so
			// already-encoded URLs and query strings pass through unchanged.
			if (c > 0x20 && c < 0x7f && "\"<>\\^`{|}".indexOf(c) < 0) {
				sb.append((char) c);
			} else {
				sb.append(String.format("%%%02X", c));
			}
		}
		return (HttpURLConnection) new URL(sb.toString()).openConnection();
	}

	private static byte[] read(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads in 4 KB chunks until end of stream.
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
