package com.alnonia.videotracker.entity;

/**
 * Metadata of a VOD or ad play.
 */
public class VodMetaInfo extends MetaInfo
{
	/** 视频时长，秒 */
	public double videoDuration = 0;
}
