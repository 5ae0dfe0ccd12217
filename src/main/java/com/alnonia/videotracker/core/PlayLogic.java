/*
 * Tracks one playback session and reports its statistics. The constructor builds a
 * GeneralStatisticsVideoResult and fills it with identity, hosting page, device and played-count
 * data. The player then drives the object through beginLoading, setMetaData, openSuccess or
 * openFailed, state changes, user events and finally end. Reports go out on a java.util.Timer
 * whose period starts at 5 seconds and doubles on each tick until it reaches a configured target,
 * and every report passes through SendGeneralStatistics, which limits non-forced sends to one per
 * 5 seconds, skips them while hidden, and picks an ad or general payload by the play command. The
 * timer thread and the caller share the timer fields, which synchronized methods and a
 * synchronized block in end guard.
 */
package com.alnonia.videotracker.core;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alnonia.videotracker.VideoTracker;
import com.alnonia.videotracker.config.VideoTrackerConfig;
import com.alnonia.videotracker.entity.ActionInfo;
import com.alnonia.videotracker.entity.MetaInfo;
import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.entity.VodMetaInfo;
import com.alnonia.videotracker.provider.IInfoProvider;
import com.alnonia.videotracker.provider.IShiftInfoProvider;
import com.alnonia.videotracker.provider.IVodInfoProvider;
import com.alnonia.videotracker.store.CookieStore;
import com.alnonia.videotracker.util.HashMapSerialize;
import com.alnonia.videotracker.util.TrackerLog;
import com.alnonia.videotracker.util.UniqueIDGenerator;

import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("UseSparseArrays")
public class PlayLogic {
	/** @private
	*/
	protected GeneralStatisticsVideoResult _videoResult = null;
	/** @private
	* 视频信息
	*/
	protected VideoInfo _videoInfo = null;
	/** @private
	* 播放次数
	*/
	protected int _playedCount = 0;
	/** @private
	* 存储之前一次的状态
	*/
	protected String _oldVideoState = null;
	/** @private
	* 视频状态处理类
	*/
	protected VideoStateHandler _currentHandler = null;
	/** @private
	* 发送数据的定时器
	*/
	protected Timer _dataSendingTimer = null;
	/** @private
	* 发送数据的定时器任务
	*/
	protected TimerTask _dataSendingTimerTask = null;
	/** @private
	* 播放实例的ID
	*/
	protected String _playID = null;
	/** @private
	* 回放时的 原直播 ID
	*/
	protected String _parentPlayID = null;
	/** @private
	* 点播永久Profile ID
	*/
	protected String _vdProfileID = null;
	/** @private
	* 视D Profile ID
	*/
	protected String _sdProfileID = null;
	/** @private
	* 由VD Profile ID和SD Profile ID组成的存储键
	*/
	protected String _profileKey = null;
	/** @private
	* 视频的Meta Info
	*/
	protected MetaInfo _metaData = null;
	/** @private
	* 缓冲时间
	*/
	protected int _loadingTime = -1;
	/** @private
	* 信息提供对象
	*/
	protected IInfoProvider _infoProvider = null;
	/** @private
	* 当前状态
	*/
	protected String _currentState = null;
	/** @private
	 * 上一次发送数据的时间，用以比较是否>=5s
	 */
	protected Date _previousSendGeneralStatisticsTime = null;
	/**
	 * 上次发送显示定位数据时间
	 */
	protected Date _previousSDDataSendTime = null;
	/** @private
	 * 视频准备好，有缓冲时间
	 */
	protected Boolean _isVideoReady = false;
	/**
	 * 表示是否成功结束
	 */
	protected Boolean _isSuccessfullyEnd = false;
	/**
	 * 表示是否结束
	 */
	protected Boolean _isEnd = false;
	/** @private
	* 保存上次发送的全部数据
	*/
	protected String _previousData = null;
	/**private
	   *命令字
	   */
	protected String _playCmd = "vopl";
	
	/**
	 * Becomes true once setVideoInfo accepts a VideoInfo with a matching VideoID; every later call
	 * is refused and logged.
	 */
	private Boolean _isVideoInfoSetted = false;
	/**
	   *两次数据发送之间的最小时间间隔
	   */
	protected final int _minDataSendInterval = 5000;
	/**
	   *30秒更新显示定位数据时间间隔
	   */
	protected final int _minSDDataSendInterval = 30000;

    /**
     * Passed to CookieStore, VideoTracker, HostingPageInfoProvider and GeographyProvider, so it
     * must be valid for the whole session.
     */
    private Context _context;
    private final int _initInterval = 5000;
    private final int _loadingInterval = 5000;
   
  /**
   * Order matters here: the profile key, the video info and the play command must all be set
   * before initGeneralStatistics runs on the last line, because it builds the result from the
   * command and calls getPlayedCount, which reads the profile key and the VideoID.
   */
  public PlayLogic(String playId,String  parentPlayId,String  vdProfileId, String  sdProfileId, VideoInfo vidInfo, IInfoProvider infoProvider, String playCmd,
        Context context) {
        this._context = context;
        this._playID = playId;
        this._parentPlayID = parentPlayId;
        this._vdProfileID = vdProfileId;
        this._sdProfileID = sdProfileId;
        // The key joins both IDs, so "a" and "b" give "a--b"; it selects the CookieStore that
        // holds the played counts, so counts are kept apart for each profile pair.
        this._profileKey = vdProfileId + "--" + sdProfileId;
        this._isVideoReady = false;
        this._videoInfo = vidInfo;
        this._infoProvider = infoProvider;
        // The session starts in "initialized"; HandleVideoStateChanged compares new states against
        // _oldVideoState to decide whether a handler switch is needed.
        this._oldVideoState = "initialized";
        this._currentHandler = new InitialVideoStateHandler(this);
        this._currentHandler.beginHandle("initialized");
        this._previousSendGeneralStatisticsTime = new Date();
        // Backdating by 5000 ms lets the first non-forced send pass the interval check at once:
        // created at T, stored T-5000, so a send at T sees a difference of 5000, which is >= 5000.
        this._previousSendGeneralStatisticsTime.setTime(this._previousSendGeneralStatisticsTime.getTime() - this._minDataSendInterval);
        this._previousSDDataSendTime = new Date();
        // The same backdating by 30000 ms makes the first general send also carry the SD data.
        this._previousSDDataSendTime.setTime(this._previousSDDataSendTime.getTime() - this._minSDDataSendInterval);
        this._playCmd = playCmd;
        this.actionList = new HashMap<Integer,ActionInfo>();
        // The reference for the 24-hour reset in DataSendingTimer_Tick and for totalPlayTime in
        // SendGeneralStatistics.
        playerCreateTime = new Date();
        TrackerLog.i("Info", playId + " is " + _playCmd);
        initGeneralStatistics();
    }

  /**
  *  设置视频编号
  * @param  vidInfo  视频信息对象
  */
  public void setVideoInfo(VideoInfo vidInfo) {
        // A replacement is accepted only when its VideoID equals the one stored on the result by
        // initGeneralStatistics, so the session's video identity cannot change; note that
        // _videoInfo itself is not updated, so getPlayedCount keeps using the VideoInfo given to
        // the constructor.
        if (!this._isVideoInfoSetted) {
            if (vidInfo == null) {
                TrackerLog.e("Error", "[CPlayLogic.setVideoInfo] Parameter pVideoInfo should not be NULL");
            } else if (vidInfo.VideoID == null) {
                TrackerLog.e("Error", "[CPlayLogic.setVideoInfo] pVideoInfo->lpszVideoID should not be NULL.");
            } else if (this._videoResult.vidInfo.VideoID == null) {
                TrackerLog.e("Error", "[CPlayLogic.SetVideoInfo] Original VideoID should not be NULL.");
            } else if (vidInfo.VideoID.equals(this._videoResult.vidInfo.VideoID)) {
                this._videoResult.vidInfo = vidInfo;
                this._isVideoInfoSetted = true;
            } else {
                TrackerLog.e("Error", "[CPlayLogic.setVideoInfo] VideoID conflicts.");
            }
        } else {
            TrackerLog.e("Error", "[CPlayLogic.setVideoInfo] VideoInfo cannot be set more than once.");
        }
    }

  /**
  * 返回当前视频播放的次数，如果本地存在该视频的 ＩＤ，按＋１，如果不存在，看队列长度，如果已满40，随机删除第０－３９个位置的记 录，或新创建队列，如果未满，添加。
	    */
    public int getPlayedCount() {
        // A nonzero _playedCount means the store was already read and updated in this session, so
        // later calls, including the one from resetPlayer, return the cached value without
        // touching the store.
        if (_playedCount == 0) {
            // The stored value is a serialized map from VideoID to play count, kept separately
            // under each profile key.
            String serializedDictionary = CookieStore.getInstance(_profileKey,_context).getValue("_GVD_TRACKER_PlayedCountKey");
            if (serializedDictionary == null) {
                // The first play for this profile creates a one-entry map, {VideoID: 1}.
                HashMap<String, Integer> playedCountDictionary = new HashMap<String, Integer>();
                playedCountDictionary.put(_videoInfo.VideoID, 1);
                this._playedCount = 1;
                CookieStore.getInstance(_profileKey,_context).addOrSetValue("_GVD_TRACKER_PlayedCountKey",
                        HashMapSerialize.Serialize(playedCountDictionary));
                return this._playedCount;
            } else {
                HashMap<String, Integer> playedCountDictionary = HashMapSerialize.Deserialize(serializedDictionary);
                if (playedCountDictionary.containsKey(this._videoInfo.VideoID)) {
                    // A stored count of 3 for this VideoID becomes 4 and is written back.
                    this._playedCount = playedCountDictionary.get(_videoInfo.VideoID) + 1;
                    playedCountDictionary.put(this._videoInfo.VideoID, this._playedCount);
                }
                
                else{
                    int length = playedCountDictionary.size();
                    // The map holds at most 40 videos; when it is full, one existing entry is
                    // removed before the new one is added, so the size stays at 40. Example:
                    // length 40 and a random value of 17.3 give removalIndex 17, so the loop skips
                    // 17 keys and removes the 18th in iteration order.
                    if (length >= 40) {
                        Double random = Math.random() * length;
                        int removalIndex = (int)Math.floor(random);
                        // Clamps the index into 0..length-1 before it is used to walk the key set.
                        if (removalIndex == length) {
                            removalIndex -= 1;
                        }
                        Set<String> keySet = playedCountDictionary.keySet();
                        for (String key : keySet) {
                            // The loop breaks right after the removal, so the key-set iterator is
                            // never advanced after the map has changed, which would otherwise risk
                            // a ConcurrentModificationException.
                            if (removalIndex <= 0) {
                            	playedCountDictionary.remove(key);
                                break;
                            }
                            removalIndex -= 1;
                        }
                    }
                    playedCountDictionary.put(this._videoInfo.VideoID, 1);
                    this._playedCount = 1;
                }
                // The whole map is serialized and written back on every computation, both for a
                // new video and for a repeat play.
                CookieStore.getInstance(_profileKey,_context).addOrSetValue("_GVD_TRACKER_PlayedCountKey",
                        HashMapSerialize.Serialize(playedCountDictionary));
                TrackerLog.i("PlayedCount","PlayedCount:"+this._playedCount);
                return this._playedCount;
            }
        } else {
        	TrackerLog.i("PlayedCount","PlayedCount:"+this._playedCount);
            return this._playedCount;
        }
    }
    
/**
  * 返回视频播放的时刻，通过细分后对视频类型进行判断，点播。返回视频的时刻，返回视频编排时间，直播返回视频播放时刻未播放 return-1
	    */
    public double getVideoPosition() {  
        // VOD and ad commands return the provider's position directly. Time-shift turns the
        // provider's Date into seconds since midnight, so 01:02:03 gives 3600 + 120 + 3 = 3723.
        // Any other command, or no provider, gives -1. The casts require the provider to implement
        // the interface that matches the command, or a ClassCastException follows.
        if (_infoProvider != null) {
            if (_playCmd == "vopl" || _playCmd == "adpl") {
                return ((IVodInfoProvider)_infoProvider).getPosition();
            } else if (_playCmd == "sfpl") {
                Date date = ((IShiftInfoProvider)_infoProvider).getPosition();
                return date.getHours() * 3600 + date.getMinutes() * 60 + date.getSeconds();
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }
   
/**
  * 1.如果码率不能变化，返回初始化后的码率，可变从InfoProvider 获得
	    */
    public int getCurrentBitrate() {
        // Requires setMetaData to have run first; the provider is asked only when the metadata
        // says the bitrate can change.
        if (_metaData.getIsBitrateChangeable() && _infoProvider != null) {
            return (int)_infoProvider.getBitrate();
        } else {
            return _metaData.getBitrateKbps();
        }
    }

    /**
  * 获得时间的总长度是判断是点播，还是直播，直播返回-1， 点播返回点播的时间
	    */
    public double getTotalTime() {
        // For vopl and adpl the metadata must be a VodMetaInfo, because it is cast to one to read
        // the duration.
        if (_playCmd == "vopl" || _playCmd == "adpl") {
            return ((VodMetaInfo)_metaData).videoDuration;
        } else {
            return -1; //as not vod type
        }
    }

    /**
     * 获得时移日期
	    */
    public Date getVideoDate() {
        if (_playCmd == "sfpl") {
            Date date = ((IShiftInfoProvider)_infoProvider).getPosition();
            // Keeps only year, month and day from the time-shift position, so the result is that
            // day at local midnight.
            return new Date(date.getYear(), date.getMonth(), date.getDate());
        }
        return null;
    }

   /**
    * Loading 之前的准备工作
	    */
    public void beginLoading() {
        // Stamps the loading start on the result and starts reporting; if no metadata has been set
        // yet, initDataSendingTimer chooses the fixed 5-second tick.
        _videoResult.loadingBeginTime = new Date();
        TrackerLog.i("Info","beginLoading准备初始化数据发送");
        initDataSendingTimer();
    }

     /**
     * 获得元数据信息。包括码率，时间信息信息。
	    */ 
    public void setMetaData(MetaInfo metaData) {
        // Stored both here and on the result; initDataSendingTimer reads the result's copy to
        // choose between the VOD and the live schedule. Clip views are created only for vopl and
        // sfpl.
        _metaData = metaData;
        _videoResult.setMetaData(metaData);
        if (_playCmd == "vopl" || _playCmd == "sfpl") {
            _videoResult.createClipViews();
        }
    }

  /**
   * 设置页面的路径
	    */
    public void setPageUrl(String pageUrl) {
        _videoResult.hostingPageUrl = pageUrl;
    }     

     /**
     * 设置页面的标题
	    */
    public void setPageTitle(String pageTitle) {
        _videoResult.hostingPageTitle = pageTitle;
    }

      /**
     * 打开成功的操作
	    */ 
    public void openSuccess() {
        // Runs once: it captures the loading time, marks the play as not failed (0), and restarts
        // the timer so the schedule now reflects the metadata. It then replays the latest state
        // recorded while not ready, because OnCurrentStateChanged forwards states only once the
        // video is ready.
        if (!_isVideoReady) {
            _isVideoReady = true;
            _loadingTime = getVideoResult().getLoadingTime();
            _videoResult.isPlayFailed = 0;
            _videoResult.loadingTime = _loadingTime;
            TrackerLog.i("Info","opensuccess init timer");
            initDataSendingTimer();
            if (_currentState != null && _currentState != "") {
                OnCurrentStateChanged(_currentState);
                TrackerLog.i("Info", "openSuccess into state:" + _currentState);
            }
        } else {
            TrackerLog.i("Info", "openSuccess function should not be executed more than once.");
        }
    }
/**
   * 打开失败的操作
	    */ 
    public void openFailed() {
        // A loading time is kept only when positive; the play is marked failed (1) and ended
        // unsuccessfully, which forces a final send.
        int loadingTime = getVideoResult().getLoadingTime();
        if (loadingTime > 0) {
            _loadingTime = loadingTime;
            _videoResult.loadingTime = _loadingTime;
        }
        _videoResult.isPlayFailed = 1;
        end(false);
    }

     /**
     * 监听用户事件。判断接收是否合法。满条件，接收之，调用add所添加的Action
     * @param   actionName   动作名称
	 * @param   category     类型
	 * @param   label        标签
	 * @param   value        值
	 * @return  接收是否合法，true or false
	    */ 
    public Boolean traceEvent(String actionName,String category,String label,int value) {
        // Null arguments are logged and rejected; any argument over 32 characters is rejected
        // without a log, so a 33-character label just returns false.
        if (actionName == null) {
            TrackerLog.e("Error", "[CPlayLogic.traceEvent] Parameter actionName should not be NULL");
            return false;
        } else if (category == null) {
            TrackerLog.e("Error", "[CPlayLogic.traceEvent] Parameter category should not be NULL");
            return false;
        } else if (label == null) {
            TrackerLog.e("Error", "[CPlayLogic.traceEvent] Parameter label should not be NULL");
            return false;
        } else if ((actionName.length() > 32) || (category.length() > 32) || (label.length() > 32)) {
            return false;
        } else {
            _videoResult.addUserAction(actionName, category, label, value);
            return true;
        }
    }

    /**
     * Events begun but not yet ended, keyed by the id that beginEvent returned; endEvent removes
     * them.
     */
    private HashMap<Integer,ActionInfo> actionList = null;
    /**
     * Starts at 1 and grows by one for each accepted beginEvent, so it never collides with the -1
     * that signals rejection.
     */
    private int eventId = 1;

     /**
     * 接收开始事件
     * @param   actionName   动作名称
	 * @param   category     类型
	 * @param   label        标签
	 * @param   value        值
     */
    
    public int beginEvent(String actionName,String category,String label,int value) {
        if (actionName == null) {
            TrackerLog.e("Error", "[CPlayLogic.beginEvent] Parameter actionName should not be NULL");
            return -1;
        } else if (category == null) {
            TrackerLog.e("Error", "[CPlayLogic.beginEvent] Parameter category should not be NULL");
            return -1;
        } else if (label == null) {
            TrackerLog.e("Error", "[CPlayLogic.beginEvent] Parameter label should not be NULL");
            return -1;
        } else if ((actionName.length() > 32) || (category.length() > 32) || (label.length() > 32)) {
            return -1;
        } else {
            // The start time stored here is what endEvent subtracts to get the event's duration.
            ActionInfo act = new ActionInfo(actionName, category, label, value);
            act.setDate(new Date()) ;
            actionList.put(eventId, act);
            _videoResult.beginAction(eventId, act);
            // Post-increment returns the current id and then advances it: the first call returns 1
            // and the next returns 2.
            return eventId++;
        }
    }

   /**
     * 接收 结束事件
     * @param   id  动作的识别码
     * @return   接收是否合法，true or false
	    */    
    public boolean endEvent(int id) {
    	ActionInfo act ;
        // An unknown or already-ended id returns false. Otherwise the duration is computed, e.g.
        // begun at 10:00:00.000 and ended at 10:00:02.500 gives 2500 ms, recorded, and the entry
        // is dropped from both the map and the result.
        if ((act = actionList.get(id))!= null ) {
        	long millseconds = 0;
            millseconds = ( new Date()).getTime() - act.getDate().getTime();
            _videoResult.addUserAction(act, millseconds);
            actionList.remove(id);
            _videoResult.endAction(id);
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * 传过来错误的名字
     * @param errorName   错误名称
	 * @return   接收是否合法，true or false
	    */
    public Boolean onError(String errorName) {
        // Same rules as traceEvent: null is logged and rejected, and over 32 characters is
        // rejected without a log.
        if (errorName == null) {
            TrackerLog.e("Error", "[CPlayLogic.onError] Parameter errorName should not be NULL");
            return false;
        } else if (errorName.length() > 32) {
            return false;
        } else {
            _videoResult.addError(errorName);
            return true;
        }
    }
    
    /**
     * Reset by resetPlayer, so both the 24-hour check and totalPlayTime count from the latest
     * reset.
     */
    private Date playerCreateTime = null;

     //曲线爬坡间隔条件
     private synchronized void initDataSendingTimer() {
        // Cancels any earlier timer first, because both beginLoading and openSuccess call this
        // method and two timers would otherwise send in parallel.
        if (_dataSendingTimer != null) {
            _dataSendingTimer.cancel();
            _dataSendingTimer = null;
        }
        // Three schedules: without metadata a plain tick every 5 s; for vopl a doubling ramp
        // toward a target derived from the video duration; otherwise a ramp toward the config's
        // default target. The config values are multiplied by 1000 to turn them into milliseconds.
        if (_videoResult.getMetaData() == null) {
            _currentInterval =_minDataSendInterval;
            _dataSendingTimer = new Timer();
            _dataSendingTimerTask = new TimerTask() {
    			
    			@Override
    			public void run() {
    				DataSendingTimer_Tick();
    			}
    		};
            TrackerLog.i("Info","使用Loading的数据发送间隔");
        } else if (_playCmd == "vopl") {
            int videoDuration = (int)((VodMetaInfo)_videoResult.getMetaData()).videoDuration;
            TrackerLog.i("Info","VodMetaInfo.videoDuration = " + Integer.toString(videoDuration));
            _currentInterval = _minDataSendInterval;
            _targetInterval = VideoTrackerConfig.getGeneralDataSendingInterval(videoDuration) * 1000;
            _dataSendingTimer = new Timer();
            
            _dataSendingTimerTask  = new TimerTask() {
   			
    			@Override
    			public void run() {
    				DataSendingTimer_AscendTick();
    			}
    		};
            TrackerLog.d("Debug","使用VodPlay的数据发送间隔，间隔为" + _currentInterval);
        } else {
            _currentInterval = _minDataSendInterval;
            _targetInterval = VideoTrackerConfig.getGeneralDataSendingInterval() * 1000;
            _dataSendingTimer = new Timer();
            _dataSendingTimerTask = new TimerTask() {
    			
    			@Override
    			public void run() {
    				DataSendingTimer_AscendTick();
    			}
    		};
            TrackerLog.d("Debug","使用直播的数据发送间隔，间隔为" + _currentInterval);
        }
        // A delay of 0 makes the first tick fire at once; an ascending task then replaces this
        // timer with its own schedule on that first tick.
        _dataSendingTimer.schedule(_dataSendingTimerTask, 0, _currentInterval);
    }

    /**
     *创建一个新的视频结果对象
	    */
    private void initGeneralStatistics() {
       
        // Builds the result for the current play command and copies the cookie, profile and play
        // IDs onto it.
        _videoResult = new GeneralStatisticsVideoResult(_playCmd);

        VideoTracker tracker = VideoTracker.getInstance(this._vdProfileID, this._sdProfileID,_context);
        _videoResult.setCookieID(tracker.getCookieID());
        _videoResult.setVdProfileID(_vdProfileID);
        _videoResult.setSdProfileID(_sdProfileID);
        _videoResult.setPlayID(_playID);
        _videoResult.setParentPlayID(_parentPlayID);

        HostingPageInfoProvider hostingPageInfoProvider = new HostingPageInfoProvider(_context);
        // Title and URL come from HostingPageInfoProvider only when the result's value looks unset
        // (empty, null or "-"); the original URL is always recorded.
        if ( _videoResult.hostingPageTitle == "" || _videoResult.hostingPageTitle == null || _videoResult.hostingPageTitle == "-") {
            _videoResult.hostingPageTitle = hostingPageInfoProvider.getCurrentHostingPageTitle();
        }
        _videoResult.hostingPageOriginalUrl = hostingPageInfoProvider.getHostingPageURL();
        if ( _videoResult.hostingPageUrl == "" || _videoResult.hostingPageUrl == null || _videoResult.hostingPageUrl == "-") {
            _videoResult.hostingPageUrl = _videoResult.hostingPageOriginalUrl;
        }

        // The os, browser and platform fields are filled with the chip, manufacturer and device
        // names respectively.
        _videoResult.os = VideoTracker.getChipName();
        _videoResult.browser = VideoTracker.getMfrsName();
        _videoResult.platform = VideoTracker.getDeviceName();

        _videoResult.clientTimeZone = TimeZoneProvider.getTimeZone(); 
        TrackerLog.i("Info","TimeZone is " +_videoResult.clientTimeZone);
        _videoResult.vidInfo = _videoInfo;
        // getPlayedCount increments the stored count, so constructing a PlayLogic counts as one
        // play of the video.
        _videoResult.playedCount = getPlayedCount();

    }
    
    /**
     * Doubled by DataSendingTimer_AscendTick on each step until it reaches _targetInterval.
     */
    private int _currentInterval = 5000;//当前时间间隔
    private int _targetInterval = 5000;//目标时间间隔
    /**
     * Each call sends, then replaces the timer: while the current interval is below the target,
     * the next run is set one interval away and the interval doubles. Example with a 40000 ms
     * target: ticks at 0, 5, 15 and 35 s, and from 35 s a plain tick every 40 s (75, 115 s). With
     * a 30000 target the interval jumps from 20000 to 40000, so the tick at 35 s switches to every
     * 30 s.
     */
    private synchronized void DataSendingTimer_AscendTick() {
    //每一次循环后发送数据然后重新创建一个Timer对象，间隔逐次翻倍直至达到目标间隔
        if (_dataSendingTimer == null) {
            return; // end() has stopped the timer
        }
        DataSendingTimer_Tick();
        // Cancelling a Timer from inside one of its own tasks is allowed; the run already in
        // progress finishes, and a fresh Timer carries the next step.
        _dataSendingTimer.cancel();
        _dataSendingTimer = null;            
        _dataSendingTimerTask.cancel();
        _dataSendingTimerTask = null;
        _dataSendingTimer = new Timer();
        if (_currentInterval < _targetInterval) {
        	
            //发送数据定时器和自动执行定时器任务
            _dataSendingTimerTask = new TimerTask() {
    			
    			@Override
    			public void run() {
    				DataSendingTimer_AscendTick();
    			}
    		};
            _dataSendingTimer.schedule(_dataSendingTimerTask,
            		_currentInterval, _currentInterval);
            _currentInterval = _currentInterval * 2;
            
        } else {
        	//发送数据定时器和自动执行定时器任务
            
            _dataSendingTimerTask = new TimerTask() {
    			
    			@Override
    			public void run() {
    				DataSendingTimer_Tick();
    			}
    		};
            _dataSendingTimer.schedule(_dataSendingTimerTask, 
                _targetInterval, _targetInterval);
        }
    }


    /**
     * 倒数时发生定时器事件 依据loading状态不同按不同间隔发送数据
	    */
    private void DataSendingTimer_Tick() {
    	 // After 24 hours (86,400,000 ms) since creation or the last reset, resetPlayer starts a
    	 // new play ID and fresh statistics before this tick sends.
    	 Date currentTime = new Date();
  		 if(playerCreateTime != null && currentTime.getTime() - playerCreateTime.getTime() > 24 * 3600 * 1000){//如果是超过24小时，重置播放器
        	   resetPlayer();
         }
    	TrackerLog.i("Info","开始非强制性发送数据");
        SendGeneralStatistics(false);
    }
    
    

   /**
    * 发送,判断能够发送，若能发送，再根据强制发送进行第二次判断 
    * @param force   初始化时为false, 播放结束时为true。
	    */
    public void SendGeneralStatistics(Boolean force) {
    	TrackerLog.i("Info","以强制值为 " + force + "发送数据");
        // Nothing is sent unless VideoTrackerConfig.getIsSelected accepts this result's cookie ID.
        if (_videoResult != null && VideoTrackerConfig.getIsSelected(_videoResult.getCookieID())) {
        	TrackerLog.i("Info","统计信息存在");
            Date currentTime = new Date();  
             // Non-forced sends are dropped while the player is hidden; forced ones, from end and
             // setVisibility, still go through.
             if(!force && visibility != 1){
            	 //非强制性发送数据,且播放器不可见,则不发送数据
            	 return;
             }
             // end sets _isEnd only after its own forced send, so that last send passes and
             // everything after it is ignored.
             if(_isEnd){
            	 //如果播放器已经结束,那就不在响应
            	 return;
             }
            // With the last send at 12:00:00, a non-forced call at 12:00:04 is skipped and one at
            // 12:00:05 is sent; forced calls skip the check but still reset the reference time.
            if (force || (currentTime.getTime() - _previousSendGeneralStatisticsTime.getTime()) >= _minDataSendInterval) {
                _previousSendGeneralStatisticsTime = currentTime;
                Boolean isBounce = true;

                postLogData();
                if(_playCmd == "adpl"){
                	// The previous payload is handed to DataSender, and the string it returns is
                	// kept for the next send.
                	DataSender dataSender = new DataSender(_previousData);

                	// Ad plays send only ad info with the success flag; bounce, bitrate, play time
                	// and geography are filled only on the general path.
                	_previousData = dataSender.SendAdInfo(this._videoResult,_isSuccessfullyEnd);
                }
                else{

                	BounceInfoProvider bounceInfoProvider = new BounceInfoProvider();

                	// Bounce defaults to true for commands other than vopl, lvpl and sfpl.
                	if (_playCmd == "vopl") {
                		isBounce = bounceInfoProvider.getVodVideoIsBounce(_videoResult.getClipViews(), _videoResult.getPlayingTime());
                    } else if (_playCmd == "lvpl") {
                        isBounce = bounceInfoProvider.getLiveVideoIsBounce(_videoResult.getPlayingTime());
                    } else if (_playCmd == "sfpl") {
                        isBounce = bounceInfoProvider.getShiftVideoIsBounce(_videoResult.getPlayingTime());
                    }
                	_videoResult.isBounce = isBounce;

                	// Bitrate fallback order: the live provider, then the metadata's fixed value,
                	// then 0.
                	if(_infoProvider != null){
                		_videoResult.currentBitrateKbps = _infoProvider.getBitrate();
                	}
                	else if(_videoResult.getMetaData() != null){//没有信息提供对象时使用metainfo中的码率
                		_videoResult.currentBitrateKbps = _videoResult.getMetaData().getBitrateKbps();
                	}
                	else{
                		_videoResult.currentBitrateKbps = 0;
                	}

                	// Whole seconds since playerCreateTime: 90,500 ms gives 90.
                	_videoResult.totalPlayTime = (int)(currentTime.getTime() - playerCreateTime.getTime()) / 1000;

                	_videoResult.geography = GeographyProvider.getGeographyInfo(_context);

                	TrackerLog.i("Info","数据获取过程结束，构造URL，并等待发送");
                    //VideoResult 发送数据，sd数据每30秒发送一次

                    Boolean sendSd = false;
                    // SD data rides along with a general send only when at least 30 s have passed
                    // since the last SD send; with general sends at 0, 5, 15 and 35 s, SD goes out
                    // at 0 and 35 s.
                    if (((currentTime.getTime()) - _previousSDDataSendTime.getTime()) >= _minSDDataSendInterval) {
                        sendSd = true;
                        _previousSDDataSendTime = currentTime;
                    }
                    
                    DataSender dataSender = new DataSender(_previousData);
                    _previousData = dataSender.SendGeneralStatistics(_videoResult,sendSd); 
                    // When the sender reports a CVCS conflict, the session restarts under a new
                    // play ID.
                    if(dataSender.cvcsCheck){
                    	//如果是CVCS冲突，重置播放器，生成新的playID
                    	resetPlayer();
                    }
                }
            }
        }
    }

    /**
     * 把日志发出去
     */
    private void postLogData(){
    	// Does nothing unless a handler is registered on VideoTracker.onLogPost; otherwise it logs
    	// a readable dump of the profile IDs, the video info and the counters before each send.
    	if(VideoTracker.onLogPost == null){
    		return;
    	}
    	
    	VideoTracker.OnLogPost logPostHandler = VideoTracker.onLogPost;
    	
    	if(_videoResult.getVdProfileID() != null){
    		logPostHandler.log("VD Profile:" + _videoResult.getVdProfileID());
    	}
    	if(_videoResult.getSdProfileID() != null){
    		logPostHandler.log("SD Profile:" + _videoResult.getSdProfileID());
    	}


    	VideoInfo vidInfo = _videoResult.vidInfo;
    	logPostHandler.log("采样率:" + VideoTrackerConfig.getSamplingRate());
    	logPostHandler.log("视频原始名称:" + vidInfo.VideoOriginalName);
    	logPostHandler.log("视频名称:" + vidInfo.VideoName);
    	logPostHandler.log("频道名称:" + vidInfo.VideoTVChannel);
    	logPostHandler.log("网站栏目:" + vidInfo.VideoWebChannel);
    	logPostHandler.log("专题:" + vidInfo.VideoFocus);
    	logPostHandler.log("标签:" + vidInfo.VideoTag);
    	logPostHandler.log("CDN:" + vidInfo.Cdn);


    	// Bitrate is logged only when it is fixed; frame rate is logged whenever metadata exists
    	// and there is a VD profile.
    	if(_videoResult.getVdProfileID() != null && _videoResult.getMetaData() != null){
    		if(_videoResult.getMetaData().getIsBitrateChangeable() == false){
    			logPostHandler.log("比特率" + _videoResult.getMetaData().getBitrateKbps());
    		}

    		logPostHandler.log("帧率：" + _videoResult.getMetaData().getFramesPerSecond());
    	}
    	
    	logPostHandler.log("播放次数:" + _videoResult.playedCount);
    	logPostHandler.log("加载时间:" + _videoResult.getLoadingTime());
    	logPostHandler.log("播放长度:" + Math.round(_videoResult.getPlayingTime()));
    	logPostHandler.log("是否播放失败:" + String.valueOf(_videoResult.isPlayFailed == 1));
    	logPostHandler.log("缓冲次数:" + _videoResult.getStickTimes());
    	logPostHandler.log("缓冲时长:" + _videoResult.getTotalStickDuration());
    }

     /**
     * 结束播放并强制发送数据
     * @param   isSuccess    是否成功结束
     */
    public void end(Boolean isSuccess) {
        // Repeated calls do nothing. Clearing _isVideoReady stops later states from reaching the
        // handlers, and the forced send must run while _isEnd is still false, which is why the
        // flag is set last.
        if (_isEnd) {
            return;
        }
        this._isSuccessfullyEnd = isSuccess;
        this._isVideoReady = false;
        this.SendGeneralStatistics(true);

        // Uses the same lock as initDataSendingTimer and DataSendingTimer_AscendTick: if a tick
        // holds it first, the timer that tick creates is cancelled here; if end holds it first,
        // the tick sees null and returns.
        synchronized (this) {
        if(_dataSendingTimer != null){
	        _dataSendingTimer.cancel();
	        _dataSendingTimer = null;
        }
        if(_dataSendingTimerTask != null){
        	_dataSendingTimerTask.cancel();
        	_dataSendingTimerTask = null;
        }
        }
 
        _isEnd = true;
    }





    /**
     * 把现在的状态表示为添加的新状态，
     * @param state   状态
     */
    public void OnCurrentStateChanged(String state) {
        // The state is always recorded so openSuccess can replay it; only a ready video gets a
        // non-forced send (subject to the throttle and visibility) followed by the handler switch.
        this._currentState = state;
        if (this.getIsVideoReady()) {
            this.SendGeneralStatistics(false);
            this.HandleVideoStateChanged(state);
        }
    }

     /**
     * 切换处理程序
     * @param   state    状态
     */
    private void HandleVideoStateChanged(String state) {
        // A repeated state does nothing. A "buffering" that follows "seeking" is ignored and
        // _oldVideoState stays "seeking", so a later "playing" ends the seeking handler directly.
        if (this._oldVideoState == state) {
            return;
        } else if (_oldVideoState == "seeking" && state == "buffering") {
        	return ;
        } else {
        	// The old handler is ended with the name of the new state before the new handler
        	// begins, and only then is the state recorded as old.
        	VideoStateHandler stateHandler = VideoStateHandler.getInstance(this, state);
            _currentHandler.endHandle(state);
            _currentHandler = stateHandler;
            _currentHandler.beginHandle(state);
            _oldVideoState = state;
        }
    }
    
/**
  * 获得视频是否准备好
	    */
    public Boolean getIsVideoReady() {
        return _isVideoReady;
    }
    
/**
  * 获得视频结果
	    */ 
    public GeneralStatisticsVideoResult getVideoResult() {
        return _videoResult;
    }
    
/**
  * 得到之前的数据
	    */
    public String getPreviousData() {
        return this._previousData;
    }

    /**
   * 得到播放命令
	    */
    public String getPlayCmd() {
        return this._playCmd;
    }
    
    /**
     * 添加广告信息
	    */
    public void addAdvertismentInfo(AdvStatusInfo advInfo)
    {
        // Adds the ad to the result and tries a non-forced send, which the throttle or visibility
        // check may skip.
        this._videoResult.ownedAdvs.add(advInfo);
        //should sending immediately
        this.SendGeneralStatistics(false);
    }


    /**
     * 通知广告结束
     * @param   advPlayID    广告编号
     * @param finished          结束标志
	    */
    public Boolean notifyAdvEnd(String advPlayID,Boolean finished)
    {
        //should find out whether the advertisement item belongs to the own advertisements list
        int count = this._videoResult.ownedAdvs.size();
        for (int i = 0; i < count; i++)
        {
            // A linear search that updates the first ad whose play ID matches; a null ID or no
            // match returns false without sending.
            if (advPlayID != null && advPlayID.equals(this._videoResult.ownedAdvs.get(i).advPlayID))
            {
                this._videoResult.ownedAdvs.get(i).isFinished = finished;
                //should sending immediately
                this.SendGeneralStatistics(false);
                return true;
            }
        }
        return false;
    }

    /**
    * 将侦率加起来，同时将侦率检查次数加一
	    */
    public void checkFramerate() {
        if (this._infoProvider!=null) {
            double framerate = this._infoProvider.getFramesPerSecond();
            // Only positive readings count, so readings of 25, 0 and 30 give a total of 55 over 2
            // checks.
            if (framerate > 0) {//add framerate to the total framerate,and add 1 to the check times
                this._videoResult.framerateTotal = this._videoResult.framerateTotal+framerate;
                this._videoResult.framerateCheckTimes++;
            }
        }
    }
    
    //1为可见，0为不可见
    private int visibility = 1;
    
    /**
     * isPlayFailed of -1 means neither success nor failure has been recorded. Showing restarts the
     * loading clock; hiding adds the elapsed time, so 1200 ms stored plus 800 ms elapsed gives
     * 2000, and clears the start. Hiding always forces a send, which passes even though the player
     * is now hidden.
     */
    public void setVisibility(boolean visible){
    	if(visible){
    		visibility = 1;
    		if(this._videoResult.isPlayFailed == -1){
    			//播放器如果不是播放失败或者播放成功的状态,此时恢复播放器,则应该从新计时
    			this._videoResult.loadingBeginTime = new Date();
    		}
    		
    	}
    	else{
    		visibility = 0;
    		if(this._videoResult.isPlayFailed == -1 && this._videoResult.loadingBeginTime != null){
    			//播放器如果不是播放失败或者播放成功的状态，此时隐藏播放器,则停止计算loading
    			Date currentTime = new Date();
    			int loadingTime = this._videoResult.loadingTime + (int)(currentTime.getTime() - this._videoResult.loadingBeginTime.getTime());
    			this._videoResult.loadingBeginTime = null;
    			this._videoResult.loadingTime = loadingTime;
    		}
    		//隐藏播放器时立刻发送一次信息
    		this.SendGeneralStatistics(true);
    	}
    }
    
    //重置播放器相关信息
    private void resetPlayer(){
    	// Starts a new play under a fresh ID and creation time, resets the result's statistics and
    	// previous payload, and stamps the last-send time so the next non-forced send waits a full
    	// 5 s.
    	TrackerLog.i("Info","重置播放器");
    	//vt所有相关信息初始化
		_playID = UniqueIDGenerator.Generate();
		this._videoResult.setPlayID(_playID);
		playerCreateTime = new Date();
		//需要更新playedCount，playerCreateTime，playID等信息,并且重置统计数据
		this._videoResult.playedCount = getPlayedCount();
		
		// Runs after the new play ID and played count are set on the result.
		this._videoResult.resetVideoResult();
        _previousData = null;
        // Setting this to now, rather than backdating it as the constructor does, delays the next
        // non-forced send by the full interval.
        this._previousSendGeneralStatisticsTime = new Date();
    }
}
