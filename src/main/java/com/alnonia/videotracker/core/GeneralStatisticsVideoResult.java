/*
 * Collects statistics for one video play: stalls, playing time, time spent at each bitrate, user
 * actions, errors, owned ads and per-clip views. Stall durations and their timestamps go into two
 * parallel lists, which FluencyInfoProvider reads to compute total, recent and overall fluency.
 * Playing time is added up between startPlayingTimer and stopPlayingTimer, checking wall-clock
 * time against a stopwatch. Clip views split the video into blocks whose layout depends on the cmd
 * mode; createClipViews builds them once metadata is set, and GetClipViewByPosition maps a play
 * position to a block. resetVideoResult clears the counters for a new round but keeps the ids and
 * the mode.
 */
package com.alnonia.videotracker.core;

import android.annotation.SuppressLint;

import com.alnonia.videotracker.entity.ActionInfo;
import com.alnonia.videotracker.entity.MetaInfo;
import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.entity.VodMetaInfo;
import com.alnonia.videotracker.tools.StopWatch;
import com.alnonia.videotracker.util.TrackerLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
class GeneralStatisticsVideoResult 
{
	/**
	 * Videos shorter than this get 50 clips, shorter than the next threshold 100, and longer ones
	 * 200.
	 */
	private final int _100classificationSeconds = 300;
	private final int _200classificationSeconds = 600;
	private final int _shiftClipLength = 60;
	
	/**
	 * Stays -1 until createClipViews sets it in vopl mode, or the constructor sets it in sfpl
	 * mode.
	 */
	private double _clipLength = -1;
	private MetaInfo _metaData = null;
	private ClipView[] _clipViews = null;
	public Date clipViewDate = null;
	/**
	 * Absolute block number of _clipViews[0]; in sfpl mode it drops when blocks are added in
	 * front.
	 */
	public int clipViewBegin = 0;//数组头代表的分块位置
	
	
	private Date _playingTimerStartTime = null;
	/**
	 * Holds only finished timer spans; the span still running is added in getPlayingTime.
	 */
	private double _playTime = 0;	//毫秒
	private Boolean _isPlayingTimerStarted = false;
	
	/**
	 * Each stall adds one entry here and one in _stickTimeSpansDate, but trimming old dates
	 * shortens only the date list, so the two can differ in length.
	 */
	private ArrayList<Double> _stickTimeSpans = null; // 每次卡的时长
	private ArrayList<Date> _stickTimeSpansDate = null; // 每次卡的记录时间
	
	
	private String _cookieID = null;
	private String _playID = null;
	private String _parentPlayID = null;
	private String _vdProfileID = null;
	private String _sdProfileID = null;
	
	/**
	 * Each time passed in for a bitrate is added to the total already stored for it.
	 */
	private HashMap<Integer, Double> _bitrates = null; // Key: 比特率， value：播放时长
	
	private ArrayList<ActionInfo> _userAction = null;
	/**
	 * Actions that have begun but not ended, keyed by the caller's id.
	 */
	private HashMap<Integer, ActionInfo> _actionList = null; // 用于匹配动作的开始和结束
	private HashMap<String, Integer> _errors = null; // key, 出错类型，value，次数
	public Boolean isBounce = false;
	
	public VideoInfo vidInfo = null;
	public int loadingTime = 0;			//loading花的毫秒
	public int serialNumber = 1;		//序号
	public int totalPlayTime = 0;		//页面播放总时长
	public int isPlayFailed = -1;		//播放是否失败，-1为未设置或默认值
	public String hostingPageUrl = null;
	public String hostingPageOriginalUrl = null;
	public String hostingPageTitle = null;
	public int clientTimeZone = 0;
	public String platform = null;
	public double currentBitrateKbps = 0;	
	public double framerateTotal = 0;	//帧率总和，与检查次数相除得到平均值
	public int framerateCheckTimes = 0;	//帧率检查次数
	public String geography = "-";
	public String os = null;
	public String browser = null;
	public int playedCount = 1;		//单页面播放次数
	
	private String _cmd = "vopl";
	
	public ArrayList<AdvStatusInfo> ownedAdvs = null;
	
	private StopWatch _stopWatch = null;
	
	public GeneralStatisticsVideoResult(String cmd)
	{
		this.isPlayFailed = -1;
		this.serialNumber = 1;
		this._stickTimeSpans = new ArrayList<Double>();
		this._stickTimeSpansDate = new ArrayList<Date>();
		this._isPlayingTimerStarted = false;
		this._playingTimerStartTime = new Date();
		this._playTime = 0;
		this._bitrates = new HashMap<Integer,Double>();
		this._userAction = new ArrayList<ActionInfo>();
		this._actionList = new HashMap<Integer, ActionInfo>();
		this._errors = new HashMap<String, Integer>();
		this.ownedAdvs = new ArrayList<AdvStatusInfo>();
		this._cmd = cmd;
		
		// In sfpl mode the clip length is fixed at _shiftClipLength before any clip exists.
		if (_cmd == "sfpl")
		{
			_clipLength = _shiftClipLength;
		}
		
		_stopWatch = new StopWatch();
	}
	
	public AdvStatusInfo getAdvStatusInfo(String advPlayID)
	{
		if (ownedAdvs == null)
			return null;
		
		for (AdvStatusInfo info : ownedAdvs)
		{
			if (advPlayID != null && advPlayID.equals(info.advPlayID))
			{
				return info;
			}
		}
		
		return null;
	}
	
	public ClipView GetClipViewByPosition(double position)
	{
		if (_cmd == "lvpl")
		{
			return null;
		}
		else if (_cmd == "vopl")
		{
			int index;
			// Example: 200 long with 50 clips gives a clip length of 4, so position 13 maps to
			// clip 3.
			index = (int)Math.floor(position / _clipLength);
			
			if (index < 0 || index > _clipViews.length)
				return null;
			else if (index == _clipViews.length)
			{
				double duration = ((VodMetaInfo)_metaData).videoDuration;
				if (duration == 0)
					return null;
				else
				{
					if (Math.abs(position - duration) < 10)  //在后10秒中的位置最后clip位置
					{
						index -= 1;
						return _clipViews[index];
					}
					else
						return null;
					
				}
			}
			else
				return _clipViews[index];
		}
		else if (_cmd == "sfpl")
		{
			int index = (int)Math.floor(position / _clipLength);
			// The block number is made relative to the current head of the array.
			index -= clipViewBegin;
			
			if(index >= 0  && index < _clipViews.length)  //位置合适时
			{
				return _clipViews[index];
			}
			else if (index < 0)   //位置不足前端时
			{
				// The array grows at the front by the shortfall, old clips move right, and
				// clipViewBegin goes back by the same amount.
				int insertLength = Math.abs(index);
				ClipView[] tempViews = new ClipView[_clipViews.length + insertLength];
				for (int i = insertLength; i < tempViews.length && i - insertLength < _clipViews.length; i++)
				{
					tempViews[i] = _clipViews[i - insertLength];
				}
				_clipViews = tempViews;
				
				clipViewBegin -= insertLength;
				
				return _clipViews[0];
			}
			else if (index + clipViewBegin < 1440)  //位置不足后端时
			{
				// Example: head 0, 30 blocks, index 31: the array grows to 61 and slots 30 to 60
				// get new ClipViews numbered from clipViewBegin.
				ClipView[] tempViews = new ClipView[index + 30];
				for (int i = 0; i < _clipViews.length; i++)
					tempViews[i] = _clipViews[i];
				for (int i = _clipViews.length; i < tempViews.length; i++)
					tempViews[i] = new ClipView(clipViewBegin + i);
				
				_clipViews = tempViews;
				return _clipViews[index];
			}
			
			return null;
		}
		
		return null;
	}
	
	/**
	 * The index is a raw array slot and is not shifted by clipViewBegin.
	 */
	public ClipView GetClipViewByIndex(int index)
	{
		if (_clipViews != null && index >= 0 && index < _clipViews.length)
			return _clipViews[index];
		else
			return null;
	}
	
	public String getCmd()
	{
		return _cmd;
	}
	
	public String getPlayID()
	{
		return _playID;
	}
	
	public void setPlayID(String playID)
	{
		_playID = playID;
	}
	
	public String getParentPlayID()
	{
		return _parentPlayID;
	}
	
	public void setParentPlayID(String parentPlayID)
	{
		_parentPlayID = parentPlayID;
	}
	
	public String getCookieID()
	{
		return _cookieID;
	}
	
	public void setCookieID(String cookieID)
	{
		_cookieID = cookieID;
	}
	
	public String getVdProfileID()
	{
		return _vdProfileID;
	}
	
	public void setVdProfileID(String vdProfileID)
	{
		_vdProfileID = vdProfileID;
	}
	
	public String getSdProfileID()
	{
		return _sdProfileID;
	}
	
	public void setSdProfileID(String sdProfileID)
	{
		_sdProfileID = sdProfileID;
	}
	
	public double getClipLength()
	{
		return _clipLength;
	}
	
	public MetaInfo getMetaData()
	{
		return _metaData;
	}
	
	public void setMetaData(MetaInfo metaData)
	{
		this._metaData = metaData;
	}
	
	public void addBitrateKbps(int bitrate, double timeSpan)
	{
		if (_bitrates.containsKey(bitrate))
		{
			_bitrates.put(bitrate, _bitrates.get(bitrate) + timeSpan);
		} 
		else 
		{
			_bitrates.put(bitrate, timeSpan);
		}

	}
	
	public HashMap<Integer, Double> getAllBitrates()
	{
		return _bitrates;
	}
	
	public void beginAction(int id, ActionInfo actionBeginInfo)
	{
		// An id that is already pending is replaced.
		_actionList.put(id, actionBeginInfo);
	}
	
	public void endAction(int id)
	{
		// Ending drops the pending entry only; its elapsed time is not stored.
		_actionList.remove(id);
	}

	public void addUserAction(ActionInfo actionInfo, long timeSpan) 
	{
		addUserAction(actionInfo.getActionName(), actionInfo.getCategory(),
				actionInfo.getLabel(), actionInfo.getValue(), timeSpan);
	}
	
	/**
	 * Matching depends on ActionInfo.equals. A match gets a count one higher and the two durations
	 * summed, and is moved to the end of the list.
	 */
	public void addUserAction(String actionName, String category,
			String label, int value, long timeSpan)
	{
		ActionInfo actInfo = new ActionInfo(actionName, category, label, value, timeSpan);
		
		for (int i = 0; i < _userAction.size(); i++)
		{
			 if (_userAction.get(i).equals(actInfo))
			 {
				 actInfo.setTimes(_userAction.get(i).getTimes() + 1);
				 actInfo.setDuration(_userAction.get(i).getDuration() + timeSpan);
				 _userAction.remove(i);
				 _userAction.add(actInfo);
				 return;
			 }
		}
		
		_userAction.add(actInfo);
	}
	
	public void addUserAction(String actionName, String category,
			String label, int value)
	{
		ActionInfo actInfo = new ActionInfo(actionName, category, label,  value);
		
		for (int i = 0; i < _userAction.size(); i++)
		{
			 if (_userAction.get(i).equals(actInfo))
			 {
				 actInfo.setTimes(_userAction.get(i).getTimes() + 1);
				 _userAction.remove(i);
				 _userAction.add(actInfo);
				 return;
			 }
		}
		
		_userAction.add(actInfo);
	}
	
	/**
	 * Works on a copy of the recorded list, so pending actions are counted in without being
	 * stored.
	 */
	public ArrayList<ActionInfo> getUserActions()
	{
		ArrayList<ActionInfo> userActions = new ArrayList<ActionInfo>(_userAction);
		
		for (Map.Entry<Integer, ActionInfo> tempAction : _actionList.entrySet())
		{
			ActionInfo actInfo = tempAction.getValue();
			// The pending ActionInfo objects are changed in place. Their duration is reset each
			// call to the time since their start date, so repeated calls don't add it twice.
			long timeSpan = new Date().getTime() - actInfo.getDate().getTime();	
			actInfo.setDuration(timeSpan);
			
			boolean isFind = false;
			for (int i = 0; i < userActions.size(); i++)
			{
				if (userActions.get(i).equals(actInfo))
				{
					actInfo.setTimes(userActions.get(i).getTimes() + 1);
					actInfo.setDuration(userActions.get(i).getDuration() + timeSpan);
					userActions.remove(i);
					userActions.add(actInfo);
					isFind = true;
					break;
				}
			}
			
			if (!isFind)
				userActions.add(actInfo);
		}
		
		return userActions;
	}
	
	public void addError(String errorType)
	{
		if (_errors.containsKey(errorType))
		{
			int times = _errors.get(errorType) + 1;
			_errors.put(errorType, times);
		} 
		else 
		{
			_errors.put(errorType, 1);
		}
	}
	
	public HashMap<String, Integer> getErrors()
	{
		return _errors;
	}

	public void AddStickTimeSpan(double timeSpan)
	{
		_stickTimeSpans.add(timeSpan);
		_stickTimeSpansDate.add(new Date());
	}
	
	/**
	 * Extends the most recent stall without a new timestamp; does nothing if no stall is recorded.
	 */
	public void AddToLastStickTime(double timeSpan)
	{
		if (_stickTimeSpans != null && _stickTimeSpans.size() > 0)
		{
			int idx = _stickTimeSpans.size() - 1;
			double stickTimeSpan = _stickTimeSpans.get(idx) + timeSpan;
			_stickTimeSpans.set(idx, stickTimeSpan);
		}
	}
	
	public ArrayList<Double> getStickTimeSpans() 
	{
		return _stickTimeSpans;
	}
	
	public int getStickTimes()
	{
		return FluencyInfoProvider.getStickTimes(_stickTimeSpans);
	}
	
	//传入分钟，取多少分钟以内的卡次数
	public int getRecentStickTimes(int minutes)
	{
		return FluencyInfoProvider.getRecentStickTimes(_stickTimeSpansDate, minutes);
	}
	
	//传入卡次数，计算最近指定次数那么多次卡的时长之和
	public int getRecentStickDuration(int times)
	{
		double duration = FluencyInfoProvider.getRecentTotalStickDuration(_stickTimeSpans, times);
		// Partial units are rounded up, so 2.1 becomes 3.
		return (int)Math.ceil(duration);
	}
	
	public int getTotalStickDuration()
	{
		double duration = FluencyInfoProvider.getTotalStickDuration(_stickTimeSpans);
		return (int)Math.ceil(duration);
	}
	
	public int getFluency()
	{
		return FluencyInfoProvider.getFluency(_stickTimeSpans, this.getPlayingTime());
	}
	
	//传入分钟，获取最近分钟的流畅度
	public int getRecentFluency(int minutes)
	{
		int times = getRecentStickTimes(minutes);
		int totalPlayingTime = this.getPlayingTime();
		
		int totalSeconds;
		// The window is capped by the time actually played. Example: 5 minutes after 200 seconds
		// of play gives a 200-second window.
		if (minutes * 60 < totalPlayingTime)
			totalSeconds = minutes * 60;
		else
			totalSeconds = totalPlayingTime;
		
		return FluencyInfoProvider.getRecentFluency(_stickTimeSpans, times, totalSeconds);
	}
	
	public ClipView[] getClipViews()
	{
		return _clipViews;
	}
	
	public void createClipViews()
	{
		if (_cmd == "lvpl")
		{
			return;
		}
		else if (_cmd == "vopl")
		{
			// vopl mode needs the video duration from metadata, so setMetaData must be called
			// first.
			if (_metaData == null)
			{
				TrackerLog.e("Error", "_metaData should not be NULL");
				return;
			}
			
			double videoDuration = ((VodMetaInfo)_metaData).videoDuration;
			
			// Existing clips are kept; resetVideoResult sets the array to null before calling this
			// again.
			if (_clipViews != null)
			{
				return;
			}
			else
			{
				// The floor keeps the clip length above zero.
				if (videoDuration < 0.1)
				{
					videoDuration = 0.1;
				}
				
				int segment = 50;
				if (videoDuration < _100classificationSeconds)
				{
					segment = 50;
				}
				else if (videoDuration< _200classificationSeconds)
				{
					segment = 100;
				}
				else 
				{
					segment = 200;
				}
				
				// Example: a 450-long video gets 100 segments of 4.5 each.
				_clipLength = videoDuration / segment;
				_clipViews = new ClipView[segment];
				
				for (int i = 0; i < segment; i++)
				{
					_clipViews[i] = new ClipView(i);
				}
			}
		}
		else if (_cmd == "sfpl")
		{
			// sfpl starts with 30 blocks at the clip length set in the constructor, and
			// GetClipViewByPosition adds more as needed.
			int segment = 30;  //生成30块
			_clipViews = new ClipView[segment];
			
			for (int i = 0; i < segment; i++)
			{
				_clipViews[i] = new ClipView(i);
			}
		}
	}
	
	public void startPlayingTimer()
	{
		// A second start while running is ignored, so the running span's start time is not moved.
		if (_isPlayingTimerStarted == true)
		{
			return;
		}
		
		_isPlayingTimerStarted = true;
		_playingTimerStartTime = new Date();
		_stopWatch.resetWatch();
		_stopWatch.startWatch();
		TrackerLog.i("Info", "开始播放计时");
	}

	public void stopPlayingTimer()
	{
		if (_isPlayingTimerStarted == false)
		{
			return;
		}
		
		Date nowDate = new Date();
		
		_stopWatch.pauseWatch();
		double playTimeSpan = nowDate.getTime() - _playingTimerStartTime.getTime();
		double timeSpan = _stopWatch.getTimeCount();
		// Wall-clock time is replaced by the stopwatch when it is negative or differs from it by
		// more than the stopwatch value. Example: wall 5000, stopwatch 2000 gives 3000/2000=1.5,
		// so 2000 is used.
		if (playTimeSpan < 0 || Math.abs(playTimeSpan - timeSpan) / timeSpan > 1) //系统时间偏差过大时改用秒表计时
		{
			playTimeSpan = timeSpan;
		}
		
		_playTime += playTimeSpan;
		_isPlayingTimerStarted = false;
		TrackerLog.i("Info", "结束播放计时");
	}
	
	/**
	 * Returns whole seconds, rounded; a running span is included without stopping the timer.
	 */
	public int getPlayingTime()
	{
		if (_isPlayingTimerStarted == false)
		{
			TrackerLog.i("Info", "获取播放时长，目前状态不是Playing");
			return (int)Math.round(_playTime / 1000);
		} 
		else 
		{
			TrackerLog.i("Info", "获取播放时长，目前状态：Playing");
			double totalTime;
			Date nowDate = new Date();
			double playTimeSpan = nowDate.getTime() - _playingTimerStartTime.getTime();
			double timeSpan = _stopWatch.getTimeCount();
			if (playTimeSpan < 0 || Math.abs(playTimeSpan - timeSpan) / timeSpan > 1)
			{
				playTimeSpan = timeSpan;
			}
			totalTime = _playTime + playTimeSpan;
			return (int)Math.round(totalTime / 1000);
		}

	}
	
	public Date loadingBeginTime = null;
	
	public int getLoadingTime()
	{
		Date nowTime;
		int ret = 0;
		
		// While no result is set, the time since loadingBeginTime is added to the stored
		// loadingTime.
		if (isPlayFailed == -1) //播放结果未设置
		{
			if (loadingBeginTime != null)
			{
				nowTime = new Date();
				ret = loadingTime + (int)(nowTime.getTime() - loadingBeginTime.getTime());
			}
			else
				ret = loadingTime;
		}
		else
			ret = loadingTime;
		
		return ret;
	}
	
	//查找是否有广告被弹跳
	public int getIsAdvBounced()
	{
		int count =0;
		count = ownedAdvs.size();
		for (int i = 0; i < count; i++)
		{
			if(ownedAdvs.get(i).isFinished == false)
			{
				return 1;
			}
		}
		
		return 0;
	}
	
	//如果广告被弹跳，获取哪个广告
	public String getBouncedAdvID()
	{
		int count =0;
		count = ownedAdvs.size();
		for (int i = 0; i < count; i++)
		{
			if(ownedAdvs.get(i).isFinished == false)
			{
				// The first unfinished ad in list order is reported; "-" means none.
				return ownedAdvs.get(i).videoInfo.VideoID;
			}
		}
		
		return "-";
	}
	
	//计算平均帧率
	public double getAverageFramerate()
	{
		if (framerateCheckTimes > 0)
			return framerateTotal / framerateCheckTimes;
		else
			return 0;
	}
	
	public String getEditorListString()
	{
		if (vidInfo == null)
		{
			// Without video info the same shape is kept: ten "-" fields, each followed by "~".
			return "-~-~-~-~-~-~-~-~-~-~";
		}
		else
		{
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(standardString(vidInfo.extendProperty1));
			stringBuilder.append("~");
			stringBuilder.append(standardString(vidInfo.extendProperty2));
			stringBuilder.append("~");
			stringBuilder.append(standardString(vidInfo.extendProperty3));
			stringBuilder.append("~");
			stringBuilder.append(standardString(vidInfo.extendProperty4));
			stringBuilder.append("~");
			stringBuilder.append(standardString(vidInfo.extendProperty5));
			stringBuilder.append("~");
			stringBuilder.append(standardString(vidInfo.extendProperty6));
			stringBuilder.append("~");
			stringBuilder.append(standardString(vidInfo.extendProperty7));
			stringBuilder.append("~");
			stringBuilder.append(standardString(vidInfo.extendProperty8));
			stringBuilder.append("~");
			stringBuilder.append(standardString(vidInfo.extendProperty9));
			stringBuilder.append("~");
			stringBuilder.append(standardString(vidInfo.extendProperty10));
			stringBuilder.append("~");
			return stringBuilder.toString();
		}
	}
	
	private String standardString(String str)
	{
		if (str == null || str.length() == 0)
		{
			return "-";
		} 
		else
		{
			return str;
		}
		
	}
	
	/**
	 * Ids, mode, playedCount and clipViewBegin are left as they are.
	 */
	public void resetVideoResult()
	{
		this.serialNumber = 1;
		this._stickTimeSpans.clear();
		this._stickTimeSpansDate.clear();
		this._actionList.clear();
		this._userAction.clear();
		this._errors.clear();
		this.loadingTime = 0;
		this._bitrates.clear();
		this.framerateTotal = 0;
		this.framerateCheckTimes = 0;
		this.ownedAdvs.clear();
		// A running timer is stopped, zeroed and started again, so time is counted from the reset
		// onward.
		if (_isPlayingTimerStarted)
		{
			stopPlayingTimer();
			_playTime = 0;
			startPlayingTimer();
		}
		else
		{
			_playTime = 0;
		}
		
		// Clips are rebuilt only if they existed, and in vopl mode they are sized from the current
		// metadata.
		if (_clipViews != null)
		{
			_clipViews = null;
			createClipViews();
		}
	}
}
