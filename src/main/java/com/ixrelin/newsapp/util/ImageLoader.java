/*
 * Singleton, created on first use, that downloads bitmaps on ThreadPoolUtil's image pool and sets
 * them on the main thread. Each request tags the ImageView with its URL. A result is applied only
 * if the tag still matches, so a reused view shows only its latest request.
 */
package com.ixrelin.newsapp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在图片下载线程池中下载图片，在主线程中显示
 */
public class ImageLoader {
	private static ImageLoader instance;
	private Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	public void displayImage(final String url, final ImageView imageView) {
		// 复用的列表项只显示最后一次请求的图片
		imageView.setTag(url);
		ThreadPoolUtil.add(ThreadPoolUtil.LEVEL_IMAGE_DOWNLOAD, new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				// A failed download or undecodable data leaves the current image, such as a
				// placeholder, in place.
				if (bitmap == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Connect and read timeouts of 10 s limit how long a pool thread waits.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
