package com.media;

import android.view.View;

import java.util.Map;

/**
 * Stand-in for the media engine's video view API.
 */
public interface IVideoView {
    enum PreferPlayer {
        DEFAULT, SYSTEM, MTKPlayer, IJKPlayer, EXOPlayer
    }

    View getView();

    void setPreferPlayer(PreferPlayer player);

    /**
     * @param headers request headers, or null
     */
    void setVideoPath(String path, Map<String, String> headers);

    void start();

    void pause();

    void seekTo(int msec);

    void stopPlayback();

    boolean isPlaying();

    int getDuration();

    int getCurrentPosition();

    int getBufferPercentage();

    void setOnPreparedListener(IMediaPlayer.OnPreparedListener l);

    void setOnCompletionListener(IMediaPlayer.OnCompletionListener l);

    void setOnErrorListener(IMediaPlayer.OnErrorListener l);

    void setOnInfoListener(IMediaPlayer.OnInfoListener l);

    void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener l);
}
