/*
 * Fetches a GIF's bytes off the main thread and reports on the main thread: gifLoadStart before
 * the fetch, then gifLoaded with the data, or gifLoadFailed when the fetch throws or returns no
 * bytes, or gifLoadCancelled if the task is cancelled.
 */
package com.nornezo.vast.util;

import android.os.AsyncTask;

/**
 * Downloads the bytes of a GIF.
 */
public class AsyncGif extends AsyncTask<String, Void, byte[]> {
	private final AsyncGifListener listener;

	public AsyncGif(AsyncGifListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		listener.gifLoadStart();
	}

	@Override
	protected byte[] doInBackground(String... urls) {
		try {
			return HttpUtil.get(urls[0]);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			listener.gifLoadFailed();
		} else {
			listener.gifLoaded(bytes);
		}
	}

	@Override
	protected void onCancelled() {
		listener.gifLoadCancelled();
	}
}
