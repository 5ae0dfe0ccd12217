package com.alnonia.videotracker.provider;

import java.util.Date;

/**
 * Info provider of a time-shift play.
 */
public interface IShiftInfoProvider extends IInfoProvider
{
	/** 时移流中正在播放的时刻 */
	Date getPosition();
}
