package com.alnonia.videotracker.core;

import android.content.Context;

import java.util.Locale;

/**
 * The viewer's country, from the locale the app runs in; "-" when it has none.
 */
class GeographyProvider
{
	public static String getGeographyInfo(Context context)
	{
		Locale locale = context.getResources().getConfiguration().locale;
		String country = locale.getCountry();
		return country.length() > 0 ? country : "-";
	}
}
