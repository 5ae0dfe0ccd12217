package com.alnonia.videotracker.core;

/**
 * A state in which nothing is measured. It begins before PlayLogic has its video result, so it
 * touches nothing.
 */
class InitialVideoStateHandler extends VideoStateHandler
{
	public InitialVideoStateHandler(PlayLogic playLogic)
	{
		super(playLogic);
	}

	@Override
	public void beginHandle(String state)
	{
	}

	@Override
	public void endHandle(String nextState)
	{
	}
}
