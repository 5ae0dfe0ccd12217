package com.alnonia.videotracker.core;

/**
 * Handles one player state of a play. PlayLogic ends the old state's handler and begins the new
 * one on each state change. "playing" runs the play timer, counts clip views and bitrate time;
 * "buffering" records a stick; any other state ("initialized", "seeking", "paused", ...) measures
 * nothing.
 */
abstract class VideoStateHandler
{
	protected PlayLogic _playLogic = null;

	protected VideoStateHandler(PlayLogic playLogic)
	{
		_playLogic = playLogic;
	}

	public static VideoStateHandler getInstance(PlayLogic playLogic, String state)
	{
		if ("playing".equals(state))
			return new PlayingVideoStateHandler(playLogic);
		else if ("buffering".equals(state))
			return new BufferingVideoStateHandler(playLogic);
		else
			return new InitialVideoStateHandler(playLogic);
	}

	public abstract void beginHandle(String state);

	public abstract void endHandle(String nextState);
}
