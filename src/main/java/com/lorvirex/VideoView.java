/*
 * Holds one video viewing report, which the inherited invoke sends as URL query parameters built
 * from its public String fields. getPlayInfo turns a time-ordered list of playback events into the
 * stutter count, caching time and playing time, so it must run before invoke for those three
 * values to be filled.
 */
package com.lorvirex;

import android.content.Context;

import com.lorvirex.util.OnHttpOverListener;

import java.util.Iterator;
import java.util.List;

/**
 * 播放视频信息
 */
public class VideoView extends Entity {

    /**
     * 当前视频ID
     */
    public String tvid;

    /**
     * 当前页面地址
     */
    public String domain;

    /**
     * 用户访问时间，以秒为单位
     */
    public String time;

    /**
     * 视频播放时间，毫秒
     */
    public String playTime;

    /**
     * 缓存时长
     */
    public String cacheTime;

    /**
     * 频道ID
     */
    public String cid;

    /**
     * 频道名称
     */
    public String cname;

    /**
     * 呼出域名
     */
    public String domainType;

    /**
     * 卡顿次数
     */
    public String stutterCount;

    /**
     * ip
     */
    public String ip;

    /**
     * UA信息
     */
    public String ua;

    /**
     * 匿名用户ID，在每个设备上唯一
     */
    public String deviceId;

    /**
     * 最后来路地址
     */
    public String ppvPath;

    /**
     * 用户标识，可能为空
     */
    public String userKey;

    /**
     * 用户访问应用名称
     */
    public String appName;

    /**
     * 用户访问应用版本
     */
    public String appVersion;

    /**
     * 操作系统类型
     */
    public String osName;

    /**
     * 操作系统版本(Android版本)
     */
    public String osVersion;

    /**
     * 硬件设备型号
     */
    public String device;

    /**
     * 硬件设备制造商
     */
    public String manufacturer;

    /**
     * 硬件设备芯片组信息
     */
    public String chip;

    /**
     * Reports go to the videoview interface of the host held in Entity.
     */
    public VideoView(Context context, OnHttpOverListener listener) {
        super("videoview", context, listener);
    }

    /**
     * Each gap between two neighbouring events is charged to the state of the earlier event.
     * Prepare and cache add to caching time, play adds to playing time, each cache event counts
     * one stutter, and pause and over add nothing. Example: prepare 0, play 1500, cache 4000, play
     * 4600, over 9000 gives cacheTime 2100, playTime 6900 and stutterCount 1. The list must be
     * non-null, in time order and hold non-null times.
     */
    public void getPlayInfo(List<Event> list) {
        Long cacheTimeL, playTimeL, stutterNum;
        cacheTimeL = playTimeL = 0L;
        Event event = null;
        stutterNum = 0L;
        for (Iterator<Event> iterator = list.iterator(); iterator.hasNext();) {
            Event curEvent = iterator.next();
            // The first event only opens the first gap, so with zero or one event all three
            // results stay "0".
            if (event==null) {
                event = curEvent;
                continue;
            }
            switch (event.state) {
                case prepare:
                    cacheTimeL += curEvent.time - event.time;
                    break;
                case play:
                    playTimeL += curEvent.time - event.time;
                    break;
                case cache:
                    stutterNum ++;
                    cacheTimeL += curEvent.time - event.time;
                    break;
                case over:
                    if (iterator.hasNext()) {
                    }
                    break;
                default:
                    break;
            }
            event = curEvent;
        }
        // Results are stored as decimal strings because invoke casts every public field to String.
        this.stutterCount = stutterNum.toString();
        this.cacheTime = cacheTimeL.toString();
        this.playTime = playTimeL.toString();
    }
}
