package com.nornezo.base.mediaplayer;

import android.media.MediaPlayer;

/**
 * Stand-in for the ad decoder's message callback: what 1 ad begin, 2 ad end, 3 single ad start,
 * 4 single ad end; arg1 is the URL index.
 */
public interface onMessageListener {
	boolean onMessage(MediaPlayer mp, int what, int arg1, Object arg2);
}
