package com.nornezo.comp.videoview;

import android.media.MediaPlayer;

/**
 * 媒体播放接口
 * <p>​​</p>普通播放和广告播放请使用此接口
 */

public interface IMediaListener {


    /**
     * Status values passed to onStatusChanged. Their numbers overlap the AD_* and WASU_* codes
     * below. STATE_ERROR and WASU_ERROR_AUTH are both -1, and STATE_PREPARING and AD_START are
     * both 1. So the callback that delivers a value decides what it means.
     */
    int STATE_ERROR = -1;
    int STATE_IDLE = 0;
    int STATE_PREPARING = 1;
    int STATE_PREPARED = 2;
    int STATE_BUFFERING = 3;
    int STATE_PLAYING = 4;
    int STATE_PAUSED = 5;
    int STATE_PLAYBACK_COMPLETED = 6;
    int STATE_SEEK_COMPLETE = 7;

    //< 媒体广告播放状态，广告播放开始
    int AD_START = 1;
    //< 媒体广告播放状态，广告播放结束
    int AD_END = 2;
    //< 媒体广告播放状态，单个广告播放开始
    int AD_SINGLE_START = 3;
    //< 媒体广告播放状态，单个广告播放结束
    int AD_SINGLE_END = 4;
    //< 媒体广告播放接口,某次广告失败后,同时播放下一个广告资源时调用,就用户而言效果为广告卡顿了一下
    int AD_PLAY = 5;


    //< 华数自定义错误码，鉴权失败
    int WASU_ERROR_AUTH = -1;
    //< 华数自定义错误码，获取价格信息失败
    int WASU_ERROR_QUERY_PRICE = -2;
    //< 华数自定义错误码，支付失败
    int WASU_ERROR_PAY = -3;
    //< 华数自定义错误码，播放器错误
    int WASU_ERROR_PLAYER = -4;
    //< 华数自定义错误码，获取upm_token过期或失败
    int WASU_ERROR_UPM_TOKEN_EXPIRE = -5;
    /**
     * Values of the flag passed to onWasuPlayLimit, matching the list in its javadoc.
     */
    int WASU_PLAY_IN_PREVIEW = 1;     //试看中
    int WASU_PLAY_FREE = 2;           //计费免费
    int WASU_PLAY_PAY_CONFIRM = 3;    //付费待确认
    int WASU_PLAY_IN_PAY = 4;         //付费中

    /**
     * Called when a video path is about to be opened.
     */
    void onStart(MediaPlayer mp);

    /**
     * Called when mp start prepare
     */
    void onPreparing(MediaPlayer mp);

    /**
     * Called when mp is ready to start.
     */
    void onPrepareComplete(MediaPlayer mp);

    /**
     * Called during seek
     */
    void onSeeking(MediaPlayer mp);

    /**
     * Called when a seek has completed.
     */
    void onSeekComplete(MediaPlayer mp);

    /**
     * VideoView reports position and duration in milliseconds, as read from its player. Percent is
     * the buffered percentage, not the share already played: 30000, 60000, 80 means half played
     * with 80% buffered.
     */
    void onProgress(int position, int duration, int percent);

    /**
     * Called when media file pause
     */
    void onPause(MediaPlayer mp);

    /**
     * Called when media file resume
     */
    void onResume(MediaPlayer mp);

    /**
     * Called when media file stop
     */
    void onStop(MediaPlayer mp);

    /**
     * Called when media file was reached at the end.
     */
    void onCompletion(MediaPlayer mp);

    /**
     * Called when media file is not valid, not exists or has no
     * valid surface to render.
     * @param what the type of error that has occurred:
     * <ul>
     * <li>{@link MediaPlayer#MEDIA_ERROR_UNKNOWN}
     * <li>{@link MediaPlayer#MEDIA_ERROR_SERVER_DIED}
     * </ul>
     * @param extra an extra code, specific to the error. Typically
     * implementation dependant.
     */
    void onError(MediaPlayer mp, int what, int extra);

    /**
     * Called to indicate an info or a warning.
     *
     * @param what the type of info or warning.
     * <ul>
     * <li>{@link MediaPlayer#MEDIA_INFO_UNKNOWN},
     * <li>{@link MediaPlayer#MEDIA_INFO_VIDEO_TRACK_LAGGING}
     * <li>{@link MediaPlayer#MEDIA_INFO_BAD_INTERLEAVING}
     * <li>{@link MediaPlayer#MEDIA_INFO_NOT_SEEKABLE}
     * <li>{@link MediaPlayer#MEDIA_INFO_METADATA_UPDATE}
     * </ul>
     *
     * @param extra an extra code, specific to the info. Typically
     * implementation dependant.
     */
    void onInfo(MediaPlayer mp, int what, int extra);
    /**
     * Called each time mp's state changes.
     */
    void onStatusChanged(MediaPlayer mp, int status);

    /**
     * Called each time adplayer's state changes.
     */
    void onAdStatusChanged(int status, int extra);

    /**
     * 经过WASU SDK 处理过的错误
     */
    void onWasuError(int errorCode, String message);

    /**
     * 播放限制的回调
     * @param flag 播放限制的情况，1-试看中，2-计费免费中，3-付费待确认，4-付费中
     * @param message 播放限制的提示信息
     */
    void onWasuPlayLimit(int flag, String message);

}
