/*
 * Downloads a file from a URL on the shared thread pool into the app's external files directory,
 * naming it after the URL's last path segment. It then posts back to the main thread to launch the
 * system package installer on that file. Any exception during the download posts a failure toast
 * instead.
 */
package com.ixrelin.newsapp.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ixrelin.newsapp.util.ThreadPoolUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本的apk，下载完成后交给系统安装
 */
public class UpdateApk {
	private Context context;
	/**
	 * Bound to the main looper so that toasts and startActivity run on the UI thread, even though
	 * the download runs on a pool thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public UpdateApk(Context context) {
		this.context = context;
	}

	public void downloadApk(final String url) {
		Toast.makeText(context, "正在下载新版本...", Toast.LENGTH_SHORT).show();
		ThreadPoolUtil.add(new Runnable() {
			@Override
			public void run() {
				try {
					final File apk = download(url);
					handler.post(new Runnable() {
						@Override
						public void run() {
							install(apk);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "下载失败，请重试", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
	}

	private File download(String url) throws Exception {
		// Example: a URL ending in /app.apk writes to app.apk, and an existing file with that name
		// is overwritten.
		File apk = new File(context.getExternalFilesDir(null), Uri.parse(url).getLastPathSegment());
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(apk);
		try {
			// Copies in 8 KB chunks until read returns -1 at the end of the stream.
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			// Closed in finally, so the streams and the connection are released even when the copy
			// throws.
			out.close();
			in.close();
			conn.disconnect();
		}
		return apk;
	}

	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// Required because the context may not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
