package com.alnonia.videotracker.core;

import java.util.TimeZone;

/**
 * The client time zone offset in minutes, UTC less local time, so UTC+8 gives -480.
 */
class TimeZoneProvider
{
	public static int getTimeZone()
	{
		return -TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
	}
}
