/*
 * Wraps one SharedPreferences file per profile key as a string store whose values persist across
 * app restarts.
 */
package com.alnonia.videotracker.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept on the device for one profile key, in the app's shared preferences.
 */
public class CookieStore
{
	private static final String _prefix = "videotracker_";

	private SharedPreferences _preferences = null;

	private CookieStore(SharedPreferences preferences)
	{
		_preferences = preferences;
	}

	public static CookieStore getInstance(String key, Context context)
	{
		// Each call builds a new wrapper, but the same key selects the same file, so wrappers for
		// one key share values.
		return new CookieStore(context.getSharedPreferences(_prefix + key, Context.MODE_PRIVATE));
	}

	public String getValue(String name)
	{
		// Null when the name was never stored.
		return _preferences.getString(name, null);
	}

	public void addOrSetValue(String name, String value)
	{
		// commit writes synchronously and blocks the caller; an existing value is overwritten.
		_preferences.edit().putString(name, value).commit();
	}
}
