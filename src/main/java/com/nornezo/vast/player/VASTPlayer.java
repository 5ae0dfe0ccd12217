/*
 * Base for ad media players. Besides the playback contract, it runs a 300 ms tick loop on a
 * Handler. startTimer posts the first tick, each onTimerTick reposts the next one, and stopTimer
 * sets a flag that makes the next tick return without reposting.
 */
package com.nornezo.vast.player;

import android.os.Handler;
import android.util.Log;

/**
 * @ClassName VASTPlayer
 * @Description 广告资源播放器基类
 */
public abstract class VASTPlayer {

	protected Handler mediaTimerHandler;
	protected Runnable mediaTimerRunnable;
	protected Boolean mediaTimerNeedStop;
	private final String TAG = "VASTPlayer";

	public abstract boolean isCompatibleWith(String mimeType);

	
	public abstract void play(String url);

	public abstract void pauseView();

	public abstract void stop();

	public abstract void destroy();

	public abstract void resize(int width, int height);

	public abstract void resumeView();

	/**
	 * 定时器方法，每300毫秒回调onTimerTick
	 */

	protected void stopTimer() {

		// Only the flag changes; a tick already queued still runs and sees it.
		mediaTimerNeedStop = true;

		Log.d(TAG, "timer is going to stop");

	}

	protected void startTimer() {

		mediaTimerNeedStop = false;

		if (mediaTimerHandler == null) {
			// Created lazily; a no-argument Handler binds to the calling thread's Looper, so
			// startTimer must run on a thread that has one, such as the UI thread.
			mediaTimerHandler = new Handler();
		}
		if (mediaTimerRunnable == null) {
			mediaTimerRunnable = new Runnable() {

				public void run() {
					onTimerTick();
				}
			};

		}

		// A tick still queued from before a stopTimer is dropped, so only one chain runs.
		mediaTimerHandler.removeCallbacks(mediaTimerRunnable);
		mediaTimerHandler.postDelayed(mediaTimerRunnable, 300);
	}

	protected void onTimerTick() {

		if (mediaTimerNeedStop) {
			return;
		}
		mediaTimerHandler.postDelayed(mediaTimerRunnable, 300);
	}
}
