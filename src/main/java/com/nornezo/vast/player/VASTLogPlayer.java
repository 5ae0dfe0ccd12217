/*
 * Loads a single logo image. The constructor calls play, which runs an AsyncLogo task on the URL.
 * The task's callbacks forward the loaded stream or the failure to the VASTLogListener. The class
 * does no drawing or timing of its own, so the pause, stop, resize, resume and destroy methods
 * have empty bodies.
 */
package com.nornezo.vast.player;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nornezo.vast.VASTLogListener;
import com.nornezo.vast.util.AsyncLogo;
import com.nornezo.vast.util.AsyncLogoListener;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * @ClassName VASTLogPlayer
 * @Description 图片播放器
 */
public class VASTLogPlayer extends VASTPlayer implements AsyncLogoListener{

	private static final String TAG = "VASTLogPlayer";
	protected final List<String> MEDIA_TYPES = Arrays.asList("image/png",
			"image/jpeg");
	private RelativeLayout rootView;
	private Context context;
	// 播放器回调接口
	private VASTLogListener playerListener;
	// 播放器图片地址
	private String imageUrl;
	// imageView控件
	private ImageView imageView;
	
	
	/**
	 * 图片播放构造函数
	 * @param imageView
	 *            图片显示控件
	 * @param context
	 *            父应用Activity
	 * @param playerListener
	 *            播放器事件对象
	 * @param imageUrl
	 *            图片URL
	 */
	public VASTLogPlayer(ImageView imageView, Context context,
             VASTLogListener playerListener,String imageUrl) {
		
		this.context = context;
		this.playerListener = playerListener;
		this.imageUrl = imageUrl;
		// The listener is assigned before play because the task's callbacks go through it.
		play(imageUrl);
		
	}

	@Override
	public void onImageFailed() {
		Log.d(TAG, "onImageFailed");
		playerListener.onImageFailed();
	}

	@Override
	public void onImageCancelled() {
		Log.d(TAG, "image load cancelled");
	}

	@Override
	public boolean isCompatibleWith(String mimeType) {
		return MEDIA_TYPES.contains(mimeType);
	}

	@Override
	public void play(String url) {
		Log.d(TAG, "show image " + url);
		// A new task is started on each call and no reference to it is kept.
		new AsyncLogo(this).execute(url);
	}

	@Override
	public void pauseView() {

	}

	@Override
	public void stop() {
		
	}

	@Override
	public void destroy() {
	
	}

	@Override
	public void resize(int width, int height) {
		
	}

	@Override
	public void resumeView() {
		
	}


	@Override
	public void ImageLoaded(InputStream is) {
		Log.d(TAG, "ImageLoaded ");
		// The stream is handed on as received; reading it is up to the listener.
		playerListener.ImageLoaded(is);
		
	}

	@Override
	public void onImageStart() {
		Log.d(TAG, "Image start ");
	}

}
