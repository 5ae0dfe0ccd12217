/*
 * Receives the page's login result: callback_login logs the user key, passes key, token and phone
 * to a fresh UpmProxy's thirdUserLogin, then closes the dialog it was built with.
 */
package com.nornezo.comp.wasuwebview;

import android.app.Dialog;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.nornezo.comp.upmproxy.UpmProxy;
import com.nornezo.module.log.WLog;

/**
 * 注入页面的js对象：个人中心，保存页面登录的用户信息到AuthSDK，并关闭所在的登录对话框
 */
public class WR_UserCenter {
    private static final String tag = "WR_UserCenter";

    protected Context mContext;
    protected Dialog mDialog;

    public WR_UserCenter(Context context) {
        this(context, null);
    }

    public WR_UserCenter(Context context, Dialog dialog) {
        mContext = context;
        mDialog = dialog;
    }

    /**
     * 页面登录成功后回传用户信息
     */
    @JavascriptInterface
    public void callback_login(String userKey, String token, String phone) {
        // Only the user key is logged; the token and phone stay out of the log.
        WLog.d(tag, "login userKey: " + userKey);
        new UpmProxy(mContext).thirdUserLogin(userKey, token, phone);
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
