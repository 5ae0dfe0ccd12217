/*
 * Wraps a VideoView_ in a full-size black RelativeLayout and places VAST ads described by a VMAP
 * document around and inside the content. Construction starts the VMAP parse; setVideoPath
 * resolves the content URL, then statusChecking polls until the parse has finished or failed, and
 * openVideo either builds a pre-roll VASTView or hands the URL to the inner view. Once content is
 * prepared, processChecking ticks every second, counting seconds of playback and asking the model
 * for a mid-roll, and onCompletion can turn the end of the content into a post-roll. The VASTView
 * callbacks swap the ad view and the video view in the layout, and adType, isInterrupt and
 * fakeMediaPlayer tell them whether to open, resume or complete the content.
 */
package com.nornezo.comp.videoview;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.nornezo.comp.ad.AdView;
import com.nornezo.decode.DecryptUtil;
import com.nornezo.vast.VASTView;
import com.nornezo.vast.VASTViewListener;
import com.nornezo.vast.model.AdExtension;
import com.nornezo.vast.util.RequestPamars;
import com.nornezo.vmap.VMAPParser;
import com.nornezo.vmap.VMAPParserListener;
import com.nornezo.vmap.model.AdBreak;
import com.nornezo.vmap.model.AdSource;
import com.nornezo.vmap.model.AdTagURI;
import com.nornezo.vmap.model.VMAPModel;

import java.util.ArrayList;
import java.util.List;

import wasu.WasuDecryptUtil;

@Deprecated
public final class WasuVastPlayerView extends RelativeLayout implements IMediaControl,IMediaInterceptListener,VASTViewListener,VMAPParserListener{
    private static final String TAG="WasuVastPlayerView";
    /**
     * statusChecking opens content only once this is OK or ERROR, so IN holds playback back; it
     * starts as OK so a view without a VMAP URL can open content at once.
     */
    private int mAdStatus=AD_FETCH_STATUS_OK;
    //正在获取状态
    private static final int AD_FETCH_STATUS_IN=1;
    //获取成功状态
    private static final int AD_FETCH_STATUS_OK=2;
    //获取失败状态
    private static final int AD_FETCH_STATUS_ERROR=3;


    /**
     * Anything but AD_NONE makes onProgress return true, stops processChecking from starting
     * another mid-roll, and makes setVideoPath, suspend and stopPlayback stop the ad first.
     */
    private int adType=AD_NONE;
    //没有广告
    private static final int AD_NONE=0;
    //片头
    private static final int AD_HEAD=1;
    //片中
    private static final int AD_MIDDLE=2;
    //片尾
    private static final int AD_TAIL=3;

    /**
     * When true, openVideo, processChecking and onCompletion skip every ad; clear sets it back to
     * false.
     */
    private boolean isAdFree;
    private String vmapAdUrl;
    /**
     * Replaced by the second constructor's argument; its brand is read each time a VASTView is
     * built.
     */
    private RequestPamars params=new RequestPamars();
    private VideoView_ videoView;
    private VASTView vastView;
    /**
     * Resolved content URL, kept so the ad callbacks can resume the content after a mid-roll
     * suspended it.
     */
    private String mRealUrl;
    private UrlProperty mUrlProperty;
    private VMAPModel vmapModel;
    /**
     * Seconds counted by processChecking while the content is in playback with no ad; multiplied
     * by 1000 it is the position sent to the model. Reset by setVideoPath and clear, but not by
     * suspend.
     */
    private int processCount;
    private List<IMediaListener> mediaListeners;
    //广告是否被打断
    private boolean isInterrupt;
    //在准备期间跳转
    private int seekWhenPrepared;
    /**
     * Created for a post-roll from the finished player's duration and position, so getDuration and
     * getCurrentPosition keep reporting those while the ad plays; handed to postOnCompletion when
     * the ad ends, then dropped.
     */
    private FakeMediaPlayer fakeMediaPlayer;

    /**
     * playerview构造函数，不播放广告
     * @deprecated
     * @param context
     */
    @Deprecated
    public WasuVastPlayerView(Context context){
        super(context);
        // No VMAP URL is stored, so parseAD marks the fetch OK and never starts a parse.
        isAdFree=true;
        init();
    }

    /**
     * playerview构造函数，第二个参数为空时不播放广告
     * @param context
     * @param vmapUrl
     * @param params
     */
    public WasuVastPlayerView(Context context,String vmapUrl,RequestPamars params){
        super(context);
        // Ads are allowed, but an empty vmapUrl still makes parseAD skip the parse, so no ad can
        // play.
        isAdFree=false;
        this.vmapAdUrl=vmapUrl;
        this.params=params;
        init();
    }

    public boolean isAdFree() {
        return isAdFree;
    }

    public void setAdFree(boolean adFree) {
        isAdFree = adFree;
        // Turning ads off also marks the fetch OK, so a pending statusChecking opens the content
        // on its next run instead of waiting for the parse.
        if(isAdFree){
            mAdStatus=AD_FETCH_STATUS_OK;
        }
    }

    public String getVmapAdUrl() {
        return vmapAdUrl;
    }

    public RequestPamars getParams() {
        return params;
    }

    /**
     * Makes this view fill its parent on a black background and adds the inner video view,
     * registered with this view as its intercept listener so the on* methods below receive its
     * player events; parseAD runs last, once the inner view exists.
     */
    private void init(){
        RelativeLayout.LayoutParams layoutParams=new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(layoutParams);
        setPadding(0,0,0,0);
        setBackgroundColor(Color.BLACK);
        mediaListeners=new ArrayList<>();
        videoView=new VideoView_(getContext());
        videoView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        videoView.setInterceptListener(this);
        addView(videoView);
        parseAD();
    }

    /**
     * 解析广告
     */
    private void parseAD(){
        if(TextUtils.isEmpty(vmapAdUrl)){
            mAdStatus=AD_FETCH_STATUS_OK;
        }else{
            // The parser reports through onComplete or onError, which move the status out of IN.
            VMAPParser parser=new VMAPParser(this);
            parser.parse(vmapAdUrl);
            mAdStatus=AD_FETCH_STATUS_IN;
        }
    }

    /**
     * Re-posts itself every 500 ms while the fetch is IN. Example: posted by setVideoPath at 0 ms
     * with a parse finishing at 1200 ms, the runs at 0, 500 and 1000 ms wait and the run at 1500
     * ms opens the content.
     */
    private Runnable statusChecking=new Runnable() {
        @Override
        public void run() {
            if(mAdStatus== AD_FETCH_STATUS_OK || mAdStatus==AD_FETCH_STATUS_ERROR){
                openVideo();
            }else {
                postDelayed(this,500);
            }
        }
    };

    /**
     * Posted by onPrepareComplete and run every second. With no ad it counts a second only while
     * the inner view is in playback state, then asks getAdContent for a break at that time.
     * Example: after 30 counted seconds it asks about 30000 ms with the current duration, and a
     * non-empty tag URI builds a VASTView and marks a mid-roll; AdLoaded is what actually shows
     * it.
     */
    private Runnable processChecking=new Runnable() {
        @Override
        public void run() {
            if(adType==AD_NONE){
                if(videoView.isInPlaybackState()){
                    processCount++;
                }
            }
            if(adType==AD_NONE){

                int timeCount=processCount*1000;
                String content=getAdContent(timeCount,getDuration());

                if(!TextUtils.isEmpty(content) && !isAdFree){
                    Log.e(TAG,"片中广告:"+content);
                    vastView=new VASTView(getContext(),params.getBrand(),content,0,0,params,WasuVastPlayerView.this);
                    adType=AD_MIDDLE;
                }
            }
            // Re-posted whatever adType is, so it keeps running through ads until setVideoPath,
            // suspend or clear removes it.
            postDelayed(this,1000);
        }
    };

    /**
     * Resets per-video state and stops both pollers. Emptying mediaListeners stops ad status
     * reports, while observers added to the inner view stay registered there; the VMAP model is
     * refreshed and kept, so a later video in this view can still get ads from it.
     */
    private void clear(){
        if(mediaListeners!=null){
            mediaListeners.clear();
        }
        isAdFree=false;
        processCount=0;
        mRealUrl=null;
        mUrlProperty=null;
        isInterrupt=false;
        seekWhenPrepared=0;
        fakeMediaPlayer=null;
        removeCallbacks(statusChecking);
        removeCallbacks(processChecking);
        if(vmapModel!=null){vmapModel.refresh();}
    }

    @Override
    protected void onDetachedFromWindow() {
        // State is cleared before the view leaves the window so no poller keeps posting to a
        // detached view.
        clear();
        super.onDetachedFromWindow();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if(videoView!=null){
            videoView.finalize();
        }
    }

    @Override
    public void onComplete(VMAPModel model) {
        Log.e(TAG,"vmap parse done");
        // A null model keeps any earlier model, yet the status still becomes OK so waiting content
        // opens.
        if(model!=null){
            this.vmapModel=model;
        }
        mAdStatus=AD_FETCH_STATUS_OK;
    }

    @Override
    public void onError() {
        Log.e(TAG,"vmap parse error");
        // ERROR also releases statusChecking; with no model, openVideo plays the content without a
        // pre-roll.
        mAdStatus=AD_FETCH_STATUS_ERROR;
    }


    @Override
    public void AdLoaded(AdView.Property adProperty) {
        Log.e(TAG,"vast ad loaded");
        // An ad view that already has a parent is already shown, so a repeated load sends no
        // second AD_START. Otherwise observers hear AD_START, the video view is taken out and the
        // ad view fills the layout.
        if(vastView.getParent()!=null){
            return;
        }
        notifyAdStatus(IMediaListener.AD_START,0);
        if(videoView.getParent()!=null) {
            removeView(videoView);
        }
        switch (adType){
            case AD_MIDDLE:
                // A mid-roll suspends the content; the ad callbacks later resume it with mRealUrl
                // (a mid-roll that never loaded leaves the content playing).
                // A pre-roll has no content opened yet.
                videoView.suspend();
                break;
            case AD_HEAD:
                break;
        }
        addView(vastView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void AdStarted(AdExtension adExtension) {
        Log.e(TAG,"vast ad started");
        // Observers hear AD_PLAY once the ad begins playing.
        notifyAdStatus(IMediaListener.AD_PLAY,0);
    }

    @Override
    public void AdStopped() {
        Log.e(TAG,"vast ad stoped");
        notifyAdStatus(IMediaListener.AD_END,0);
        if(vastView.getParent()!=null){
            removeView(vastView);
        }
        if(videoView.getParent()==null){
            addView(videoView,0);
        }
        if(!isInterrupt){
            switch (adType){
                case AD_HEAD:
                    openVideo();
                    break;
                case AD_MIDDLE:
                    if(!videoView.isInPlaybackState())
                        videoView.resume(mRealUrl);
                    break;
                case AD_TAIL:
                    if(fakeMediaPlayer!=null) {
                        videoView.postOnCompletion(fakeMediaPlayer);
                        fakeMediaPlayer=null;
                    }else {
                        videoView.postOnCompletion();
                    }
                    break;
            }
        }
        isInterrupt=false;
        adType=AD_NONE;
    }

    @Override
    public void AdSkipped() {
        Log.e(TAG,"vast ad skipped");
        notifyAdStatus(IMediaListener.AD_END,0);
        if(vastView.getParent()!=null){
            removeView(vastView);
        }
        if(videoView.getParent()==null){
            addView(videoView,0);
        }
        switch (adType){
            case AD_HEAD:
                openVideo();
                break;
            case AD_MIDDLE:
                if(!videoView.isInPlaybackState())
                    videoView.resume(mRealUrl);
                break;
            case AD_TAIL:
                if(fakeMediaPlayer!=null){
                    videoView.postOnCompletion(fakeMediaPlayer);
                    fakeMediaPlayer=null;
                }else{
                    videoView.postOnCompletion();
                }
                break;
        }
        adType=AD_NONE;
    }

    @Override
    public void AdError() {
        Log.e(TAG,"vast ad error");
        notifyAdStatus(IMediaListener.AD_END,0);
        if(vastView.getParent()!=null){
            removeView(vastView);
        }
        if(videoView.getParent()==null){
            addView(videoView,0);
        }
        switch (adType){
            case AD_HEAD:
                openVideo();
                break;
            case AD_MIDDLE:
                if(!videoView.isInPlaybackState())
                    videoView.resume(mRealUrl);
                break;
            case AD_TAIL:
                if(fakeMediaPlayer!=null) {
                    videoView.postOnCompletion(fakeMediaPlayer);
                    fakeMediaPlayer=null;
                }else {
                    videoView.postOnCompletion();
                }
                break;
        }
        adType=AD_NONE;
    }

    @Override
    public void AdClickThru(AdExtension adExtension) {
        Log.e(TAG,"vast ad clickThru");
    }
    @Override
    public void AdPause() {
    }
    @Override
    public void AdResume() {
    }

    @Override
    public void AdUserClose() {
        Log.e(TAG,"vast ad user close");
    }

    @Override
    public void setVideoPath(String uri,UrlProperty urlProperty) throws IllegalArgumentException {
        if(adType!=AD_NONE){
            isInterrupt=true;
            if(vastView!=null){
                vastView.stopAd();
                removeView(vastView);
                adType=AD_NONE;
            }
        }
        // Mid-roll counting restarts for the new content; onPrepareComplete posts the ticker
        // again.
        processCount=0;
        removeCallbacks(processChecking);

        mRealUrl=null;
        // A URI starting with http, multisource or file is used as is, e.g. a file URI of a local
        // video; anything else goes through the two decoders in turn, and each failure is caught
        // and leaves the URL empty.
        if(uri.startsWith("http") || uri.startsWith("multisource") || uri.startsWith("file")){
            mRealUrl = uri;
        }
        if(TextUtils.isEmpty(mRealUrl)) {
            try {
                mRealUrl = DecryptUtil.decrypt(getContext(),1, uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(TextUtils.isEmpty(mRealUrl)) {
            try {
                // Keeps only the second field split on '|'; a result without '|' throws, is
                // caught, and leaves the URL empty.
                mRealUrl = WasuDecryptUtil.decrypt("1", uri).split("\\|")[1];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached only when no step produced a URL; the previous video's URL is already gone at
        // this point.
        if(TextUtils.isEmpty(mRealUrl)) {
            throw new IllegalArgumentException("url can't decode");
        }
        // A null property becomes a default UrlProperty, so the inner view always gets one.
        if(urlProperty==null){
            urlProperty=new UrlProperty();
        }
        mUrlProperty=urlProperty;
        // Removing before posting leaves a single statusChecking in the queue when setVideoPath is
        // called again before the content opens.
        removeCallbacks(statusChecking);
        post(statusChecking);
    }

    @Override
    public void setVideoClips(int start, int end) {
        videoView.setVideoClips(start,end);
    }

    @Override
    public void start() {
        videoView.start();
    }

    @Override
    public void resume(String uri) {
        if(TextUtils.isEmpty(uri)){
            throw new IllegalArgumentException("url is empty");
        }
        if(videoView.getParent()==null) {
            addView(videoView,0);
        }
        videoView.resume(uri);
    }

    @Override
    public void pause() {
        videoView.pause();
    }

    @Override
    public void suspend() {
        if(adType!=AD_NONE){
            isInterrupt=true;
            if(vastView!=null){
                vastView.stopAd();
                removeView(vastView);
                adType=AD_NONE;
            }
        }
        removeCallbacks(processChecking);
        videoView.suspend();

    }

    @Override
    public void seekTo(int msec) {
        // Outside playback state the target is stored for onPrepareComplete; a stored 0 is never
        // applied, since only positive values are.
        if(videoView.isInPlaybackState()) {
            videoView.seekTo(msec);
        }else {
            seekWhenPrepared=msec;
        }
    }

    @Override
    public void stopPlayback() {
        if(adType!=AD_NONE){
            isInterrupt=true;
            if(vastView!=null){
                vastView.stopAd();
                removeView(vastView);
                adType=AD_NONE;
            }
        }
        clear();
        videoView.stopPlayback();
    }

    @Override
    public void stopPlayback(boolean isRefreshAd) {
        stopPlayback();
    }

    @Override
    public int getDuration() {
        // While a post-roll plays, fakeMediaPlayer supplies the finished content's figures instead
        // of the inner view.
        if(fakeMediaPlayer!=null){
            return fakeMediaPlayer.getDuration();
        }
        return videoView.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        if(fakeMediaPlayer!=null){
            return fakeMediaPlayer.getCurrentPosition();
        }
        return videoView.getCurrentPosition();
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

    @Override
    public boolean isInPlaybackState() {
        return videoView.isInPlaybackState();
    }

    @Override
    public View getMediaControl() {
        return this;
    }

    @Override
    public void addObserver(IMediaListener listener) {
        videoView.addObserver(listener);
        mediaListeners.add(listener);
    }

    @Override
    public void removeObserver(IMediaListener listener) {
        videoView.removeObserver(listener);
        mediaListeners.remove(listener);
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

    @Override
    public boolean onPrepareComplete(MediaPlayer player) {
        // Gives the model the real duration before any break is looked up, so time-based breaks
        // and hasEnd use it; then applies a pending seek once and restarts the mid-roll ticker.
        if(vmapModel!=null){
            vmapModel.setDuration(player.getDuration());
        }
        if(seekWhenPrepared>0){
            videoView.seekTo(seekWhenPrepared);
            seekWhenPrepared=0;
        }
        removeCallbacks(processChecking);
        post(processChecking);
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

    @Override
    public boolean onProgress(int position, int duration, int percent) {
        // Returns true only while an ad is active and ads are allowed.
        if(isAdFree){
            return false;
        }
        if(adType!=AD_NONE){
            return true;
        }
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

    @Override
    public boolean onCompletion(MediaPlayer player) {
        // With ads allowed and an end break for this duration that has a non-empty tag URI, it
        // snapshots the player's duration and position, builds the post-roll VASTView and returns
        // true; the ad callbacks post the completion when the ad ends.
        if(!isAdFree && vmapModel!=null && vmapModel.hasEnd(player.getDuration())){
            String content=getAdContent(-1,0);
            if(TextUtils.isEmpty(content)){
                return false;
            }
            fakeMediaPlayer=new FakeMediaPlayer(player.getDuration(),player.getCurrentPosition());
            Log.e(TAG,"片尾广告:"+content);
            vastView=new VASTView(getContext(),params.getBrand(),content,0,0,params,WasuVastPlayerView.this);
            adType=AD_TAIL;
            return true;
        }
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
    public boolean onAdStatusChanged(int status, int extra) {
        return false;
    }

    @Override
    public boolean onWasuError(int what, String msg) {
        return false;
    }

    @Override
    public boolean onWasuPlayLimit(int what, String msg) {
        return false;
    }

    private void openVideo(){
        // Content goes straight to the inner view when ads are off, there is no model or no start
        // break, or the break has no tag URI. Otherwise only the pre-roll VASTView is built, and
        // AdStopped, AdSkipped or AdError opens the content afterwards.
        if(isAdFree ||  vmapModel==null || !vmapModel.hasStart()){
            videoView.setVideoPath(mRealUrl,mUrlProperty);
            return;
        }

        String content=getAdContent(0,0);

        if(TextUtils.isEmpty(content)){
            videoView.setVideoPath(mRealUrl,mUrlProperty);
            return;
        }
        Log.e(TAG,"片头广告:"+content);
        vastView=new VASTView(getContext(),params.getBrand(),content,0,0,params,WasuVastPlayerView.this);
        adType=AD_HEAD;
    }

    /**
     * Every caller here passes extra as 0.
     */
    private void notifyAdStatus(int status,int extra){
        if(mediaListeners==null){
            return;
        }
        for(IMediaListener listener:mediaListeners){
            listener.onAdStatusChanged(status,extra);
        }
    }

    /**
     * A position of 0 asks for the start break, -1 for the end break,
     * and any other value is a time in milliseconds passed with duration to getAdBreak. Returns an
     * empty string when the model, break, source or tag URI is missing.
     */
    private String getAdContent(int position,int duration){
        String content="";
        if(vmapModel==null){
            return content;
        }
        AdBreak adBreak=null;
        // processChecking lands in the last branch with a time such as 45000 ms after 45 counted
        // seconds; onCompletion uses -1 and openVideo uses 0.
        if(position==0){
            adBreak=vmapModel.getStartAdBreak();
        }else if(position==-1) {
            adBreak = vmapModel.getEndAdBreak();
        }else {
            adBreak=vmapModel.getAdBreak(position,duration);
        }
        if(adBreak!=null){
            AdSource adSource=adBreak.getAdSource();
            if(adSource!=null){
                AdTagURI adTagURI=adSource.getAdTagURIs();
               if(adTagURI!=null){
                   content=adTagURI.getContent();
               }
            }
        }
        return content;

    }

}
