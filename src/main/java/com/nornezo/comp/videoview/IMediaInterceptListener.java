package com.nornezo.comp.videoview;

import android.media.MediaPlayer;

/**
 * The boolean twin of IMediaListener, installed by an ad wrapper on the player inside it. The
 * player calls it before its observers; a true return takes the event over, so observers are not
 * told of it.
 */
public interface IMediaInterceptListener {
    boolean onStart(MediaPlayer mp);

    boolean onPreparing(MediaPlayer mp);

    boolean onPrepareComplete(MediaPlayer mp);

    boolean onSeeking(MediaPlayer mp);

    boolean onSeekComplete(MediaPlayer mp);

    boolean onProgress(int position, int duration, int percent);

    boolean onPause(MediaPlayer mp);

    boolean onResume(MediaPlayer mp);

    boolean onStop(MediaPlayer mp);

    boolean onCompletion(MediaPlayer mp);

    boolean onError(MediaPlayer mp, int what, int extra);

    boolean onInfo(MediaPlayer mp, int what, int extra);

    boolean onStatusChanged(MediaPlayer mp, int status);

    boolean onAdStatusChanged(int status, int extra);

    boolean onWasuError(int errorCode, String message);

    boolean onWasuPlayLimit(int flag, String message);
}
