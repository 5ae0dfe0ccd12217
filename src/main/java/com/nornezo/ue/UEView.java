/*
 * Plays ads in list order, pictures through UEImagePlayer and others through UEVedioPlayer on a
 * new full-size SurfaceView, or shows one slot picture. Both constructors end in load, which
 * reports AdError if there is nothing to show. Otherwise it sets the Property, reports AdLoaded
 * and calls startAd. Player callbacks then call playNext, which adds the finished item's seconds
 * to playedTime for the leftTime countdown.
 */
package com.nornezo.ue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.nornezo.base.model.Ad;
import com.nornezo.base.model.AdVideoData;
import com.nornezo.comp.ad.ADComp;
import com.nornezo.comp.ad.AdConfig;
import com.nornezo.comp.ad.AdView;
import com.nornezo.comp.ad.AdViewListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * UE 广告视图：按顺序播放UE广告列表（图片用UEImagePlayer，视频用UEVedioPlayer），或显示一个图片广告位。
 * Like VASTView it reports AdLoaded and starts by itself after the constructor has returned.
 */
public class UEView extends AdView implements UEPlayerListener {
	private final Context context;
	private final AdViewListener listener;
	private final List<AdVideoData.Ad> ads;
	private final boolean needTimer;
	private String imageUrl;
	private int width, height;
	private UEPlayer player;
	private int index = -1;
	private int playedTime = 0; // ms of the items already played
	/**
	 * Stays -1 until progress is first reported, then holds the seconds left; it is set to 0 after
	 * the last item.
	 */
	private int leftTime = -1;
	private boolean isDestroy = false;

	public UEView(Context context, List<AdVideoData.Ad> ads, boolean needTimer, AdConfig config,
			AdViewListener listener) {
		super(context);
		this.context = context;
		this.ads = ads;
		this.needTimer = needTimer;
		this.listener = listener;
		load();
	}

	/**
	 * The picture of the slot that config's tag names (default_map key, renamed by real_map).
	 */
	public UEView(Context context, ADComp comp, AdConfig config, int width, int height,
			boolean isFullscreen, AdViewListener listener) {
		super(context);
		this.context = context;
		this.ads = new ArrayList<AdVideoData.Ad>();
		this.needTimer = false;
		this.listener = listener;
		this.width = width;
		this.height = height;
		// Maps the config tag to a slot key; any tag not listed falls back to "50".
		String code = config.getTag() == AdConfig.Tag.BOOT ? "54"
				: config.getTag() == AdConfig.Tag.PLAY_PAUSE ? "52"
				: config.getTag() == AdConfig.Tag.PLAY_PROGRESS ? "51" : "50";
		// real_map is used only when it has this key; otherwise the key is looked up in
		// default_map.
		Map<String, String> names = config.getReal_map() != null && config.getReal_map().containsKey(code)
				? config.getReal_map() : config.getDefault_map();
		Ad ad = comp.getAd();
		imageUrl = ad == null ? null : ad.getValue(names.get(code));
		load();
	}

	private void load() {
		// Posted, so the caller holds the view before AdLoaded arrives; the isDestroy check skips
		// everything if destroyAd came first.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (isDestroy) {
					return;
				}
				if (ads.isEmpty() && imageUrl == null) {
					if (listener != null) {
						listener.AdError();
					}
					return;
				}
				// The duration is the sum of the PlayTime seconds, in ms; for the slot picture the
				// list is empty, so it is 0.
				Property property = new Property().duration(getToatalTime() * 1000)
						.showCountDown(needTimer).width(width).height(height);
				setProperty(property);
				setDone();
				if (listener != null) {
					listener.AdLoaded(property);
				}
				startAd();
			}
		});
	}

	@Override
	public void startAd() {
		if (player != null || isDestroy) {
			return;
		}
		if (imageUrl != null) {
			player = new UEImagePlayer(this, context, this, imageUrl, width, height, 0, false);
		} else {
			playNext();
		}
	}

	private void playNext() {
		if (player != null) {
			player.destroy();
			player = null;
			// Example: with PlayTime "5" and "10", playedTime becomes 5000 after the first item
			// finishes.
			playedTime += index >= 0 ? seconds(ads.get(index).PlayTime) * 1000 : 0;
		}
		index++;
		// Past the end, the countdown is 0 and AdStopped is reported; the slot picture, at index
		// -1 with an empty list, also ends here on completion.
		if (index >= ads.size()) {
			leftTime = 0;
			if (listener != null) {
				listener.AdStopped();
			}
			return;
		}
		AdVideoData.Ad ad = ads.get(index);
		if ("pic".equalsIgnoreCase(ad.VerTYPE)) {
			player = new UEImagePlayer(this, context, this, ad.VerSRC, 0, needTimer);
		} else {
			SurfaceView surfaceView = new SurfaceView(context);
			addView(surfaceView, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			player = new UEVedioPlayer(surfaceView, this, ad.VerSRC);
		}
	}

	/**
	 * A missing, blank or non-numeric PlayTime counts as 0 seconds, since the null pointer or
	 * parse exception is caught.
	 */
	private static int seconds(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public void stopAd() {
		if (player != null) {
			player.stop();
		}
		if (listener != null) {
			listener.AdStopped();
		}
	}

	@Override
	public void destroyAd() {
		isDestroy = true;
		if (player != null) {
			player.destroy();
			player = null;
		}
		removeAllViews();
	}

	@Override
	public void pauseAd() {
		if (player != null) {
			player.pauseView();
		}
		if (listener != null) {
			listener.AdPause();
		}
	}

	@Override
	public void resumeAd() {
		if (player != null) {
			player.resumeView();
		}
		if (listener != null) {
			listener.AdResume();
		}
	}

	@Override
	public int getToatalTime() {
		int total = 0;
		for (AdVideoData.Ad ad : ads) {
			total += seconds(ad.PlayTime);
		}
		return total;
	}

	@Override
	public int getLeftTime() {
		return leftTime == -1 ? getToatalTime() : leftTime;
	}

	/*** UEPlayerListener **/

	@Override
	public void PlayerStarted(UEPlayer player) {
		// index is 0 for the first list item and -1 for the slot picture, so later items don't
		// report AdStarted again.
		if (index <= 0 && listener != null) {
			listener.AdStarted(null);
		}
	}

	@Override
	public void PlayerProgressChanged(UEPlayer player, int progress) {
		// Example: a total of 15 s, playedTime 5000 and progress 3000 give 15 - 8 = 7 seconds
		// left; it never goes below 0.
		leftTime = Math.max(0, getToatalTime() - (playedTime + progress) / 1000);
	}

	@Override
	public void PlayerImageProgressChanged(UEPlayer player, int progress) {
		// Pictures advance once progress reaches PlayTime in ms; the slot picture, at index -1,
		// does not advance here.
		if (index >= 0 && progress >= seconds(ads.get(index).PlayTime) * 1000) {
			playNext();
		}
	}

	@Override
	public void PlayerCompleted(UEPlayer player) {
		playNext();
	}

	@Override
	public void PlayerError(UEPlayer player) {
		if (listener != null) {
			listener.AdError();
		}
	}
}
