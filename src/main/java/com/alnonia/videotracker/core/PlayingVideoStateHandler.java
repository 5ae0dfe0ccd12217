package com.alnonia.videotracker.core;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs the play timer while playing. Every second it checks the frame rate, adds the time since
 * the last check to the current bitrate, and counts a view of the clip at the play position when
 * the position has moved into another clip.
 */
class PlayingVideoStateHandler extends VideoStateHandler
{
	private final int _checkInterval = 1000;
	private Timer _checkTimer = null;
	private long _lastCheckTime = 0;
	private ClipView _lastClipView = null;

	public PlayingVideoStateHandler(PlayLogic playLogic)
	{
		super(playLogic);
	}

	@Override
	public void beginHandle(String state)
	{
		_playLogic.getVideoResult().startPlayingTimer();
		_lastCheckTime = System.nanoTime();
		_checkTimer = new Timer(true);
		_checkTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				check();
			}
		}, 0, _checkInterval);
	}

	@Override
	public void endHandle(String nextState)
	{
		_checkTimer.cancel();
		check();
		_playLogic.getVideoResult().stopPlayingTimer();
	}

	private synchronized void check()
	{
		// After PlayLogic.end the video is no longer ready; the checks stop there.
		if (!_playLogic.getIsVideoReady())
		{
			_checkTimer.cancel();
			return;
		}
		GeneralStatisticsVideoResult result = _playLogic.getVideoResult();
		_playLogic.checkFramerate();
		long now = System.nanoTime();
		if (result.getMetaData() != null)
		{
			result.addBitrateKbps(_playLogic.getCurrentBitrate(), (now - _lastCheckTime) / 1000000000.0);
		}
		_lastCheckTime = now;
		double position = _playLogic.getVideoPosition();
		if (position >= 0 && result.getClipViews() != null)
		{
			ClipView clipView = result.GetClipViewByPosition(position);
			if (clipView != null && clipView != _lastClipView)
			{
				clipView.addViewCount();
			}
			_lastClipView = clipView;
		}
	}
}
