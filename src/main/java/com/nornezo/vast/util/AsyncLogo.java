/*
 * Downloads an image's bytes off the main thread and hands them to the listener as an in-memory
 * stream, or reports failure or cancellation; any fetch error, including a non-200 answer, becomes
 * onImageFailed.
 */
package com.nornezo.vast.util;

import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Downloads an image and hands it on as a stream.
 */
public class AsyncLogo extends AsyncTask<String, Void, InputStream> {
	private final AsyncLogoListener listener;

	public AsyncLogo(AsyncLogoListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		listener.onImageStart();
	}

	@Override
	protected InputStream doInBackground(String... urls) {
		try {
			// An empty body still arrives as an empty stream, unlike AsyncGif, which treats it as
			// failure.
			return new ByteArrayInputStream(HttpUtil.get(urls[0]));
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(InputStream is) {
		if (is == null) {
			listener.onImageFailed();
		} else {
			listener.ImageLoaded(is);
		}
	}

	@Override
	protected void onCancelled() {
		listener.onImageCancelled();
	}
}
