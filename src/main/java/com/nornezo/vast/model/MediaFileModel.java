package com.nornezo.vast.model;

/**
 * One accepted VAST MediaFile.
 */
public class MediaFileModel {
	public String type;
	public int width;
	public int height;
	public String uri;
}
