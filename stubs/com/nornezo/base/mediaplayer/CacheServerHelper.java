package com.nornezo.base.mediaplayer;

import android.content.Context;

/**
 * Stand-in for the ad decoder's local ad-cache service. There is no cache server, so its address
 * is null.
 */
public class CacheServerHelper {
	private static CacheServerHelper sInstance;

	private CacheServerHelper() {
	}

	public static synchronized CacheServerHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new CacheServerHelper();
		}
		return sInstance;
	}

	public String getCacheServer() {
		return null;
	}
}
