/*
 * Holds only the Context it was built with and declares no methods for the page.
 */
package com.nornezo.comp.wasuwebview;

import android.content.Context;

/**
 * 注入页面的js对象：WR基础对象
 */
public class WR {
    protected Context mContext;

    public WR(Context context) {
        mContext = context;
    }
}
