/*
 * Five play states; ordinal() follows this declaration order, so reordering them changes their
 * ordinal values.
 */
package com.lorvirex;

/**
 * 播放状态
 */
public enum PlayState {
    prepare,
    cache,
    play,
    pause,
    over
}
