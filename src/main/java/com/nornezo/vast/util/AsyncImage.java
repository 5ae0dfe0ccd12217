/*
 * Downloads and decodes an image off the main thread, then on the main thread either puts it in
 * the ImageView and calls onImageComplete, or calls onImageFailed.
 */
package com.nornezo.vast.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Downloads an image, sets it on the ImageView and reports to the listener.
 */
public class AsyncImage extends AsyncTask<String, Void, Bitmap> {
	private final ImageView imageView;
	private final AsyncImageListener listener;

	public AsyncImage(ImageView imageView, AsyncImageListener listener) {
		this.imageView = imageView;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		listener.onImageStart();
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		try {
			byte[] data = HttpUtil.get(urls[0]);
			// decodeByteArray returns null for bytes it can't decode, and a fetch error also
			// yields null; both become onImageFailed.
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap == null) {
			listener.onImageFailed();
			return;
		}
		// The view gets the bitmap before the listener hears of success.
		imageView.setImageBitmap(bitmap);
		listener.onImageComplete();
	}

	@Override
	protected void onCancelled() {
		listener.onImageCancelled();
	}
}
