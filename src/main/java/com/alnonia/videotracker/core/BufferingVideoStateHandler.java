package com.alnonia.videotracker.core;

/**
 * A stick: it is counted when buffering begins and its length in seconds is added when it ends.
 */
class BufferingVideoStateHandler extends VideoStateHandler
{
	private long _beginTime = 0;

	public BufferingVideoStateHandler(PlayLogic playLogic)
	{
		super(playLogic);
	}

	@Override
	public void beginHandle(String state)
	{
		_beginTime = System.nanoTime();
		_playLogic.getVideoResult().AddStickTimeSpan(0);
	}

	@Override
	public void endHandle(String nextState)
	{
		_playLogic.getVideoResult().AddToLastStickTime((System.nanoTime() - _beginTime) / 1000000000.0);
	}
}
