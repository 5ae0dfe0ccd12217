/*
 * Gives a page two calls: showMsg writes its text to the debug log, and exit dismisses the dialog
 * handed to the constructor, if there is one.
 */
package com.nornezo.comp.wasuwebview;

import android.app.Dialog;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.nornezo.module.log.WLog;

/**
 * 注入页面的js对象：终端信息对象，可关闭所在的对话框
 */
public class WR_Term {
    private static final String tag = "WR_Term";

    protected Context mContext;
    protected WasuWebView mWebView;
    protected Dialog mDialog;

    /**
     * Leaves mDialog null, so a later exit from the page is ignored rather than failing.
     */
    public WR_Term(Context context, WasuWebView webView) {
        this(context, webView, null);
    }

    public WR_Term(Context context, WasuWebView webView, Dialog dialog) {
        mContext = context;
        mWebView = webView;
        mDialog = dialog;
    }

    @JavascriptInterface
    public void showMsg(String str) {
        WLog.d(tag, "showMsg: " + str);
    }

    /**
     * 页面关闭所在的对话框
     */
    @JavascriptInterface
    public void exit() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
