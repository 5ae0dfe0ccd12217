package com.alnonia.videotracker.tools;

/**
 * Measures time on the monotonic clock, which the wall clock's changes do not move.
 */
public class StopWatch
{
	private long _startTime = 0;
	private long _count = 0;	//纳秒
	private boolean _isRunning = false;

	public void resetWatch()
	{
		_count = 0;
		_isRunning = false;
	}

	public void startWatch()
	{
		if (!_isRunning)
		{
			_startTime = System.nanoTime();
			_isRunning = true;
		}
	}

	public void pauseWatch()
	{
		if (_isRunning)
		{
			_count += System.nanoTime() - _startTime;
			_isRunning = false;
		}
	}

	/**
	 * Milliseconds counted so far, including a running span.
	 */
	public double getTimeCount()
	{
		long count = _count;
		if (_isRunning)
			count += System.nanoTime() - _startTime;
		return count / 1000000.0;
	}
}
