/*
 * Declares the VPAID-style calls an ad view answers: a version handshake, three initAd overloads
 * that add ad parameters and then environment variables, resizing, and playback and expand
 * changes.
 */
package com.nornezo.vast;

/**
 * VPAID-style control of an ad view.
 */
public interface IVPAID {
	String handshakeVersion(String srcVersion);

	void initAd(int width, int height, String viewMode, int desiredBitrate);

	void initAd(int width, int height, String viewMode, int desiredBitrate, String adParams);

	void initAd(int width, int height, String viewMode, int desiredBitrate, String adParams, String envVars);

	void resizeAd(int width, int height, String viewMode);

	void startAd();

	void stopAd();

	void pauseAd();

	void resumeAd();

	void expandAd();

	void collapseAd();

	void skipAd();
}
