/*
 * Plays a video ad from a URL on a SurfaceView with Android's MediaPlayer, reporting start,
 * progress, completion and errors to a UEPlayerListener. The constructor only registers for
 * surface callbacks; surfaceCreated builds a new MediaPlayer with this object as every listener
 * and calls play, which resets it, sets the source and prepares asynchronously. onPrepared starts
 * playback, seeks back to a saved position when there is one and starts the inherited timer, whose
 * ticks report a position that does not move backwards once a nonzero value has been reported,
 * until stop clears it. Video size changes rescale the surface to fit its container with the
 * aspect ratio kept, and surface destruction releases the player.
 */
package com.nornezo.ue;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * 视频播放类
 * 
 */
public class UEVedioPlayer extends UEPlayer implements
		MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {
	private final static String TAG = "UEVedioPlayer"; // 调试组件

	protected final List<String> MEDIA_TYPES = Arrays.asList(
			"application/octet-stream", "video/mp4"); // 媒体文件的类型
	private MediaPlayer mediaPlayer; // 播放动作控制类
	private SurfaceHolder surfaceHolder;
	private UEPlayerListener playerListener; // 播放监听接口
	private String videoUrl = ""; // 视频播放路径
	private SurfaceView surfaceView; // 播放视频容器
	private int playerPosition = 0; // 当前媒体文件的播放时间点
	/**
	 * Zero means nothing nonzero has been reported yet, so onTimerTick reports the raw position.
	 */
	private int oldPosition = 0;// 上次上报的有效播放时间位置
	private int videoWidth = 0; // 播放源的宽度
	private int videoHeight = 0; // 播放源的高度
	/**
	 * Zero in either size makes resizeSurfaceView use the SurfaceView's current size for that
	 * side.
	 */
	private int surfaceWidth = 0; // SurfaceView的宽度
	private int surfaceHeight = 0; // SurfaceView的高度

	/**
	 * No player exists yet; registering this object as the holder's callback is what later leads
	 * to createMediaPlayer in surfaceCreated.
	 */
	public UEVedioPlayer(SurfaceView surfaceView,
			UEPlayerListener playerListener, String videoPath) {
		Log.i(TAG, "media videoUrl:" + videoPath);
		this.playerListener = playerListener;
		this.videoUrl = videoPath;
		this.surfaceView = surfaceView;
		this.surfaceHolder = this.surfaceView.getHolder();
		this.surfaceHolder.setKeepScreenOn(true);
		this.surfaceHolder.setSizeFromLayout();
		this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		this.surfaceHolder.addCallback(this);
	}

	/**
	 * The size given here is the box onVideoSizeChanged fits the video into.
	 */
	public UEVedioPlayer(SurfaceView surfaceView,
			UEPlayerListener playerListener, String videoPath, int width,
			int height) {
		this(surfaceView, playerListener, videoPath);
		this.surfaceWidth = width;
		this.surfaceHeight = height;
	}

	/**
	 * 播放
	 * 
	 * @param videoUrl
	 */
	@Override
	public void play(String videoUrl) {
		Log.d(TAG, videoUrl);
		this.videoUrl = videoUrl;
		// createMediaPlayer ends by calling play itself; the reset below then restarts that
		// preparation with the same URL.
		if (this.mediaPlayer == null) {
			Log.e(TAG, "media player is null");
			this.createMediaPlayer();
		}
		try {
			// reset puts the player back into the idle state so setDataSource is allowed whatever
			// state it was in; failures below are only printed and the listener is not told.
			this.mediaPlayer.reset();
			this.mediaPlayer.setDataSource(videoUrl);
			this.mediaPlayer.prepareAsync();
			Log.d(TAG, "media preparing");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void pauseView() {
		stopTimer();
		if (this.mediaPlayer != null) {
			if (this.mediaPlayer.isPlaying()) {
				// The position is saved only while actually playing; resumeView re-prepares the
				// source and onPrepared seeks back to it.
				playerPosition = mediaPlayer.getCurrentPosition();
				this.mediaPlayer.pause();
			}
		}
		
		// 移除定时器
		if (mediaTimerHandler != null) {
			mediaTimerHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * 停止播放
	 */
	@Override
	public void stop() {
		this.stopTimer();
		// With playerPosition at 0 the next onPrepared plays from the start and reports
		// PlayerStarted again.
		this.playerPosition = 0;
		this.oldPosition = 0;
		if (this.mediaPlayer != null) {
			this.mediaPlayer.stop();
		}

	}

	/**
	 * 销毁资源
	 */
	@Override
	public void destroy() {
		this.stop();
		if (this.mediaPlayer != null) {
			this.mediaPlayer.release();
		}
		// A null player makes a later play build a new one.
		this.mediaPlayer = null;
		// The surface view is detached from whatever parent holds it.
		if (this.surfaceView.getParent() != null) {
			((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
		}
		// 移除定时器
		if (mediaTimerHandler != null) {
			mediaTimerHandler.removeCallbacksAndMessages(null);
			mediaTimerHandler = null;
		}
	}

	@Override
	public void resize(int width, int height) {
		this.resizeSurfaceView(width, height);
	}

	/**
	 * 缓冲进度更新，不做处理
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent)
			throws IllegalStateException {
	}

	/**
	 * media播放完成之后的处理
	 */
	@Override
	public void onCompletion(MediaPlayer mp) throws IllegalStateException {
		Log.d(TAG, "media completed");
		// The timer stops before the listener is told, so no progress report follows completion.
		this.stopTimer();
		this.playerListener.PlayerCompleted(this);
	}

	/**
	 * 媒体播放发生错误
	 * 
	 * @param mp
	 * @param what
	 * @param extra
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.i(TAG, "media onError:");
		this.stopTimer();
		this.playerListener.PlayerError(this);
		// Returning false makes MediaPlayer also call onCompletion, so the listener gets
		// PlayerError and then PlayerCompleted.
		return false;
	}

	/**
	 * 打印媒体播放信息
	 * 
	 * @param what
	 *            信息类型
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
			Log.v(TAG, "MEDIA_INFO_VIDEO_TRACK_LAGGING extra is :" + extra);
			break;
		case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
			Log.v(TAG, "MEDIA_INFO_BAD_INTERLEAVING extra is :" + extra);
			break;
		case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
			Log.v(TAG, "MEDIA_INFO_NOT_SEEKABLE extra is :" + extra);
			break;
		case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
			Log.v(TAG, "MEDIA_INFO_METADATA_UPDATE extra is :" + extra);
			break;
		case MediaPlayer.MEDIA_INFO_UNKNOWN:
			Log.v(TAG, "MEDIA_INFO_UNKNOWN extra is :" + extra);
			break;
		}
		// Every case only logs, and false marks the info as not handled.
		return false;
	}

	/**
	 * 当缓冲结束时进行相应的处理
	 * 
	 * @param mp
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.d(TAG, "onPrepared");
		// A callback arriving after destroy or surfaceDestroyed finds no player and does nothing.
		if (this.mediaPlayer == null) {
			return;
		}
		this.videoWidth = this.mediaPlayer.getVideoWidth();
		this.videoHeight = this.mediaPlayer.getVideoHeight();
		Log.d(TAG, "media width/height/duration " + this.videoWidth + "/"
				+ this.videoHeight + "/" + mp.getDuration());
		mp.start();
		// A saved position means this preparation resumes earlier playback, so it seeks instead of
		// announcing a new start.
		if(this.playerPosition != 0){
			mp.seekTo(this.playerPosition);
		}else{
			this.playerListener.PlayerStarted(this);
		}
		this.startTimer();
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Log.d(TAG, "media size changed width/height" + width + "/" + height);
		this.videoWidth = width;
		this.videoHeight = height;
		// Fits into the size given to the constructor, or the surface's own size where that was 0.
		this.resizeSurfaceView(this.surfaceWidth, this.surfaceHeight);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d(TAG, "surface changed");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "surface created");
		// Each new surface gets a new player that starts preparing videoUrl at once, which is how
		// playback first begins.
		this.createMediaPlayer();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.e(TAG, "surface destroyed");
		// The player is released together with the surface it draws on; the next surfaceCreated
		// starts again and onPrepared seeks to the last recorded playerPosition.
		this.stopTimer();
		if (this.mediaPlayer != null) {
			this.mediaPlayer.release();
			this.mediaPlayer = null;
		}
	}

	/**
	 * 创建一个MediaPlayer
	 */
	private void createMediaPlayer() {
		if (this.surfaceView == null) {
			Log.e(TAG, "surfaceview is null");
			return;
		}
		// An existing player is torn down first, so only one is attached to this holder.
		if (this.mediaPlayer != null) {
			this.mediaPlayer.reset();
			this.mediaPlayer.release();
			this.mediaPlayer = null;
		}
		try {
			this.mediaPlayer = new MediaPlayer();
			this.mediaPlayer.setDisplay(this.surfaceHolder);
			this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			this.mediaPlayer.setOnBufferingUpdateListener(this);
			this.mediaPlayer.setOnCompletionListener(this);
			this.mediaPlayer.setOnErrorListener(this);
			this.mediaPlayer.setOnInfoListener(this);
			this.mediaPlayer.setOnPreparedListener(this);
			this.mediaPlayer.setOnVideoSizeChangedListener(this);
			Log.d(TAG, "media player created");
		} catch (Exception e) {
			Log.e(TAG, "create media error", e);
		}
		
		
		Log.d(TAG, this.playerPosition+"");
		this.play(this.videoUrl);
	}

	/**
	 * 计算播放器的宽高并调整surfaceView的宽高
	 * 
	 * @param width
	 * @param height
	 */
	private void resizeSurfaceView(int width, int height) {
		Log.d(TAG, "entered resize");
		// Until the video size is known the surface keeps its current layout.
		if (this.videoWidth == 0 || this.videoHeight == 0) {
			Log.w(TAG,
					"media width or mediaHeight is 0, skipping calculateAspectRatio");
			return;
		}
		if (width == 0) {
			width = this.surfaceView.getWidth();
		}
		if (height == 0) {
			height = this.surfaceView.getHeight();
		}
		Log.d(TAG, "media size width/height " + String.valueOf(this.videoWidth)
				+ "/" + String.valueOf(this.videoHeight)
				+ " ; container width/height " + String.valueOf(width) + "/"
				+ String.valueOf(height));
		// The smaller ratio keeps the whole video visible: a 1080x1920 box and a 1280x720 video
		// give ratios 0.84375 and 2.667, so the surface becomes 1080x607.
		double wRatio = (double) width / this.videoWidth;
		double hRatio = (double) height / this.videoHeight;
		double resizeRatio = Math.min(wRatio, hRatio);
		int resizeWidth = (int) (resizeRatio * this.videoWidth);
		int resizeHeight = (int) (resizeRatio * this.videoHeight);
		Log.d(TAG, "resize to width/height " + String.valueOf(resizeWidth)
				+ "/" + String.valueOf(resizeHeight));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				resizeWidth, resizeHeight);
		// The new RelativeLayout params centre the scaled surface in its parent.
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.surfaceView.setLayoutParams(lp);
		// The buffer size is fixed to the same scaled size as the layout.
		this.surfaceHolder.setFixedSize(resizeWidth, resizeHeight);
	}

	@Override
	protected void onTimerTick() {
		if (this.mediaTimerNeedStop) {
			return;
		}
		try {
			// Updated on every tick, this also serves as the point onPrepared seeks back to.
			playerPosition = this.mediaPlayer.getCurrentPosition();
			if(oldPosition ==0){
				// Before any nonzero report, a position at or past the end is reported as 0; with
				// duration 15000 and position 15000, 0 is sent.
				if(playerPosition>=mediaPlayer.getDuration()){
					playerListener.PlayerProgressChanged(this, 0);
				}else{
					playerListener.PlayerProgressChanged(this, playerPosition);
					oldPosition = playerPosition;
				}
				Log.d(TAG, "onTimerTick playerPosition="+playerPosition);
			}else{
				// After that the reported value never decreases: with oldPosition 5200 and a
				// current position of 5100, 5200 is sent again.
				if(playerPosition<=oldPosition){
					playerListener.PlayerProgressChanged(this, oldPosition);
				}else{
					playerListener.PlayerProgressChanged(this, playerPosition);
					oldPosition = playerPosition;
				}
			}
			// 移除之前Handler中的指令
			this.mediaTimerHandler.removeCallbacks(mediaTimerRunnable);
			// 重设Handler的新指令和执行时间
			this.mediaTimerHandler.postDelayed(mediaTimerRunnable, 300);
		} catch (Exception e) {
		}
		
		
	}

	@Override
	public void resumeView() {
		// Re-preparing from the URL lets onPrepared seek back to playerPosition; if the player was
		// released, play builds a new one first.
		play(videoUrl);
	}
}
