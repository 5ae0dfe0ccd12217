package com.nornezo.base.mediaplayer;

import android.media.MediaPlayer;

/**
 * Stand-in for the multisource ad decoder (ArcSoft). It is a plain MediaPlayer: it sends no
 * messages and never plays an ad, so the ad duration and position are -1.
 */
public class WasuPlayer extends MediaPlayer {
	private onMessageListener mMessageListener;

	public WasuPlayer(int type) {
		super();
	}

	public void setOnMessageListener(onMessageListener listener) {
		mMessageListener = listener;
	}

	public int getCurrentADSDuration() {
		return -1;
	}

	public int getCurrentADSPosition() {
		return -1;
	}
}
