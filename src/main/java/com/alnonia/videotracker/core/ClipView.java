package com.alnonia.videotracker.core;

/**
 * One segment of a video and the number of times it was viewed.
 */
class ClipView
{
	private final int _index;
	private int _viewCount = 0;

	public ClipView(int index)
	{
		_index = index;
	}

	public int getViewCount()
	{
		return _viewCount;
	}

	public void addViewCount()
	{
		_viewCount++;
	}
}
