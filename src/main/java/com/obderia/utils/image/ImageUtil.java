/*
 * Downloads an image over HTTP and wraps it as a drawable. A non-200 status or data that cannot be
 * decoded gives null, while connection and read failures throw IOException. The call blocks until
 * the download ends or a timeout fires.
 */
package com.obderia.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片工具。
 */
public class ImageUtil {

	/**
	 * 下载url的图片，返回BitmapDrawable；应答不是200或不是图片时返回null。在工作线程上调用。
	 */
	public static Drawable getDrawableFromUrl(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Connecting may take up to 20 seconds, and each read may wait up to 30 seconds.
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(30000);
		try {
			// getResponseCode sends the request, so the status check happens before any body is
			// read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				// decodeStream returns null for data it cannot decode, which becomes the null
				// result.
				return bitmap == null ? null : new BitmapDrawable(bitmap);
			} finally {
				in.close();
			}
		} finally {
			// The nested finally blocks close the stream and disconnect, even when decoding throws
			// or a non-200 status returns early.
			conn.disconnect();
		}
	}
}
