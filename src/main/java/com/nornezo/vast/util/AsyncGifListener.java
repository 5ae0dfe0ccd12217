/*
 * Callbacks for a GIF download: start, data, failure and cancellation.
 */
package com.nornezo.vast.util;

public interface AsyncGifListener {
	void gifLoadStart();

	void gifLoaded(byte[] bytes);

	void gifLoadFailed();

	void gifLoadCancelled();
}
