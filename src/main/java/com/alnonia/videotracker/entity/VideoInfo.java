/*
 * Plain holder for the video's descriptive strings; every field is public, set directly, and null
 * until the app assigns it.
 */
package com.alnonia.videotracker.entity;

/**
 * Description of the played video, sent with every beacon.
 */
public class VideoInfo
{
	public String VideoID = null;
	public String VideoOriginalName = null;
	public String VideoName = null;
	public String VideoTVChannel = null;
	public String VideoWebChannel = null;
	public String VideoFocus = null;
	public String VideoTag = null;
	public String Cdn = null;
	public String VideoUrl = null;
	/**
	 * The ten extendProperty slots carry no fixed meaning here; whatever the app stores in them
	 * goes along like the named fields.
	 */
	public String extendProperty1 = null;
	public String extendProperty2 = null;
	public String extendProperty3 = null;
	public String extendProperty4 = null;
	public String extendProperty5 = null;
	public String extendProperty6 = null;
	public String extendProperty7 = null;
	public String extendProperty8 = null;
	public String extendProperty9 = null;
	public String extendProperty10 = null;
}
