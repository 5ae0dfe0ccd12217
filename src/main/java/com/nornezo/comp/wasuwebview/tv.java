/*
 * Holds the Context it was created with and declares no methods.
 */
package com.nornezo.comp.wasuwebview;

import android.content.Context;

/**
 * 注入页面的js对象：tv基础对象
 */
public class tv {
    protected Context mContext;

    public tv(Context context) {
        mContext = context;
    }
}
