package com.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.VideoView;

import java.util.Map;

/**
 * Stand-in for the media engine's video view. It plays through android.widget.VideoView, that
 * is the platform player, whatever player is preferred.
 */
public class WasuVideoView extends VideoView implements IVideoView, IMediaPlayer {
    private IMediaPlayer.OnPreparedListener mPreparedListener;
    private IMediaPlayer.OnCompletionListener mCompletionListener;
    private IMediaPlayer.OnErrorListener mErrorListener;
    private IMediaPlayer.OnInfoListener mInfoListener;
    private IMediaPlayer.OnSeekCompleteListener mSeekCompleteListener;

    public WasuVideoView(Context context) {
        super(context);
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        if (mSeekCompleteListener != null) {
                            mSeekCompleteListener.onSeekComplete(WasuVideoView.this);
                        }
                    }
                });
                if (mPreparedListener != null) {
                    mPreparedListener.onPrepared(WasuVideoView.this);
                }
            }
        });
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mCompletionListener != null) {
                    mCompletionListener.onCompletion(WasuVideoView.this);
                }
            }
        });
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mErrorListener != null) {
                    mErrorListener.onError(WasuVideoView.this, what, extra);
                }
                // handled: VideoView shows no dialog of its own
                return true;
            }
        });
        super.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return mInfoListener != null && mInfoListener.onInfo(WasuVideoView.this, what, extra);
            }
        });
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setPreferPlayer(PreferPlayer player) {
        // every player is the platform one here
    }

    @Override
    public void setVideoPath(String path, Map<String, String> headers) {
        setVideoPath(path);
    }

    @Override
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        mPreparedListener = l;
    }

    @Override
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mCompletionListener = l;
    }

    @Override
    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        mErrorListener = l;
    }

    @Override
    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        mInfoListener = l;
    }

    @Override
    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener l) {
        mSeekCompleteListener = l;
    }
}
