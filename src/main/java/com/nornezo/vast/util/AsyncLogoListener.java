/*
 * Callbacks for a logo download: start, stream, failure and cancellation.
 */
package com.nornezo.vast.util;

import java.io.InputStream;

public interface AsyncLogoListener {
	void onImageStart();

	void ImageLoaded(InputStream is);

	void onImageFailed();

	void onImageCancelled();
}
