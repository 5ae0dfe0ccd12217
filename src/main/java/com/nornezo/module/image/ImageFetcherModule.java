/*
 * Fetches a bitmap over HTTP on a worker thread and, back on the main thread, sets it on the view
 * only if no newer attachImage has claimed that view since. Each request gets a fresh token object
 * that is stored in mPending under its view. The main-thread callback compares tokens by identity
 * to tell a current request from a superseded one. It then reports cancelled, failed or completed
 * to the optional listener, after onFetchAdded was reported at the start.
 */
package com.nornezo.module.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images off the main thread and puts them on ImageViews. A later attachImage on the same
 * view cancels the earlier one.
 */
public class ImageFetcherModule {
	private static final ImageFetcherModule sInstance = new ImageFetcherModule();
	/**
	 * With two threads, at most two downloads run at once and the rest wait in the queue.
	 */
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Weak keys let a discarded ImageView drop out of the map even while its download is pending.
	 */
	private final Map<ImageView, Object> mPending = new WeakHashMap<ImageView, Object>();

	private ImageFetcherModule() {
	}

	public static ImageFetcherModule getInstance() {
		return sInstance;
	}

	public void attachImage(String url, ImageView imageView) {
		attachImage(url, imageView, null);
	}

	public void attachImage(final String url, final ImageView imageView, final ImageFetchListener listener) {
		final Object request = new Object();
		mPending.put(imageView, request);
		if (listener != null) {
			listener.onFetchAdded(imageView, url);
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				Exception error = null;
				try {
					bitmap = load(url);
				} catch (Exception e) {
					error = e;
				}
				final Bitmap result = bitmap;
				final Exception failure = error;
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						// A newer attachImage replaced the token, so the finished download is
						// discarded, not applied.
						if (mPending.get(imageView) != request) {
							if (listener != null) {
								listener.onFetchCancelled(imageView, url);
							}
							return;
						}
						mPending.remove(imageView);
						// load either returns a bitmap or throws, so a null result always comes
						// with its exception.
						if (result == null) {
							if (listener != null) {
								listener.onFetchFailed(imageView, url, failure);
							}
							return;
						}
						imageView.setImageBitmap(result);
						if (listener != null) {
							listener.onFetchCompleted(imageView, url, result);
						}
					}
				});
			}
		});
	}

	private static Bitmap load(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				if (bitmap == null) {
					throw new IOException("not an image: " + url);
				}
				return bitmap;
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
