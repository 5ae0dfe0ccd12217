/*
 * A play-start record entity holding the visit time as a string; it passes the name "playv2", its
 * context and its listener to Entity.
 */
package com.lorvirex;

import android.content.Context;

import com.lorvirex.util.OnHttpOverListener;

/**
 * 播放开始信息
 */
public class PlayV2 extends Entity {

    /**
     * 用户访问时间，以秒为单位
     */
    public String time;

    public PlayV2(Context context, OnHttpOverListener listener) {
        super("playv2", context, listener);
    }
}
