/*
 * Sends every message to Android's log under the single tag "VideoTracker", with the caller's tag
 * prefixed to the text.
 */
package com.alnonia.videotracker.util;

import android.util.Log;

public class TrackerLog
{
	private static final String TAG = "VideoTracker";

	public static void i(String tag, String msg)
	{
		Log.i(TAG, tag + ": " + msg);
	}

	public static void d(String tag, String msg)
	{
		Log.d(TAG, tag + ": " + msg);
	}

	public static void e(String tag, String msg)
	{
		Log.e(TAG, tag + ": " + msg);
	}
}
