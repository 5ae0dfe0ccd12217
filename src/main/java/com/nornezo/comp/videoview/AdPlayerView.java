/*
 * Wraps a playback view in a full-screen black RelativeLayout and splices head, mid and tail video
 * ads around its content. It registers itself as the wrapped player's intercept listener. As a
 * result, onPrepareComplete starts a one-second mid-ad poll, onProgress counts progress ticks and
 * onCompletion may request a tail ad, while openVideo may request a head ad before content starts.
 * adType records which slot the current ad fills, and the AdViewListener callbacks swap the ad
 * view and the media view in the layout, then continue content according to that slot. The
 * adOption bitmask and isAdFree decide which ads may be requested, and most IMediaControl methods
 * delegate to the wrapped player.
 */
package com.nornezo.comp.videoview;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.nornezo.authsdk.AuthListener;
import com.nornezo.authsdk.AuthSDK;
import com.nornezo.comp.ad.AdView;
import com.nornezo.comp.ad.AdViewListener;
import com.nornezo.comp.ad.WasuAdEngine;
import com.nornezo.decode.DecryptUtil;
import com.nornezo.module.log.WLog;
import com.nornezo.vast.model.AdExtension;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import wasu.WasuDecryptUtil;

public final class AdPlayerView extends RelativeLayout implements AdViewListener, WasuAdEngine.VideoSurface,
        IMediaControl, IMediaInterceptListener {

    private static final String TAG = "AdPlayerView";

    /**
     * Slot of the ad now held, or AD_NONE. The head, mid and tail requests all require AD_NONE, so
     * only one ad is requested at a time.
     */
    private int adType = AD_NONE;

    /**
     * The slot values are distinct single bits, so the three ad slots can be ORed into adOption
     * and tested one at a time by hasOption.
     */
    private static final int AD_NONE = 1;
    private static final int AD_HEAD = 2;
    private static final int AD_MIDDLE = 4;
    private static final int AD_TAIL = 8;

    /**
     * Set on detach and in finalize and never reset here; once true, openVideo, AdLoaded and the
     * ad skip, pause and resume calls do nothing.
     */
    private boolean isDetached = false;

    private IMediaControl videoView;
    /**
     * Listeners registered through addObserver are kept here as well as on the wrapped player, so
     * switchPlayer can move them to a new player and notifyAdStatus can reach them; the
     * copy-on-write list lets iteration run while listeners are added or removed.
     */
    private List<IMediaListener> mediaListeners;
    private UrlProperty mUrlProperty;
    /**
     * Content URL that openVideo plays and that mid-ad recovery resumes; resume() may store a
     * decrypted form of its input here.
     */
    private String mRealUrl;

    /**
     * Last values seen through onProgress and onPrepareComplete, returned by getCurrentPosition
     * and getDuration when the player is not in a playback state; zeroed by clear().
     */
    private int curPosition;
    private int duration;

    /**
     * isAdFree comes from the isFree field of the auth check and blocks all ad requests.
     * isInterrupt is set when setVideoPath, suspend or stopPlayback cuts an ad short, and it stops
     * AdStopped from continuing content.
     */
    private boolean isAdFree;
    private boolean isInterrupt;

    /**
     * Count of progress ticks with a changed position while no ad shows. processChecking turns it
     * into a millisecond offset, so 90 ticks request a mid ad at 90000.
     */
    private int processCount;

    // ad
    public int adOption = AD_HEAD | AD_MIDDLE | AD_TAIL;

    /**
     * Accumulated ad parameters. updateParams merges into this map but passes only the given map
     * to the engine.
     */
    private Map<String, String> params = new HashMap<String, String>();

    /**
     * A null map is ignored, and on duplicate keys the new value replaces the old one.
     */
    public void updateParams(Map<String, String> params) {
        if (params == null) return;
        this.params.putAll(params);
        WasuAdEngine.getInstance().refreshParams(params, true);
    }

    /**
     * The cleared bit stays clear until resetAdOptions runs, either in stopPlayback while in a
     * playback state or on a completion that gets no tail ad.
     */
    public void ignoreHeadAd() {
        adOption &= ~AD_HEAD;
    }

    public void ignoreMidAd() {
        adOption &= ~AD_MIDDLE;
    }

    public void ignoreTailAd() {
        adOption &= ~AD_TAIL;
    }

    /**
     * Only the ad now held is stopped; adOption is unchanged, so later slots can still be
     * requested.
     */
    public void skipCurrentAd() {
        WLog.e(TAG, "AdPlayerView skip current ad");
        if (isDetached || adView == null) return;
        else adView.stopAd();
    }

    /**
     * All three bits are cleared before the current ad stops, so no further ad is requested until
     * the options are reset.
     */
    public void skipAllAds() {
        WLog.e(TAG, "AdPlayerView skip all ads");
        if (isDetached) return;
        ignoreHeadAd();
        ignoreMidAd();
        ignoreTailAd();
        if (adView != null) adView.stopAd();
    }

    public void pauseCurrentAd() {
        WLog.e(TAG, "WasuPlayer pause current ad");
        if (isDetached) return;
        if(adView!=null) adView.pauseAd();
    }

    public void resumeCurrentAd() {
        WLog.e(TAG, "WasuPlayer resume current ad");
        if (isDetached) return;
        if(adView!=null) adView.resumeAd();
    }

    /**
     * True only when every bit of option is set. With adOption HEAD|TAIL = 2|8 = 10, testing
     * AD_MIDDLE gives 10 & 4 = 0, which is not 4, so false.
     */
    private boolean hasOption(int option) {
        return (adOption & option) == option;
    }

    /**
     * Restores all three slots, 2|4|8 = 14.
     */
    private void resetAdOptions() {
        adOption = AD_HEAD | AD_MIDDLE | AD_TAIL;
    }

    /**
     * Passed unchanged to every getVideoAd request for a head, mid or tail ad.
     */
    private String tip = "";

    public void setTip(String tip) {
        this.tip = tip;
    }

    /**
     * Runs once a second for as long as it stays posted. Each run may ask for a mid ad at
     * processCount * 1000 ms; for example, with 300 ticks and duration 1800000 it requests at
     * 300000.
     */
    private Runnable processChecking = new Runnable() {
        @Override
        public void run() {
            if (adType == AD_NONE) {
                int progmills = processCount * 1000;
                // No request is made when the user is ad free, the mid option is cleared, the
                // offset is 0 or the offset equals the duration. When a request is made, adView
                // takes its result even when that is null, and a null result leaves adType at
                // AD_NONE so the next tick asks again.
                if (!isAdFree && progmills != 0 && progmills != duration && hasOption(AD_MIDDLE)
                        && (adView = WasuAdEngine.getInstance().getVideoAd(AdPlayerView.this, progmills, duration,
                        tip, AdPlayerView.this)) != null) {
                    WLog.e(TAG, "片中广告");
                    adType = AD_MIDDLE;
                }
            }

            // Reposts whether or not an ad was found; the loop ends only through the
            // removeCallbacks calls in clear, suspend, setVideoPath, onPrepareComplete and detach.
            postDelayed(this, 1000);
        }
    };

    /**
     * View from the last getVideoAd call; it is put into the layout only by AdLoaded and is not
     * cleared when the ad ends.
     */
    private AdView adView;

    /**
     * A null player makes initVideoView create a default VideoView.
     */
    public AdPlayerView(Context context) {
        this(context, null);
    }

    /**
     * Fills the parent with no padding and a black background and does not take focus. The
     * listener list is created before initVideoView runs.
     */
    public AdPlayerView(Context context, IMediaControl videoView) {
        super(context);

        setFocusable(false);
        setFocusableInTouchMode(false);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(lp);
        setPadding(0, 0, 0, 0);
        setBackgroundColor(Color.BLACK);
        mediaListeners = new CopyOnWriteArrayList<IMediaListener>();
        initVideoView(videoView);
    }

    /**
     * Stops the current player and moves every stored listener from it to the new one. Its view is
     * swapped for the new player's view through initVideoView, and a null player gets a new
     * VideoView.
     */
    public void switchPlayer(IMediaControl player) {

        videoView.stopPlayback();

        if (mediaListeners != null) {
            for (IMediaListener listener : mediaListeners) {
                videoView.removeObserver(listener);
            }
        }

        View media = null;
        // A VideoView is itself the view; other IMediaControl implementations expose their view
        // through getMediaControl. The same choice repeats wherever the media view is added or
        // removed.
        if (videoView instanceof VideoView) {
            media = (View) videoView;
        } else {
            media = videoView.getMediaControl();
        }
        if (media.getParent() != null) {
            removeView(media);
        }
        initVideoView(player);

        if (mediaListeners != null) {
            for (IMediaListener listener : mediaListeners) {
                videoView.addObserver(listener);
            }
        }
    }

    /**
     * Either branch registers this object as the player's intercept listener, so the on* callbacks
     * below see its events. It adds the view full size at index 0, so an ad view added later sits
     * above it.
     */
    private void initVideoView(IMediaControl player) {
        if (player == null) {
            videoView = new VideoView(getContext());
            videoView.setInterceptListener(this);
            ((View) videoView).setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            addView((View) videoView, 0);
        } else {
            videoView = player;
            videoView.setInterceptListener(this);
            videoView.getMediaControl().setLayoutParams(
                    new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            addView(videoView.getMediaControl(), 0);
        }
    }

    /**
     * Prefers a head ad; if one is obtained, content is not loaded until the ad ends. AdStopped,
     * AdSkipped and AdError call this again while adType is still AD_HEAD, so the head check fails
     * and content starts without a second head ad.
     */
    private void openVideo() {
        if (isDetached) {
            return;
        }

        // A head ad is requested at position 0 with duration 0, a tail ad at position -1, and a
        // mid ad at the polled offset.
        if (adType == AD_NONE && !isAdFree && hasOption(AD_HEAD) && WasuAdEngine.getInstance().hasHeadVideoAd()
                && (adView = WasuAdEngine.getInstance().getVideoAd(this, 0, 0, tip, this)) != null) {
            WLog.e(TAG, "片头广告");
            adType = AD_HEAD;
            return;
        }

        // With no URL stored, nothing is started.
        if (TextUtils.isEmpty(mRealUrl)) {
            return;
        }

        videoView.setVideoPath(mRealUrl, mUrlProperty);
        videoView.start();
    }

    /**
     * Sends the AD_START, AD_PLAY and AD_END codes to every stored listener.
     */
    private void notifyAdStatus(int what, int extra) {
        if (mediaListeners == null) {
            return;
        }

        for (IMediaListener listener : mediaListeners) {
            listener.onAdStatusChanged(what, extra);
        }
    }

    private void notifyVASTAdClick(AdExtension extension) {
        if (mediaListeners == null) {
            return;
        }

        for (IMediaListener listener : mediaListeners) {
        }
    }

    /**
     * Resets per-content counters and flags and stops the mid-ad poll, and it asks the engine to
     * refresh only when isRefreshAd is true. adType and adOption are left as they are.
     */
    private void clear(boolean isRefreshAd) {
        isAdFree = false;
        processCount = 0;
        isInterrupt = false;
        curPosition = 0;
        duration = 0;
        removeCallbacks(processChecking);
        if (isRefreshAd) WasuAdEngine.getInstance().refreshAD();
    }

    /**
     * Drops the listeners, the URL and the progress state, and stops the poll. Because isDetached
     * stays true, the ad callbacks and openVideo stop acting for the rest of this object's life.
     */
    @Override
    protected void onDetachedFromWindow() {
        isDetached = true;
        if (mediaListeners != null) mediaListeners.clear();
        isAdFree = false;
        processCount = 0;
        mRealUrl = null;
        mUrlProperty = null;
        isInterrupt = false;
        removeCallbacks(processChecking);
        super.onDetachedFromWindow();
    }

    /**
     * Releases the wrapped VideoView and the ad view, then removes all child views.
     */
    public void finalize() throws Throwable {
        super.finalize();
        isDetached = true;
        if (videoView != null && videoView instanceof VideoView) {
            ((VideoView) videoView).finalize();
        }
        if (adView != null) {
            adView.destroyAd();
        }
        if (mediaListeners != null) mediaListeners.clear();
        removeCallbacks(processChecking);
        removeAllViews();
    }

    /**
     * Identity string for this surface, taken from hashCode and given to the ad engine through the
     * VideoSurface interface.
     */
    @Override
    public String getSurfaceId() {
        return String.valueOf(hashCode());
    }

    @Override
    public void AdLoaded(AdView.Property property) {
        WLog.e(TAG, "AdPlayerView AdLoaded");
        // Ignores the call when there is no ad, when the ad view is already attached (a repeated
        // load) or when the view is detached.
        if (adView == null || adView.getParent() != null || isDetached) {
            return;
        }

        notifyAdStatus(IMediaListener.AD_START, 0);

        // Head and tail ads stop playback, while a mid ad only suspends it so AdStopped can resume
        // the same content afterwards.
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
        }

        View media = null;
        if (videoView instanceof VideoView) {
            media = (View) videoView;
        } else {
            media = videoView.getMediaControl();
        }
        if (media != null && media.getParent() != null) {
            removeView(media);
        }
        if (!isDetached) {
            addView(adView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void AdStarted(AdExtension adExtension) {
        WLog.e(TAG, "AdPlayerView AdStarted");
        notifyAdStatus(IMediaListener.AD_PLAY, 0);
    }

    /**
     * Sends AD_END only if the ad view was attached, then puts the media view back at index 0
     * before deciding what plays next.
     */
    @Override
    public void AdStopped() {
        WLog.e(TAG, "AdPlayerView AdStopped");
        if (adView != null && adView.getParent() != null) {
            notifyAdStatus(IMediaListener.AD_END, 0);
            removeView(adView);
        }

        View media = null;
        if (videoView instanceof VideoView) {
            media = (View) videoView;
        } else {
            media = videoView.getMediaControl();
        }
        if (media != null && media.getParent() == null) {
            addView(media, 0);
        }

        // Skipped when the ad was cut short by setVideoPath, suspend or stopPlayback. Both flags
        // are reset afterwards so the next ad starts clean.
        if (!isInterrupt) {
            switch (adType) {
                case AD_HEAD:
                    openVideo();
                    break;

                case AD_MIDDLE:
                    // Content is resumed only if the player left its playback state during the ad
                    // and a URL is known.
                    if (!videoView.isInPlaybackState() && !TextUtils.isEmpty(mRealUrl)) {
                        videoView.resume(mRealUrl);
                    }
                    break;

                case AD_TAIL:
                    // Replays the completion event through the wrapped player now that the tail ad
                    // is over.
                    videoView.postOnCompletion();
                    break;
            }
        }

        isInterrupt = false;
        adType = AD_NONE;
    }

    @Override
    public void AdSkipped() {
        WLog.e(TAG, "AdPlayerView AdSkipped");
        if (adView != null && adView.getParent() != null) {
            notifyAdStatus(IMediaListener.AD_END, 0);
            removeView(adView);
        }

        View media = null;
        if (videoView instanceof VideoView) {
            media = (View) videoView;
        } else {
            media = videoView.getMediaControl();
        }
        if (media != null && media.getParent() == null) {
            addView(media, 0);
        }

        switch (adType) {
            case AD_HEAD:
                openVideo();
                break;

            case AD_MIDDLE:
                if (!videoView.isInPlaybackState() && !TextUtils.isEmpty(mRealUrl)) {
                    videoView.resume(mRealUrl);
                }
                break;

            case AD_TAIL:
                videoView.postOnCompletion();
                break;
        }

        adType = AD_NONE;
    }

    @Override
    public void AdError() {
        WLog.e(TAG, "AdPlayerView AdError");
        if (adView != null && adView.getParent() != null) {
            notifyAdStatus(IMediaListener.AD_END, 0);
            removeView(adView);
        }

        View media = null;
        if (videoView instanceof VideoView) {
            media = (View) videoView;
        } else {
            media = videoView.getMediaControl();
        }
        if (media != null && media.getParent() == null) {
            addView(media, 0);
        }

        switch (adType) {
            case AD_HEAD:
                openVideo();
                break;

            case AD_MIDDLE:
                if (!videoView.isInPlaybackState() && !TextUtils.isEmpty(mRealUrl)) {
                    videoView.resume(mRealUrl);
                }
                break;

            case AD_TAIL:
                videoView.postOnCompletion();
                break;
        }

        adType = AD_NONE;
    }

    @Override
    public void AdClickThru(final AdExtension adExtension) {
        WLog.e(TAG, "AdPlayerView AdClickThru");
        notifyVASTAdClick(adExtension);
    }

    @Override
    public void AdPause() {
    }

    @Override
    public void AdResume() {
    }

    @Override
    public void AdUserClose() {
        WLog.e(TAG, "AdPlayerView AdUserClose");
    }

    /**
     * Cuts short any ad, resets the tick count and poll, and stores the URL and property,
     * replacing a null property with a default. It throws only after storing an empty path.
     * Without a userKey it opens at once; otherwise openVideo waits for the ad-free check.
     */
    public void setVideoPath(String videoPath, UrlProperty property) throws IllegalArgumentException {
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
        mUrlProperty = property;
        mRealUrl = videoPath;

        if (TextUtils.isEmpty(mRealUrl)) {
            throw new IllegalArgumentException("path is null");
        }

        if (TextUtils.isEmpty(AuthSDK.getInstance().getValue("userKey"))) {
            openVideo();
        } else {
            AuthSDK.getInstance().verifyUserIsAdFree(new AuthListener() {
                @Override
                public void result(int type, String msg, Object obj) {
                    if (type != 0) {
                        WLog.e(TAG, "AdPlayerView setVideoPath verifyUserIsAdFree fail:" + msg);
                    } else {
                        try {
                            // The response is read as UTF-8 JSON. A missing isFree reads as 0 and
                            // gives false, and a parse error is only logged, leaving isAdFree at
                            // its previous value.
                            JSONObject object = new JSONObject(new String((byte[]) obj, "utf-8"));
                            int isFree = object.optInt("isFree");
                            isAdFree = isFree == 1 ? true : false;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs on success and on failure alike; on failure isAdFree keeps its previous
                    // value.
                    openVideo();
                }
            });
        }
    }

    public void setVideoClips(int startMills, int endMills) {
        videoView.setVideoClips(startMills, endMills);
    }

    public void start() {
        videoView.start();
    }

    /**
     * Puts the media view back if needed, then works out the real URL. A string that parses as a
     * JSON object, or one starting with http, multisource or file, is kept as given; otherwise two
     * decryptors are tried in turn, and if both fail mRealUrl keeps its previous value.
     */
    public void resume(String url) {

        View media = null;
        if (videoView instanceof VideoView) {
            media = (View) videoView;
        } else {
            media = videoView.getMediaControl();
        }
        if (media != null && media.getParent() == null) {
            addView(media, 0);
        }
        try {
            new JSONObject(url);
            mRealUrl = url;

        } catch (JSONException e) {
            try {
                if (url.startsWith("http") || url.startsWith("multisource") || url.startsWith("file")) {
                    mRealUrl = url;

                } else {
                    try {
                        mRealUrl = DecryptUtil.decrypt(getContext(), 1, url);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        try {
                            // Uses the second |-separated field of the result, so "a|b" yields
                            // "b".
                            mRealUrl = WasuDecryptUtil.decrypt("1", url).split("\\|")[1];
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(mRealUrl)) {
            throw new IllegalArgumentException("url can't decode");
        }

        if (TextUtils.isEmpty(AuthSDK.getInstance().getValue("userKey"))) {
            // Without a userKey the user is never ad free.
            isAdFree = false;
            videoView.resume(mRealUrl);
        } else {
            AuthSDK.getInstance().verifyUserIsAdFree(new AuthListener() {
                @Override
                public void result(int type, String msg, Object obj) {
                    if (type != 0) {
                        WLog.e(TAG, "AdPlayerView setVideoPath verifyUserIsAdFree fail:" + msg);
                    } else {
                        try {
                            JSONObject object = new JSONObject(new String((byte[]) obj, "utf-8"));
                            int isFree = object.optInt("isFree");
                            isAdFree = isFree == 1 ? true : false;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    videoView.resume(mRealUrl);
                }
            });
        }
    }

    public void pause() {
        videoView.pause();
    }

    /**
     * Cuts short any ad and stops the mid-ad poll before suspending the player; processCount is
     * kept, so the mid-ad offsets carry on from the same count.
     */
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

    public void seekTo(int mills) {
        videoView.seekTo(mills);
    }

    /**
     * If content was in a playback state, all ad slots are restored and the engine's removeDirectP
     * is called. Any ad is then cut short and the media view restored before the player stops, and
     * clear(true) makes the engine refresh its ads.
     */
    public void stopPlayback() {
        if (videoView.isInPlaybackState()) {
            resetAdOptions();
            WasuAdEngine.getInstance().removeDirectP();
        }

        if (adType != AD_NONE) {

            isInterrupt = true;

            if (adView != null) {

                adView.stopAd();

                if (adView.getParent() != null) {
                    removeView(adView);
                }

                adType = AD_NONE;
            }

            View media = null;
            if (videoView instanceof VideoView) {
                media = (View) videoView;
            } else {
                media = videoView.getMediaControl();
            }
            if (media != null && media.getParent() == null) {
                addView(media, 0);
            }
        }
        videoView.stopPlayback();

        clear(true);
    }

    /**
     * Same steps as stopPlayback(), but the engine refresh in clear depends on isRefreshAd.
     */
    public void stopPlayback(boolean isRefreshAd) {
        if (videoView.isInPlaybackState()) {
            resetAdOptions();
            WasuAdEngine.getInstance().removeDirectP();
        }

        if (adType != AD_NONE) {

            isInterrupt = true;

            if (adView != null) {

                adView.stopAd();

                if (adView.getParent() != null) {
                    removeView(adView);
                }

                adType = AD_NONE;
            }

            View media = null;
            if (videoView instanceof VideoView) {
                media = (View) videoView;
            } else {
                media = videoView.getMediaControl();
            }
            if (media != null && media.getParent() == null) {
                addView(media, 0);
            }
        }
        videoView.stopPlayback();

        clear(isRefreshAd);
    }

    /**
     * Returns the player's live value while it is in a playback state, otherwise the last cached
     * value; getCurrentPosition works the same way.
     */
    public int getDuration() {
        if (videoView.isInPlaybackState()) {
            return videoView.getDuration();
        }
        return duration;
    }

    public int getCurrentPosition() {
        if (videoView.isInPlaybackState()) {
            return videoView.getCurrentPosition();
        }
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

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public boolean isPreparing() {
        return videoView.isPreparing();
    }

    public void setPlayType(PlayType type) {
        videoView.setPlayType(type);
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
     * The observer goes on both the player and the local list, so switchPlayer can move it and ad
     * status reaches it.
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

    @Override
    public void setInterceptListener(IMediaInterceptListener listener) {

    }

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

    @Override
    public boolean onStart(MediaPlayer player) {
        return false;
    }

    @Override
    public boolean onPreparing(MediaPlayer player) {
        return false;
    }

    /**
     * Caches the duration and restarts the mid-ad poll; removing the callback first keeps a second
     * prepare from running two loops.
     */
    @Override
    public boolean onPrepareComplete(MediaPlayer player) {
        duration = videoView.getDuration();
        removeCallbacks(processChecking);
        postDelayed(processChecking, 1000);
        return false;
    }

    @Override
    public boolean onSeeking(MediaPlayer player) {
        return false;
    }

    @Override
    public boolean onSeekComplete(MediaPlayer player) {
        return false;
    }

    /**
     * The parameter duration shadows the field, hence this.duration. Only ticks with a new
     * position count, so reports of 5000, 5000 and 6000 from a stored 4000 add 2. The method
     * returns true only while an ad is held and the user is not ad free.
     */
    @Override
    public boolean onProgress(int progress, int duration, int buffer) {
        this.duration = duration;
        if (adType == AD_NONE && curPosition != progress) {
            processCount++;
            curPosition = progress;
        }
        if (isAdFree) return false;
        if (adType != AD_NONE) return true;
        return false;
    }

    @Override
    public boolean onPause(MediaPlayer player) {
        return false;
    }

    @Override
    public boolean onResume(MediaPlayer player) {
        return false;
    }

    @Override
    public boolean onStop(MediaPlayer player) {
        return false;
    }

    /**
     * If a tail ad is obtained (not ad free, option set and the engine has one for this duration),
     * it is stored and true is returned. Otherwise the options are reset, the engine is cleared
     * and refreshed for the next content, and false is returned.
     */
    @Override
    public boolean onCompletion(MediaPlayer player) {

        if (adType == AD_NONE && !isAdFree && hasOption(AD_TAIL)
                && WasuAdEngine.getInstance().hasTailVideoAd(videoView.getDuration())
                && (adView = WasuAdEngine.getInstance().getVideoAd(this, -1, 0, tip, this)) != null) {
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
    public boolean onError(MediaPlayer player, int what, int extra) {
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer player, int what, int extra) {
        return false;
    }

    @Override
    public boolean onStatusChanged(MediaPlayer player, int status) {
        return false;
    }

    @Override
    public boolean onAdStatusChanged(int what, int extra) {
        return false;
    }

    @Override
    public boolean onWasuError(int code, String msg) {
        return false;
    }

    public boolean onWasuPlayLimit(int type, String msg) {
        return false;
    }

    /**
     * Unlike the other delegating methods, this one checks videoView for null first.
     */
    @Override
    public boolean isInPlaybackState() {
        if (videoView != null) {
            return videoView.isInPlaybackState();
        }
        return false;
    }

    @Override
    public View getMediaControl() {
        return videoView.getMediaControl();
    }
}
