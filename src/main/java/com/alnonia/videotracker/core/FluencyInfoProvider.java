/*
 * Turns stall records and play time into a fluency percentage from 0 to 100, over a whole play or
 * a recent window. Every stall costs 2 points plus its duration, and the stall score counts double
 * against play time. getRecentStickTimes drops entries older than the window from the caller's
 * list before counting.
 */
package com.alnonia.videotracker.core;

import com.alnonia.videotracker.util.TrackerLog;

import java.util.ArrayList;
import java.util.Date;

class FluencyInfoProvider
{
	public FluencyInfoProvider(){};
	// 计算流畅度，精确到1%
	public static int getFluency(ArrayList<Double> stickSpan, double playTime)
	{
		// Flooring play time at 1 keeps the denominator positive, so a play with no stalls scores
		// 100.
		if(playTime < 1)
		{
			playTime = 1;
		}
		
		double stickScore = getStickTimes(stickSpan) * 2 + getTotalStickDuration(stickSpan) * 1 ;
		double playScore = playTime;
		// Example: play 100, two stalls totalling 3 gives a stick score of 2*2+3=7, and
		// 100*100/(100+14) rounds to 88.
		return (int)Math.round(100.0 * playScore / (playScore + 2 * stickScore));
	}
	
	public static int getStickTimes(ArrayList<Double> stickSpan)
	{
		if(stickSpan == null)
			return 0;
		else
			return stickSpan.size();
	}
	
	public static double getTotalStickDuration(ArrayList<Double> stickSpan)
	{
		if(stickSpan == null)
			return 0;
		
		double total = 0;
		for(int i = 0;i < stickSpan.size(); i++)
		{
			total += stickSpan.get(i);
		}
		return total;
	}
	
	// 传入数组的引用，返回值为最近几分钟的buffer次数 不足则返回所有， 过去全部删除掉
	public static int getRecentStickTimes(ArrayList<Date> stickSpanDate, int minutes)
	{
		if(minutes <= 0)
		{
			return 0;
		}
		
		int milliseconds = minutes * 60 * 1000;
		if(stickSpanDate == null)
		{
			return 0;
		}
		
		Date now = new Date();
		// Entries are appended in time order, so trimming stops at the first one still inside the
		// window. The list passed in is changed in place.
		while(stickSpanDate.size()>0)
		{
			if(now.getTime() - stickSpanDate.get(0).getTime() > milliseconds)
			{
				stickSpanDate.remove(0);
			}
			else
			{
				break;
			}
		}
		
		return stickSpanDate.size();
	}
	
	//获取最近几分钟内的流畅度，精确到百分位
	public static int getRecentFluency(ArrayList<Double> stickSpan, int stickTimes, double playTime)
	{
		if(playTime < 1)
		{
			playTime = 1;
		}
		

		// The stall count comes from the caller, usually a count of recent stall dates; the
		// durations are taken from the newest end of stickSpan.
		double stickDuration = getRecentTotalStickDuration(stickSpan, stickTimes);
		TrackerLog.i("Info", "最近卡的时长为 " + stickDuration);
		double stickScore = stickTimes*2 + stickDuration*1;
		TrackerLog.i("Info", "stickScore = " + stickScore);
		double playScore = playTime;
		return (int)Math.round(100.0 * playScore / (playScore + 2 * stickScore));
	}

	public static double getRecentTotalStickDuration(ArrayList<Double> stickSpan ,int times)
	{
		if(stickSpan == null)
			return 0;
		
		// The count is clamped to the list size, and a count of zero or less sums nothing.
		if(stickSpan.size() < times)
		{
			times = stickSpan.size();
		}
		
		double total = 0;
		for(int i = 0; i < times; i++)
		{
			total += stickSpan.get(stickSpan.size() - 1 - i);
		}
		return total;
	}
}
