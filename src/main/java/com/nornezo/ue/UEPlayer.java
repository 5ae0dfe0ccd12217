package com.nornezo.ue;

import android.os.Handler;
import android.util.Log;

/**
 * 广告容器抽象类
 *
 */
public abstract class UEPlayer {
	private final String TAG = "UEPlayer";
	protected Handler mediaTimerHandler;
	protected Runnable mediaTimerRunnable;
	protected Boolean mediaTimerNeedStop;
	public boolean isLoop = false;

	/**
	 * 加载广告素材
	 * 
	 * @param adUrl
	 **/
	public abstract void play(String adUrl);

	/**
	 * 当Activity暂停的时候调用
	 **/
	public abstract void pauseView();
	
	/**
	 * 当下次需要继续播放的时候调用
	 **/
	public abstract void resumeView();

	/**
	 * 调用此函数会停止播放图片或视频
	 **/
	public abstract void stop();

	/**
	 * 销毁广告容器
	 **/
	public abstract void destroy();

	/**
	 * 调整广告位大小
	 * 
	 * @param width
	 * @param height
	 **/
	public abstract void resize(int width, int height);

	/**
	 * This only sets a flag, so an already posted tick still runs once and returns.
	 */
	protected void stopTimer() {
		// 停止定时器计数
		this.mediaTimerNeedStop = true;
		Log.d(TAG, "timer is going to stop");
	}

	/**
	 * The Handler is created lazily on the calling thread's Looper, so the first call must come
	 * from a thread that has one. A tick still pending is removed first, so only one stays pending.
	 */
	protected void startTimer() {
		// 开始定时器计数
		this.mediaTimerNeedStop = false;
		// 按需创建Handler和Runnable
		if (this.mediaTimerHandler == null) {
			this.mediaTimerHandler = new Handler();
		}
		if (this.mediaTimerRunnable == null) {
			this.mediaTimerRunnable = new Runnable() {
				@Override
				public void run() {
					onTimerTick();
				}
			};
		}
		this.mediaTimerHandler.removeCallbacks(mediaTimerRunnable);
		this.mediaTimerHandler.postDelayed(mediaTimerRunnable, 300);
	}

	/**
	 * 定时调用，会被子类覆写
	 **/
	protected void onTimerTick() {
		if (this.mediaTimerNeedStop) {
			// 判断已经停止
			return;
		}
		// 重设Handler的新指令和执行时间
		this.mediaTimerHandler.postDelayed(mediaTimerRunnable, 300);
	}

}
