/*
 * Mirrors AsyncRequest's stages: before, result text or null, progress and cancellation.
 */
package com.nornezo.vast.util;

public interface AsyncRequestListener {
	void onPreExecute();

	void onPostExecute(Object result);

	void onProgressUpdate(Integer result);

	void onCancelled();
}
