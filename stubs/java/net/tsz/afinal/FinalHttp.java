// A small replacement for afinal's FinalHttp (net.tsz.afinal), written for this app: only download(url, target, callback).
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {

	private static final int RATE = 1000; // onLoading 最多每秒一次

	/** 在后台线程把 url 下载到 target，回调都在主线程 */
	public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
		// This download returns nothing, so a started transfer cannot be stopped by the caller,
		// unlike afinal's FinalHttp.download, which returns an HttpHandler whose stop() cancels
		// it.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onStart();
					}
				});
				final File file = new File(target);
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					final int code = conn.getResponseCode();
					if (code >= 300) {
						postFailure(handler, callBack, new IOException("HTTP " + code),
								code, "response status error code:" + code);
						return;
					}
					final long count = conn.getContentLengthLong();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buf = new byte[8192];
						long current = 0;
						long time = 0;
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
							current += n;
							long now = SystemClock.uptimeMillis();
							if (now - time >= RATE) {
								time = now;
								postLoading(handler, callBack, count, current);
							}
						}
						postLoading(handler, callBack, count, current);
					} finally {
						out.close();
						in.close();
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(file);
						}
					});
				} catch (IOException e) {
					file.delete(); // 不留下半截文件
					postFailure(handler, callBack, e, 0, e.getMessage());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	private static void postLoading(Handler handler, final AjaxCallBack<File> callBack,
			final long count, final long current) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(count, current);
			}
		});
	}

	private static void postFailure(Handler handler, final AjaxCallBack<File> callBack,
			final Throwable t, final int errorNo, final String strMsg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(t, errorNo, strMsg);
			}
		});
	}
}
