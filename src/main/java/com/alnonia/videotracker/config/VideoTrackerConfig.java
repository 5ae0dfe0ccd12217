package com.alnonia.videotracker.config;

/**
 * Settings of the tracker. The destination addresses are set by the app: base URLs without a
 * query, each of which gets every beacon. With none set, nothing is sent.
 */
public class VideoTrackerConfig
{
	private static final String _version = "1.0";
	private static final double _samplingRate = 1.0;
	private static final int _vodShortInterval = 30;	//秒，10分钟以内的点播
	private static final int _generalInterval = 60;		//秒
	private static final int _shortVideoSeconds = 600;
	private static final int _recentLength = 5;			//分钟
	private static final int _sdLoadingTimeout = 10;	//秒
	private static final int _vdLoadingTimeout = 20;	//秒

	private static String[] _destinationAddress = new String[0];

	public static void setDestinationAddress(String... destinationAddress)
	{
		_destinationAddress = destinationAddress.clone();
	}

	public static String[] getDestinationAddress()
	{
		return _destinationAddress;
	}

	public static String getVersion()
	{
		return _version;
	}

	public static double getSamplingRate()
	{
		return _samplingRate;
	}

	/**
	 * A visitor is sampled by its cookie ID, so it stays in or out of the sample on every play.
	 */
	public static boolean getIsSelected(String cookieID)
	{
		if (cookieID == null)
			return false;
		return (cookieID.hashCode() & 0x7fffffff) % 10000 < _samplingRate * 10000;
	}

	/**
	 * Target interval in seconds between sends of a VOD play of the given duration in seconds.
	 */
	public static int getGeneralDataSendingInterval(int videoDuration)
	{
		return videoDuration < _shortVideoSeconds ? _vodShortInterval : _generalInterval;
	}

	/**
	 * Target interval in seconds between sends of a live or time-shift play.
	 */
	public static int getGeneralDataSendingInterval()
	{
		return _generalInterval;
	}

	public static int getRecentLength()
	{
		return _recentLength;
	}

	public static int getSDLoadingTimeout()
	{
		return _sdLoadingTimeout;
	}

	public static int getVDLoadingTimeout()
	{
		return _vdLoadingTimeout;
	}
}
