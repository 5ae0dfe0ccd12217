/*
 * Plays a video creative on a SurfaceView with MediaPlayer and reports events to a
 * VASTPlayerListener. The MediaPlayer lives only while the surface exists: surfaceCreated builds
 * and wires it, play resets it and prepares the stored url asynchronously, onPrepared starts
 * playback and the progress timer, and surfaceDestroyed releases it. playerPosition carries the
 * position across pauses and surface loss, so a later prepare seeks back to it. onVideoSizeChanged
 * records the video size and fits the view inside the requested box.
 */
package com.nornezo.vast.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.Arrays;
import java.util.List;

/**
 * @ClassName VASTVideoPlayer
 * @Description 视频播放器：在SurfaceView上用MediaPlayer播放mp4
 */
public class VASTVideoPlayer extends VASTPlayer implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
		SurfaceHolder.Callback {
	private static final String TAG = "VASTVideoPlayer";
	/**
	 * These are the MIME types isCompatibleWith accepts, the same pair VASTModel.hasVideo looks
	 * for.
	 */
	protected final List<String> MEDIA_TYPES = Arrays.asList(
			"application/octet-stream", "video/mp4");
	private MediaPlayer mediaPlayer;
	private final SurfaceHolder surfaceHolder;
	private final SurfaceView surfaceView;
	private final VASTPlayerListener playerListener;
	private String videoUrl;
	private int playerPosition = 0; // 暂停或surface销毁时的播放位置
	private int oldPosition = 0; // 上次上报的播放位置
	/**
	 * Zero until onVideoSizeChanged; resize does nothing while either value is zero.
	 */
	private int videoWidth = 0;
	private int videoHeight = 0;
	/**
	 * Box passed to resize on each size change; zero means use the view's current size.
	 */
	private int surfaceWidth = 0;
	private int surfaceHeight = 0;

	/**
	 * The MediaPlayer is made in surfaceCreated, which then starts the url.
	 */
	public VASTVideoPlayer(SurfaceView surfaceView, VASTPlayerListener playerListener,
			String videoUrl, int width, int height) {
		this.surfaceView = surfaceView;
		this.playerListener = playerListener;
		this.videoUrl = videoUrl;
		this.surfaceWidth = width;
		this.surfaceHeight = height;
		this.surfaceHolder = surfaceView.getHolder();
		this.surfaceHolder.setKeepScreenOn(true);
		// The player is not built here: surfaceCreated creates the MediaPlayer once this callback
		// is registered.
		this.surfaceHolder.addCallback(this);
	}

	@Override
	public boolean isCompatibleWith(String mimeType) {
		return MEDIA_TYPES.contains(mimeType);
	}

	@Override
	public void play(String url) {
		// The url is stored first so that surfaceCreated and resumeView can replay it even before
		// the player exists.
		this.videoUrl = url;
		if (mediaPlayer == null) {
			// Not ready yet: surfaceCreated plays the url.
			return;
		}
		try {
			// reset returns the player to idle, so setDataSource is legal whatever state it was
			// in; prepareAsync returns at once and is followed by onPrepared or onError.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url.trim());
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			Log.e(TAG, "play " + url, e);
			playerListener.PlayerError(this);
		}
	}

	@Override
	public void pauseView() {
		stopTimer();
		// The position is saved only while playing, so a pause before onPrepared keeps the
		// previous saved position.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			playerPosition = mediaPlayer.getCurrentPosition();
			mediaPlayer.pause();
			playerListener.PlayerPaused(this);
		}
		// Drops any queued timer ticks as well, so no progress is reported while paused.
		if (mediaTimerHandler != null) {
			mediaTimerHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void resumeView() {
		// Prepares the url again; onPrepared seeks to the position saved in pauseView.
		play(videoUrl);
	}

	@Override
	public void stop() {
		stopTimer();
		// Clearing both positions makes the next prepare start from zero and send PlayerStarted
		// again.
		playerPosition = 0;
		oldPosition = 0;
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
	}

	@Override
	public void destroy() {
		// After destroy, mediaPlayer is null and the surface callback is removed, so play only
		// stores the url.
		stop();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		surfaceHolder.removeCallback(this);
		if (surfaceView.getParent() != null) {
			((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
		}
		if (mediaTimerHandler != null) {
			mediaTimerHandler.removeCallbacksAndMessages(null);
			mediaTimerHandler = null;
		}
	}

	@Override
	public void resize(int width, int height) {
		// Until the video size is known there is nothing to fit; onVideoSizeChanged calls this
		// again later.
		if (videoWidth == 0 || videoHeight == 0) {
			return;
		}
		if (width == 0) {
			width = surfaceView.getWidth();
		}
		if (height == 0) {
			height = surfaceView.getHeight();
		}
		// Fits the video inside while keeping its aspect ratio.
		double ratio = Math.min((double) width / videoWidth, (double) height / videoHeight);
		// Example: a 640x360 video in a 1280x1024 box gives ratio min(2.0, 2.84) = 2.0, so the
		// view becomes 1280x720, centered.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				(int) (ratio * videoWidth), (int) (ratio * videoHeight));
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		surfaceView.setLayoutParams(lp);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The timer stops before the listener is told, so no progress follows completion.
		stopTimer();
		playerListener.PlayerCompleted(this);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.i(TAG, "media onError " + what + "/" + extra);
		stopTimer();
		playerListener.PlayerError(this);
		// Handled here, so no onCompletion follows the error.
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// A prepare that completes after the player was released is ignored.
		if (mediaPlayer == null) {
			return;
		}
		// PlayerReady is sent on every prepare, resumes included; PlayerStarted is sent only on a
		// fresh start.
		playerListener.PlayerReady(this);
		mp.start();
		// A saved position means a resume: seek back without a second PlayerStarted.
		if (playerPosition != 0) {
			mp.seekTo(playerPosition);
		} else {
			playerListener.PlayerStarted(this);
		}
		// Starts the periodic onTimerTick of the base class.
		startTimer();
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		videoWidth = width;
		videoHeight = height;
		resize(surfaceWidth, surfaceHeight);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A surface created again without surfaceDestroyed still gets a fresh player, and the old
		// one is released first.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setDisplay(surfaceHolder);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnVideoSizeChangedListener(this);
		// Replays the stored url; with a saved playerPosition, onPrepared seeks back, so playback
		// continues after the surface is lost.
		play(videoUrl);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The player goes with its surface; playerPosition is kept for the next surface.
		stopTimer();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	protected void onTimerTick() {
		// Posting no further tick here ends the 300 ms chain once the timer is stopped or the
		// player is gone.
		if (mediaTimerNeedStop || mediaPlayer == null) {
			return;
		}
		playerPosition = mediaPlayer.getCurrentPosition();
		// Reported progress never goes backwards.
		if (playerPosition > oldPosition) {
			oldPosition = playerPosition;
		}
		// Example: positions of 900, 1200 and then 1150 after a seek are reported as 900, 1200 and
		// 1200.
		playerListener.PlayerProgressChanged(this, oldPosition);
		// Removing any pending tick before posting keeps at most one tick queued.
		mediaTimerHandler.removeCallbacks(mediaTimerRunnable);
		mediaTimerHandler.postDelayed(mediaTimerRunnable, 300);
	}
}
