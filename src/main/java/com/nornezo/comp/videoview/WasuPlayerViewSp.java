/*
 * Wraps an inner player view in a layout and sits between callers and that player, adding head,
 * middle and tail video ads and a pay gate. setVideoPath turns the given path into a playable URL,
 * either used as is or decrypted. It then chains device login, a price query and statusChecking
 * into openVideo, which shows a head ad first when one is available. The inner player reports its
 * lifecycle back through the intercept callbacks: prepare completion starts a once-a-second loop
 * that asks the ad engine for a middle ad, and completion may start a tail ad. The ad callbacks
 * swap the ad view and the player view in the layout and resume whichever step the ad interrupted;
 * adType records the ad in progress and isInterrupt marks ads cut off by the caller.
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
import com.nornezo.authsdk.entity.PriceInfo;
import com.nornezo.common.WError;
import com.nornezo.comp.ad.AdView;
import com.nornezo.comp.ad.AdViewListener;
import com.nornezo.comp.ad.WasuAdEngine;
import com.nornezo.comp.pay.DialogPay;
import com.nornezo.decode.DecryptUtil;
import com.nornezo.module.log.WLog;
import com.nornezo.vast.model.AdExtension;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import wasu.WasuDecryptUtil;

public final class WasuPlayerViewSp extends RelativeLayout implements AdViewListener, IMediaControl, IMediaInterceptListener {
    private static final String TAG = "WasuPlayerViewSp";

    /**
     * Ad kinds are distinct bits so they can be combined in adOption and tested with hasOption;
     * AD_NONE also serves as the "no ad in progress" value of adType.
     */
    private static final int AD_NONE = 1;
    private static final int AD_HEAD = 2;
    private static final int AD_MIDDLE = 4;
    private static final int AD_TAIL = 8;

    //允许播放的广告类型(位标志)
    public int adOption = AD_HEAD | AD_MIDDLE | AD_TAIL;

    /**
     * Created in initVideoView as a VideoView_, which is why several methods cast it back to
     * VideoView_ to post errors and play limits.
     */
    private IMediaControl videoView;
    private AdView adView;
    /**
     * Only while this is AD_NONE are changed positions counted, the middle-ad poll run, and head
     * or tail ads requested.
     */
    private int adType = AD_NONE;

    private List<IMediaListener> mediaListeners;

    /**
     * Counts progress callbacks with a changed position while no ad plays; processChecking turns
     * it into milliseconds, e.g. 90 changes gives position 90000.
     */
    private int processCount;

    private String mRealUrl;
    private UrlProperty mUrlProperty;
    /**
     * Set when setVideoPath, suspend or stopPlayback cut off a running ad, so AdStopped skips
     * resuming the interrupted step.
     */
    private boolean isInterrupt;
    /**
     * Last reported progress position, returned by getCurrentPosition while the player is not in
     * playback state, e.g. during a middle ad after suspend.
     */
    private int curPosition;
    private int duration;
    private boolean isDetached = false;
    /**
     * True while an updateParams refresh is pending; statusChecking keeps waiting in 500 ms steps
     * until it turns false.
     */
    private boolean isRefreshAd = false;
    /**
     * 免广告
     */
    private boolean isAdFree;

    public boolean isAdFree() {
        return isAdFree;
    }



    /**
     * Turning ad-free on also clears isRefreshAd, so a waiting statusChecking proceeds at once.
     * clear and onDetachedFromWindow set isAdFree back to false, so it has to be set again for
     * each video.
     */
    public void setAdFree(boolean adFree) {
        this.isAdFree = adFree;
        if(this.isAdFree){
            isRefreshAd = false;
        }
    }

    //支持业务方更新广告请求的一些可选参数
    public void updateParams(Map<String, String> additionParams){
        // A null map is ignored and leaves isRefreshAd unchanged.
        if(additionParams == null){
            return;
        }
        WasuAdEngine.getInstance().removeDirectP();
        // Set before the refresh starts so openVideo is held back until OnRefreshFinish clears it,
        // whatever the result.
        isRefreshAd = true;
        WasuAdEngine.getInstance().refreshParams(additionParams, true, new WasuAdEngine.OnRefreshListener() {
            @Override
            public void OnRefreshFinish(boolean result) {
                isRefreshAd = false;
            }
        });
    }

    public void ignoreHeadAd() {
        // A cleared bit stays cleared until resetAdOptions, which runs on stopPlayback of a
        // playing video or on a completion that shows no tail ad.
        adOption &= ~AD_HEAD;
    }

    public void ignoreMidAd() {
        adOption &= ~AD_MIDDLE;
    }

    public void ignoreTailAd() {
        adOption &= ~AD_TAIL;
    }

    /**
     * True only when every bit of option is set; with the single-bit constants this tests one ad
     * kind.
     */
    private boolean hasOption(int option) {
        return (adOption & option) == option;
    }

    //恢复默认的广告选项, 只内部调用
    private void resetAdOptions() {
        adOption = AD_HEAD | AD_MIDDLE | AD_TAIL;
    }

    /**
     * Reschedules itself every 1000 ms whatever the outcome, until removeCallbacks runs in
     * setVideoPath, suspend, clear, onDetachedFromWindow or finalize. The position sent to the
     * engine comes from processCount, not from the player's clock.
     */
    private Runnable processChecking = new Runnable() {
        @Override
        public void run() {
            if(adType == AD_NONE){
                //1秒检查一次
                int position = processCount * 1000;
                if(hasOption(AD_MIDDLE)
                        && !isAdFree
                        && (adView = WasuAdEngine.getInstance().getVideoAd(position, duration, WasuPlayerViewSp.this)) != null){
                    WLog.e(TAG, "片中广告");
                    adType = AD_MIDDLE;
                }
            }
            postDelayed(this, 1000);
        }
    };

    /**
     * Posted once the price check allows playback; waits while params refresh, so the head-ad
     * decision in openVideo sees the refreshed params.
     */
    private Runnable statusChecking = new Runnable() {
        @Override
        public void run() {
            if(isRefreshAd){
                postDelayed(this, 500);
            }else{
                openVideo();
            }
        }
    };



    //----------------------------------------
    public WasuPlayerViewSp(Context context) {
        this(context, null);
    }

    private DialogPay mDialogPay;
    private boolean mbNeedPay = false;

    /**
     * dialogPay may be null, as from the one-argument constructor, in which case showPayDialog
     * does nothing.
     */
    public WasuPlayerViewSp(Context context, DialogPay dialogPay) {
        super(context);
        setFocusable(false);
        setFocusableInTouchMode(false);

        RelativeLayout.LayoutParams viewLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        viewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        viewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        viewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        viewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        viewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(viewLayoutParams);
        setPadding(0, 0, 0, 0);
        setBackgroundColor(Color.BLACK);

        // A copy-on-write list lets notifyAdStatus iterate while listeners are added or removed.
        mediaListeners = new CopyOnWriteArrayList<IMediaListener>();
        mDialogPay = dialogPay;
        initVideoView();
    }

    private void initVideoView() {
        videoView = new VideoView_(getContext());
        // Makes this view the interceptor, so the player's lifecycle events reach the onXxx
        // methods below and their boolean results go back to the player.
        videoView.setInterceptListener(this);
        ((View)videoView).setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        // Index 0 keeps the player beneath the ad view, which is later added on top.
        addView((View)videoView, 0);
    }

    //----------------------------------------

    private void openVideo(){
        // A statusChecking run that arrives after detach starts neither an ad nor playback.
        if (isDetached) {
            return;
        }
        // A head ad needs the option bit, no ad-free flag, no ad in progress and the engine
        // reporting one. When AdStopped, AdSkipped or AdError call openVideo again, adType is
        // still AD_HEAD, so this branch is skipped and the content starts.
        if(hasOption(AD_HEAD)
                && !isAdFree
                && adType == AD_NONE
                && WasuAdEngine.getInstance().hasHeadVideoAd()
                && (adView = WasuAdEngine.getInstance().getVideoAd(0, 0, this)) != null){
            WLog.e(TAG, "片头广告");
            adType = AD_HEAD;
            return;
        }

        // An empty URL, e.g. after detach cleared it, leaves the player idle.
        if (TextUtils.isEmpty(mRealUrl)) return;
        videoView.setVideoPath(mRealUrl, mUrlProperty);
        videoView.start();
    }

    private void notifyAdStatus(int status, int extra){
        if(mediaListeners == null) return;
        for(IMediaListener listener : mediaListeners){
            listener.onAdStatusChanged(status, extra);
        }
    }

    //处理清理动作
    private void clear(){
        // Resets per-video counters and flags but keeps mRealUrl and mUrlProperty, unlike
        // onDetachedFromWindow.
        isAdFree = false;
        processCount = 0;
        isInterrupt = false;
        curPosition = 0;
        duration = 0;

        removeCallbacks(statusChecking);
        removeCallbacks(processChecking);
        // Asks the engine to refresh its ads for the next video.
        WasuAdEngine.getInstance().refreshAD();
    }

    @Override
    protected void onAttachedToWindow() {
        isDetached = false;
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Set first so that late callbacks into AdLoaded and openVideo are ignored; listeners
        // cleared here stay registered on the inner player.
        isDetached = true;
        if(mediaListeners != null) {
            mediaListeners.clear();
        }
        isAdFree = false;
        processCount = 0;
        mRealUrl = null;
        mUrlProperty = null;
        isInterrupt = false;
        removeCallbacks(processChecking);
        super.onDetachedFromWindow();
    }

    @Override
    public void finalize() throws Throwable {
        // Marks the view detached, then releases the ad, the listeners and the pay dialog, stops
        // the middle-ad poll and drops all child views.
        super.finalize();
        isDetached = true;
        if(videoView != null && videoView instanceof VideoView) {
            ((VideoView)videoView).finalize();
        }
        if (adView != null) {
            adView.destroyAd();
        }
        if (mediaListeners != null) {
            mediaListeners.clear();
        }
        mDialogPay = null;
        removeCallbacks(processChecking);
        removeAllViews();
    }

    //-----------------------

    @Override
    public void AdLoaded(AdView.Property property) {
        WLog.e(TAG, "WasuPlayer AdLoaded");
        // An ad view that already has a parent means the ad is on screen, so a repeated load
        // callback is ignored.
        if (adView != null && adView.getParent() != null) return;
        if (isDetached) return;
        notifyAdStatus(IMediaListener.AD_START, 0);
        // Head and tail ads stop the player outright; a middle ad only suspends it so playback can
        // continue from the same point.
        switch (adType) {
            case AD_HEAD:
                this.videoView.stopPlayback();//header must be stop
                break;
            case AD_MIDDLE:
                this.videoView.suspend();//middle should be pause
                break;
            case AD_TAIL:
                this.videoView.stopPlayback();//tail must be stop
                break;
        }
        // Either the player itself or the view from getMediaControl is taken out of the layout
        // while the ad shows; the ad-end callbacks put it back at index 0.
        View media = null;
        if(videoView instanceof VideoView){
            media = (View) videoView;
        }else{
            media = videoView.getMediaControl();
        }
        if (media != null && media.getParent() != null) {
            removeView(media);//把视频播放器移除
        }
        if (!isDetached) {
            addView(adView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void AdStarted(AdExtension adData) {
        WLog.e(TAG, "WasuPlayer AdStarted");
        notifyAdStatus(IMediaListener.AD_PLAY, 0);
    }

    @Override
    public void AdStopped() {
        WLog.e(TAG, "WasuPlayer AdStopped");
        if (adView != null && adView.getParent() != null) {
            notifyAdStatus(IMediaListener.AD_END, 0);
            removeView(adView);
        }
        View media = null;
        if(videoView instanceof VideoView){
            media = (View) videoView;
        }else{
            media = videoView.getMediaControl();
        }
        if (media != null && media.getParent() == null) {
            addView(media, 0);//有隐藏需求时，可以将它改成setVisibility()
        }

        //恢复业务
        if (!isInterrupt) {
            // Runs only when the ad ended on its own: a head ad leads to openVideo, a middle ad
            // resumes the saved URL unless already playing, a tail ad passes the delayed
            // completion on to the player.
            switch (adType) {
                case AD_HEAD:
                    openVideo();
                    break;
                case AD_MIDDLE:
                    if(!videoView.isInPlaybackState()){
                        videoView.resume(mRealUrl);
                    }
                    break;
                case AD_TAIL:
                    videoView.postOnCompletion();
                    break;
            }
        }
        // Both flags are reset in all cases, so the next ad starts from a clean state.
        isInterrupt = false;
        adType = AD_NONE;
    }

    @Override
    public void AdSkipped() {
        // Same cleanup and resumption as AdStopped, except that isInterrupt is neither checked nor
        // cleared here.
        WLog.e(TAG, "WasuPlayer AdSkipped");
        if (adView != null && adView.getParent() != null) {
            notifyAdStatus(IMediaListener.AD_END, 0);
            removeView(adView);
        }
        View media = null;
        if(videoView instanceof VideoView){
            media = (View) videoView;
        }else{
            media = videoView.getMediaControl();
        }
        if (media != null && media.getParent() == null) {
            addView(media, 0);//有隐藏需求时，可以将它改成setVisibility()
        }

        //恢复业务
        switch (adType) {
            case AD_HEAD:
                openVideo();
                break;
            case AD_MIDDLE:
                if(!videoView.isInPlaybackState()){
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
        // Same cleanup and resumption as AdSkipped, so an ad that fails still lets the content
        // start, continue or complete.
        WLog.e(TAG, "WasuPlayer AdError");
        if (adView != null && adView.getParent() != null) {
            notifyAdStatus(IMediaListener.AD_END, 0);
            removeView(adView);
        }
        View media = null;
        if(videoView instanceof VideoView){
            media = (View) videoView;
        }else{
            media = videoView.getMediaControl();
        }
        if (media != null && media.getParent() == null) {
            addView(media, 0);//有隐藏需求时，可以将它改成setVisibility()
        }

        //恢复业务
        switch (adType) {
            case AD_HEAD:
                openVideo();
                break;
            case AD_MIDDLE:
                if(!videoView.isInPlaybackState()){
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
    public void AdClickThru(AdExtension adData) {
        WLog.e(TAG, "WasuPlayer AdClickThru");
    }

    @Override
    public void AdUserClose() {
        WLog.e(TAG, "WasuPlayer AdUserClose");
    }

    @Override
    public void AdPause() {
    }

    @Override
    public void AdResume() {
    }

    //视频播放器需要调用的方法

    @Override
    public void setVideoPath(String orginPath, UrlProperty property)
            throws IllegalArgumentException {
        // A running ad is stopped and taken off screen first; adType returns to AD_NONE only when
        // an ad view exists.
        if(adType != AD_NONE) {
            isInterrupt = true;
            if (adView != null) {
                adView.stopAd();
                removeView(adView);
                adType = AD_NONE;
            }
        }
        // The middle-ad poll stops here and restarts on the next onPrepareComplete, counting from
        // zero.
        processCount = 0;
        removeCallbacks(processChecking);//这里要取消掉

        // A null property is replaced so the later getModule, getResourceId and setPrice calls
        // always have an object.
        if (null == property) {
            property = new UrlProperty();
        }

        mUrlProperty = property;

        if (TextUtils.isEmpty(orginPath)) {
            throw new IllegalArgumentException("path is null");
        }

        // Paths starting with "http", which includes "https", are used directly; anything else
        // goes to decryption.
        if (orginPath.startsWith("http")) {
            mRealUrl = orginPath;
        } else {
            mRealUrl = null;
        }

        if (TextUtils.isEmpty(mRealUrl)) {
            try {
                // Module "2" selects mode 2 of both decrypters, any other module mode 1;
                // exceptions are only printed, so a failure just leaves mRealUrl empty.
                if ("2".equalsIgnoreCase(mUrlProperty.getModule())) {
                    mRealUrl = DecryptUtil.decrypt(getContext(), 2,
                            orginPath);

                } else {
                    mRealUrl = DecryptUtil.decrypt(getContext(), 1,
                            orginPath);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(TextUtils.isEmpty(mRealUrl)){
            //fallback decrypt interface
            try {
                if ("2".equalsIgnoreCase(mUrlProperty.getModule())) {
                    // The fallback result is split on '|' and its second field kept; a result
                    // without that field throws, and the exception is caught below.
                    mRealUrl = WasuDecryptUtil.decrypt("2", orginPath)
                            .split("\\|")[1];

                } else {
                    mRealUrl = WasuDecryptUtil.decrypt("1", orginPath)
                            .split("\\|")[1];
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reached only when the path was neither a URL nor decryptable by either helper.
        if (TextUtils.isEmpty(mRealUrl)) {
            throw new IllegalArgumentException("url decode failed");
        }

        //auth and query price
        if (!AuthSDK.getInstance().isDeviceLogin()) {
            try {
                // Playback does not start here: the login result goes to authOperationListener,
                // which queries the price, and that listener posts statusChecking.
                AuthSDK.getInstance().deviceLogin(authOperationListener);

            } catch (IllegalStateException e) {
                e.printStackTrace();
                ((VideoView_) videoView).PostOnWasuError(-1, null);
            }

        } else {
            // Already logged in: the success path runs at once on this thread with code 0.
            authOperationListener.result(0, null, null);
        }

    }

    @Override
    public void setVideoClips(int btime, int etime) {
        videoView.setVideoClips(btime, etime);
    }

    @Override
    public void start() {
        videoView.start();
    }

    @Override
    public void resume(String originPath) {
        // Puts the player view back if an ad had removed it from the layout.
        View viewR = null;
        if(videoView instanceof VideoView){
            viewR = (View) videoView;
        }else{
            viewR = videoView.getMediaControl();
        }
        if (viewR != null && viewR.getParent() == null) {
            addView(viewR, 0);//有隐藏需求时，可以将它改成setVisibility()
        }

        // A non-http path keeps any non-empty mRealUrl from earlier, so decryption, always in mode
        // 1, runs only when no URL is held.
        if (originPath.startsWith("http")) {
            mRealUrl = originPath;
        }

        if (TextUtils.isEmpty(mRealUrl)) {
            try {
                mRealUrl = DecryptUtil.decrypt(getContext(), 1,
                        originPath);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(TextUtils.isEmpty(mRealUrl)){
            //fallback decrypt interface
            try {
                mRealUrl = WasuDecryptUtil.decrypt("1", originPath)
                        .split("\\|")[1];

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(mRealUrl)) {
            throw new IllegalArgumentException("url decode failed");
        }

        videoView.resume(mRealUrl);
    }

    @Override
    public void pause() {
        videoView.pause();
    }

    @Override
    public void suspend() {
        // Stops a running ad the same way setVideoPath does, then halts the middle-ad poll before
        // suspending the player.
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

    @Override
    public void stopPlayback() {
        // Ad options and the engine's direct param are reset only if a video was actually playing,
        // so ignoreXxxAd calls made before playback survive.
        if(videoView.isInPlaybackState()){
            resetAdOptions();
            WasuAdEngine.getInstance().removeDirectP();
        }
        WasuAdEngine.getInstance().refreshAD();
        if (adType != AD_NONE) {
            isInterrupt = true;
            if (adView != null) {
                adView.stopAd();
                removeView(adView);
                adType = AD_NONE;
            }
        }

        videoView.stopPlayback();
        // Stops the polls and resets the per-video counters after the player has stopped.
        clear();
    }

    @Override
    public void stopPlayback(boolean isRefreshAd) {
        // The flag is ignored; this behaves exactly like stopPlayback().
        stopPlayback();
    }

    @Override
    public int getDuration() {
        // Outside playback state this falls back to the duration cached in onPrepareComplete,
        // which is zero after clear.
        if(videoView.isInPlaybackState()) {
            return videoView.getDuration();
        }else{
            return duration;
        }
    }

    @Override
    public int getCurrentPosition() {
        if(videoView.isInPlaybackState()) {
            return videoView.getCurrentPosition();
        }else{
            return curPosition;
        }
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
    public void setPlayType(IMediaControl.PlayType type) {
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

    @Override
    public void addObserver(IMediaListener listener) {
        // Player events reach the listener directly from the inner player, while ad status changes
        // come from notifyAdStatus through mediaListeners.
        videoView.addObserver(listener);
        mediaListeners.add(listener);
    }

    @Override
    public void removeObserver(IMediaListener listener) {
        videoView.removeObserver(listener);
        mediaListeners.remove(listener);
    }

    /**
     * Ignored: this wrapper is itself the inner player's interceptor and accepts none of its own.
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

    @Override
    public boolean onPrepareComplete(MediaPlayer mp) {
        // Caches the duration for middle-ad requests and for getDuration, then restarts the poll
        // one second later; removing first prevents two loops.
        duration = videoView.getDuration();
        removeCallbacks(processChecking);
        postDelayed(processChecking, 1000);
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

    @Override
    public boolean onProgress(int position, int duration, int bufferPercent) {
        //小于5分钟的就能播放完了
        if(mbNeedPay && (position >= 5 * 60 *1000)){
            showPayDialog();
            suspend();
        }

        // Only changed positions count, so repeated callbacks at one position, e.g. while paused,
        // do not move the middle-ad clock.
        if(adType == AD_NONE && curPosition != position){
            processCount++;
            curPosition = position;
        }

        // Returns true to intercept the progress event only while an ad is in progress and the
        // video is not ad-free.
        if(isAdFree){//免广告
            return false;

        }else{
            if(adType != AD_NONE){
                return true;
            }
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

    @Override
    public boolean onCompletion(MediaPlayer mp) {
        // A tail ad is requested with position -1 after the engine accepts the media duration;
        // returning true holds back completion until an ad-end callback calls postOnCompletion.
        if(hasOption(AD_TAIL)
                && !isAdFree
                && adType == AD_NONE
                && WasuAdEngine.getInstance().hasTailVideoAd(mp.getDuration())
                && (adView = WasuAdEngine.getInstance().getVideoAd(-1, 0, this)) != null){
            WLog.e(TAG, "片尾广告");
            adType = AD_TAIL;
            return true;
        }

        //注意: 如果有片尾广告, 下面调用不能被执行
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
    public boolean onStatusChanged(MediaPlayer mp, int info) {
        return false;
    }

    @Override
    public boolean onAdStatusChanged(int flag, int param) {
        return false;
    }

    @Override
    public boolean onWasuError(int flag, String desc) {
        return false;
    }

    @Override
    public boolean onWasuPlayLimit(int flag, String desc) {
        return false;
    }

    @Override
    public boolean isInPlaybackState() {
        // The null check lets this be asked before initVideoView has run.
        if(videoView != null){
            return videoView.isInPlaybackState();
        }
        return false;
    }

    @Override
    public View getMediaControl() {
        return videoView.getMediaControl();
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

    //--------------------------------------
    private AuthListener authOperationListener = new AuthListener() {
        @Override
        public void result(int errCode, String errMsg, Object bundleArgs) {
            // A failed login is reported as Wasu error -1 with the login message and nothing
            // plays.
            if (errCode != 0) {
                // auth failed
                ((VideoView_) videoView).PostOnWasuError(-1, errMsg);

            } else {
                // query price, if not free , should add pay ui...
                try {
                    Map<String, Object> map = new HashMap<String, Object>();
                    // The price query is keyed by the property's resource id and name with order
                    // type 0.
                    map.put("resourceId", mUrlProperty.getResourceId());
                    map.put("resourceName", mUrlProperty.getResourceName());
                    map.put("orderType", 0);
                    AuthSDK.getInstance().queryPrice(map, queryPriceListener);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    // When the query cannot be started, the price listener gets a made-up error
                    // code, so the failure branch below decides whether playback continues.
                    queryPriceListener.result(WError.makeError(101, 5), null,
                            null);
                }
            }
        }
    };

    private AuthListener queryPriceListener = new AuthListener() {
        @Override
        public void result(int errCode, String errMsg, Object bundleArgs) {
            if (0 == errCode) {
                // On success bundleArgs is taken to be a PriceInfo; a positive price turns on the
                // pay gate checked in onProgress.
                PriceInfo info = (PriceInfo) bundleArgs;
                mUrlProperty.setPrice(info.mPrice);

                if (info.mPrice > 0) {
                    mbNeedPay = true;
                    ((VideoView_) videoView).PostOnWasuPlayLimit(1, String.valueOf(5));
                } else {
                    mbNeedPay = false;
                    ((VideoView_) videoView).PostOnWasuPlayLimit(2, "-1");
                }

            } else {
                // A failed query is treated as price 0; playback goes on only if the property says
                // the content is free, otherwise error -5 (for code 601) or -2 is posted and
                // playback stops.
                mbNeedPay = false;
                mUrlProperty.setPrice(0);
                WLog.w(TAG, "queryPrice failed: ret=" + errCode + ";msg=" + errMsg);
                if (!mUrlProperty.IsFree()) {
                    WLog.w(TAG, "queryPrice not free in cms, we stop playback");
                    if (errCode == 601) {
                        ((VideoView_) videoView).PostOnWasuError(-5, errMsg);

                    } else {
                        ((VideoView_) videoView).PostOnWasuError(-2, errMsg);
                    }
                    stopPlayback();
                    return;
                }
            }

            //开始播放(可能先播片头广告)
            post(statusChecking);
        }
    };

    /**
     * Does nothing without a dialog; otherwise fills PayInfo from the current property and shows
     * the dialog unless it is already showing.
     */
    private void showPayDialog() {
        if (mDialogPay != null) {
            PayInfo info = new PayInfo();
            info.setPayType("GodBuy").setPrice(mUrlProperty.getPrice())
                    .setResourceId(mUrlProperty.getResourceId())
                    .setResourceName(mUrlProperty.getResourceName())
                    .setNodeId(mUrlProperty.getNodeId())
                    .setShowType(mUrlProperty.getShowType())
                    .setPpvPath(mUrlProperty.getPpvPath());
            mDialogPay.setPayInfo(info, payListener);

            if (!mDialogPay.isShowing()) {
                mDialogPay.show();
            }

            ((VideoView_) videoView).PostOnWasuPlayLimit(4, String.valueOf(-1));
        }
    }

    private DialogPay.PayStatusListener payListener = new DialogPay.PayStatusListener() {

        @Override
        public void onPay(int type, int payWay) {
            // Type 0 lifts the pay gate, zeroes the price and resumes with the URL already
            // resolved, which resume reuses without decrypting; any other type posts error -3 and
            // stops playback.
            if (0 == type) {
                // pay success, retry play
                mbNeedPay = false;
                ((VideoView_) videoView).PostOnWasuPlayLimit(2, "-1");
                mUrlProperty.setPrice(0);
                if (mRealUrl != null) {
                    resume(mRealUrl);
                }

            } else {
                // pay failed
                ((VideoView_) videoView).PostOnWasuError(-3, null);
                stopPlayback();
            }
        }
    };
}
