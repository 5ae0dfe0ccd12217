/*
 * Pairs a playback state with the millisecond time it was recorded.
 */
package com.lorvirex;

/**
 * 播放事件
 */
public class Event {

    PlayState state;

    Long time;

    public Event(PlayState state, Long time) {
        this.state = state;
        this.time = time;
    }
}
