/*
 * Callbacks for an image download: start, success, failure and cancellation.
 */
package com.nornezo.vast.util;

public interface AsyncImageListener {
	void onImageStart();

	void onImageComplete();

	void onImageFailed();

	void onImageCancelled();
}
