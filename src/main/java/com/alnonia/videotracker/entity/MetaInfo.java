package com.alnonia.videotracker.entity;

/**
 * Stream metadata from the player. When the bitrate cannot change, bitrateKbps is used as the
 * play's bitrate.
 */
public class MetaInfo
{
	public boolean isBitrateChangeable = false;
	public int bitrateKbps = 0;
	public double framesPerSecond = 0;

	public boolean getIsBitrateChangeable()
	{
		return isBitrateChangeable;
	}

	public int getBitrateKbps()
	{
		return bitrateKbps;
	}

	public double getFramesPerSecond()
	{
		return framesPerSecond;
	}
}
