/*
 * Fetches a VAST ad document through VASTParser, then plays its creatives in this layout with a
 * video, image or gif player, chosen by the first media file's MIME type. Parser callbacks
 * (onComplete, onError, onCancelled) start the flow. Player callbacks then drive it: PlayerStarted
 * sends impression and start trackers, PlayerProgressChanged updates the countdown and quartile
 * trackers, and PlayerCompleted or an image timeout moves on to the next creative. The shared
 * state is vastData, player, screative and lastAdlen, and vastData.duration shrinks as each
 * creative is replaced. destroyAd, or detaching while needRecycle is set, cancels the parse,
 * destroys the player and drops vastData and statistics; later callbacks then return early or
 * report AdStopped.
 */
package com.nornezo.vast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornezo.comp.ad.AdView;
import com.nornezo.comp.ad.AdViewListener;
import com.nornezo.comp.ad.WasuAdEngine;
import com.nornezo.vast.db.VastDatabaseHelp;
import com.nornezo.vast.model.AdModel;
import com.nornezo.vast.model.CreativeModel;
import com.nornezo.vast.model.MediaFileModel;
import com.nornezo.vast.model.VASTModel;
import com.nornezo.vast.player.VASTGifPlayer;
import com.nornezo.vast.player.VASTImagePlayer;
import com.nornezo.vast.player.VASTPlayer;
import com.nornezo.vast.player.VASTPlayerListener;
import com.nornezo.vast.player.VASTVideoPlayer;
import com.nornezo.vast.util.FileUtil;
import com.nornezo.vast.util.RequestPamars;
import com.nornezo.vast.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * VPAID 视图类
 */
public class VASTView extends AdView implements IVPAID, VASTParserListener,
        VASTPlayerListener {
    // Tag
    private static final String TAG = "VASTView";

    /**
     * Base for the IVPAID initAd overloads; their adParams string is appended directly after the
     * trailing "?".
     */
    private static final String VAST_SERVER = "http://ads.example/d/vast/3.0?";

    /**
     * Returned by handshakeVersion whatever version the caller offers.
     */
    private static final String VPAID_VERSION = "2.0.0";
    private Context context;
    private VASTPlayer player;
    /**
     * Null until a parse completes, and set back to null on teardown. Its duration field holds
     * milliseconds still to play, and playAd and image rotation reduce it as creatives change.
     */
    private VASTModel vastData = null;
    private AdViewListener listener;// 广告监听接口
    private Statistics statistics;// 统计类
    private int initWidth; // 视频宽度
    private int initHeight;// 视频高度
    /**
     * Sent as "pos=" in the request when the URL does not already carry it.
     */
    private int pos = 0;// 广告位置
    /**
     * Resource id of a fallback background, shown only when it is above zero and no ad can play;
     * it is also handed to the image player.
     */
    private int resid = 0; // 0表示没有默认图
    private String url = null;
    private String tvid = null;
    private RequestPamars pamar;
    private boolean isLoop;// 是否需要轮询
    /**
     * -1 until the first creative plays, then the duration of the creative now playing; it is
     * subtracted from vastData.duration when the next creative replaces it.
     */
    private int lastAdlen = -1;
    /**
     * When true, the countdown reaching zero does not stop playback, and single image ads stop at
     * their creative duration; a zero total duration is then replaced by 5000 ms.
     */
    private boolean shouldfinsh = false;// 是否需要支持结束回调
    /**
     * -1 means play creatives in order; otherwise it is an index into adList, and an index at or
     * past adSize counts as no ad.
     */
    private int playIndex = -1;// 播放指定位置的广告
    /**
     * Creative picked most recently by playAd or image rotation; PlayerImageProgressChanged
     * compares progress against its duration.
     */
    private CreativeModel screative; // 当前正在播的ad
    private SurfaceView surfaceView;
    /**
     * Set by destroyAd or by a recycling detach, and cleared on attach; callbacks arriving while
     * it is set do nothing or report AdStopped.
     */
    private boolean isDestroy = false;// 是否销毁
    /**
     * True only between attach and a recycling detach or destroyAd; image rotation runs only while
     * it is set.
     */
    private boolean isShow = false;// 广告是否在显示
    /**
     * Appended after the countdown text, if not null.
     */
    private String tipString = null;
    /**
     * When false, detaching from the window keeps the parser, player and data.
     */
    private boolean needRecycle = true;// 是否回收
    /**
     * Latest parser. It is cancelled before a replacement starts, so only one parse reports back.
     */
    private VASTParser parser;
    /**
     * Maps exact, case-sensitive MIME strings to "video", "image" or "gif"; any other MIME type
     * gives null, and no player is created for it.
     */
    private Map<String, String> mediaTypes;
    private TextView countDownTextView;// 倒计时标签
    private Map<String, String> envMap;
    private ImageView closeButtonImageView; // 关闭广告按钮
    private TextView buttonMoreTextView;// 链接文字按钮
    /**
     * -1 before the first progress tick, then the last whole-second value computed by
     * PlayerProgressChanged.
     */
    private int leftTime = -1;// 剩余时间

    /**
     * Each shorter constructor delegates down to the last one. Where a value is not a parameter,
     * isLoop defaults to false, playIndex to -1, tipString to null and needRecycle to true.
     */
    public VASTView(Context context, String tvid, String url, int pos,
                    int resid, RequestPamars pamar) {
        this(context, tvid, url, pos, resid, pamar, false, null);
    }

    public VASTView(Context context, String tvid, String url, int pos,
                    int resid, RequestPamars pamar, AdViewListener listener) {
        this(context, tvid, url, pos, resid, pamar, false, listener);
    }

    public VASTView(Context context, String tvid, String url, int pos,
                    int resid, RequestPamars pamar, boolean shouldfinsh,
                    AdViewListener listener, String tipString) {
        this(context, tvid, url, pos, resid, pamar, false, shouldfinsh, tipString, listener);
    }

    public VASTView(Context context, String tvid, String url, int pos,
                    int resid, RequestPamars pamar, boolean shouldfinsh,
                    AdViewListener listener) {
        this(context, tvid, url, pos, resid, pamar, false, shouldfinsh, null, listener);
    }

    /**
     * Same as the constructor above except that tipString comes before the listener; both forward
     * identical values.
     */
    public VASTView(Context context, String tvid, String url, int pos,
                    int resid, RequestPamars pamar, boolean shouldfinsh,
                    String tipString, AdViewListener listener) {
        this(context, tvid, url, pos, resid, pamar, false, shouldfinsh, tipString, listener);
    }

    public VASTView(Context context, String tvid, String url, int pos,
                    int resid, RequestPamars pamar, boolean isLoop, boolean shouldfinsh,
                    String tipString, AdViewListener listener) {
        this(context, tvid, url, pos, resid, pamar, isLoop, shouldfinsh, -1, tipString, true, listener);
    }

    public VASTView(Context context, String tvid, String url, int pos,
                    int resid, RequestPamars pamar, boolean isLoop,
                    boolean shouldfinsh, int playIndex, AdViewListener listener) {
        this(context, tvid, url, pos, resid, pamar, isLoop, shouldfinsh, playIndex, null, true, listener);
    }

    public VASTView(Context context, String tvid, String url, int pos,
                    int resid, RequestPamars pamar, boolean isLoop,
                    boolean shouldfinsh, boolean needRecycle, AdViewListener listener) {
        this(context, tvid, url, pos, resid, pamar, isLoop, shouldfinsh, -1, null, needRecycle, listener);
    }

    public VASTView(Context context, String tvid, String url, int pos,
                    int resid, RequestPamars pamar, boolean isLoop, boolean shouldfinsh,
                    int playIndex, String tipString, boolean needRecycle, AdViewListener listener) {
        super(context);
        this.tipString = tipString;
        this.needRecycle = needRecycle;
        initMediaTypes();
        this.tvid = tvid;
        this.url = url;
        this.pos = pos;
        this.resid = resid;
        this.context = context;
        this.pamar = pamar;
        this.listener = listener;
        // A missing parameter set is replaced with a fresh one, so the later getCcName, getProl
        // and getPamars calls have an object to read.
        if (pamar == null) {
            this.pamar = new RequestPamars();
        }
        this.isLoop = isLoop;
        this.shouldfinsh = shouldfinsh;
        this.playIndex = playIndex;
        // Fills the parent on every side, so players and overlays are laid out against the full ad
        // area.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.setLayoutParams(lp);
        this.setPadding(0, 0, 0, 0);
        statistics = new Statistics(context);
        statistics.setTvid(tvid);
        if (this.pamar.getCcName() != null && this.pamar.getcName() != null) {
            statistics.setDra(pamar.getCcName(), pamar.getcName()); // 设置广告
        }
        statistics.setAppName(this.pamar.getProl());

        // Runs last because the request URL includes statistics.getUID(); the result arrives
        // asynchronously through onComplete, onError or onCancelled.
        initAd(url, pos);
    }


    /*** VASTPlayerListener **/

    @Override
    public void PlayerReady(VASTPlayer player) {

    }

    @Override
    public void PlayerStarted(VASTPlayer player) {
        // The view was torn down while the player was starting, so the listener is told the ad
        // stopped and no trackers are sent.
        if (isDestroy) {
            if (this.listener != null) {
                this.listener.AdStopped();
            }
            return;
        }
        // The listener hears AdStarted before the null check on vastData, and only when vastData
        // is present.
        if (this.listener != null && this.vastData != null) {
            this.listener.AdStarted(this.vastData.getPlayingAd().adotherInfo);
        }
        if (this.vastData == null) {
            return;
        }

        if (statistics != null) {

            statistics.setAAid(this.vastData.getPlayingAd().id);// 设置广告id

            Log.d(TAG, "PlayerStarted  ad is:"
                    + vastData.getPlayingAd().adTitle);

            // Impression URLs of the playing ad are sent first, then the creative's "start"
            // tracking URLs; trackingEvents is keyed by VAST event name.
            List<String> list = this.vastData.getPlayingAd().impressions;
            this.statistics.sendRequests(list); // 发送曝光

            list = this.vastData.getPlayingCreative().trackingEvents.get("start");
            this.statistics.sendRequests(list);// 开始播放
        }

        // Records the ad as played once its trackers have been dispatched.
        VastDatabaseHelp.getInstance().AdRecordEntry(this.vastData.getPlayingAd()); // 记录已播广告
    }

    @Override
    public void PlayerProgressChanged(VASTPlayer player, int progress) {
        // progress is milliseconds into playback. Nothing is computed without data or with a
        // non-positive remaining budget.
        if (this.vastData == null || this.vastData.duration <= 0)
            return;
        //计算时间
        int diff = this.vastData.duration - progress;
        // Whole seconds remaining, rounded up: duration 15000 with progress 12300 gives diff 2700,
        // then 2, and the remainder bumps it to 3; diff 3000 stays 3.
        int result = diff / 1000;
        if (diff % 1000 != 0) {
            result++;
        }
        // Without shouldfinsh, reaching zero stops the player and reports AdStopped; no "complete"
        // tracker is sent on this path.
        if (result <= 0 && !shouldfinsh) {
            this.stopPlayer();
            if (this.listener != null) {
                this.listener.AdStopped();
            }
            return;
        }
        // Only reachable with shouldfinsh set; keeps the shown value from dropping below zero.
        if (result < 0) {
            result = 0;
        }
        leftTime = result;
        String tp = String.valueOf(result);
        int len = tp.length();
        // The countdown text is updated only when the engine enables time display and a countdown
        // view exists.
        if (WasuAdEngine.getInstance().isShowTime()) {
            if (countDownTextView != null) {
                SpannableString sp = new SpannableString("广告剩余 "
                        + result + " 秒" + ((tipString == null) ? "" : tipString));
                // "广告剩余 " is five characters, so the span starts at 5 and covers the digits: a
                // result of 12 has len 2 and colours characters 5 to 7 yellow.
                sp.setSpan(new ForegroundColorSpan(Color.YELLOW), 5,
                        5 + len, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                countDownTextView.setText(sp);
            }
        }
        // Quartile marks are compared with the remaining whole seconds, so they must use that
        // unit. Each flag makes its tracker fire once, and the else-if chain fires at most one per
        // tick.
        if (result == vastData.quarterTime && !vastData.quarterSendStatic) { // 播放1/4时长
            vastData.quarterSendStatic = true;
            sendQuarterStatic();
        } else if (result == vastData.halfTime && !vastData.halfSendStatic) {// 播放1/2时长
            vastData.halfSendStatic = true;
            sendHalfStatic();
        } else if (result == vastData.thirdQuarterTime && !vastData.thirdQuarterSendStatic) { // 播放3/4时长
            vastData.thirdQuarterSendStatic = true;
            sendThirdQuarterStatic();
        }
    }

    /*** 发送播放1/4汇报请求 **/
    private void sendQuarterStatic() {
        // Skipped once torn down; the midpoint and third-quartile senders below share this shape
        // and differ only in the event key they read.
        if (isDestroy)
            return;
        if (vastData == null || statistics == null) {
            return;
        }
        CreativeModel cm = vastData.getPlayingCreative();
        // trackingEvents is checked for entries before the "firstQuartile" list is read.
        if (cm != null && cm.trackingEvents.size() > 0) {
            List<String> list = cm.trackingEvents.get("firstQuartile");
            statistics.sendRequests(list);
        }
    }

    /*** 发送播放1/2汇报请求 **/

    private void sendHalfStatic() {
        if (isDestroy)
            return;
        if (vastData == null || statistics == null) {
            return;
        }
        CreativeModel cm = vastData.getPlayingCreative();
        if (cm != null && cm.trackingEvents.size() > 0) {
            List<String> list = cm.trackingEvents.get("midpoint");
            statistics.sendRequests(list);// 播放1/2
        }
    }

    /*** 发送播放3/4汇报请求 **/
    private void sendThirdQuarterStatic() {
        if (isDestroy)
            return;
        if (vastData == null || statistics == null) {
            return;
        }
        CreativeModel cm = vastData.getPlayingCreative();
        if (cm != null && cm.trackingEvents.size() > 0) {
            List<String> list = cm.trackingEvents.get("thirdQuartile");
            statistics.sendRequests(list);
        }
    }

    /*** 发送播放完成请求 **/
    @Override
    public void PlayerCompleted(VASTPlayer player) {
        Log.d(TAG, "  PlayerCompleted");
        // Teardown nulls both fields, so this check also stops completion trackers after
        // destroyAd.
        if (vastData == null || statistics == null) {
            return;
        }
        CreativeModel cm = vastData.getPlayingCreative();
        if (cm != null && cm.trackingEvents.size() > 0) {
            List<String> list = cm.trackingEvents.get("complete");
            this.statistics.sendRequests(list);// 播放完成
        }
        // playAd is deferred onto the view's message queue so it runs after this callback returns,
        // since playAd may stop or destroy the player that is reporting completion.
        post(new Runnable() {
            @Override
            public void run() {
                playAd();
            }
        });
    }

    @Override
    public void PlayerPaused(VASTPlayer player) {

    }

    @Override
    public void PlayerError(VASTPlayer player) {
        // Errors are only forwarded; no fallback creative or default image is tried here.
        if (listener != null) {
            listener.AdError();
        }
    }


    /*** VASTParserListener **/

    @Override
    public void onComplete(VASTModel vastData) {
        Log.e(TAG, "parse onComplete ");
        // A null model means fetching or parsing failed: the error is reported and the fallback
        // background is shown if one was given.
        if (vastData == null) {
            Log.e(TAG, "parse vast error or get vast failed");
            if (listener != null) {
                listener.AdError();
            }
            if (resid > 0) {//如果外面有传入默认图 显示
                setDefaultDrable(resid);
            }
            return;
        }
        // The view was torn down during the request, so the result is dropped and the listener
        // hears AdStopped.
        if (isDestroy) {
            Log.e(TAG, " onComplete isDestroy:" + isDestroy);
            if (this.listener != null) {
                this.listener.AdStopped();
            }
            return;
        }
        this.vastData = vastData;
        Log.e(TAG, "onComplete vastData.adSize" + vastData.adSize);
        Log.e(TAG, "onComplete playIndex" + playIndex);

        // No ads, or the requested index is out of range (playIndex 3 with adSize 3, for example),
        // is treated as nothing to play.
        if (vastData.adSize == 0 || (playIndex != -1 && playIndex >= vastData.adSize)) {
            if (resid > 0) {//如果外面有传入默认图 显示
                setDefaultDrable(resid);
            }
            if (listener != null) {
                listener.AdStopped();
            }
            return;
        }
        this.setDone();// 把可以刷新的标记设置回去
        Property property = this.getProperty();
        if (property == null) {
            property = new Property();
        }
        AdModel model;
        // Property describes the first creative of the chosen ad: its duration and the size of its
        // first media file.
        if (playIndex == -1) {
            model = vastData.adList.get(0);
        } else {
            model = vastData.adList.get(playIndex);
        }

        if (model != null) {
            if (model.creatives != null) {
                CreativeModel cm = model.creatives.get(0);
                if (cm != null) {
                    property.duration(cm.duration);
                    if (cm.mediaFiles != null && cm.mediaFiles.size() != 0 && cm.mediaFiles.get(0) != null) {
                        property.width(cm.mediaFiles.get(0).width);
                        property.height(cm.mediaFiles.get(0).height);
                    }
                    // With shouldfinsh set and no total duration, 5000 ms is assumed so the
                    // countdown and image timers have a limit.
                    if (this.shouldfinsh && this.vastData.duration == 0) {
                        this.vastData.duration = 5000;
                        cm.duration = 5000;
                    }
                }
            }
            if (model.adotherInfo != null) {
                property.showCountDown(model.adotherInfo.showTime)
                        .clickable(model.adotherInfo.adClickType != 0);
                // The inherited showTime flag is only ever set to true here, never cleared.
                if (model.adotherInfo.showTime) {
                    showTime = true;
                }
            }
        }
        this.setProperty(property);
        if (listener != null) {
            listener.AdLoaded(property);
        }
        // startAd goes straight to playAd, which picks the first creative.
        startAd();
    }

    @Override
    public void onError() {
        Log.e(TAG, "onError()");
        if (listener != null) {
            listener.AdError();
        }

    }

    @Override
    public void onCancelled() {
        Log.e(TAG, "onCancelled()");
        if (listener != null) {
            // A cancelled parse is reported as a skip, not as an error.
            listener.AdSkipped();
        }
    }


    /*** IVPAID **/

    @Override
    public String handshakeVersion(String srcVersion) {
        return VPAID_VERSION;
    }

    @Override
    public void initAd(int widh, int height, String viewMode,
                       int desiredBitrate) {
        // Missing adParams and envVars default to empty strings.
        initAd(widh, height, viewMode, desiredBitrate, "", "");
    }

    @Override
    public void initAd(int widh, int height, String viewMode,
                       int desiredBitrate, String adParams) {
        initAd(widh, height, viewMode, desiredBitrate, adParams, "");
    }

    // envVars，allows the SDK to pass environment variables to the VPAID creative.

    @Override
    public void initAd(int widh, int height, String viewMode,
                       int desiredBitrate, String adParams, String envVars) {
        // Any current playback is stopped first, and the listener hears AdStopped before the new
        // request goes out.
        stopAd();
        this.initWidth = widh;
        this.initHeight = height;
        // The uuid and pos values are added only when the stored url lacks them, each after an
        // "&" unless adParams is empty.
        if (this.url == null || !this.url.contains("uuid=")) {
            adParams += (adParams.isEmpty() ? "" : "&") + "uuid=" + this.statistics.getUID();
        }
        if (this.url == null || !this.url.contains("pos=")) {
            adParams += ("&pos=" + pos);
        }
        // The constructor's url is only checked for existing parameters here; the request always
        // goes to VAST_SERVER.
        String vastUrl = VAST_SERVER + adParams;
        // A parse still running, such as the constructor's, is cancelled so only this one reports.
        if (parser != null) {
            parser.destroyParse();
        }
        parser = new VASTParser(this);
        parser.parse(vastUrl);
        // envVars is parsed as a query string into envMap.
        envMap = StringUtil.getQueryMap(envVars);
    }

    private void initAd(String url, int pos) {
        // Without a URL the default VAST endpoint is used.
        if (url == null) {
            url = "http://ads.example/d/vast/3.0?";
        }
        String params = "";
        if (!url.endsWith("?") && !url.endsWith("&")) url += url.contains("?") ? "&" : "?";
        // These are substring checks, so any occurrence of "pos", "maxc" or "muid" anywhere in the
        // URL suppresses the default.
        if (!url.contains("pos")) {
            params += ("pos=" + pos);
        }
        if (!url.contains("maxc")) { // 最多获取广告个数
            params += "&maxc=5";
        }
        if (!url.contains("muid")) {
            params += ("&muid=" + this.statistics.getUID());
        }
        // Gives, for example, url + "pos=2&maxc=5&muid=" + uid followed by whatever getPamars
        // returns.
        String vastUrl = url + params
                + pamar.getPamars(context, tvid, statistics.getUID());
        Log.d(TAG, "vastUrl" + vastUrl);
        // Called only from the constructor, so there is no earlier parser to cancel.
        parser = new VASTParser(this);
        parser.parse(vastUrl);
    }

    @Override
    public void resizeAd(int w, int h, String viewMode) {

    }

    @Override
    public void startAd() {
        playAd();
    }

    @Override
    public void stopAd() {
        // Stops playback without destroying the player, then notifies the listener.
        this.stopPlayer();
        if (this.listener != null) {
            this.listener.AdStopped();
        }
    }

    @Override
    public void pauseAd() {
        // The listener is notified even when there is no player to pause; resumeAd below does the
        // same.
        if (this.player != null) {
            this.player.pauseView();
        }
        if (this.listener != null) {
            this.listener.AdPause();
        }
    }

    @Override
    public void resumeAd() {
        if (this.player != null) {
            this.player.resumeView();
        }
        if (this.listener != null) {
            this.listener.AdResume();
        }
    }

    @Override
    public void expandAd() {

    }

    @Override
    public void collapseAd() {

    }

    @Override
    public void skipAd() {

    }


    /*** 内部方法处理 **/

    private void playAd() {
        // Called for the first creative and after each completion; without data there is nothing
        // to choose from.
        if (vastData == null) {
            Log.d(TAG, "playAd vastData=null");
            return;
        }
        CreativeModel creative;
        // With playIndex -1 creatives come in sequence; otherwise findNextCreative is given the
        // requested index.
        if (playIndex == -1) {
            creative = vastData.findNextCreative();
        } else {
            creative = vastData.findNextCreative(playIndex);
        }
        screative = creative;
        // No creative or no usable media URI ends playback: the player is destroyed and the
        // listener hears AdStopped.
        if (creative == null || creative.mediaFiles == null
                || creative.mediaFiles.size() == 0 || creative.mediaFiles.get(0).uri == null) {
            Log.d(TAG, "no media file to play playIndex=" + playIndex);
            destroyPlayer();

            if (this.listener != null) {
                this.listener.AdStopped();
            }
        } else {
            Log.d(TAG, "start palyad  playIndex=" + playIndex);
            // On the first creative its duration is only recorded. Later switches subtract the
            // previous creative's length: total 30000 with a 10000 first creative leaves 20000
            // when a 15000 one follows, and lastAdlen becomes 15000.
            if (this.lastAdlen == -1) {
                lastAdlen = creative.duration;
            }

            MediaFileModel item = creative.mediaFiles.get(0);

            String mimeType = item.type;
            String mediaUrl = item.uri;
            Log.d(TAG, mimeType + " => " + mediaUrl);
            // 根据不同类型进行播放
            String type = mediaTypes.get(mimeType);
            Log.d(TAG, "playAd() type :" + type);
            if (player != null && "video".equalsIgnoreCase(type)) {
                Log.d(TAG, "player != null 111");
                // An existing video player is reused by stopping it and playing the new URL.
                if (player instanceof VASTVideoPlayer) {//直接使用当前player
                    this.vastData.duration = this.vastData.duration - lastAdlen;
                    player.stop();
                    player.play(mediaUrl);
                    this.lastAdlen = creative.duration;
                } else if (player instanceof VASTImagePlayer || player instanceof VASTGifPlayer) {
                    // An image or gif player is torn down with all child views, and a full-size
                    // video player and countdown are built in their place.
                    destroyPlayer();
                    this.removeAllViews();
                    this.countDownTextView = null;
                    this.buttonMoreTextView = null;
                    createVideoPlayer(mediaUrl, 0, 0);
                    createCountdown();
                    this.vastData.duration = this.vastData.duration - lastAdlen;
                    this.lastAdlen = creative.duration;
                }
            } else if (player != null && "image".equalsIgnoreCase(type)) {
                Log.d(TAG, "player != null 222 ");
                // Consecutive images reuse the image player; any other player is replaced by an
                // image player.
                if (player instanceof VASTImagePlayer) { //直接使用当前player
                    Log.d(TAG, "player != null 222 image");
                    player.stop();
                    player.play(mediaUrl);
                    this.vastData.duration = this.vastData.duration - lastAdlen;
                    this.lastAdlen = creative.duration;
                } else {
                    Log.d(TAG, "player != null 222 vedio");
                    replacePlayer(mediaUrl, type);
                    this.vastData.duration = this.vastData.duration - lastAdlen;
                    this.lastAdlen = creative.duration;
                }
            } else if (player != null && "gif".equalsIgnoreCase(type)) {
                // GIF 直接使用新的 player
                replacePlayer(mediaUrl, type);
                this.vastData.duration = this.vastData.duration - lastAdlen;
                this.lastAdlen = creative.duration;
            } else {
                Log.d(TAG, "create new player");
                destroyPlayer();
                this.removeAllViews();
                createPlayer(mimeType, mediaUrl, initWidth,
                        initHeight);
            }
        }
    }

    private void createPlayer(String type, String mediaUrl, int width,
                              int height) {
        // Without data there is no playing ad to read options from.
        if (vastData == null)
            return;
        type = this.mediaTypes.get(type);
        Log.d(TAG, "createPlayer type=" + type);
        if ("video".equalsIgnoreCase(type)) {
            Log.d(TAG, "create video player");
            createVideoPlayer(mediaUrl, width, height);
            createCountdown();
        } else if ("image".equalsIgnoreCase(type)) {
            Log.d(TAG, "create image player");
            // Images get a countdown when the ad shows time, and only otherwise a link button when
            // it supports clicks.
            createImagePlayer(mediaUrl, width, height, shouldStartTimer(), vastData.getPlayingAd() != null && vastData.getPlayingAd().adotherInfo.showTime);
            if (vastData.getPlayingAd() != null && vastData.getPlayingAd().adotherInfo.showTime) {
                createCountdown();
            } else if (vastData.getPlayingAd() != null && vastData.getPlayingAd().adotherInfo.isSupportClick()) {
                createLinkButton();
            }
        } else if ("gif".equalsIgnoreCase(type)) {
            Log.d(TAG, "create gif player");
            createGifPlayer(mediaUrl, shouldStartTimer(), vastData.getPlayingAd() != null && vastData.getPlayingAd().adotherInfo.showTime);
            // Gifs check the inherited showTime flag for the countdown and add the link button
            // independently, so both can appear.
            if (showTime) {
                createCountdown();
            }
            if (vastData.getPlayingAd() != null && vastData.getPlayingAd().adotherInfo.isSupportClick()) {
                createLinkButton();
            }
        }
    }

    /**
     * 创建广告时间
     */
    private void createCountdown() {
        Log.d(TAG, "create count down");
        // A countdown is needed only when the document has video or the playing ad asks to show
        // time.
        if (vastData == null || vastData.getPlayingAd() == null
                || (!vastData.hasVideo() && !vastData.getPlayingAd().adotherInfo.showTime)) {
            Log.d(TAG, "current ad do not need create count down");
            return;
        }
        // An existing countdown is cleared and re-added if it was removed, at the end so it draws
        // above the player.
        if (countDownTextView != null) {
            countDownTextView.setText("");
            if (countDownTextView.getParent() == null) {
                addView(countDownTextView, getChildCount());
            }
            Log.d(TAG, "create count down not empty");
            return;
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.setMargins(0, 4, 0, 0);
        if (closeButtonImageView != null) {
            Log.d(TAG, "set relative position " + closeButtonImageView.getId());
            // Sits left of the close button when one exists; otherwise it is pinned to the
            // top-right corner.
            params.addRule(RelativeLayout.LEFT_OF, closeButtonImageView.getId());
        }

        countDownTextView = new TextView(context);

        countDownTextView.setLayoutParams(params);
        countDownTextView.setTextColor(Color.WHITE);
        // Semi-transparent black behind white 16 sp text.
        countDownTextView.setBackgroundColor(0x88000000);
        countDownTextView.setTextSize(16);
        this.addView(countDownTextView, this.getChildCount());
    }

    /**
     * 创建链接按钮
     */
    private void createLinkButton() {
        Log.d(TAG, "create link button");
        // Only ads that support clicks get the button.
        if (vastData == null || vastData.getPlayingAd() == null || !vastData.getPlayingAd().adotherInfo.isSupportClick()) {
            Log.d(TAG, "current ad do not need createLinkButton()");
            return;
        }
        // An existing button is re-added if it was removed instead of being rebuilt.
        if (buttonMoreTextView != null) {
            if (buttonMoreTextView.getParent() == null) {
                addView(buttonMoreTextView);
            }
            return;
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.setMargins(0, 0, 20, 20);

        buttonMoreTextView = new TextView(context);

        buttonMoreTextView.setLayoutParams(params);
        buttonMoreTextView.setTextColor(0xffffff00);
        buttonMoreTextView.setBackgroundColor(0x88000000);
        buttonMoreTextView.setText("了解更多详情＞");
        // sp2px converts 16 sp to pixels, so the size follows the system font scale.
        buttonMoreTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2px(16));
        buttonMoreTextView.setFocusable(true);
        // Taking focus lets key navigation activate the button without touch.
        buttonMoreTextView.requestFocus();
        addView(buttonMoreTextView);
        buttonMoreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The playing ad is read at click time, so the click applies to whichever creative
                // is on screen. The listener hears AdClickThru before the creative's ClickTracking
                // URLs are sent.
                AdModel ad = vastData.getPlayingAd();
                if (ad == null || ad.adotherInfo == null) {
                    return;
                }
                if (listener != null) {
                    listener.AdClickThru(ad.adotherInfo);
                }
                CreativeModel cm = vastData.getPlayingCreative();
                if (cm == null) {
                    return;
                }
                List<String> list = cm.videoClicks.get("ClickTracking");
                if (statistics != null) {
                    statistics.sendRequests(list);
                }
            }
        });
    }

    private void stopPlayer() {
        if (this.player != null) {
            this.player.stop();
        }
    }

    private void destroyPlayer() {
        if (this.player != null) {
            // Nulling the field makes the branches in playAd build a new player next time.
            this.player.destroy();
            this.player = null;
        }
    }

    private void initMediaTypes() {
        // Anonymous HashMap subclass filled in its initializer; lookups must match these strings
        // exactly.
        this.mediaTypes = new HashMap<String, String>() {
            {
                put("application/octet-stream", "video");
                put("video/mp4", "video");
                put("image/png", "image");
                put("image/jpeg", "image");
                put("image/jpg", "image");
                put("image/gif", "gif");
            }
        };
    }

    private void createVideoPlayer(String mediaUrl, int width, int height) {
        // A new SurfaceView is made for each video player and added to fill this layout, so
        // overlays added afterwards draw above it.
        surfaceView = new SurfaceView(context);
        player = new VASTVideoPlayer(surfaceView, this, mediaUrl, width, height);
        this.addView(surfaceView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    private void createImagePlayer(String mediaUrl, int width, int height,
                                   boolean shouldStartTimer, boolean showTime) {
        // The image player receives this view, the context and resid, plus whether it should run
        // its own timer and show time.
        player = new VASTImagePlayer(VASTView.this, context, this, mediaUrl, width,
                height, resid, shouldStartTimer, showTime);
    }

    private void createGifPlayer(String mediaUrl, boolean shouldStartTimer, boolean showTime) {
        player = new VASTGifPlayer(VASTView.this, context, this, mediaUrl,
                shouldStartTimer, showTime);
    }

    private void playVidioAd(String mediaUrl, String type) {
        // Only acts for the video type: a non-video player is replaced by a fresh video player and
        // countdown, and a video player is reused. Unlike playAd it leaves the link button
        // reference and the duration budget alone.
        if (player != null && "video".equalsIgnoreCase(type)) {
            Log.d(TAG, "playVidioAdplayer != null 111");
            if (!(player instanceof VASTVideoPlayer)) {
                Log.d(TAG, "  create playVidioAd o");
                player.stop();
                destroyPlayer();
                countDownTextView = null;
                removeAllViews();
                createVideoPlayer(mediaUrl, 0, 0);
                createCountdown();
            } else if (player instanceof VASTVideoPlayer) {
                Log.d(TAG, "playVidioAd go on");
                player.stop();
                player.play(mediaUrl);
            }
        }
    }

    /**
     * 开始播一个MP4或图片广告
     *
     * @param url  媒体地址
     * @param type 媒体类型
     */
    private void startImageAd(String url, String type) {
        // Used by image rotation, which may call it after teardown has cleared vastData.
        if (vastData == null) {
            return;
        }
        // Only video goes through playVidioAd. A picture after a picture reuses the image player;
        // a gif, or a picture after a gif, gets a new player of its kind, as in playAd. With no
        // player, an image player is created.
        if ("video".equalsIgnoreCase(type)) {
            playVidioAd(url, type);
        } else if (player == null) {
            createImagePlayer(url, 0, 0, shouldStartTimer(), vastData.getPlayingAd() != null && vastData.getPlayingAd().adotherInfo.showTime);
        } else if (player instanceof VASTImagePlayer && !"gif".equalsIgnoreCase(type)) {
            player.stop();
            player.play(url);
        } else {
            replacePlayer(url, type);
        }

    }

    /**
     * Tears down the current player and its views and builds a gif player for a gif, an image
     * player for anything else, with a new countdown and link button.
     */
    private void replacePlayer(String url, String type) {
        // The player is built before the countdown and link button so those views are added on
        // top; both check for themselves whether the current ad needs them.
        destroyPlayer();
        this.removeAllViews();
        this.countDownTextView = null;
        this.buttonMoreTextView = null;
        // This local shadows the inherited showTime field and takes the value from the playing ad
        // instead.
        boolean showTime = vastData.getPlayingAd() != null && vastData.getPlayingAd().adotherInfo.showTime;
        if ("gif".equalsIgnoreCase(type)) {
            createGifPlayer(url, shouldStartTimer(), showTime);
        } else {
            createImagePlayer(url, 0, 0, shouldStartTimer(), showTime);
        }
        createCountdown();
        createLinkButton();
    }

    @Override
    public void PlayerImageProgressChanged(VASTPlayer player, int progress) {
        if (isDestroy) {
            return;
        }
        // Rotation happens only while attached, with more than one ad, a remaining budget, a
        // current creative with a non-zero duration, and progress at or past that duration.
        if (isShow && this.vastData != null && this.vastData.duration > 0
                && this.vastData.adSize > 1
                && screative != null && screative.duration != 0
                && progress >= screative.duration) {
            Log.i(TAG, "PlayerImageProgressChanged creative.duration:"
                    + screative.duration);
            // In slider mode the list wraps: once no next creative is left, resetVastMod rewinds
            // it and the first creative plays again. This path does not adjust the duration
            // budget.
            if (vastData.Slider) { //轮播
                Log.i(TAG, "PlayerImageProgressChanged is loop");
                CreativeModel creative = vastData.findNextCreative();// 到最后了需要从头开始
                screative = creative;
                if (creative == null || creative.mediaFiles == null
                        || creative.mediaFiles.size() == 0
                        || creative.mediaFiles.get(0).uri == null) {
                    vastData.resetVastMod();
                    creative = vastData.findNextCreative();// 从头开始播放
                    screative = creative;
                    if (creative == null || creative.mediaFiles == null
                            || creative.mediaFiles.size() == 0
                            || creative.mediaFiles.get(0).uri == null) {
                        return;
                    } else {
                        MediaFileModel item = creative.mediaFiles.get(0);
                        String url = item.uri;
                        String mimeType = item.type;
                        startImageAd(url, mediaTypes.get(mimeType));
                    }
                } else {
                    MediaFileModel item = creative.mediaFiles.get(0);
                    String url = item.uri;
                    String mimeType = item.type;
                    startImageAd(url, mediaTypes.get(mimeType));
                }
            } else {
                Log.i(TAG, "PlayerImageProgressChanged find next creative");
                CreativeModel creative = vastData.findNextCreative();
                screative = creative;
                if (creative == null || creative.mediaFiles == null
                        || creative.mediaFiles.size() == 0
                        || creative.mediaFiles.get(0).uri == null) {
                    // Outside slider mode, running out of creatives stops playback only with
                    // shouldfinsh; otherwise the last image stays on screen.
                    if (shouldfinsh) {
                        stopPlayer();
                        destroyPlayer();
                        if (this.listener != null) {
                            this.listener.AdStopped();
                        }
                    }

                } else {
                    MediaFileModel item = creative.mediaFiles.get(0);
                    String url = item.uri;
                    String mimeType = item.type;

                    // The finished creative's length comes off the budget before the next one
                    // starts, as in playAd.
                    this.vastData.duration = this.vastData.duration
                            - lastAdlen;
                    startImageAd(url, mediaTypes.get(mimeType));
                    this.lastAdlen = creative.duration;
                }
            }
        }
        // Checked again because a listener called above may have torn the view down.
        if (isDestroy) {
            return;
        }
        // A single ad with shouldfinsh stops once progress reaches its creative duration; with the
        // 5000 ms default from onComplete, a progress of 5000 stops it.
        if (shouldfinsh && this.vastData != null
                && this.vastData.duration > 0 && this.vastData.adSize == 1) {
            CreativeModel creative = vastData.getPlayingCreative();
            if (creative != null && creative.duration != 0
                    && progress >= creative.duration) {
                stopPlayer();
                destroyPlayer();
                if (this.listener != null) {
                    this.listener.AdStopped();
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.i(TAG, "onAttachedToWindow");
        // Re-enables callbacks but does not reload; anything a recycling detach dropped stays
        // null.
        isDestroy = false;
        isShow = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without needRecycle the view keeps its parser, player and data across a detach.
        if (needRecycle) {
            if (parser != null) {
                parser.destroyParse();
                parser = null;
            }
            destroyPlayer();
            isDestroy = true;
            if (countDownTextView != null) {
                this.removeView(countDownTextView);
                countDownTextView = null;
            }
            if (buttonMoreTextView != null) {
                this.removeView(buttonMoreTextView);
                buttonMoreTextView = null;
            }
            statistics = null;
            vastData = null;
            isShow = false;
            Log.i(TAG, "onDetachedFromWindow");
        }
    }

    @Override
    public void destroyAd() {
        // Same teardown as a recycling detach, run unconditionally; no listener callback is made.
        if (parser != null) {
            parser.destroyParse();
            parser = null;
        }
        destroyPlayer();
        isDestroy = true;
        statistics = null;
        vastData = null;
        isShow = false;
        if (countDownTextView != null) {
            this.removeView(countDownTextView);
            countDownTextView = null;
        }
        if (buttonMoreTextView != null) {
            this.removeView(buttonMoreTextView);
            buttonMoreTextView = null;
        }
        Log.i(TAG, "destroyAd() isShow " + isShow);
    }

    private boolean shouldStartTimer() {
        if (vastData == null) {
            return false;
        }
        // A timer runs only in finish or slider mode with a positive budget: shouldfinsh with
        // duration 5000 gives true, and any mode with duration 0 gives false.
        return (shouldfinsh || vastData.Slider)
                && vastData.duration > 0;
    }

    @Override
    public int getToatalTime() {
        if (vastData != null) {
            // Returns vastData.totalTime divided by 1000, or 0 before a result arrives or after
            // teardown.
            return Math.round(vastData.totalTime / 1000);
        } else {
            return 0;
        }
    }

    @Override
    public int getLeftTime() {
        // Before the first progress tick the total time is reported; after that, the last computed
        // remaining seconds.
        if (leftTime == -1) {
            if (vastData != null) {
                return Math.round(vastData.totalTime / 1000);
            } else {
                return 0;
            }
        } else {
            return leftTime;
        }
    }

    /**
     * Taken from the system resources, not this view's context, and shared by every instance.
     */
    public static DisplayMetrics m = Resources.getSystem()
            .getDisplayMetrics();

    private int sp2px(float spVal) {
        // With scaledDensity 2.0, 16 sp gives 32 px.
        return Math.round((spVal * m.scaledDensity));
    }


    /**
     * setBackground needs API level 16, hence the lint suppression.
     */
    @SuppressLint("NewApi")
    private void setDefaultDrable(int resId) {
        Bitmap bmp = FileUtil.readBitMap(context, resId);
        if (bmp != null) {
            byte[] chunk = bmp.getNinePatchChunk();
            // A nine-patch bitmap is applied by resource id so the framework builds a stretchable
            // nine-patch drawable; a plain bitmap is wrapped and set directly.
            if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
                this.setBackgroundResource(resId);
            } else {
                BitmapDrawable bd = new BitmapDrawable(bmp);
                setBackground(bd);
            }
        }
    }

}
