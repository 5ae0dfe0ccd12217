/*
 * Plays a GIF ad. The constructor starts an AsyncGif download, and its callbacks either report an
 * error or build a full-size GifImage from the bytes, add it to rootView and notify PlayerStarted.
 * When needTimer or needShowTime is set, the base-class timer calls onTimerTick every 300 ms to
 * report elapsed play time. That time counts from startTime plus the position saved at the last
 * pause. pauseView and resumeView freeze and resume both that count and the animation.
 */
package com.nornezo.vast.player;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nornezo.vast.util.AsyncGif;
import com.nornezo.vast.util.AsyncGifListener;

/**
 * @ClassName VASTGifPlayer
 * @Description gif播放器
 */
public class VASTGifPlayer extends VASTPlayer implements
		AsyncGifListener {
	
	private static final String TAG = "VASTGifPlayer";
	private VASTPlayerListener playerListener;
	private ViewGroup rootView;
	private Context context;
	private long startTime = 0;
	private int playerPosition = 0;
	private boolean needTimer;//是否需要计时器回调
	private boolean isfirst = true;
	private boolean needShowTime= false;//是否需要showtime 回调
	/**
	 * Play position in ms saved by pauseView; it is added to the time since startTime, so progress
	 * continues after a resume.
	 */
	private int pausePostition=0;
	
	
	/**
	 * Created only once the download succeeds; null before that and after destroy.
	 */
	private GifImage  mGifImage = null;
	private AsyncGif asyncGif;

	/**
	 * 图片播放构造函数
	 * 
	 * @param rootView
	 *            gif图片的父容器
	 * @param context
	 *            父应用Activity
	 * @param playerListener
	 *            播放器事件对象
	 * @param gifUrl
	 *            gif图片url
	 * @param needTimer
	 * 			 是否需要计时器
	 */
	public VASTGifPlayer(ViewGroup rootView, Context context,
			VASTPlayerListener playerListener, final String gifUrl,
			final boolean needTimer,boolean needShowTime){
		this.rootView = rootView;
		this.context = context;
		this.playerListener = playerListener;
		this.needTimer = needTimer;
		this.needShowTime=needShowTime;
		loadgif(gifUrl);

	}

	
	private void loadgif(String url){

		Log.d(TAG, "load gifurl "+url);
		// The task reports back through gifLoaded, gifLoadFailed or gifLoadCancelled on this
		// object.
		asyncGif = new AsyncGif(this);
		asyncGif.execute(url);
		
	
	}
	
	

	@Override
	public boolean isCompatibleWith(String mimeType) {
		return false;
	}

	@Override
	public void play(String url) {

	}

	@Override
	public void pauseView() {
		stopTimer();
		pausePostition = playerPosition;
		if(mGifImage!=null)
		mGifImage.pause();

		

	}

	@Override
	public void stop() {
		stopTimer();
	}
	
	@Override
	public void destroy(){
		stop();
		// A download still running is cancelled so that no later callback adds a view after
		// teardown.
		if (asyncGif != null
				&& asyncGif.getStatus() == AsyncTask.Status.RUNNING) {
			asyncGif.cancel(true);
		}
		// The GIF view is stopped and detached only while it is still attached to a parent.
		if (mGifImage !=null&&mGifImage.getParent() != null) {
			Log.d(TAG, "gif iamge ");
			mGifImage.destroy();
			rootView.removeView(mGifImage);
			mGifImage =null;

		}
	}

	@Override
	public void resize(int width, int height) {
		
	}

	@Override
	public void resumeView() {
		// The timer restarts only if a timer flag is set; the GIF, paused in pauseView, always does.
		if (needTimer||needShowTime) {
			startTime = System.currentTimeMillis();
			startTimer();
		}
		if(mGifImage!=null)
		mGifImage.start();
	}
	
	@Override
	public void gifLoadStart() {


	}


	@Override
	public void gifLoaded(byte[] bytes) {
		Log.d(TAG, "gifLoaded ");
		// PlayerStarted is sent before the view is built or added.
		playerListener.PlayerStarted(VASTGifPlayer.this);
		
		
		mGifImage = new GifImage(context,playerListener);
		// The params are RelativeLayout ones, so the centering rule takes effect only when
		// rootView is a RelativeLayout.
		RelativeLayout.LayoutParams mRelativeParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mRelativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		mGifImage.setLayoutParams(mRelativeParams);
		mGifImage.setNetResource(bytes);
		rootView.addView(mGifImage);
		
		
		if (needTimer||needShowTime) {
			startTime = System.currentTimeMillis();
			startTimer();
		}
	}



	@Override
	public void gifLoadFailed() {
		Log.d(TAG, "gifLoaded  fail");
		playerListener.PlayerError(VASTGifPlayer.this);
	}



	@Override
	public void gifLoadCancelled() {
		
	}

	@Override
	protected void onTimerTick() {


		if (mediaTimerNeedStop)
			return;

		try {
			// Example: paused with 1500 ms reported, then resumed at time R; the tick at R+300
			// reports 1800.
			playerPosition = (int) (System.currentTimeMillis() - startTime)+pausePostition;
			
			if (needShowTime)
				playerListener.PlayerProgressChanged(VASTGifPlayer.this,
						playerPosition);
			if (needTimer)
				playerListener.PlayerImageProgressChanged(VASTGifPlayer.this, playerPosition);
			
			// Removing first keeps a single pending tick; an exception before the repost is
			// swallowed and ends the tick chain.
			mediaTimerHandler.removeCallbacks(mediaTimerRunnable);
			mediaTimerHandler.postDelayed(mediaTimerRunnable, 300);



		} catch (Exception e) {
		}

	}

}
