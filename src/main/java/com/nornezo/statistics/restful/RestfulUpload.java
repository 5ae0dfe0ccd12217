/*
 * Builds one JSON record per statistics event and queues it for upload to the URL that RestfulInfo
 * gives for that event kind. Each event method fills a new JSONObject with tvId, siteId,
 * appVersion and event fields, substituting "" for null arguments, then calls upLoadData, which
 * hands the object and URL to a two-thread pool running MANApiRawEditionUpload. Playback events
 * share state: playstart stores the PlayInfo, resets the buffer counter and records the start
 * time, BufferEnd increments the counter, and play reads all three to build the PlayEnd record, so
 * playstart must come first.
 */
package com.nornezo.statistics.restful;

import android.text.TextUtils;

import com.nornezo.module.log.WLog;
import com.nornezo.statistics.PlayInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class RestfulUpload implements RestfulInterface {

    String tvId;
    String userKey;
    String TAG = "RestfulUpload";
    /**
     * Buffering stalls since the last playstart or play; sent as cacheNum and then cleared.
     */
    int mBufferCount;
    RestfulInfo mRestfulInfo;
    /**
     * PlayInfo from the latest playstart, reused by play; stays null until playstart runs.
     */
    PlayInfo mInfo;
    MANApiRawEditionUpload mEditionUpload;
    /**
     * Start time in milliseconds of the current play session, sent as sessionLive by both
     * playstart and play.
     */
    long OpenTime;
    ExecutorService fixedThreadPool;

    public RestfulUpload(RestfulInfo restfulInfo, String tvId, String userKey) {
        // Null ids become "" here, so every record carries a non-null tvId and userKey.
        this.tvId = null != tvId ? tvId : "";
        this.userKey = null != userKey ? userKey : "";
        this.mRestfulInfo = restfulInfo;
        mEditionUpload = new MANApiRawEditionUpload();
        // Two worker threads, so uploads run off the caller's thread and two may be in flight at
        // once; their completion order is not tied to the call order.
        fixedThreadPool = Executors.newFixedThreadPool(2);
    }

    /**
     * Logs and queues the upload; the JSON object is read later on a pool thread, which is why
     * each event method builds a fresh object rather than reusing one.
     */
    private void upLoadData(final JSONObject jsonObject, final String url) {
        // A null object or an empty URL drops the event silently, so an event kind whose
        // RestfulInfo getter returns "" is never sent.
        if (null != jsonObject && !TextUtils.isEmpty(url)) {
            WLog.i(TAG, "uploadData , content = " + jsonObject.toString() + " ,url = " + url);
            fixedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    mEditionUpload.upLoad(jsonObject, url);
                }
            });
        }
    }

    @Override
    public void load() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tvId", tvId);
            jsonObject.put("eventName", "Load");
            jsonObject.put("siteId", mRestfulInfo.getSiteId());
            jsonObject.put("appVersion", mRestfulInfo.getAppVersion());
            // Load and Regist both go to the register-and-login URL and differ only in eventName.
            upLoadData(jsonObject, mRestfulInfo.getRegistAndLogin());
        } catch (JSONException e) {
            // On a JSONException the stack trace is printed and the event is not sent; the same
            // holds in every event method.
            e.printStackTrace();
        }
    }

    @Override
    public void regist() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tvId", tvId);
            jsonObject.put("eventName", "Regist");
            jsonObject.put("siteId", mRestfulInfo.getSiteId());
            jsonObject.put("appVersion", mRestfulInfo.getAppVersion());
            upLoadData(jsonObject, mRestfulInfo.getRegistAndLogin());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void playstart(PlayInfo playInfo, String from) {
        // The PlayInfo is kept so play() can repeat contentId, rate and vip from this start. The
        // buffer count restarts for the new session. A null PlayInfo sends empty fields.
        if (playInfo == null) playInfo = new PlayInfo();
        mInfo = playInfo;
        mBufferCount = 0;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tvId", tvId);

            // userKey is sent with playstart and the page view and click events, but not with
            // load, regist or play.
            jsonObject.put("userKey", userKey);
            jsonObject.put("episodeNum", null != playInfo.index ? playInfo.index : "");
            jsonObject.put("price", null != playInfo.price ? playInfo.price : "");
            jsonObject.put("markprice", null != playInfo.markprice ? playInfo.markprice : "");
            jsonObject.put("ppvPath", null != playInfo.mVideoPpv ? playInfo.mVideoPpv : "");
            jsonObject.put("playType", null != playInfo.assetType ? playInfo.assetType : "");
            jsonObject.put("contentId", null != playInfo.mVideoId ? playInfo.mVideoId : "");
            jsonObject.put("contentName", null != playInfo.mVideoName ? playInfo.mVideoName : "");
            jsonObject.put("Channel", null != playInfo.channel ? playInfo.channel : "");
            jsonObject.put("from", null != from ? from : "");
            jsonObject.put("siteId", mRestfulInfo.getSiteId());
            jsonObject.put("eventName", "PlayBegin");
            jsonObject.put("rate", null != playInfo.mVideoBit ? playInfo.mVideoBit : "");
            // The same timestamp is sent again by play, letting the PlayBegin and PlayEnd records
            // be matched.
            OpenTime = System.currentTimeMillis();
            jsonObject.put("sessionLive", OpenTime);

            jsonObject.put("vip", null != playInfo.isvip ? playInfo.isvip : "");
            jsonObject.put("appVersion", mRestfulInfo.getAppVersion());
            upLoadData(jsonObject, mRestfulInfo.getRestful());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void BufferEnd() {
        // Only counts; nothing is sent until play reports the total.
        mBufferCount++;
    }

    /**
     * Sends the PlayEnd record. mInfo must have been set by playstart: if it is still null the
     * field reads throw NullPointerException, which the JSONException handler does not catch.
     */
    @Override
    public void play(int playTime, int videoTime) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tvId", tvId);
            jsonObject.put("cacheNum", mBufferCount);
            // Cleared after being read so a second play call with no new stalls reports 0 instead
            // of counting them twice.
            mBufferCount = 0;
            jsonObject.put("cacheTime", "0");
            // playTime and videoTime are sent as strings, e.g. 125 becomes "125", while cacheNum
            // stays a number.
            jsonObject.put("playTime", playTime + "");
            jsonObject.put("contentId", null != mInfo.mVideoId ? mInfo.mVideoId : "");
            jsonObject.put("videoTime", videoTime + "");
            jsonObject.put("eventName", "PlayEnd");
            jsonObject.put("rate", null != mInfo.mVideoBit ? mInfo.mVideoBit : "");
            jsonObject.put("sessionLive", OpenTime);
            // rate and vip repeat the values from the stored PlayInfo so PlayEnd matches its
            // PlayBegin.
            jsonObject.put("vip", null != mInfo.isvip ? mInfo.isvip : "");
            jsonObject.put("siteId", mRestfulInfo.getSiteId());
            jsonObject.put("appVersion", mRestfulInfo.getAppVersion());
            // PlayBegin and PlayEnd both go to the restful URL.
            upLoadData(jsonObject, mRestfulInfo.getRestful());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pageview(String type, String ppPpvPath, String pageTitle) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tvId", tvId);
            jsonObject.put("userKey", userKey);
            jsonObject.put("ppvPath", null != ppPpvPath ? ppPpvPath : "");
            jsonObject.put("eventName", "Pageview");
            // contentId and contentName are always sent empty for page views.
            jsonObject.put("contentId", "");
            jsonObject.put("contentName", "");
            jsonObject.put("page_title", null != pageTitle ? pageTitle : "");
            jsonObject.put("type", null != type ? type : "");
            jsonObject.put("siteId", mRestfulInfo.getSiteId());
            jsonObject.put("appVersion", mRestfulInfo.getAppVersion());
            upLoadData(jsonObject, mRestfulInfo.getPageView());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void click(int i, String PageName, String Position, String hotID, String HotName) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tvId", tvId);
            jsonObject.put("userKey", userKey);
            jsonObject.put("eventName", "click");
            jsonObject.put("pagename", null != PageName ? PageName : "");
            jsonObject.put("position", null != Position ? Position : "");
            jsonObject.put("Itemname", null != HotName ? HotName : "");
            jsonObject.put("itemid", null != hotID ? hotID : "");
            jsonObject.put("siteId", mRestfulInfo.getSiteId());
            jsonObject.put("appVersion", mRestfulInfo.getAppVersion());

            // click, vip_click and hot_click all go to the index URL; eventName is what tells them
            // apart.
            upLoadData(jsonObject, mRestfulInfo.getIndex());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void column_click(String pagename, String title_id, String title_name) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tvId", tvId);
            jsonObject.put("userKey", userKey);
            jsonObject.put("eventName", "column_click");
            jsonObject.put("pagename", null != pagename ? pagename : "");
            jsonObject.put("Itemname", null != title_id ? title_id : "");
            jsonObject.put("itemid", null != title_name ? title_name : "");
            jsonObject.put("siteId", mRestfulInfo.getSiteId());
            jsonObject.put("appVersion", mRestfulInfo.getAppVersion());
            // Column clicks use the second-column URL.
            upLoadData(jsonObject, mRestfulInfo.getSecondColumn());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void detail_click(String pagename, String Itemname, String itemid, String position) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tvId", tvId);
            jsonObject.put("userKey", userKey);
            jsonObject.put("eventName", "detail_click");
            jsonObject.put("content_name", null != pagename ? pagename : "");
            jsonObject.put("content_id", null != Itemname ? Itemname : "");
            jsonObject.put("Ppvpath", null != itemid ? itemid : "");
            jsonObject.put("position", null != position ? position : "");
            jsonObject.put("siteId", mRestfulInfo.getSiteId());
            jsonObject.put("appVersion", mRestfulInfo.getAppVersion());
            // Detail clicks use the detail URL.
            upLoadData(jsonObject, mRestfulInfo.getDetail());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void vip_click(String position) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tvId", tvId);
            jsonObject.put("userKey", userKey);
            jsonObject.put("eventName", "vip_click");
            jsonObject.put("position", null != position ? position : "");
            jsonObject.put("siteId", mRestfulInfo.getSiteId());
            jsonObject.put("appVersion", mRestfulInfo.getAppVersion());
            upLoadData(jsonObject, mRestfulInfo.getIndex());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void hot_click(String pagename, String item_id, String item_name, String item_url) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tvId", tvId);
            jsonObject.put("userKey", userKey);
            jsonObject.put("eventName", "hot_click");
            jsonObject.put("pagename", null != pagename ? pagename : "");
            jsonObject.put("position", null != item_id ? item_id : "");
            jsonObject.put("content_name", null != item_name ? item_name : "");
            jsonObject.put("content_id", null != item_url ? item_url : "");
            jsonObject.put("siteId", mRestfulInfo.getSiteId());
            jsonObject.put("appVersion", mRestfulInfo.getAppVersion());
            upLoadData(jsonObject, mRestfulInfo.getIndex());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
