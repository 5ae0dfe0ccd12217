/*
 * Callbacks for an image fetch: a failure, or the data as a stream.
 */
package com.nornezo.vast;

import java.io.InputStream;

public interface VASTLogListener {
	void onImageFailed();

	void ImageLoaded(InputStream is);
}
