package com.alnonia.videotracker.provider;

/**
 * Implemented by the player, which hands it to PlayLogic to be asked while playing.
 */
public interface IInfoProvider
{
	/** 当前码率，kbps */
	double getBitrate();

	/** 当前帧率 */
	double getFramesPerSecond();
}
