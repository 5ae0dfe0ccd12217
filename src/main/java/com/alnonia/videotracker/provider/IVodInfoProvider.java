package com.alnonia.videotracker.provider;

/**
 * Info provider of a VOD or ad play.
 */
public interface IVodInfoProvider extends IInfoProvider
{
	/** 播放位置，秒 */
	double getPosition();
}
