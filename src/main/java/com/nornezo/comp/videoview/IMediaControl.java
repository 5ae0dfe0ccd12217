/*
 * Player contract implemented by AdPlayerView and the VideoView it wraps. It covers loading and
 * controlling playback, reading position, size and ad progress, registering listeners and setting
 * the intercept listener. The postOn methods let a caller fire a playback event on demand, and
 * getMediaControl returns the view that is placed in the layout.
 */
package com.nornezo.comp.videoview;

import android.view.View;

/**
 * Widely used player methods
 *
 * @ClassName: IMediaControl
 */
public interface IMediaControl {

    public static enum PreferPlayer {
        /**
         * DEFAULT; 默认播放器
         */
        DEFAULT,
        /**
         * SYSTEM; 安卓系统播放器
         */
        SYSTEM,
        ArcSoft,
        sony_mtk,
        IJK,

        Exo,
    }

    /**
     * Passed through setPlayType to tell the player whether the stream is live or on demand.
     */
    public static enum PlayType {
        LIVE, VIDEO,;
    }

    void setPlayType(PlayType type);

    void setVideoPath(String videoPath, UrlProperty property)
            throws IllegalArgumentException;

    /**
     * AdPlayerView passes these values straight to the wrapped player and gives them no units of
     * its own.
     */
    void setVideoClips(int start, int end);

    void start();

    void resume(String url);

    void pause();

    void suspend();

    void seekTo(int position);

    boolean isPlaying();

    boolean isPreparing();

    void stopPlayback();

    /**
     * In AdPlayerView, the flag decides whether the ad engine is refreshed after stopping; the
     * no-argument form always refreshes.
     */
    void stopPlayback(boolean isRefreshAd);

    int getCurrentPosition();

    int getDuration();

    int getVideoWidth();

    int getVideoHeight();

    int getCurrentADDuration();

    int getCurrentADPosition();

    void addObserver(IMediaListener observer);

    void removeObserver(IMediaListener observer);

    boolean isInPlaybackState();

    /**
     * AdPlayerView registers itself here on the wrapped player so that it receives the player's
     * on* callbacks.
     */
    void setInterceptListener(IMediaInterceptListener listener);

    // 主动触发对应的播放回调
    void postOnStart();

    void postOnPreparing();

    void postOnPrepareComplete();

    void postOnSeeking();

    void postOnSeekcomplete();

    void postOnPause();

    void postOnResume();

    void postOnStop();

    void postOnCompletion();

    void postOnError(int what, int extra);

    void postOnInfo(int what, int extra);

    /**
     * 可视区域View/SurfaceView
     *
     * @return 可视区域View/SurfaceView
     */
    View getMediaControl();
}
