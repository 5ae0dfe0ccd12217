/*
 * Keeps the given Context and declares no methods a page could call.
 */
package com.nornezo.comp.wasuwebview;

import android.content.Context;

/**
 * 注入页面的js对象：收藏对象
 */
public class WR_Favorites {
    protected Context mContext;

    public WR_Favorites(Context context) {
        mContext = context;
    }
}
