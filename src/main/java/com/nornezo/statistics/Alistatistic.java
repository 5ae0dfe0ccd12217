package com.nornezo.statistics;

import android.app.Application;
import android.net.TrafficStats;
import android.taobao.windvane.WindVaneSDK;
import android.taobao.windvane.config.EnvEnum;
import android.taobao.windvane.jsbridge.api.WVAPI;

import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.UTPageHitHelper;
import com.ut.mini.UTTracker;
import com.ut.mini.core.sign.UTBaseRequestAuthentication;
import com.ut.mini.crashhandler.IUTCrashCaughtListner;
import com.nornezo.module.log.WLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Alistatistic implements IUTCrashCaughtListner, IStatistics {

    public static final String TAG = "Alistatistic";
    public static final String WASU_TRACKER = "wasu";

    private long registStartTime = 0, registEndTime = 0;
    private long loadStartTime = 0, loadEndTime = 0;

    private long pauseStartTime = 0, pauseEndTime = 0, pauseTotalTime = 0;
    private int ptimes = 0;
    private long bufferStartTime = 0, bufferEndTime = 0, bufferTotalTime = 0;
    private int btimes = 0;
    private ArrayList<String> bufferDurations = new ArrayList<>();
    private long playStartTime = 0, playEndTime = 0;
    private long seekStartTime = 0, seekEndTime = 0, seekTotalTime = 0;
    private int stimes = 0;
    private long prepareStartTime = 0, prepareEndTime = 0, prepareTotalTime = 0;

    private long rxBytesStart = 0, txBytesStart = 0, rxBytesEnd = 0, txBytesEnd = 0;

    private long p2pDataSendTime = 0, cdnData = 0, p2pLoadData = 0, p2pUploadData = 0, alldata = 0;
    private int SENDDATA_DURATION = 5 * 60 * 1000;
    private boolean SEND_DATA_OPEN = false;

    Application app;
    private PlayInfo info;
    private String tvid, userkey, enter;
    Timer timer;
    private long offsettime = 0;
    private NTPTime.TimeAdjustCallback timeAdjustCallback;

    public Alistatistic(Application application, String appKey, String appSecret, String tvid, String userkey) {
        this.app = application;
        this.tvid = tvid;
        this.userkey = userkey;
        UTAnalytics.getInstance().turnOnDebug();
        UTAnalytics.getInstance().setContext(application);

        UTAnalytics.getInstance().setAppApplicationInstance(application);
        UTAnalytics.getInstance().setRequestAuthentication(new UTBaseRequestAuthentication(appKey,appSecret));
        UTAnalytics.getInstance().setCrashCaughtListener(this);

        WindVaneSDK.setEnvMode(EnvEnum.ONLINE);
        WindVaneSDK.init(application,null,10,null);
        WVAPI.setup();
        timeAdjustCallback = new NTPTime.TimeAdjustCallback() {
            @Override
            public void adjustTime(long offset) {
                offsettime = offset;
            }
        };

        if(SEND_DATA_OPEN)
         new Thread(new NTPTime(timeAdjustCallback)).start();
    }

//////////////////////////////////////////////////////////////异常接口//////////////////////////////////////

    @Override
    public Map<String, String> onCrashCaught(Thread thread, Throwable throwable) {
        return new HashMap<String, String>();
    }

////////////////////////////////////////////////////////////注册接口////////////////////////////////////////////////////////

    @Override
    public void registBegin() {
        registStartTime = System.currentTimeMillis();
        WLog.i(TAG, "registBegin");
    }

    @Override
    public void registEnd(String result) {
        WLog.i(TAG, "registEnd");
        registEndTime = System.currentTimeMillis();
        Map<String, String> map = new HashMap<>();
        map.put("tvid", tvid);
        map.put("userkey", userkey);
        map.put("device", android.os.Build.DEVICE);
        map.put("chip", android.os.Build.HARDWARE);
        map.put("osName", "android");
        map.put("manufacturer", android.os.Build.MANUFACTURER);
        map.put("osVersion", android.os.Build.VERSION.SDK_INT + "");
        map.put("meta", getMeta());
        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("wasu_regist");
        builder.setDurationOnEvent(registEndTime - registStartTime);
        builder.setEventPage(UTPageHitHelper.getInstance().getCurrentPage());
        builder.setProperties(map);
        builder.setProperty("success", result);
        Map saveData = builder.build();
        UTTracker tracker = UTAnalytics.getInstance().getTracker(WASU_TRACKER);
        tracker.send(saveData);
        WLog.i(TAG, "registEnd");
    }
//////////////////////////////////////////////////////////////加载接口//////////////////////////////////////

    @Override
    public void loadBegin() {
        WLog.i(TAG, "loadBegin");
        loadStartTime = System.currentTimeMillis();
        WLog.i(TAG, "loadBegin");
    }

    @Override
    public void loadEnd(String result) {
        WLog.i(TAG, "loadEnd");
        loadEndTime = System.currentTimeMillis();
        Map<String, String> map = new HashMap<>();
        map.put("tvid", tvid);
        map.put("userkey", userkey);
        map.put("device", android.os.Build.DEVICE);
        map.put("chip", android.os.Build.HARDWARE);
        map.put("osName", "android");
        map.put("manufacturer", android.os.Build.MANUFACTURER);
        map.put("osVersion", android.os.Build.VERSION.SDK_INT + "");
        map.put("meta", getMeta());
        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("wasu_load");
        builder.setDurationOnEvent(loadEndTime - loadStartTime);
        builder.setEventPage(UTPageHitHelper.getInstance().getCurrentPage());
        builder.setProperties(map);
        builder.setProperty("success", result);
        WLog.i(TAG, map.toString());
        Map saveData = builder.build();
        UTTracker tracker = UTAnalytics.getInstance().getTracker(WASU_TRACKER);
        tracker.send(saveData);
        WLog.i(TAG, "loadEnd");
    }

//////////////////////////////////////////////////////////////播放接口//////////////////////////////////////

    @Override
    public void playBegin(PlayInfo info, String enter) {
        this.info = info;
        this.enter = enter;
        resetTime();
        playStartTime = System.currentTimeMillis();

        WLog.i(TAG, "playBegin");

        //播放开始时记录流量
        trafficInfosBegin();

        //播放开始上传打点数据
        playBeginAdjust();

        startSendDataByTimer();
    }

    /*需要上报下列字段：
    * UT数据采集字段
   tv_id
   mVideoId
   mVideoName
   mVideoBit
   assetType
    * */
    private void playBeginAdjust() {
        WLog.i(TAG, "playBeginAdjust");
        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("wasu_play_adjust");
        builder.setDurationOnEvent(0);
        builder.setEventPage(UTPageHitHelper.getInstance().getCurrentPage());
        Map<String, String> map = generatePlayinfoMaps(0, 0);
        map.put("play_adjust", "play_begin_adjust");
        map.put("status", "begin");
        builder.setProperties(map);
        Map saveData = builder.build();
        UTTracker tracker = UTAnalytics.getInstance().getTracker(WASU_TRACKER);
        tracker.send(saveData);
    }

    /*需要上报下列字段：
    * UT数据采集字段
   duration
   assetType
   mVideoId
   mVideoName
   enter
   * */
    private void playEndAdjust(int position, int duration) {
        WLog.i(TAG, "playEndAdjust");
        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("wasu_play_adjust");
        builder.setDurationOnEvent(0);
        builder.setEventPage(UTPageHitHelper.getInstance().getCurrentPage());
        Map<String, String> map = generatePlayinfoMaps(position, duration);
        map.put("play_adjust", "play_end_adjust");
        map.put("status", "end");
        builder.setProperties(map);
        Map saveData = builder.build();
        UTTracker tracker = UTAnalytics.getInstance().getTracker(WASU_TRACKER);
        tracker.send(saveData);
    }

    @Override
    public void onPause() {
        ptimes++;
        pauseStartTime = System.currentTimeMillis();
        WLog.i(TAG, "onPause");
    }

    @Override
    public void onResume() {
        pauseEndTime = System.currentTimeMillis();
        if (pauseStartTime != 0) {
            pauseTotalTime += pauseEndTime - pauseStartTime;
        }
        WLog.i(TAG, "resume (p1-p0)=" + (pauseEndTime - pauseStartTime) + "" + pauseTotalTime);
    }

    private Map<String, String> generatePlayinfoMaps(int position, int duration) {
        long playtime = playEndTime - playStartTime - bufferTotalTime
                - pauseTotalTime - seekTotalTime - prepareTotalTime;

        Map<String, String> map = new HashMap<>();
        map.put("tvid", tvid);
        map.put("meta", getMeta());
        map.put("userkey", userkey);
        map.put("device", android.os.Build.DEVICE);
        map.put("chip", android.os.Build.HARDWARE);
        map.put("osName", "android");
        map.put("manufacturer", android.os.Build.MANUFACTURER);
        map.put("osVersion", android.os.Build.VERSION.SDK_INT + "");
        map.put("begintime", playStartTime + "");
        map.put("endtime", playEndTime + "");
        map.put("time", playtime / 1000 + "");
        map.put("", pauseTotalTime + "");
        map.put("", bufferTotalTime + "");

        if(bufferDurations.size()<1) {
            map.put("", 0+ "");
        }else if(bufferDurations.size()==1) {
            map.put("", bufferDurations.get(0));//buff时长，多次用#
        }else {
            String duras="";
            for( String dur: bufferDurations)
                duras +="#"+ dur;
            duras=duras.substring(1);
            map.put("", duras);//buff时长，多次用#
        }
        map.put("", seekTotalTime + "");
        map.put("", prepareTotalTime + "");
        map.put("ptimes", ptimes + "");
        map.put("btimes", btimes + "");
        map.put("stimes", stimes + "");
        map.put("", (rxBytesEnd - rxBytesStart) + "");
        map.put("", (txBytesEnd - txBytesStart) + "");
        map.put("enter", enter);
        map.put("currentposition", position / 1000 + "");
        map.put("duration", duration / 1000 + "");

        if(info!=null) {
            map.put("mVideoId", info.mVideoId);
            map.put("mVideoName", info.mVideoName);
            map.put("mVideoUrl", info.mVideoUrl);
            map.put("mVideoBit", info.mVideoBit);
            map.put("", info.mVideoPpv);
            map.put("mVideoSite", info.mVideoSite);
            map.put("assetType", info.assetType);
            map.put("price", info.price);
            map.put("index", info.index);
            map.put("ADFree", info.adFree);
            map.put("", info.cdnOrP2p);
            map.put("Channel", info.channel);
            map.put("isvip", info.isvip);
            map.put("markprice", info.markprice);
        }else {
            map.put("mVideoId", "");
            map.put("mVideoName", "");
            map.put("mVideoUrl", "");
            map.put("mVideoBit", "");
            map.put("", "");
            map.put("mVideoSite", "");
            map.put("assetType", "");
            map.put("price", "");
            map.put("index", "");
            map.put("ADFree", "");
            map.put("", "");
            map.put("Channel", "");
            map.put("isvip", "");
            map.put("markprice", "");

        }
        return map;
    }

    @Override
    public void playEnd(int position,int duration) {
        trafficInfosEnd();
        playEndTime = System.currentTimeMillis();
        WLog.i(TAG, "playEnd t0=" + playStartTime + "" + playEndTime);

        playEndAdjust(position,duration);

        //结束播放时，结束定时统计
        endSendDataByTimer();

        if (playStartTime == 0 || playEndTime == 0) {
            WLog.i(TAG, "" + playStartTime + "" + playEndTime);
            return;
        }

        long playtime = playEndTime - playStartTime - bufferTotalTime
                - pauseTotalTime - seekTotalTime - prepareTotalTime;

        WLog.i(TAG, "playEnd playtime=" + playtime);

        if (playtime<=0 || playtime > 10 * 60 * 60 * 1000) {//时长大于10小时
            WLog.i(TAG, "time=" + playtime + ""+ bufferTotalTime+ ""+ pauseTotalTime + ""+seekTotalTime + ""+ prepareTotalTime);
            return;
        }
        //正常播放数据
        if (info != null)
            consume(info.mVideoId, info.traceid, position + "", info.price, playStartTime / 1000 + "", playEndTime / 1000 + "");

        Map<String, String> map = generatePlayinfoMaps(position, duration);
        map.put("status", "end");
        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("wasu_play");
        builder.setDurationOnEvent(playtime);
        builder.setEventPage(UTPageHitHelper.getInstance().getCurrentPage());
        builder.setProperties(map);
        Map saveData = builder.build();
        UTTracker tracker = UTAnalytics.getInstance().getTracker(WASU_TRACKER);
        long tsend=System.currentTimeMillis();
        if(tsend-sendPlayDataTime>200) {//防止重复发送数据
            WLog.i(TAG, "playend senddata=" + map.toString());
            sendPlayDataTime=tsend;
            tracker.send(saveData);
        }

        //重置时间
        resetTime();
    }

    long sendPlayDataTime=0;

    private void resetTime() {
        pauseStartTime = 0;
        pauseEndTime = 0;
        pauseTotalTime = 0;
        ptimes = 0;
        bufferStartTime = 0;
        bufferEndTime = 0;
        bufferTotalTime = 0;
        btimes = 0;
        bufferDurations.clear();
        playStartTime = 0;
        playEndTime = 0;
        seekStartTime = 0;
        seekEndTime = 0;
        seekTotalTime = 0;
        stimes = 0;
        prepareStartTime = 0;
        prepareEndTime = 0;
        prepareTotalTime = 0;
        rxBytesStart = 0;
        txBytesStart = 0;
        rxBytesEnd = 0;
        txBytesEnd = 0;
    }

    @Override
    public void seekBegin() {
        stimes++;
        seekStartTime = System.currentTimeMillis();
        WLog.i(TAG, "seekBegin s0=" + seekStartTime);
    }

    @Override
    public void seekEnd() {
        seekEndTime = System.currentTimeMillis();
        if (seekStartTime != 0) {
            seekTotalTime += seekEndTime - seekStartTime;
        } else {
            WLog.e(TAG, "seek 统计丢失一次");
        }
        WLog.i(TAG, "seekEnd (s1-s0)=" + (seekEndTime - seekStartTime) + "" + seekTotalTime);
        seekStartTime = 0;
    }

    @Override
    public void prepareBegin() {
        prepareStartTime = System.currentTimeMillis();
        WLog.i(TAG, "prepareBegin z0=" + prepareStartTime);
    }

    @Override
    public void prepareEnd() {
        prepareEndTime = System.currentTimeMillis();
        if (prepareStartTime != 0) {
            prepareTotalTime += prepareEndTime - prepareStartTime;
        } else {
            WLog.e(TAG, "prepare 统计丢失一次");
        }
        WLog.i(TAG, "prepareEnd (z1-z0)=" + (prepareEndTime - prepareStartTime) + "" + prepareTotalTime);
        prepareStartTime = 0;
    }

    @Override
    public void bufferBegin() {
        btimes++;
        bufferStartTime = System.currentTimeMillis();
        WLog.i(TAG, "bufferBegin b0=" + bufferStartTime);
    }

    @Override
    public void bufferEnd() {
        bufferEndTime = System.currentTimeMillis();
        if (bufferStartTime != 0) {
            long duration=bufferEndTime - bufferStartTime;
            if(duration>60*60*1000){//>1h
                duration=0;
            }
            bufferTotalTime +=duration;
            bufferDurations.add(duration+"");
        } else {
            WLog.e(TAG, "buffer 统计丢失一次");
        }
        WLog.i(TAG, "bufferEnd (b1-b0)=" + (bufferEndTime - bufferStartTime) + "" + bufferTotalTime);
        bufferStartTime = 0;
    }

    @Override
    public void onStateChanged() {
    }

///////////////////////////////////////////////////////////////应用页面接口////////////////////////////////////////////////

    /**
     * @param map 需要上传的内容
     */
    @Override
    public void addPageElem(Map<String, String> map) {
        map.put("meta", getMeta());
        UTPageHitHelper.getInstance().updatePageProperties(map);
    }

    @Override
    public void addPageElem(PageInfo info) {
        Map<String, String> map = new HashMap<String, String>();
        if (info instanceof PlayInfo) {
            PlayInfo playInfo = (PlayInfo) info;
            map.put("mVideoId", playInfo.mVideoId);
            map.put("mVideoName", playInfo.mVideoName);
            map.put("mVideoUrl", playInfo.mVideoUrl);
            map.put("mVideoBit", playInfo.mVideoBit);
            map.put("", playInfo.mVideoPpv);
            map.put("mVideoSite", playInfo.mVideoSite);
            map.put("trace_id", playInfo.traceid);
            map.put("assetType", playInfo.assetType);
            map.put("price", playInfo.price);
            map.put("index", playInfo.index);
            map.put("meta", getMeta());
        }
        map.put("tvid", tvid);

        UTPageHitHelper.getInstance().updatePageProperties(map);
    }

    @Override
    public void trafficInfosBegin() {
        rxBytesStart = TrafficStats.getTotalRxBytes();
        txBytesStart = TrafficStats.getTotalTxBytes();
        WLog.i(TAG, "" + rxBytesStart + "" + txBytesStart);
    }

    @Override
    public void trafficInfosEnd() {
        rxBytesEnd = TrafficStats.getTotalRxBytes();
        txBytesEnd = TrafficStats.getTotalTxBytes();
        WLog.i(TAG, "" + rxBytesEnd + "" + txBytesEnd);
    }

    @Override
    public void collect(String itemid, String traceid) {
        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("collect");
        Map<String, String> map = new HashMap<>();
        map.put("tag", "rec_plat");
        map.put("action", "collect");
        map.put("item_id", itemid);
        map.put("trace_id", traceid);
        map.put("tvid", tvid);
        map.put("meta", getMeta());
        WLog.i(TAG, "collect itemid=" + itemid + ",traceid=" + traceid);
        builder.setProperties(map);
        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
    }

    public String getMeta() {
        return "" + "" + tvid
                + '\u0002'
                + "userkey" + '\u0003'
                + "sv_enum" + '\u0004'
                + getValue("userkey");
    }

    @Override
    public void detailView(String itemid, String traceid) {
        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("detail_view");
        Map<String, String> map = new HashMap<>();
        map.put("tag", "rec_plat");
        map.put("action", "detail_view");
        map.put("item_id", itemid);
        map.put("trace_id", traceid);
        map.put("tvid", tvid);
        map.put("meta", getMeta());

        WLog.i(TAG, "detailView itemid=" + itemid + ",traceid=" + traceid);
        builder.setProperties(map);
        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
    }

    @Override
    public void recommendListView(String itemid, String traceid, String[] items, String[] itemstracids) {
        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("rec_view");
        Map<String, String> map = new HashMap<>();
        map.put("tag", "rec_plat");
        map.put("action", "rec_view");
        map.put("item_id", itemid);
        map.put("trace_id", traceid);
        map.put("tvid", tvid);
        map.put("meta", getMeta());
        String itemString = "";
        int length = items.length;
        for (int i = 0; i < length; i++) {
            itemString += items[i] + '\u0001';
        }
        if (itemString.length() > 0) {
            itemString = itemString.substring(0, itemString.length() - 1);
        }
        String traceidString = "";
        int lengthitems = itemstracids.length;
        for (int i = 0; i < lengthitems; i++) {
            traceidString += itemstracids[i] + '\u0001';
        }
        if (traceidString.length() > 0) {
            traceidString = traceidString.substring(0, traceidString.length() - 1);
        }
        map.put("rec_list", itemString);
        map.put("rec_item_trace_id", traceidString);
        WLog.i(TAG, "recommendListView itemid=" + itemid + ",traceid=" + traceid + ",itemString=" + itemString + ",itemstracids=" + traceidString);
        builder.setProperties(map);
        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
    }

    @Override
    public void recommendItemClick(String route, String traceid, String[] items, String[] itemstracids, String position) {
        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("itemclick");
        Map<String, String> map = new HashMap<>();
        map.put("tag", "rec_plat");
        map.put("action", "rec_click");
        map.put("trace_id", traceid);
        int length = items.length;
        String itemString = "";
        for (int i = 0; i < length; i++) {
            itemString += items[i] + '\u0001';
        }
        if (itemString.length() > 0) {
            itemString = itemString.substring(0, itemString.length() - 1);
        }
        int lengthitems = itemstracids.length;
        String traceidString = "";
        for (int i = 0; i < lengthitems; i++) {
            traceidString += itemstracids[i] + '\u0001';
        }
        if (traceidString.length() > 0) {
            traceidString = traceidString.substring(0, traceidString.length() - 1);
        }
        map.put("rec_list", itemString);
        map.put("rec_item_trace_id", traceidString);
        map.put("rank_idx", position);
        WLog.i(TAG, "itemClick itemid=" + route + ",traceid=" + traceid + ",itemString=" + itemString + ",itemtracids=" + traceidString);
        map.put("item_id", route);
        map.put("tvid", tvid);
        map.put("meta", getMeta());
        builder.setProperties(map);
        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
    }

    @Override
    public void commonItemClick(String route) {
        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("itemclick");

        Map<String, String> map = new HashMap<>();
        map.put("tag", "rec_plat");
        map.put("action", "click");
        WLog.i(TAG, "itemClick itemid=" + route);
        map.put("item_id", route);
        map.put("tvid", tvid);
        map.put("meta", getMeta());

        builder.setProperties(map);
        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
    }

    @Override
    public void view(String itemid) {
        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("view");
        Map<String, String> map = new HashMap<>();
        map.put("tag", "rec_plat");
        map.put("action", "view");
        map.put("item_id", itemid);
        map.put("tvid", tvid);
        map.put("meta", getMeta());

        WLog.i(TAG, "view itemid=" + itemid);
        builder.setProperties(map);
        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
    }

    @Override
    public void consume(String itemid, String traceid, String time, String price, String begintime, String endtime) {
        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("consume");
        Map<String, String> map = new HashMap<>();
        map.put("tag", "rec_plat");
        map.put("action", "consume");
        map.put("item_id", itemid);
        map.put("trace_id", traceid);
        map.put("action_type", "passive");
        map.put("mark_price", "");
        map.put("real_pay", time);
        map.put("total_num", "1");
        map.put("start_time", begintime);
        map.put("end_time", endtime);
        map.put("tvid", tvid);
        map.put("meta", getMeta());
        WLog.i(TAG, "consume itemid=" + itemid + ",traceid=" + traceid + ",playtime=" + time + ",price=" + price + ",begintime=" + begintime + ",endtime=" + endtime);
        builder.setProperties(map);
        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
    }

    @Override
    public void search(String text, String[] items) {
        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("search");
        Map<String, String> map = new HashMap<>();
        map.put("tag", "rec_plat");
        map.put("action", "search");
        map.put("query", text);
        map.put("tvid", tvid);
        map.put("meta", getMeta());
        String itemString = "";
        int length = items.length;
        for (int i = 0; i < length; i++) {
            itemString += items[i] + '\u0001';
        }
        if (itemString.length() > 0) {
            itemString = itemString.substring(0, itemString.length() - 1);
        }
        map.put("search_res_list", itemString);
        WLog.i(TAG, "search str=" + text + ",itemlist=" + itemString);
        builder.setProperties(map);
        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
    }

    @Override
    public void searchClick(String text, String itemid, String position, String[] items) {
        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("searchClick");
        Map<String, String> map = new HashMap<>();
        map.put("tag", "rec_plat");
        map.put("action", "search_click");
        map.put("query", text);
        map.put("item_id", itemid);
        map.put("rank_idx", position);
        map.put("tvid", tvid);
        map.put("meta", getMeta());
        String itemString = "";
        int length = items.length;
        for (int i = 0; i < length; i++) {
            itemString += items[i] + '\u0001';
        }
        if (itemString.length() > 0) {
            itemString = itemString.substring(0, itemString.length() - 1);
        }
        WLog.i(TAG, "searchClick str=" + text + "itemid=" + itemid + "index=" + position + ",items=" + itemString);
        map.put("search_res_list", itemString);
        builder.setProperties(map);
        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
    }

/////////////////////////////////////////////////获取附加信息接口////////////////////////////////////////

    /*需要上报下列字段：

    UT数据采集字段
   tvid
   type
   log*/
    @Override
    public void uploadLog(String type, String videoid, String log){
        WLog.i(TAG, "uploadLog");
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
        map.put("tvid", videoid);
        map.put("log", log);
        map.put("tvid", videoid);
        map.put("meta", getMeta());

        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("wasu_log");
        builder.setDurationOnEvent(0);
        builder.setEventPage(UTPageHitHelper.getInstance().getCurrentPage());
        builder.setProperties(map);
        Map saveData = builder.build();
        UTTracker tracker = UTAnalytics.getInstance().getTracker(WASU_TRACKER);
        tracker.send(saveData);

        WLog.i(TAG, "uploadLog");
    }

    public void playerError(String error1,String error2,String error3){
        WLog.i(TAG, "playError send begin");
        Map<String, String> map = new HashMap<>();
        map.put("tvid", tvid);
        map.put("error1", error1);
        map.put("error2", error2);
        map.put("extend1", error3);
        map.put("meta", getMeta());
        if(info!=null) {
            map.put("mVideoId", info.mVideoId);
            map.put("mVideoName", info.mVideoName);
            map.put("mVideoUrl", info.mVideoUrl);
            map.put("mVideoBit", info.mVideoBit);
            map.put("", info.mVideoPpv);
            map.put("mVideoSite", info.mVideoSite);
            map.put("assetType", info.assetType);
            map.put("price", info.price);
            map.put("index", info.index);
            map.put("ADFree", info.adFree);
            map.put("", info.cdnOrP2p);
            map.put("Channel", info.channel);
        }else {
            map.put("mVideoId", "");
            map.put("mVideoName", "");
            map.put("mVideoUrl", "");
            map.put("mVideoBit", "");
            map.put("", "");
            map.put("mVideoSite", "");
            map.put("assetType", "");
            map.put("price", "");
            map.put("index", "");
            map.put("ADFree", "");
            map.put("", "");
            map.put("Channel", "");
        }

        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("wasu_playerror");
        builder.setDurationOnEvent(0);
        builder.setEventPage(UTPageHitHelper.getInstance().getCurrentPage());
        builder.setProperties(map);
        Map saveData = builder.build();
        UTTracker tracker = UTAnalytics.getInstance().getTracker(WASU_TRACKER);
        tracker.send(saveData);

        WLog.i(TAG, "playError send end");
    }

    /*需要上报下列字段：
    *
    * UT数据采集字段
   tv_id
   pagenum
   pagename
   position
   item_id
   item_name*/
    @Override
    public void homeItemClick( int pagenum,String pagename,String position,String item_id,String item_name){
        WLog.i(TAG, "homeItemClick pagenum="+pagenum+",pagename="+pagename+",position="+ position+",item_id="+ item_id+",itemname="+item_name);
        Map<String, String> map = new HashMap<>();
        map.put("pagenum", pagenum+"");
        map.put("pagename", pagename);
        map.put("position", position);
        map.put("item_id", item_id);
        map.put("item_name", item_name);
        map.put("tvid", tvid);
        map.put("meta", getMeta());

        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("homeitem_click");
        builder.setDurationOnEvent(0);
        builder.setEventPage(UTPageHitHelper.getInstance().getCurrentPage());
        builder.setProperties(map);
        Map saveData = builder.build();
        UTTracker tracker = UTAnalytics.getInstance().getTracker(WASU_TRACKER);
        tracker.send(saveData);
        WLog.i(TAG, "homeItemClick pagenum="+pagenum+",pagename="+pagename+",positon="+ position+",itemid="+ item_id+",itemname="+ item_name);

    }


    @Override
    public void columnClick(String column_name,String itemname,String itemid){
        WLog.i(TAG, "columnClick column_name="+column_name+",itemname="+itemname+",itemid="+itemid);
        Map<String, String> map = new HashMap<>();
        map.put("tvid", tvid);
        map.put("column_name", column_name);
        map.put("itemname", itemname);
        map.put("itemid", itemid);

        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("column_click");
        builder.setDurationOnEvent(0);
        builder.setEventPage(UTPageHitHelper.getInstance().getCurrentPage());
        builder.setProperties(map);
        Map saveData = builder.build();
        UTTracker tracker = UTAnalytics.getInstance().getTracker(WASU_TRACKER);
        tracker.send(saveData);
        WLog.i(TAG, "columnClick column_name="+column_name+",itemname="+ itemname+",itemid="+itemid);
    }

    @Override
    public void detailClick(String content_name,String content_id,String ppvpath,String position){
        WLog.i(TAG, "detailClick content_name="+content_name+",content_id="+ content_id+",ppvpath="+ppvpath+",position="+position);

        Map<String, String> map = new HashMap<>();
        map.put("tvid", tvid);
        map.put("content_name", content_name);
        map.put("content_id", content_id);
        map.put("ppvpath", ppvpath);
        map.put("position", position);

        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("detail_click");
        builder.setDurationOnEvent(0);
        builder.setEventPage(UTPageHitHelper.getInstance().getCurrentPage());
        builder.setProperties(map);
        Map saveData = builder.build();
        UTTracker tracker = UTAnalytics.getInstance().getTracker(WASU_TRACKER);
        tracker.send(saveData);

        WLog.i(TAG, "detailClick content_name="+content_name+",content_id="+ content_id+",ppvpath="+ppvpath+",position="+position);
    }

    /*需要上报下列字段：
    * UT数据采集字段
   tv_id
   page_type
   page_name
   View_time*/
    private String pageViewType;
    private long pageViewStartTime = 0;
    @Override
    public void pageViewStart(String specname){
        Date date = new Date();
        pageViewStartTime = date.getTime();
        pageViewType = specname==null?"":specname;
    }

    @Override
    public void pageViewEnd(String specname,String specid,String pagename){
        Date date = new Date();
        long endTime = date.getTime();

        if (pageViewStartTime == 0 || endTime == 0 || endTime <= pageViewStartTime || pagename==null
                || !pageViewType.equals(specname)) {
            WLog.i(TAG, "pageViewEnd error！");
            return;
        }
        long dua =  endTime - pageViewStartTime;

        WLog.i(TAG, "pageViewEnd page_type="+specname+specid+",pageViewStartTime="+pageViewStartTime+",endTime="+endTime +",View_time="+dua);

        Map<String, String> map = new HashMap<>();
        map.put("tvid", tvid);
        map.put("page_type", specname);
        map.put("", specid);
        map.put("page_name", pagename);
        map.put("View_time", dua + "");

        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("pageview");
        builder.setDurationOnEvent(0);
        builder.setEventPage(UTPageHitHelper.getInstance().getCurrentPage());
        builder.setProperties(map);
        Map saveData = builder.build();
        UTTracker tracker = UTAnalytics.getInstance().getTracker(WASU_TRACKER);
        tracker.send(saveData);

        WLog.i(TAG, "pageViewEnd page_type="+specname+specid+",page_name="+pagename+",pageViewStartTime="+pageViewStartTime+",endTime="+endTime +",View_time="+dua);

        pageViewStartTime = 0;
        pageViewType="";
    }

    @Override
    public void pageViewWithTime(String specname,String specid,String pagename,long viewtime){
        if (viewtime == 0 || pagename==null) {
            WLog.i(TAG, "pageViewWithTime error！");
            return;
        }
        WLog.i(TAG, "pageViewWithTime page_type="+specname+specid+",time="+viewtime);

        Map<String, String> map = new HashMap<>();
        map.put("tvid", tvid);
        map.put("page_type", specname);
        map.put("", specid);
        map.put("page_name", pagename);
        map.put("View_time", viewtime + "");

        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("pageview");
        builder.setDurationOnEvent(0);
        builder.setEventPage(UTPageHitHelper.getInstance().getCurrentPage());
        builder.setProperties(map);
        Map saveData = builder.build();
        UTTracker tracker = UTAnalytics.getInstance().getTracker(WASU_TRACKER);
        tracker.send(saveData);

        WLog.i(TAG, "pageViewWithTime page_type="+specname+specid+",time="+viewtime);
    }

    /*需要上报下列字段：
    * UT数据采集字段
   tv_id
   hot_name
   position
   itemname
   itemid*/
    @Override
    public void hot_Click(String hot_name, String position, String itemname, String itemid){
        WLog.i(TAG, "hot_Click tv_id = "+tvid+",hot_name="+hot_name+",position="+position+",itemname="+itemname+",itemid="+itemid);

        Map<String, String> map = new HashMap<>();
        map.put("tvid", tvid);
        map.put("hot_name", hot_name);
        map.put("position", position);
        map.put("itemname", itemname);
        map.put("itemid", itemid);

        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("hot_click");
        builder.setDurationOnEvent(0);
        builder.setEventPage(UTPageHitHelper.getInstance().getCurrentPage());
        builder.setProperties(map);
        Map saveData = builder.build();
        UTTracker tracker = UTAnalytics.getInstance().getTracker(WASU_TRACKER);
        tracker.send(saveData);
        WLog.i(TAG, "hot_Click tv_id = tvid,hot_name="+hot_name+",position="+position+",itemname="+itemname+",itemid="+itemid);
    }

    /*需要上报下列字段：
    * UT数据采集字段
   tv_id
   type
   page_name
   item_name*/
    @Override
    public void spec_Click(String type,String page_name,String itemname){
        WLog.i(TAG, "spec_Click tv_id = "+tvid+",type="+type+",page_name="+page_name+",itemname="+itemname);
        Map<String, String> map = new HashMap<>();
        map.put("tvid", tvid);
        map.put("type", type);
        map.put("page_name", page_name);
        map.put("item_name", itemname);

        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("spec_click");
        builder.setDurationOnEvent(0);
        builder.setEventPage(UTPageHitHelper.getInstance().getCurrentPage());
        builder.setProperties(map);
        Map saveData = builder.build();
        UTTracker tracker = UTAnalytics.getInstance().getTracker(WASU_TRACKER);
        tracker.send(saveData);
        WLog.i(TAG, "spec_Click tv_id = "+tvid+",type="+type+",page_name="+page_name+",itemname="+itemname);
    }

    @Override
    public void setValue(String type, String value) {
        if(type.equals("userkey")){
            userkey = value;
        }
    }

    @Override
    public String getValue(String type) {
        if(type.equals("userkey"))
            return userkey;
        else return null;
    }

    StreamDataCallback p2pCallback;
    public interface StreamDataCallback {
        long getP2PLoadData();
        long getP2PUpLoadData();
        long getCDNData();
        String getP2PShareNum();
    }

    public void setP2PCallback(StreamDataCallback callback) {
        this.p2pCallback = callback;
    }

    public void startSendDataByTimer() {
        if(!SEND_DATA_OPEN) return;
        if(p2pCallback==null){
            WLog.e(TAG, "");
            return;
        }
        p2pDataSendTime = System.currentTimeMillis();
        alldata=TrafficStats.getUidRxBytes(app.getApplicationInfo().uid);

        cdnData = p2pCallback.getCDNData();
        p2pUploadData = p2pCallback.getP2PUpLoadData();
        p2pLoadData = p2pCallback.getP2PLoadData();

        if (timer != null) timer.cancel();
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                WLog.i(TAG, "Timer run");
                SendSingleData();
            }
        }, SENDDATA_DURATION,SENDDATA_DURATION);
    }

    public void endSendDataByTimer() {
        if(timer!=null) {
            timer.cancel();
            timer=null;
            if(!SEND_DATA_OPEN) return;
            SendSingleData();

            p2pDataSendTime=0;
            cdnData = 0;
            p2pLoadData = 0;
            p2pUploadData = 0;
            alldata=0;
        }
    }

    private void SendSingleData() {
        Map<String, String> map = new HashMap<>();

        map.put("tvid", tvid);
        map.put("mVideoId", info != null ? info.mVideoId : "");
        map.put("mVideoName", info != null ? info.mVideoName : "");
        map.put("mVideoBit", info != null ? info.mVideoBit : "");
        map.put("assetType", info != null ? info.assetType : "");
        map.put("meta", getMeta());
        map.put("", "");
        map.put("p2pType", "");
        if (p2pDataSendTime == 0 ||p2pCallback==null||!SEND_DATA_OPEN) {
            //取消定时器
            if(timer!=null) {
                timer.cancel();
                timer=null;

                p2pDataSendTime=0;
                cdnData = 0;
                p2pLoadData = 0;
                p2pUploadData = 0;
                alldata=0;
            }
            return;
        }
        long now = System.currentTimeMillis();
        long dua =  now - p2pDataSendTime;
        dua=((dua+30*1000)/(60*1000));
        if(dua<1)//最小1分钟
            dua=1;

        p2pDataSendTime = now;

        String p2pload = (p2pCallback.getP2PLoadData()-p2pLoadData)/dua+"";
        p2pLoadData = p2pCallback.getP2PLoadData();

        String p2pupload = ((p2pCallback.getP2PUpLoadData())-p2pUploadData)/dua+"";
        p2pUploadData = p2pCallback.getP2PUpLoadData();

        String cdnload = (p2pCallback.getCDNData()-cdnData)/dua+"";
        cdnData = p2pCallback.getCDNData();

        String all = (TrafficStats.getUidRxBytes(app.getApplicationInfo().uid)-alldata)/dua+"";
        alldata=TrafficStats.getUidRxBytes(app.getApplicationInfo().uid);

        if(p2pload.startsWith("-")|| p2pupload.startsWith("-")|| cdnload.startsWith("-")|| all.startsWith("-") ){
            WLog.e(TAG, "定时统计的数据有误，不发送 dataload_p2p="+p2pload+",dataupload_p2p="+p2pupload+""+cdnload+",data_all="+all);
            return;
        }

        map.put("", p2pload);
        map.put("", p2pupload);
        map.put("", cdnload);
        map.put("shareNum", p2pCallback.getP2PShareNum());
        map.put("usedMinutes", dua+"");
        map.put("usedAvg", all);

        Date date=new Date(p2pDataSendTime+ offsettime);
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        map.put("sendtime",format.format(date)+"");

        WLog.i(TAG, "startSendDataByTimer senddata=" + map.toString());

        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("send_data");
        builder.setDurationOnEvent(dua);
        builder.setEventPage(UTPageHitHelper.getInstance().getCurrentPage());
        builder.setProperties(map);
        Map saveData = builder.build();
        UTTracker tracker = UTAnalytics.getInstance().getTracker(WASU_TRACKER);
        tracker.send(saveData);
    }

    public void setPlayinfo(PlayInfo info,String enter) {
        this.info = info;
        this.enter=enter;
    }

    public void setP2pDataSend(boolean open) {
        if (open && !SEND_DATA_OPEN) new Thread(new NTPTime(timeAdjustCallback)).start();
        SEND_DATA_OPEN=open;
    }
}
