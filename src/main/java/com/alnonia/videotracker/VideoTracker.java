package com.alnonia.videotracker;

import android.content.Context;
import android.os.Build;

import com.alnonia.videotracker.store.CookieStore;
import com.alnonia.videotracker.util.UniqueIDGenerator;

import java.util.HashMap;

/**
 * One tracker per VD/SD profile pair. It keeps the visitor's VC cookie ID, made once and stored
 * with the profile's other values.
 */
public class VideoTracker
{
	/**
	 * Receives a readable copy of the data on every send; null sends no log.
	 */
	public static OnLogPost onLogPost = null;

	public interface OnLogPost
	{
		void log(String msg);
	}

	private static final String _cookieIDKey = "_GVD_TRACKER_CookieIDKey";
	private static HashMap<String, VideoTracker> _instances = new HashMap<String, VideoTracker>();

	private String _cookieID = null;

	private VideoTracker(String profileKey, Context context)
	{
		CookieStore cookieStore = CookieStore.getInstance(profileKey, context);
		_cookieID = cookieStore.getValue(_cookieIDKey);
		if (_cookieID == null)
		{
			_cookieID = UniqueIDGenerator.Generate();
			cookieStore.addOrSetValue(_cookieIDKey, _cookieID);
		}
	}

	public static synchronized VideoTracker getInstance(String vdProfileID, String sdProfileID, Context context)
	{
		String profileKey = vdProfileID + "--" + sdProfileID;
		VideoTracker tracker = _instances.get(profileKey);
		if (tracker == null)
		{
			tracker = new VideoTracker(profileKey, context);
			_instances.put(profileKey, tracker);
		}
		return tracker;
	}

	public String getCookieID()
	{
		return _cookieID;
	}

	public static String getChipName()
	{
		return Build.HARDWARE;
	}

	public static String getMfrsName()
	{
		return Build.MANUFACTURER;
	}

	public static String getDeviceName()
	{
		return Build.MODEL;
	}
}
