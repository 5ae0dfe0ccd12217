/*
 * Receives ad view lifecycle events; loading passes the view's Property, while start and
 * click-through pass the ad's AdExtension.
 */
package com.nornezo.comp.ad;

import com.nornezo.vast.model.AdExtension;

public interface AdViewListener {

	void AdLoaded(AdView.Property p);
	void AdStarted(AdExtension extension);
	void AdStopped();
	void AdSkipped();
	void AdError();
	void AdClickThru(AdExtension extension);
	void AdUserClose();
	void AdPause();
	void AdResume();
}
