package com.nornezo.module.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Progress of an ImageFetcherModule.attachImage call, reported on the main thread.
 */
public interface ImageFetchListener {
	void onFetchAdded(ImageView imageView, String url);

	void onFetchCancelled(ImageView imageView, String url);

	void onFetchFailed(ImageView imageView, String url, Exception e);

	void onFetchCompleted(ImageView imageView, String url, Bitmap bitmap);
}
