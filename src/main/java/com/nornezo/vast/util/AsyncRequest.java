package com.nornezo.vast.util;

import android.os.AsyncTask;

/**
 * Sends a GET (a tracking hit) and hands the answer text, or null, to the listener.
 */
public class AsyncRequest extends AsyncTask<String, Integer, Object> {
	private final AsyncRequestListener listener;

	public AsyncRequest(AsyncRequestListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		listener.onPreExecute();
	}

	@Override
	protected Object doInBackground(String... urls) {
		try {
			return new String(HttpUtil.get(urls[0]), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		listener.onProgressUpdate(values[0]);
	}

	@Override
	protected void onPostExecute(Object result) {
		listener.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		listener.onCancelled();
	}
}
