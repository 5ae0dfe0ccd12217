/*
 * Shows a single image ad inside a parent view group and reports loading and elapsed time to a
 * UEPlayerListener. Construction adds an ImageView that fills and centres in the parent, can show
 * a drawable resource as a placeholder, then calls play, which hands the URL to one of two loaders
 * chosen by the ad engine. Either loader's success callback records the start time, reports
 * PlayerStarted and, when needTimer or isLoop is set, starts the inherited Handler timer whose
 * ticks report elapsed milliseconds. pauseView, resumeView, stop and destroy control that timer,
 * and destroy also detaches the view and cancels a running AsyncImage task.
 */
package com.nornezo.ue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nornezo.comp.ad.WasuAdEngine;
import com.nornezo.module.image.ImageFetchListener;
import com.nornezo.module.image.ImageFetcherModule;
import com.nornezo.vast.util.AsyncImage;
import com.nornezo.vast.util.AsyncImageListener;
import com.nornezo.vast.util.FileUtil;

public class UEImagePlayer extends UEPlayer implements ImageFetchListener,
		AsyncImageListener {
	private static final String TAG = "UEImagePlayer"; // 调试组件
	private ImageView imageView; // 图片容器
	private ViewGroup rootView; // 图片容器对应的父容器
	private UEPlayerListener playerListener; // 播放监听接口
	private AsyncImage asyncImage; // 后台异步加载对象
	private String imageUrl = ""; // 图片下载路径
	private int containerWidth = 0; // 父容器宽
	private int containerHeight = 0; // 父容器高
	private int imageWidth = 0; // 图片宽
	private int imageHeight = 0; // 图片高
	private long startTime = 0; // 图片加载完成的时间
	private int playerPosition = 0; // 当前位置
	private int resid = 0; // 默认图片
	/**
	 * Stays true until onFetchCompleted runs; while it is true, play does not recycle the bitmap
	 * currently shown.
	 */
	private boolean isfirst = true;
	private boolean needTimer;  // 是否需要脚位，如果不需要不进行计时
	private Context context;

	/**
	 * Loading starts at once through play, so rootView must accept the ImageView when this runs; a
	 * resid of 0 or less skips the placeholder.
	 */
	public UEImagePlayer(ViewGroup rootView, Context context,
			UEPlayerListener playerListener, String imagePath, int resid,boolean needTimer) {
		Log.d(TAG, "UEImagePlayer imageUrl:" + imagePath);
		this.rootView = rootView;
		this.context = context;
		this.playerListener = playerListener;
		this.imageUrl = imagePath;
		this.resid = resid;
		this.imageView = new ImageView(context);
		this.needTimer = needTimer;
		RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		imageViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// FIT_XY stretches the bitmap to the view's full size, so the image's own aspect ratio is
		// not kept.
		this.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		this.imageView.setLayoutParams(imageViewParams);
		if (resid > 0) {
			setDefaultImage(resid);
		}
		if (containerWidth > 0 && containerHeight > 0) {
			this.imageView.setMaxWidth(containerWidth);
			this.imageView.setMaxHeight(containerHeight);
		}
		play(imagePath);
	}

	public UEImagePlayer(ViewGroup rootView, Context context,
			UEPlayerListener playerListener, String imagePath,
			int containerWidth, int containerHeight, int resid,boolean needTimer) {
		this(rootView, context, playerListener, imagePath, resid,needTimer);
		this.containerWidth = containerWidth;
		this.containerHeight = containerHeight;
		// The delegated constructor saw 0 for both, so the sizes are applied here.
		if (containerWidth > 0 && containerHeight > 0) {
			this.imageView.setMaxWidth(containerWidth);
			this.imageView.setMaxHeight(containerHeight);
		}
	}

	@Override
	public void onImageStart() {
		Log.d(TAG, "start loading image");
	}

	@Override
	public void onImageComplete() {
		Log.d(TAG, "image loaded");
		startTime = System.currentTimeMillis();
		playerListener.PlayerStarted(this);
		if(this.needTimer || this.isLoop)
			startTimer();
	}

	@Override
	public void onImageFailed() {
		Log.d(TAG, "image load failed");
		playerListener.PlayerError(this);
	}

	@Override
	public void onImageCancelled() {
	}

	@Override
	public void play(String imagePath) {
		Log.d(TAG, "show image " + imagePath);
		// The view is attached only once, so repeated play calls reuse the same ImageView; a null
		// path still attaches it but loads nothing.
		if (this.imageView.getParent() == null) {
			rootView.addView(imageView);
		}
		if (imagePath == null) {
			return;
		}
		try{
			// The cast expects the shown drawable to be a BitmapDrawable; any exception here, a
			// failed cast included, is printed and loading goes on.
			if(!isfirst){
				BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
				if(drawable != null){
					Bitmap bitmap = drawable.getBitmap();
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// The engine setting picks the loader, and its callbacks arrive through ImageFetchListener
		// or AsyncImageListener. Both start the timer only when needTimer or isLoop is set.
		if (WasuAdEngine.getInstance().getUseImageLoad()){
			// The path is trimmed so surrounding whitespace does not reach either loader.
			ImageFetcherModule.getInstance().attachImage(imagePath.trim(),
					this.imageView, this);
		} else {
			this.asyncImage = new AsyncImage(this.imageView, this);
			asyncImage.execute(new String[] { imagePath.trim() });
		}
	}

	@Override
	public void pauseView() {
		// Setting the stop flag alone would leave an already posted tick queued; clearing the
		// queue drops it, while playerPosition keeps the point resumeView continues from.
		stopTimer();
		// 移除定时器
		if (mediaTimerHandler != null) {
			mediaTimerHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void stop() {
		stopTimer();
		// With both zeroed, a later resumeView counts from 0 again.
		startTime = 0;
		playerPosition = 0;
	}

	@Override
	public void resize(int width, int height) {

	}

	@Override
	public void destroy() {
		// stop runs first so the stop flag is set before the handler is cleared and dropped.
		stop();
		// References are cleared only while the view is still attached, and removeAllViews also
		// empties the parent of any other children.
		if (imageView != null && imageView.getParent() != null) {
			rootView.removeView(imageView);
			rootView.removeAllViews();
			imageView = null;
			rootView = null;
		}
		// 移除定时器
		if (mediaTimerHandler != null) {
			mediaTimerHandler.removeCallbacksAndMessages(null);
			mediaTimerHandler = null;
		}
		// Only a task that is still running is cancelled with interruption; the reference is
		// dropped in every case.
		if (this.asyncImage != null
				&& this.asyncImage.getStatus() == AsyncTask.Status.RUNNING) {
			this.asyncImage.cancel(true);
		}

		this.asyncImage = null;
	}

	@Override
	protected void onTimerTick() {
		if (mediaTimerNeedStop) {
			return;
		}
		// An exception, one thrown by the listener included, ends the tick without reposting, so
		// the timer stops.
		try {
			// Position is wall-clock milliseconds since the image loaded. For example, loaded at
			// 10000 and ticked at 12500 gives 2500. resumeView moves startTime on by the paused
			// time, so it is not counted.
			playerPosition = (int) (System.currentTimeMillis() - startTime);
			// The first tick comes 300 ms after startTimer and later ones every 400 ms; both
			// listener methods get the same value.
			playerListener.PlayerProgressChanged(this, playerPosition);
			playerListener.PlayerImageProgressChanged(this, playerPosition);
			// 移除之前Handler中的指令
			mediaTimerHandler.removeCallbacks(mediaTimerRunnable);
			// 重设Handler的新指令和执行时间
			mediaTimerHandler.postDelayed(mediaTimerRunnable, 400);
		} catch (Exception e) {
		}
	}

	private void setDefaultImage(int resid) {
		Bitmap defaultBmp = FileUtil.readBitMap(context, resid);
		
		// A null result leaves the view showing whatever it had.
		if(defaultBmp != null)
			imageView.setImageBitmap(defaultBmp);
	}

	@Override
	public void resumeView() {
		// This matches the condition in onFetchCompleted, so images loaded without needTimer or
		// isLoop are not timed. The clock resumes from the last position.
		if(this.needTimer || this.isLoop) {
			this.startTime = System.currentTimeMillis() - playerPosition;
			this.startTimer();
		}
	}

	@Override
	public void onFetchAdded(ImageView imageView, String url) {
		Log.d(TAG, "onFetchAdded ");
		
	}

	@Override
	public void onFetchCancelled(ImageView view, String url) {
		Log.d(TAG, "onFetchCancelled ");
	}

	@Override
	public void onFetchFailed(ImageView view, String url, Exception e) {
		// The listener hears of the error before stop sets the flag and zeroes the position;
		// clearing the queue then drops any pending tick.
		playerListener.PlayerError(this);
		stop();
		// 移除定时器
		if (mediaTimerHandler != null) {
			mediaTimerHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onFetchCompleted(ImageView view, String url, Bitmap bitmap) {
		Log.d(TAG, "image loaded");
		// This is the zero point that onTimerTick measures from.
		startTime = System.currentTimeMillis();
		playerListener.PlayerStarted(this);
		
		if(this.needTimer || this.isLoop)
			startTimer();
		// From here on, the next play recycles the bitmap this load put in the view.
		isfirst = false;
	}

}
