/*
 * A login record entity whose public string fields the caller fills; its type name, context and
 * listener go to Entity.
 */
package com.lorvirex;

import android.content.Context;

import com.lorvirex.util.OnHttpOverListener;

/**
 * 启动登录信息
 */
public class LoginV2 extends Entity {

    /**
     * 登录结果，"0"到"3"
     */
    public String loginResult;

    /**
     * 启动到登录的时长，毫秒
     */
    public String initTime;

    /**
     * 登录时间，以秒为单位
     */
    public String time;

    public LoginV2(Context context, OnHttpOverListener listener) {
        // "loginv2" is the name this entity hands to Entity, just as PlayV2 hands over "playv2".
        super("loginv2", context, listener);
    }
}
