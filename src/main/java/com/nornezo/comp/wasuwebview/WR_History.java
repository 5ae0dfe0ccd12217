/*
 * Stores the Context passed to its constructor and has no callable methods.
 */
package com.nornezo.comp.wasuwebview;

import android.content.Context;

/**
 * 注入页面的js对象：历史记录对象
 */
public class WR_History {
    protected Context mContext;

    public WR_History(Context context) {
        mContext = context;
    }
}
