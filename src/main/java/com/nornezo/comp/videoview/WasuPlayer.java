/*
 * Wraps a video view (a default VideoView, or a supplied IMediaControl) in a full-size black
 * layout and interleaves head, mid-roll and tail video ads from WasuAdEngine around its playback.
 * setVideoPath resolves a playable URL and posts statusChecking, which waits while an ad-parameter
 * refresh is pending and then calls openVideo; openVideo either starts a head ad or starts the
 * video. After the video is prepared, processChecking polls every second for a mid-roll, and
 * onCompletion asks for a tail ad. While an ad shows, the video view is taken out of the layout in
 * AdLoaded; the ad-end callbacks put it back and continue playback according to adType. adType,
 * adOption, isAdFree, isRefreshAd and isInterrupt are shared flags that tie these paths together.
 */
package com.nornezo.comp.videoview;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.nornezo.comp.ad.AdView;
import com.nornezo.comp.ad.AdViewListener;
import com.nornezo.comp.ad.WasuAdEngine;
import com.nornezo.decode.DecryptUtil;
import com.nornezo.module.log.WLog;
import com.nornezo.vast.model.AdExtension;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import wasu.WasuDecryptUtil;

/**
 * Implements IMediaControl mostly by delegating to videoView, and registers itself as that view's
 * IMediaInterceptListener so it sees preparation, progress and completion events.
 */
public final class WasuPlayer extends RelativeLayout implements AdViewListener,
		IMediaControl, IMediaInterceptListener {
	private static final String TAG = "WasuPlayer";

	/**
	 * When true, no head, mid or tail ad is requested; clear() and detaching set it back to false,
	 * so it must be set again after stopPlayback.
	 */
	private boolean isAdFree;
	public boolean isAdFree() {
		return isAdFree;
	}
	/**
	 * Turning ad-free on also drops isRefreshAd, so a waiting statusChecking opens the video on
	 * its next tick instead of waiting for the refresh.
	 */
	public void setAdFree(boolean isAdFree) {
		this.isAdFree = isAdFree;
		if (this.isAdFree) {
			isRefreshAd = false;
		}
	}
	
	/**
	 * A null map is ignored. isRefreshAd is raised before the refresh starts, so statusChecking
	 * keeps deferring openVideo every 500 ms until OnRefreshFinish clears it, whether the refresh
	 * succeeded or not.
	 */
	public void updateParams(Map<String, String> params) {
		if (params == null) {
			return;
		}
		
		WasuAdEngine.getInstance().removeDirectP();
		isRefreshAd = true;
		WasuAdEngine.getInstance().refreshParams(params, true, new WasuAdEngine.OnRefreshListener() {
			
			@Override
			public void OnRefreshFinish(boolean isSuccess) {
				isRefreshAd = false;
			}
		});
	}
	
	/**
	 * Distinct bits so adOption can hold several slots at once (AD_HEAD | AD_MIDDLE | AD_TAIL =
	 * 14); AD_NONE also serves as the adType value meaning no ad is on screen.
	 */
	private static final int AD_NONE = 1;
	private static final int AD_HEAD = 2;
	private static final int AD_MIDDLE = 4;
	private static final int AD_TAIL = 8;

	/**
	 * The ad currently on screen; only one at a time, and every ad request checks for AD_NONE
	 * first so a second ad is never requested over a running one.
	 */
	private int adType = AD_NONE;
	
	/**
	 * Bit set of ad slots still allowed for this video, filled by the initializer below. Example:
	 * after ignoreHeadAd, 14 & ~2 = 12, so hasOption(AD_HEAD) is false and openVideo plays without
	 * a head ad.
	 */
	public int adOption;
	{
		resetAdOptions();
	}
	
	public void ignoreHeadAd() {
		adOption &= ~(AD_HEAD);
	}

	public void ignoreMidAd() {
		adOption &= ~(AD_MIDDLE);
	}

	public void ignoreTailAd() {
		adOption &= ~(AD_TAIL);
	}

	/**
	 * 跳过当前播放的广告
	 */
	public void skipCurrentAd() {
		WLog.e(TAG, "WasuPlayer skip current ad");
		if (isDetached || adView == null) {
			return;
		}
		
		adView.stopAd();		
	}
	
	/**
	 * 跳过全部广告
	 */
	public void skipAllAds() {
		WLog.e(TAG, "WasuPlayer skip all ads");
		if (isDetached) {
			return;
		}

		ignoreHeadAd();
		ignoreMidAd();
		ignoreTailAd();
		if (adView != null) {
			adView.stopAd();
		}
	}
	
	/**
	 * True only when every bit of opt is set in adOption.
	 */
	private boolean hasOption(int opt) {
		return ((adOption & opt) == opt);
	}
	
	private void resetAdOptions() {
		adOption = AD_HEAD | AD_MIDDLE | AD_TAIL;
	}
	
	private IMediaControl videoView;
	private AdView adView;
	private List<IMediaListener> mediaListeners;

	/**
	 * Set on detach; openVideo, AdLoaded and the skip methods return early on it so no view is
	 * added to, or ad started on, a detached layout.
	 */
	private boolean isDetached = false;	
	/**
	 * True while a WasuAdEngine parameter refresh started by updateParams is in flight.
	 */
	private boolean isRefreshAd = false;

	public WasuPlayer(Context context) {
		this(context, null);
	}

	/**
	 * A null videoView makes initVideoView create a default VideoView. The listener list is a
	 * CopyOnWriteArrayList so it can be iterated in notify loops while observers are added or
	 * removed without a ConcurrentModificationException.
	 */
	private WasuPlayer(Context context, IMediaControl videoView) {
		super(context);
		
		setFocusable(false);
		setFocusableInTouchMode(false);

		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rl.addRule(RelativeLayout.CENTER_IN_PARENT);
		setLayoutParams(rl);
		
		setPadding(0, 0, 0, 0);
		setBackgroundColor(Color.BLACK);

		mediaListeners = new CopyOnWriteArrayList<IMediaListener>();
		initVideoView(videoView);
	}

	/**
	 * Observers are detached from the old control before its view is removed and re-attached after
	 * initVideoView, so every registered listener keeps receiving events from the new control.
	 */
	public void switchPlayer(IMediaControl videoView) {

		this.videoView.stopPlayback();
		
		if (mediaListeners != null) {
			for (IMediaListener listener : mediaListeners) {
				this.videoView.removeObserver(listener);
			}
		}

		View view = null;
		if (this.videoView instanceof VideoView)
			view = (View) this.videoView;
		else
			view = this.videoView.getMediaControl();
		if (view.getParent() != null)
			removeView(view);

		initVideoView(videoView);
		
		if (mediaListeners != null) {
			for (IMediaListener listener : mediaListeners) {
				this.videoView.addObserver(listener);
			}
		}
	}

	/**
	 * Registers this as intercept listener so the player's events reach onPrepareComplete,
	 * onProgress and onCompletion here; the view is added at index 0 so an ad view added later
	 * sits above it.
	 */
	private void initVideoView(IMediaControl mediaControl) {

		if (mediaControl == null) {
			this.videoView = new VideoView(getContext());
			this.videoView.setInterceptListener(this);

			((View) this.videoView).setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			addView((View) this.videoView, 0);
		} else {
			this.videoView = mediaControl;
			this.videoView.setInterceptListener(this);
			this.videoView
					.getMediaControl()
					.setLayoutParams(
							new LayoutParams(LayoutParams.MATCH_PARENT,
									LayoutParams.MATCH_PARENT));

			if (this.videoView.getMediaControl() == null)
				throw new IllegalArgumentException(
						"IMediaControl getMediaControl is null");

			addView(this.videoView.getMediaControl(), 0);
		}
	}

	/**
	 * Called twice around a head ad: first with adType AD_NONE, which may start the ad and return;
	 * then from AdStopped, AdSkipped or AdError while adType is still AD_HEAD, so the head-ad
	 * branch is skipped and the video starts.
	 */
	private void openVideo() {
		if (isDetached) {
			return;
		}
		
		if (hasOption(AD_HEAD) && !isAdFree && adType == AD_NONE
				&& WasuAdEngine.getInstance().hasHeadVideoAd()
				&& (adView = WasuAdEngine.getInstance().getVideoAd(0, 0, this)) != null) {

			WLog.e(TAG, "片头广告");
			
			adType = AD_HEAD;

			return;
		}
		
		// Without a resolved URL nothing plays.
		if (TextUtils.isEmpty(mRealUrl)) {
			return;
		}		

		videoView.setVideoPath(mRealUrl, mUrlProperty);
		videoView.start();		
	}

	/**
	 * Number of progress callbacks that moved the position while no ad showed; processChecking
	 * turns it into a position in milliseconds, e.g. 30 such callbacks give 30000.
	 */
	private int processCount;
	private int curPosition;

	private int duration;
	private String mRealUrl;
	private UrlProperty mUrlProperty;

	private String tvId, appId;
	
	/**
	 * Set when setVideoPath, suspend or stopPlayback cut off a running ad; AdStopped then skips
	 * resuming the video. AdSkipped and AdError do not read it.
	 */
	private boolean isInterrupt;

	/**
	 * Reschedules itself every 1000 ms until removeCallbacks; each tick with no ad on screen asks
	 * the engine for a mid-roll at the derived position and the cached duration.
	 */
	private Runnable processChecking = new Runnable() {
		public void run() {
			
			if (adType == AD_NONE) {				
				int position = (processCount * 1000);
				if (hasOption(AD_MIDDLE) && !isAdFree
						&& (adView = WasuAdEngine.getInstance().getVideoAd(position,
								duration, WasuPlayer.this)) != null) {

					WLog.e(TAG, "片中广告");

					adType = AD_MIDDLE;
				}
			}
			
			postDelayed(this, 1000L);
		}
	};
	
	/**
	 * Polls every 500 ms while a refresh is pending, then calls openVideo once without
	 * rescheduling.
	 */
	private Runnable statusChecking = new Runnable() {
		
		@Override
		public void run() {
			
			if (isRefreshAd) { 

				postDelayed(this, 500L); 

			} else {

				openVideo();

			}
		}
	};

	private void notifyVASTAdClick(AdExtension ext) {
		if (mediaListeners == null)
			return;

		for (IMediaListener listener : mediaListeners) {
		}
	}

	/**
	 * Every call site passes 0 for adCount.
	 */
	private void notifyAdStatus(int status, int adCount) {
		if (mediaListeners == null)
			return;

		for (IMediaListener listener : mediaListeners)
			listener.onAdStatusChanged(status, adCount);
	}
	
	/**
	 * Resets per-video counters and cancels both runnables so no queued openVideo or mid-roll
	 * check runs after a stop; mRealUrl and adOption are left as they are.
	 */
	private void clear(boolean refreshAd) {
		isAdFree = false;

		processCount = 0;

		isInterrupt = false;

		curPosition = 0;
		duration = 0;
		
		removeCallbacks(statusChecking);
		removeCallbacks(processChecking);
		
		if (refreshAd)
			WasuAdEngine.getInstance().refreshAD();
	}

	@Override
	protected void onAttachedToWindow() {
		isDetached = false;
		super.onAttachedToWindow();
	}

	/**
	 * Drops observers and the resolved URL, then calls stopPlayback, which cancels any ad and asks
	 * the engine to refresh ads through clear(true).
	 */
	@Override
	protected void onDetachedFromWindow() {
		isDetached = true;
		if (mediaListeners != null) {
			mediaListeners.clear();
		}
		isAdFree = false;
		processCount = 0;
		mRealUrl = null;
		mUrlProperty = null;
		isInterrupt = false;
		removeCallbacks(processChecking);
		stopPlayback();
        
		super.onDetachedFromWindow();
	}
	
	/**
	 * Releases the default VideoView and the ad view and removes all children when the object is
	 * collected.
	 */
	public void finalize() throws Throwable {		
		super.finalize();
		isDetached = true;

		if (videoView != null && videoView instanceof VideoView) {
			((VideoView) videoView).finalize();
		}

		if (adView != null)
			adView.destroyAd();

		if (mediaListeners != null) {
			mediaListeners.clear();
		}

		removeCallbacks(processChecking);

		removeAllViews();
	}

	/**
	 * Ignored when the ad view is already attached or the layout is detached. A mid-roll suspends
	 * the video so AdStopped can resume it; head and tail ads stop it. The video view is then
	 * swapped out for the full-size ad view.
	 */
	@Override
	public void AdLoaded(AdView.Property type) {
		WLog.e(TAG, "WasuPlayer AdLoaded");

		if ((adView != null && adView.getParent() != null) || isDetached)
			return;

		notifyAdStatus(IMediaListener.AD_START, 0);

		switch (adType) {
		case AD_HEAD:
			videoView.stopPlayback();
			break;
		case AD_MIDDLE:
			videoView.suspend();
			break;
		case AD_TAIL:
			videoView.stopPlayback();
			break;
		case AD_NONE:
		default:
			break;
		}

		View view = null;
		if (videoView instanceof VideoView)
			view = (View) videoView;
		else
			view = videoView.getMediaControl();

		if (view != null && view.getParent() != null)
			removeView(view);

		if (!isDetached)
			addView(adView, new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
	}

	@Override
	public void AdStarted(AdExtension ext) {
		WLog.e(TAG, "WasuPlayer AdStarted");
		notifyAdStatus(IMediaListener.AD_PLAY, 0);
	}

	/**
	 * Puts the video view back at index 0 if it was removed, then continues by slot unless
	 * interrupted: head opens the video, mid resumes only if the player left its playback state,
	 * tail emits the completion that onCompletion held back. adType is reset last because
	 * openVideo relies on it still being AD_HEAD.
	 */
	@Override
	public void AdStopped() {
		WLog.e(TAG, "WasuPlayer AdStopped");
		if (adView != null && adView.getParent() != null) {
			notifyAdStatus(IMediaListener.AD_END, 0);
			removeView(adView);
		}

		View view = null;
		if (videoView instanceof VideoView)
			view = (View) videoView;
		else
			view = videoView.getMediaControl();
		
		if (view != null && view.getParent() == null)
			addView(view, 0);

		if (!isInterrupt)
			switch (adType) {
			case AD_HEAD:
				openVideo();
				break;
			case AD_MIDDLE:
				if (!videoView.isInPlaybackState())
					videoView.resume(mRealUrl);
				break;
			case AD_TAIL:
				videoView.postOnCompletion();
				break;
			case AD_NONE:
			default:
				break;
			}
		
		isInterrupt = false;
		adType = AD_NONE;
	}

	/**
	 * Same restore-and-continue steps as AdStopped, but always continues regardless of isInterrupt
	 * and leaves that flag as it is.
	 */
	@Override
	public void AdSkipped() {
		WLog.e(TAG, "WasuPlayer AdSkipped");
		if (adView != null && adView.getParent() != null) {
			notifyAdStatus(IMediaListener.AD_END, 0);
			removeView(adView);
		}

		View view = null;
		if (videoView instanceof VideoView)
			view = (View) videoView;
		else
			view = videoView.getMediaControl();
		
		if (view != null && view.getParent() == null)
			addView(view, 0);

		switch (adType) {
		case AD_HEAD:
			openVideo();
			break;
		case AD_MIDDLE:
			if (!videoView.isInPlaybackState())
				videoView.resume(mRealUrl);
			break;
		case AD_TAIL:
			videoView.postOnCompletion();
			break;
		case AD_NONE:
		default:
			break;
		}

		adType = AD_NONE;
	}

	/**
	 * Handles a failed ad like a skipped one, so playback continues in the same slot-specific way.
	 */
	@Override
	public void AdError() {
		WLog.e(TAG, "WasuPlayer AdError");
		if (adView != null && adView.getParent() != null) {
			notifyAdStatus(IMediaListener.AD_END, 0);
			removeView(adView);
		}

		View view = null;
		if (videoView instanceof VideoView)
			view = (View) videoView;
		else
			view = videoView.getMediaControl();
		
		if (view != null && view.getParent() == null)
			addView(view, 0);

		switch (adType) {
		case AD_HEAD:
			openVideo();
			break;
		case AD_MIDDLE:
			if (!videoView.isInPlaybackState())
				videoView.resume(mRealUrl);
			break;
		case AD_TAIL:
			videoView.postOnCompletion();
			break;
		case AD_NONE:
		default:
			break;
		}

		adType = AD_NONE;
	}

	@Override
	public void AdPause() {
	}

	@Override
	public void AdResume() {
	}

	@Override
	public void AdClickThru(AdExtension ext) {
		WLog.e(TAG, "WasuPlayer AdClickThru");
		notifyVASTAdClick(ext);
	}

	@Override
	public void AdUserClose() {
		WLog.e(TAG, "WasuPlayer AdUserClose");
	}

	/**
	 * Any running ad is stopped and marked interrupted. The URL is resolved in order: an "http"
	 * prefix is used as is; otherwise DecryptUtil.decrypt; otherwise WasuDecryptUtil.decrypt,
	 * keeping the second '|'-separated field (a result "a|b" gives "b"). Failures of each step are
	 * only printed; if all fail, IllegalArgumentException. With the default VideoView, tvId and
	 * appId are required and the URL is replaced by fetchCdnUrl, an empty result raising
	 * SecurityException. Pending statusChecking is removed before posting so only one openVideo is
	 * queued.
	 */
	@Override
	public void setVideoPath(String realUrl, UrlProperty property)
			throws IllegalArgumentException {

		if (adType != AD_NONE) {
			isInterrupt = true;
			if (adView != null) {
				adView.stopAd();
				removeView(adView);
				adType = AD_NONE;
			}
		}

		processCount = 0;
		removeCallbacks(processChecking);
		
		if (property == null) {
			property = new UrlProperty();
		}
		this.mUrlProperty = property;
		
		if (TextUtils.isEmpty(realUrl)) {
			throw new IllegalArgumentException("path is null");
		}
		
		mRealUrl = null;
		if (realUrl.startsWith("http")) {
			mRealUrl = realUrl;
		}
		
		if (TextUtils.isEmpty(mRealUrl)) {
			try {
				mRealUrl = DecryptUtil.decrypt(getContext(), 1, realUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (TextUtils.isEmpty(mRealUrl)) {
			try {
				mRealUrl = WasuDecryptUtil.decrypt("1", realUrl).split("\\|")[1];
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (TextUtils.isEmpty(mRealUrl)) {
			throw new IllegalArgumentException("url decode failed");
		}
		
		// 通过 tvId/appId 获取 CDN 地址
		if (videoView instanceof VideoView) {
			if (TextUtils.isEmpty(mUrlProperty.getTvId()) 
					|| TextUtils.isEmpty(mUrlProperty.getAppId())) {
				throw new IllegalArgumentException("tvId or appId is null");
			}

			mRealUrl = DecryptUtil.fetchCdnUrl(getContext(), mRealUrl, mUrlProperty.getTvId(),
					mUrlProperty.getAppId());
			if (TextUtils.isEmpty(mRealUrl)) {
				throw new SecurityException("fetch cdn url failed");
			}	
		}
				
		removeCallbacks(statusChecking);
		post(statusChecking);		
	}

	@Override
	public void setVideoClips(int startSec, int endSec) {
		videoView.setVideoClips(startSec, endSec);
	}

	@Override
	public void start() {
		videoView.start();
	}

	/**
	 * Re-attaches the video view, then resolves the URL like setVideoPath, except mRealUrl is not
	 * cleared first, so for a non-http url the decrypt steps run only when no URL is held yet. The
	 * CDN lookup here is optional, but mUrlProperty must already be set by setVideoPath.
	 */
	@Override
	public void resume(String url) {
		View view = null;
		if (videoView instanceof VideoView)
			view = (View) videoView;
		else
			view = videoView.getMediaControl();
		
		if (view != null && view.getParent() == null)
			addView(view, 0);

		if (url.startsWith("http")) {
			mRealUrl = url;
		}
		
		if (TextUtils.isEmpty(mRealUrl)) {
			try {
				mRealUrl = DecryptUtil.decrypt(getContext(), 1, url);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (TextUtils.isEmpty(mRealUrl)) {
			try {
				mRealUrl = WasuDecryptUtil.decrypt("1", url).split("\\|")[1];
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (TextUtils.isEmpty(mRealUrl)) {
			throw new IllegalArgumentException("url decode failed");
		}
		
		// 通过 tvId/appId 获取 CDN 地址
		if (videoView instanceof VideoView) {
			if (!TextUtils.isEmpty(mUrlProperty.getTvId()) 
					&& !TextUtils.isEmpty(mUrlProperty.getAppId())) {
				
				mRealUrl = DecryptUtil.fetchCdnUrl(getContext(), mRealUrl, mUrlProperty.getTvId(),
						mUrlProperty.getAppId());
				if (TextUtils.isEmpty(mRealUrl)) {
					throw new SecurityException("fetch cdn url failed");
				}	
			}
		}
		
		videoView.resume(mRealUrl);
	}

	@Override
	public void pause() {
		videoView.pause();
	}

	/**
	 * Cancels a running ad and stops mid-roll polling; polling restarts only when
	 * onPrepareComplete runs again.
	 */
	@Override
	public void suspend() {
		if (adType != AD_NONE) {
			isInterrupt = true;
			if (adView != null) {
				adView.stopAd();
				removeView(adView);
				adType = AD_NONE;
			}
		}
		
		removeCallbacks(processChecking);

		videoView.suspend();
	}

	@Override
	public void seekTo(int msec) {
		videoView.seekTo(msec);
	}

	/**
	 * While the player is in playback state, the ad slots are re-enabled and the engine's
	 * removeDirectP is called; afterwards any ad is cut off, the player stops, and clear(true)
	 * requests fresh ads.
	 */
	@Override
	public void stopPlayback() {
		if (videoView.isInPlaybackState()) {
			resetAdOptions();
			WasuAdEngine.getInstance().removeDirectP();
		}
		if (adType != AD_NONE) {
			isInterrupt = true;
			if (adView != null) {
				adView.stopAd();
				removeView(adView);
				adType = AD_NONE;
			}
		}
		videoView.stopPlayback();
		clear(true);
	}

	/**
	 * Same as stopPlayback(), except the caller decides whether clear asks the engine to refresh
	 * ads.
	 */
	@Override
	public void stopPlayback(boolean isRefreshAd) {
		if (videoView.isInPlaybackState()) {
			resetAdOptions();
			WasuAdEngine.getInstance().removeDirectP();
		}
		if (adType != AD_NONE) {
			isInterrupt = true;
			if (adView != null) {
				adView.stopAd();
				removeView(adView);
				adType = AD_NONE;
			}
		}
		videoView.stopPlayback();
		clear(isRefreshAd);
	}

	/**
	 * Outside playback state this returns the duration cached in onPrepareComplete, or 0 after
	 * clear.
	 */
	@Override
	public int getDuration() {
		if (videoView.isInPlaybackState())
			return videoView.getDuration();
		
		return duration;
	}

	/**
	 * Outside playback state this returns the last position seen by onProgress while no ad showed,
	 * or 0 after clear.
	 */
	@Override
	public int getCurrentPosition() {
		if (videoView.isInPlaybackState())
			return videoView.getCurrentPosition();
		
		return curPosition;
	}

	@Override
	public int getCurrentADPosition() {
		return videoView.getCurrentADPosition();
	}

	@Override
	public int getCurrentADDuration() {
		return videoView.getCurrentADDuration();
	}
	
	@Override
	public boolean isPlaying() {
		return videoView.isPlaying();
	}

	@Override
	public boolean isPreparing() {
		return videoView.isPreparing();
	}

	@Override
	public void setPlayType(PlayType playType) {
		videoView.setPlayType(playType);
	}
	
	@Override
	public int getVideoWidth() {
		return videoView.getVideoWidth();
	}

	@Override
	public int getVideoHeight() {
		return videoView.getVideoHeight();
	}

	/**
	 * Kept in mediaListeners as well so switchPlayer can move observers and notifyAdStatus can
	 * reach them.
	 */
	@Override
	public void addObserver(IMediaListener observer) {
		videoView.addObserver(observer);
		mediaListeners.add(observer);
	}

	@Override
	public void removeObserver(IMediaListener observer) {
		videoView.removeObserver(observer);
		mediaListeners.remove(observer);
	}

	/**
	 * Does nothing; this class is itself the interceptor set on videoView.
	 */
	@Override
	public void setInterceptListener(IMediaInterceptListener listener) {
	}

	@Override
	public boolean onStart(MediaPlayer mp) {
		return false;
	}

	@Override
	public boolean onPreparing(MediaPlayer mp) {
		return false;
	}

	/**
	 * Caches the duration and restarts processChecking with its first tick one second later;
	 * returning false leaves normal handling to the player.
	 */
	@Override
	public boolean onPrepareComplete(MediaPlayer mp) {
		duration = videoView.getDuration();
		
		removeCallbacks(processChecking);

		postDelayed(processChecking, 1000L);

		return false;
	}

	@Override
	public boolean onSeeking(MediaPlayer mp) {
		return false;
	}

	@Override
	public boolean onSeekComplete(MediaPlayer mp) {
		return false;
	}

	/**
	 * Counts position changes only while no ad shows. Returns true only when an ad is on screen
	 * and isAdFree is false.
	 */
	@Override
	public boolean onProgress(int position, int duration, int cache) {
		if (adType == AD_NONE && curPosition != position) {
			processCount++;

			curPosition = position;
		}
		
		if (isAdFree) {
			return false;
		}

		if (adType != AD_NONE) {
			return true;
		}

		return false;
	}

	@Override
	public boolean onPause(MediaPlayer mp) {
		return false;
	}

	@Override
	public boolean onResume(MediaPlayer mp) {
		return false;
	}

	@Override
	public boolean onStop(MediaPlayer mp) {
		return false;
	}

	/**
	 * A tail ad is requested with position -1 when the slot is allowed, no ad shows and the engine
	 * accepts the media duration; returning true holds back completion until an ad-end callback
	 * calls postOnCompletion. Otherwise slots are re-enabled and the engine refreshed for the next
	 * video.
	 */
	@Override
	public boolean onCompletion(MediaPlayer mp) {

		if (hasOption(AD_TAIL) && !isAdFree
				&& adType == AD_NONE
				&& WasuAdEngine.getInstance().hasTailVideoAd(mp.getDuration())
				&& (adView = WasuAdEngine.getInstance().getVideoAd(-1, 0, this)) != null) {

			WLog.e(TAG, "片尾广告");

			adType = AD_TAIL;

			return true;

		}

		resetAdOptions();
		WasuAdEngine.getInstance().removeDirectP();
		WasuAdEngine.getInstance().refreshAD();
		return false;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public boolean onStatusChanged(MediaPlayer mp, int status) {
		return false;
	}

	/**
	 * Returns false when no video control has been set.
	 */
	@Override
	public boolean isInPlaybackState() {
		
		if (videoView != null)
			return videoView.isInPlaybackState();
		
		return false;
	}

	@Override
	public View getMediaControl() {
		return videoView.getMediaControl();
	}

	@Override
	public boolean onAdStatusChanged(int what, int extra) {
		return false;
	}

	/**
	 * The post notifications are empty because this wrapper forwards player events only through
	 * the intercept callbacks above.
	 */
	@Override
	public void postOnStart() {
	}

	@Override
	public void postOnPreparing() {
	}

	@Override
	public void postOnPrepareComplete() {
	}

	@Override
	public void postOnSeeking() {
	}

	@Override
	public void postOnSeekcomplete() {
	}

	@Override
	public void postOnPause() {
	}

	@Override
	public void postOnResume() {
	}

	@Override
	public void postOnStop() {
	}

	@Override
	public void postOnCompletion() {
	}

	@Override
	public void postOnError(int what, int extra) {
	}

	@Override
	public void postOnInfo(int what, int extra) {
	}

	/**
	 * Returns false so player errors and play limits are left to the wrapped player's own
	 * handling.
	 */
	@Override
	public boolean onWasuError(int code, String description) {		
		return false;
	}

	@Override
	public boolean onWasuPlayLimit(int code, String description) {
		return false;
	}
}
