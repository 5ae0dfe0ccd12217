/*
 * Reports the hosting page's URL and title as the class name of the Android Context it was built
 * with, or "-" if reading it throws.
 */
package com.alnonia.videotracker.core;

import android.content.Context;

class HostingPageInfoProvider
{
	Context _context = null;
	
	public HostingPageInfoProvider(Context context)
	{
		_context = context;
	}
	
	public String getHostingPageURL()
	{
		String hostingPageUrl = "-";
		try
		{
			// An exception here, such as from a null context, leaves the "-" default.
			hostingPageUrl = _context.getClass().getName();
		} 
		catch (Exception e)
		{

		}
		return hostingPageUrl;
	}

	public String getCurrentHostingPageTitle()
	{
		String currentHostingPageTitle = "-";
		try
		{
			currentHostingPageTitle = _context.getClass().getName();
		} 
		catch (Exception e)
		{

		}
		return currentHostingPageTitle;
	}
}
