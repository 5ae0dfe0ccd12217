package com.nornezo.module.log;

import android.content.Context;
import android.util.Log;

/**
 * The SDK's logger: static d/i/w/e/v over android.util.Log, and a singleton that the app
 * initialises before it builds the component factory.
 */
public class WLog {
	private static final WLog sInstance = new WLog();
	private boolean mInited;

	private WLog() {
	}

	public static WLog getInstance() {
		return sInstance;
	}

	public void init(Context context) {
		mInited = context != null;
	}

	public boolean isInited() {
		return mInited;
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}
}
