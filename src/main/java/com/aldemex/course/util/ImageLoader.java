/*
 * Loads network images into ImageViews off the main thread, with a memory cache keyed by url and
 * size. DisplayImage records the requested key for the view and shows a cached bitmap if there is
 * one. Otherwise it shows a placeholder and queues a PhotoLoader on a pool of five threads. The
 * loader downloads and downsamples the image, caches it, and posts it back to the main thread.
 * Both the worker and the posted task first compare the view's recorded key, so a view that has
 * since asked for another image is left alone.
 */
package com.aldemex.course.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载网络图片。缓存、线程池和每个 ImageView 对应的地址都是静态共享的，
 * 所以在 getView 里反复 new 也很便宜。
 */
public class ImageLoader {

	private static final int STUB_COLOR = 0xFFE5E5E5;

	// 内存缓存，按字节计算，最多占可用内存的 1/8
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Bytes per row times the row count gives the bitmap's pixel memory.
			return value.getRowBytes() * value.getHeight();
		}
	};
	// 每个 ImageView 最后一次要显示的地址，防止复用的行显示错图
	private static final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private static final ExecutorService executorService = Executors.newFixedThreadPool(5);
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(String url, ImageView imageView, int size) {
		// Size is part of the key, so the same url at 100 and at 300 is cached twice.
		String key = url + "#" + size;
		// Recorded before the empty-url check, so an empty request also makes any pending load for
		// this view drop its result.
		imageViews.put(imageView, key);
		if (url == null || url.trim().length() == 0) {
			imageView.setImageDrawable(new ColorDrawable(STUB_COLOR));
			return;
		}
		Bitmap bitmap = memoryCache.get(key);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageDrawable(new ColorDrawable(STUB_COLOR));
			executorService.submit(new PhotoLoader(url, key, size, imageView));
		}
	}

	public void DisplayImage(String url, ImageView imageView, int size, boolean flag) {
		DisplayImage(url, imageView, size);
	}

	/**
	 * 下载图片并按 size 缩小采样，失败返回 null
	 */
	private static Bitmap getBitmap(String url, int size) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			is.close();
			byte[] data = os.toByteArray();

			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, o);
			int width = o.outWidth, height = o.outHeight;
			int scale = 1;
			// Halves while both halves still reach size. For example, 1000x800 with size 300 stops
			// at 500x400, giving inSampleSize 2.
			while (width / 2 >= size && height / 2 >= size) {
				width /= 2;
				height /= 2;
				scale *= 2;
			}
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			return BitmapFactory.decodeByteArray(data, 0, data.length, o2);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static boolean imageViewReused(ImageView imageView, String key) {
		String tag = imageViews.get(imageView);
		return tag == null || !tag.equals(key);
	}

	private static class PhotoLoader implements Runnable {
		private final String url;
		private final String key;
		private final int size;
		private final ImageView imageView;

		PhotoLoader(String url, String key, int size, ImageView imageView) {
			this.url = url;
			this.key = key;
			this.size = size;
			this.imageView = imageView;
		}

		@Override
		public void run() {
			// Checked before downloading, so a view that was reused in the meantime skips the
			// network work.
			if (imageViewReused(imageView, key)) {
				return;
			}
			final Bitmap bitmap = getBitmap(url, size);
			if (bitmap != null) {
				memoryCache.put(key, bitmap);
			}
			// 回到主线程显示
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (imageViewReused(imageView, key)) {
						return;
					}
					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
					} else {
						imageView.setImageDrawable(new ColorDrawable(STUB_COLOR));
					}
				}
			});
		}
	}
}
