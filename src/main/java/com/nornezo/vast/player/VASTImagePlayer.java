/*
 * Shows a static PNG or JPEG ad in a full-size, stretched ImageView added to rootView, with an
 * optional default image while loading. play fetches the URL either through the shared image
 * fetcher module or through an AsyncImage task, chosen by the engine's getUseImageLoad flag. Both
 * paths end in a complete or a failed callback. On completion the image size and startTime are
 * recorded and PlayerStarted fires; if needTimer or needShowTime is set, the 300 ms base-class
 * timer then reports elapsed play time. pauseView, resumeView, stop and destroy manage that count
 * and release the view, handler and task.
 */
package com.nornezo.vast.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.NinePatch;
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

import java.util.Arrays;
import java.util.List;

/**
 * @ClassName VASTImagePlayer
 * @Description 图片播放器
 */
public class VASTImagePlayer extends VASTPlayer implements
		ImageFetchListener, AsyncImageListener {

	private static final String TAG = "VASTImagePlayer";
	/**
	 * Mime types accepted by isCompatibleWith; matching is exact and case-sensitive.
	 */
	protected final List<String> MEDIA_TYPES = Arrays.asList("image/png",
			"image/jpeg");
	private ViewGroup rootView;
	private Context context;
	// 播放器回调接口
	private VASTPlayerListener playerListener;
	// 播放器图片地址
	private String imageUrl;
	// imageView控件
	private ImageView imageView;

	/**
	 * Set only by the sizing constructor, after the other constructor has already run; 0 means no
	 * limit.
	 */
	private int containerWidth = 0;
	private int containerHeight = 0;

	/**
	 * Intrinsic size of the loaded image; 0 until a load completes, and resize does nothing while
	 * either value is 0.
	 */
	private int imageWidth = 0;
	private int imageHeight = 0;
	private long startTime = 0;
	private int playerPosition = 0;

	private boolean needTimer;
	private boolean isfirst = true;
	private boolean needShowTime = false;// 是否需要showtimer回调
	/**
	 * Play position in ms saved by pauseView and cleared by stop; ticks add it to the time since
	 * startTime.
	 */
	private int pausePostition = 0;

	private AsyncImage asyncImage;

	/**
	 * 图片播放构造函数
	 * 
	 * @param rootView
	 *            图片控件的父容器
	 * @param context
	 *            父应用Activity
	 * @param playerListener
	 *            播放器事件对象
	 * @param imageUrl
	 *            图片URL
	 * @param needTimer
	 * 			是否需要计时器
	 */
	public VASTImagePlayer(ViewGroup rootView, Context context,
			VASTPlayerListener playerListener, String imageUrl,
			int defaultImageResId, final boolean needTimer,
			boolean needShowTime) {

		this.rootView = rootView;
		this.context = context;
		this.playerListener = playerListener;
		this.imageUrl = imageUrl;
		this.needTimer = needTimer;
		this.needShowTime = needShowTime;

		imageView = new ImageView(context);
		RelativeLayout.LayoutParams mRelativeParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		mRelativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// FIT_XY stretches the image to the view bounds without keeping its aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(mRelativeParams);

		// A default image is set only for a positive resource id; it stays until the fetched image
		// replaces it.
		if (defaultImageResId > 0) {
			setDefaultImage(defaultImageResId);
		}

		if (containerWidth > 0 && containerHeight > 0) {

			imageView.setMaxWidth(containerWidth);
			imageView.setMaxHeight(containerHeight);

		}

		// The view is attached before play starts, so the loaders already have their target in
		// place.
		this.rootView.addView(imageView);

		play(imageUrl);

	}

	public VASTImagePlayer(ViewGroup rootView, Context context,
			VASTPlayerListener playerListener, String imageUrl,
			int containerWidth, int containerHeight, int defaultImageResId,
			boolean needTimer, boolean needShowTime) {

		this(rootView, context, playerListener, imageUrl, defaultImageResId,
				needTimer, needShowTime);
		this.containerWidth = containerWidth;
		this.containerHeight = containerHeight;
		// The delegated constructor saw 0 for both, so the sizes are applied here.
		if (containerWidth > 0 && containerHeight > 0) {
			imageView.setMaxWidth(containerWidth);
			imageView.setMaxHeight(containerHeight);
		}

	}

	public boolean isCompatibleWith(String mimeType) {

		return MEDIA_TYPES.contains(mimeType);
	}

	public void play(String url) {

		Log.d(TAG, "show image " + url);
		// Re-attaches the view if it was removed from rootView, so play can run again on the same
		// player.
		if (imageView.getParent() == null) {
			rootView.addView(imageView);
		}

		// The loader is chosen on each call; the image fetcher path reports to the
		// ImageFetchListener methods and AsyncImage reports to the AsyncImageListener methods.
		if (WasuAdEngine.getInstance().getUseImageLoad())
			ImageFetcherModule.getInstance().attachImage(url.trim(), imageView,
					this);
		else  {
			
			asyncImage = new AsyncImage(imageView, this);
			asyncImage.execute(url.trim());
		}

	}

	public void pauseView() {

		stopTimer();
		pausePostition = playerPosition;
		// Besides setting the stop flag, every queued tick is removed, so no progress is reported
		// until resumeView.
		if (mediaTimerHandler!=null) {
			mediaTimerHandler.removeCallbacksAndMessages(null);
		}

	}

	public void stop() {

		stopTimer();
		// Unlike pauseView, this clears the saved position, so a later timer start counts from 0.
		pausePostition = 0;
		startTime = 0;
		playerPosition = 0;

	}

	public void destroy() {
		stop();
		Log.d(TAG, "destroy()");
		// Only an attached view is removed; the view and root references are then dropped.
		if (imageView != null && imageView.getParent() != null) {
			Log.d(TAG, "destroy()1111");
			rootView.removeView(imageView);
			imageView = null;
			rootView = null;
		}
		
		
		// The handler is emptied and dropped; a later startTimer would create a new one.
		if(mediaTimerHandler!=null){
			mediaTimerHandler.removeCallbacksAndMessages(null);
			mediaTimerHandler=null;
		}
		
		if(asyncImage!=null&&asyncImage.getStatus()==AsyncTask.Status.RUNNING){
			asyncImage.cancel(true);
		}
		asyncImage = null;

	}

	public void resize(int width, int height) {

		Log.d(TAG, "entered resize width/height " + width + "/" + height);
		// Skipped until a load has reported the image size; after that, a positive width or height
		// caps the view's maximum on that axis.
		if (imageWidth == 0 || imageHeight == 0) {
			Log.w(TAG,
					"media width or mediaHeight is 0, skipping calculateAspectRatio");
			return;
		}

		if (height > 0)
			imageView.setMaxHeight(height);

		if (width > 0)
			imageView.setMaxWidth(width);

	}

	

	@Override
	public void onImageStart() {
		Log.d(TAG, "start loading image");
	}

	@Override
	public void onImageComplete() {
		Log.d(TAG, "image loaded");
		// The AsyncImage path takes the size from the drawable it placed in the view.
		imageWidth = imageView.getDrawable().getIntrinsicWidth();
		imageHeight = imageView.getDrawable().getIntrinsicHeight();
		// Play time starts counting when the image is shown, not when play was called.
		startTime = System.currentTimeMillis();
		playerListener.PlayerStarted(VASTImagePlayer.this);
		if (needTimer || needShowTime) {
			startTimer();
		}
	}

	@Override
	public void onImageFailed() {
		Log.d(TAG, "image load failed");
		playerListener.PlayerError(VASTImagePlayer.this);
		stop();
		if (mediaTimerHandler != null) {
			mediaTimerHandler.removeCallbacksAndMessages(null);
		}

	}

	@Override
	public void onImageCancelled() {
		Log.d(TAG, "image load cancelled");
	}

	/**
	 *重写定时器回调接口 */

	protected void onTimerTick() {

		if (mediaTimerNeedStop)
			return;

		try {
			// Example: loaded at T, ticks at T+300 and T+600 report 300 and 600; paused at 600 and
			// resumed at R, the tick at R+300 reports 900.
			playerPosition = (int) (System.currentTimeMillis() - startTime)
					+ pausePostition;

			if (needShowTime)
				playerListener.PlayerProgressChanged(VASTImagePlayer.this,
						playerPosition);

			if (needTimer)
				playerListener.PlayerImageProgressChanged(
						VASTImagePlayer.this, playerPosition);

			// 每300毫秒轮询一次
			mediaTimerHandler.removeCallbacks(mediaTimerRunnable);
			// Removing first keeps one pending tick; an exception before the repost is swallowed
			// and ends the chain.
			mediaTimerHandler.postDelayed(mediaTimerRunnable, 300);


		} catch (Exception e) {
		}

	}

	@Override
	public void onFetchAdded(ImageView imageView, String imgUrl) {
		Log.d(TAG, "onFetchAdded ");
	}


	@Override
	public void onFetchCancelled(ImageView imageView, String imgUrl) {

		Log.d(TAG, "onFetchCancelled ");

	}

	@Override
	public void onFetchFailed(ImageView imageView, String imgUrl, Exception exp) {

		// The listener hears of the failure before the timer state is reset.
		playerListener.PlayerError(VASTImagePlayer.this);
		Log.d(TAG, "onFetchFailed "
				+ (exp == null ? "exception=null" : exp.toString()));
		Log.d(TAG, "onFetchFailed imgUrl=" + imgUrl);
		
		stop();
		if (mediaTimerHandler != null) {
			mediaTimerHandler.removeCallbacksAndMessages(null);
		}

	}

	@Override
	public void onFetchCompleted(ImageView imageView, String imgUrl,
			Bitmap bitmap) {


		Log.d(TAG, "image loaded needime:" + needTimer);
		// The fetch-module path takes the size from the delivered bitmap rather than from the
		// view's drawable.
		imageWidth = bitmap.getWidth();
		imageHeight = bitmap.getHeight();
		startTime = System.currentTimeMillis();
		playerListener.PlayerStarted(VASTImagePlayer.this);
		if (needTimer || needShowTime) {
			startTimer();
		}
		isfirst = false;

	}

	@Override
	public void resumeView() {

		if (needTimer || needShowTime) {
			// Resetting startTime leaves the paused interval uncounted; the saved pausePostition
			// carries the earlier progress.
			startTime = System.currentTimeMillis();
			startTimer();
		}
	}

	/**
	 * 设置媒体默认显示图片
	 * 
	 * @param defaultImageResId
	 */
	private void setDefaultImage(int defaultImageResId) {
		// A nine-patch chunk appears only when the bitmap came from a compiled .9 resource; such
		// images are set by resource id so the view gets a stretchable nine-patch drawable, and
		// others are shown as a plain bitmap.
		Bitmap bitmap = FileUtil.readBitMap(context, defaultImageResId);
		if (bitmap != null) {
			byte[] bytes = bitmap.getNinePatchChunk();

			if (bytes != null) {
				if (NinePatch.isNinePatchChunk(bytes)) {
					Log.d(TAG, "setDefaultImage: is .9");
					imageView.setImageResource(defaultImageResId);

				} else {
					Log.d(TAG, "setDefaultImage: is normal");
					imageView.setImageBitmap(bitmap);
				}
			} else {
				Log.d(TAG, "setDefaultImage: is normal");
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
