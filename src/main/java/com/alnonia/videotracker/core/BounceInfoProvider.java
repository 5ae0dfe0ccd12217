package com.alnonia.videotracker.core;

/**
 * A play bounced when the viewer left early: under 10 seconds played, and for VOD also less than
 * a tenth of the clips viewed.
 */
class BounceInfoProvider
{
	private static final int _bounceSeconds = 10;
	private static final double _bounceViewedRate = 0.1;

	public boolean getVodVideoIsBounce(ClipView[] clipViews, int playingSeconds)
	{
		if (playingSeconds >= _bounceSeconds)
			return false;
		if (clipViews == null || clipViews.length == 0)
			return true;
		int viewed = 0;
		for (ClipView clipView : clipViews)
		{
			if (clipView != null && clipView.getViewCount() > 0)
				viewed++;
		}
		return (double)viewed / clipViews.length < _bounceViewedRate;
	}

	public boolean getLiveVideoIsBounce(int playingSeconds)
	{
		return playingSeconds < _bounceSeconds;
	}

	public boolean getShiftVideoIsBounce(int playingSeconds)
	{
		return playingSeconds < _bounceSeconds;
	}
}
