package com.nornezo.comp.videoview;

import android.media.MediaPlayer;

/**
 * A MediaPlayer that plays nothing and reports the duration and position it was given, so that a
 * finished content player can still be described while an ad plays after it.
 */
public class FakeMediaPlayer extends MediaPlayer {
    private final int mDuration;
    private final int mPosition;

    public FakeMediaPlayer(int duration, int position) {
        mDuration = duration;
        mPosition = position;
    }

    @Override
    public int getDuration() {
        return mDuration;
    }

    @Override
    public int getCurrentPosition() {
        return mPosition;
    }
}
