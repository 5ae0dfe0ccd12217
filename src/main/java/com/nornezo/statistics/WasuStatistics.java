/*
 * Routes statistics and logging calls from the app to up to four reporting channels: an
 * Alistatistic instance, a BigDataStatistics instance, an AliOss log uploader and a RestfulUpload
 * client. The expected order is getInstance, then one of the init overloads, then event calls.
 * init reads openFlg bit by bit and builds only the channels whose bits are set. Each event method
 * then forwards to whichever channels exist. All forwards share one switch, staticEbable, so a
 * single setStaticState call silences or resumes every channel at once.
 */
package com.nornezo.statistics;

import android.app.Application;
import android.text.TextUtils;

import com.nornezo.module.log.WLog;
import com.nornezo.statistics.bigdata.BigDataInfo;
import com.nornezo.statistics.bigdata.BigDataStatistics;
import com.nornezo.statistics.oss.AliOss;
import com.nornezo.statistics.restful.RestfulUpload;

import java.util.Map;

public class WasuStatistics implements IStatistics{

    /**
     * Each channel field stays null until an init overload creates it. Every forwarding method
     * tests for null, so a channel whose flag was off silently drops its calls instead of
     * throwing.
     */
    private Alistatistic aliInstance;
    private BigDataStatistics bigDataStatistics;
    private AliOss aliOss;
    private RestfulUpload restfulUpload;

    /**
     * Created on the first getInstance call and never cleared, so all callers share the same
     * channels and the same enable switch.
     */
    private static WasuStatistics instance;

    public static final String ERROR = "error";
    public static final String WARN = "warn";
    public static final String DEBUG = "debug";
    public static final String INFO = "info";
    public static final String VERBOSE = "verbose";

    /**
     * Bit masks for openFlg; OR them to open several channels. For example, ALI_OPEN |
     * ALIBIGDATA_OPEN = 0x0001 | 0x0008 = 0x0009. Each init tests a channel with (openFlg & mask)
     * == mask, so 0x0009 passes both tests and fails the rest.
     */
    public static int NONE = 0x0000;
    public static int ALI_OPEN = 0x0001;
    public static int ALNONIA_OPEN = 0x0002;
    public static int ZX_OPEN = 0x0004;
    public static int ALIBIGDATA_OPEN = 0x0008;
    public static int ALIOSS_OPEN = 0x0010;
    public static int RESTFUL = 0x0020;

    Application app;

    private final String TAG = "WasuStatistics";

    /**
     * Returns the same object on every call after the first. It builds no channel, so event calls
     * made before init reach nothing.
     */
    public static WasuStatistics getInstance(){
        if(instance == null){
            instance = new WasuStatistics();
        }
        return instance;
    }

    /**
     * Key-based setup. It reads only the ALI_OPEN, ALNONIA_OPEN, ZX_OPEN and ALIBIGDATA_OPEN bits,
     * so ALIOSS_OPEN and RESTFUL channels can only come from the config overload. A repeated call
     * replaces only the channels whose branch runs; channels built earlier stay in place.
     */
    public void init(Application context, String appKey, String appSecret, String levelTag, String userId, int openFlg){
        this.app = context;
        WLog.i(TAG, "init flg=" + openFlg);
        // This is an if/else-if chain. ALNONIA_OPEN and ZX_OPEN are tested only when the Ali
        // channel is not created, either because its flag is off or because appKey or appSecret is
        // null or empty. ALIBIGDATA_OPEN is tested on its own below, so it works alongside any of
        // them.
        if((openFlg & ALI_OPEN) == ALI_OPEN && !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(appSecret)) {
            aliInstance = new Alistatistic(context, appKey, appSecret, levelTag, userId);
        } else if ((openFlg & ALNONIA_OPEN) == ALNONIA_OPEN){//no instance is created for this flag

        } else if ((openFlg & ZX_OPEN) == ZX_OPEN){//no instance is created for this flag

        }
        if((openFlg & ALIBIGDATA_OPEN) == ALIBIGDATA_OPEN){
            // Built from userId and levelTag alone; the config overload also passes the access id
            // and key taken from BigDataInfo.
            bigDataStatistics = new BigDataStatistics(context, userId, levelTag);
        }
    }

    /**
     * Config-based setup. Each of the four flags is tested on its own, so any combination opens. A
     * channel whose flag is set but whose config section is null is skipped. The appKey and
     * appSecret are not checked for emptiness here, unlike in the other overload. config is only
     * dereferenced after a flag matches, so it must be non-null whenever openFlg sets any of these
     * four bits.
     */
    public void init(Application application, String levelTag, String userId, int openFlg, StatisticsOpenConfig config){
        this.app = application;
        if((openFlg & ALI_OPEN) == ALI_OPEN && config.getAliStatisticsInfo() != null) {
            AliStatisticsInfo info = config.getAliStatisticsInfo();
            aliInstance = new Alistatistic(application, info.getAppKey(), info.getAppSecret(), levelTag, userId);
            WLog.i(TAG, "阿里统计" + " initialized");
        }

        if((openFlg & ALIBIGDATA_OPEN) == ALIBIGDATA_OPEN && config.getBigDataInfo() != null){
            BigDataInfo info = config.getBigDataInfo();
            bigDataStatistics = new BigDataStatistics(application, userId, levelTag, info.getAccess_id(), info.getAccess_key());
            WLog.i(TAG, "大数据系统数据上传" + " initialized");
        }

        if((openFlg & ALIOSS_OPEN) == ALIOSS_OPEN && config.getOssInfo() != null){
            aliOss = new AliOss(application, levelTag, config.getOssInfo());
            WLog.i(TAG, "阿里OSS" + " initialized");
        }

        if((openFlg & RESTFUL) == RESTFUL && config.getRestfulInfo() != null){
            restfulUpload = new RestfulUpload(config.getRestfulInfo(), levelTag, userId);
            WLog.i(TAG, "Restful" + " initialized");
        }
    }

    @Override
    public void registBegin() {
        if(staticEbable && aliInstance != null) aliInstance.registBegin();
    }

    /**
     * Step-ending events such as this one go to both the Ali and REST channels, while most begin
     * events go only to the Ali channel.
     */
    @Override
    public void registEnd(String response) {
        if(staticEbable && aliInstance != null) aliInstance.registEnd(response);
        // The response string is passed to the Ali channel only; the REST channel records just
        // that the step happened.
        if(staticEbable && restfulUpload != null) restfulUpload.regist();
    }

    @Override
    public void loadBegin() {
        if(staticEbable && aliInstance != null) aliInstance.loadBegin();
    }

    @Override
    public void loadEnd(String response) {
        if(staticEbable && aliInstance != null) aliInstance.loadEnd(response);
        if(staticEbable && restfulUpload != null) restfulUpload.load();
    }

    @Override
    public void playBegin(PlayInfo playInfo, String response) {
        // playBegin is the one begin event that also reaches the REST channel, and both channels
        // receive the same playInfo and response.
        if(staticEbable && aliInstance != null) aliInstance.playBegin(playInfo, response);
        if(staticEbable && restfulUpload != null) restfulUpload.playstart(playInfo, response);
    }

    @Override
    public void onPause() {
        if(staticEbable && aliInstance != null) aliInstance.onPause();
    }

    @Override
    public void onResume() {
        if(staticEbable && aliInstance != null) aliInstance.onResume();
    }

    @Override
    public void playEnd(int timeOffset, int totalTimeConsuming) {
        // Both channels receive the same offset and total-time values unchanged.
        if(staticEbable && aliInstance != null) aliInstance.playEnd(timeOffset, totalTimeConsuming);
        if(staticEbable && restfulUpload != null) restfulUpload.play(timeOffset, totalTimeConsuming);
    }

    @Override
    public void seekBegin() {
        if(staticEbable && aliInstance != null) aliInstance.seekBegin();
    }

    @Override
    public void seekEnd() {
        if(staticEbable && aliInstance != null) aliInstance.seekEnd();
    }

    @Override
    public void prepareBegin() {
        if(staticEbable && aliInstance != null) aliInstance.prepareBegin();
    }

    @Override
    public void prepareEnd() {
        if(staticEbable && aliInstance != null) aliInstance.prepareEnd();
    }

    @Override
    public void bufferBegin() {
        if(staticEbable && aliInstance != null) aliInstance.bufferBegin();
    }

    @Override
    public void bufferEnd() {
        // Only bufferEnd reaches the REST channel; bufferBegin above goes to the Ali channel
        // alone.
        if(staticEbable && aliInstance != null) aliInstance.bufferEnd();
        if(staticEbable && restfulUpload != null) restfulUpload.BufferEnd();
    }

    @Override
    public void onStateChanged() {
        if(staticEbable && aliInstance != null) aliInstance.onStateChanged();
    }

    @Override
    public void addPageElem(Map<String, String> map) {
        if(staticEbable && aliInstance != null) aliInstance.addPageElem(map);
    }

    @Override
    public void addPageElem(PageInfo info) {
        if(staticEbable && aliInstance != null) aliInstance.addPageElem(info);
    }

    @Override
    public void trafficInfosBegin() {

    }

    @Override
    public void trafficInfosEnd() {

    }

    /**
     * This two-argument collect goes to the Ali channel; the one-argument collect further down
     * goes to the big-data channel instead.
     */
    @Override
    public void collect(String name, String value) {
        if(staticEbable && aliInstance != null) aliInstance.collect(name, value);
    }

    @Override
    public void detailView(String name, String value) {
        if(staticEbable && aliInstance != null) aliInstance.detailView(name, value);
    }

    @Override
    public void recommendListView(String objId, String recommendValue, String[] name, String[] value) {
        if(staticEbable && aliInstance != null) aliInstance.recommendListView(objId, recommendValue, name, value);
    }

    @Override
    public void recommendItemClick(String name_id, String value, String[] name, String[] value2, String locationValue) {
        if(staticEbable && aliInstance != null) aliInstance.recommendItemClick(name_id, value, name, value2, locationValue);
    }

    @Override
    public void commonItemClick(String extValue) {
        if(staticEbable && aliInstance != null) aliInstance.commonItemClick(extValue);
    }

    @Override
    public void view(String value) {
        if(staticEbable && aliInstance != null) aliInstance.view(value);
    }

    @Override
    public void consume(String kName, String itemId, String price, String currency, String pageChannel, String pageLogicName) {
        if(staticEbable && aliInstance != null) aliInstance.consume(kName, itemId, price, currency, pageChannel, pageLogicName);
    }

    @Override
    public void search(String paraName, String[] value) {
        if(staticEbable && aliInstance != null) aliInstance.search(paraName, value);
    }

    @Override
    public void searchClick(String paraName, String key, String value, String[] value2) {
        if(staticEbable && aliInstance != null) aliInstance.searchClick(paraName, key, value, value2);
    }

    @Override
    public void uploadLog(String filePath, String remoteUrl, String objectKey) {
        if(staticEbable && aliInstance != null) aliInstance.uploadLog(filePath, remoteUrl, objectKey);
    }

    /**
     * Not an IStatistics method, so callers need a WasuStatistics reference to reach it.
     */
    public void playerError(String errorKey, String errorValue, String userID){
        if(staticEbable && aliInstance != null) aliInstance.playerError(errorKey, errorValue, userID);
    }

    @Override
    public void homeItemClick(int location, String value, String pageName, String title, String extValue) {
        if(staticEbable && aliInstance != null) aliInstance.homeItemClick(location, value, pageName, title, extValue);
        if(staticEbable && restfulUpload != null) restfulUpload.click(location, value, pageName, title, extValue);
    }

    @Override
    public void columnClick(String columnId, String columnName, String extValue) {
        if(staticEbable && aliInstance != null) aliInstance.columnClick(columnId, columnName, extValue);
        if(staticEbable && restfulUpload != null) restfulUpload.column_click(columnId, columnName, extValue);
    }

    @Override
    public void detailClick(String elementId, String elementName, String pageName, String elementValue) {
        if(staticEbable && aliInstance != null) aliInstance.detailClick(elementId, elementName, pageName, elementValue);
        if(staticEbable && restfulUpload != null) restfulUpload.detail_click(elementId, elementName, pageName, elementValue);
    }

    @Override
    public void pageViewStart(String pageId) {
        if(staticEbable && aliInstance != null) aliInstance.pageViewStart(pageId);
    }

    @Override
    public void pageViewEnd(String pageId, String pageName, String extValue) {
        if(staticEbable && aliInstance != null) aliInstance.pageViewEnd(pageId, pageName, extValue);
        if(staticEbable && restfulUpload != null) restfulUpload.pageview(pageId, pageName, extValue);
    }

    @Override
    public void pageViewWithTime(String pageId, String pageName, String extValue, long duration) {
        if(staticEbable && aliInstance != null) aliInstance.pageViewWithTime(pageId, pageName, extValue, duration);
    }

    @Override
    public void hot_Click(String programID, String programType, String pageName, String clickTime) {
        // Nulls are turned into empty strings only for the Ali channel. The REST call below gets
        // the raw arguments. For example, hot_Click(null, "movie", p, t) sends "" to Ali and null
        // to REST.
        if(staticEbable && aliInstance != null)
            aliInstance.hot_Click(programID != null ? programID : "",
                    programType != null ? programType : "",
                    pageName != null ? pageName : "",
                    clickTime != null ? clickTime : "");
        if(staticEbable && restfulUpload != null) restfulUpload.hot_click(programID, programType, pageName, clickTime);
    }

    @Override
    public void spec_Click(String itemId, String itemName, String extValue) {
        if(staticEbable && aliInstance != null) aliInstance.spec_Click(itemId, itemName, extValue);
    }

    @Override
    public void setValue(String key, String value) {
        if(staticEbable && aliInstance != null) aliInstance.setValue(key, value);
    }

    @Override
    public String getValue(String key) {
        // A null result comes back both when statistics are switched off and when no Ali channel
        // exists, so null does not by itself mean the key is absent.
        if(staticEbable && aliInstance != null) {
            return aliInstance.getValue(key);
        }
        return null;
    }

    public void setP2PCallBack(Alistatistic.StreamDataCallback streamDataCallback) {
        if(staticEbable && aliInstance != null) aliInstance.setP2PCallback(streamDataCallback);
    }

    public void setPlayinfo(PlayInfo playInfo, String streamUrl) {
        // Unlike the other forwards, this one ignores staticEbable, so play info still reaches the
        // Ali channel while statistics are switched off.
        if(aliInstance != null) aliInstance.setPlayinfo(playInfo, streamUrl);
    }

    public void setP2pDataSend(boolean mode) {
        if(staticEbable && aliInstance != null) aliInstance.setP2pDataSend(mode);
    }

    /**
     * Starts true and changes only through setStaticState. Switching it off drops events but keeps
     * the channels built, so switching it back on resumes reporting without another init.
     */
    boolean staticEbable = true;
    public void setStaticState(boolean enable){
        this.staticEbable = enable;
    }

    //大数据统计
    public void login(){
        // These big-data methods act only when ALIBIGDATA_OPEN led init to build
        // bigDataStatistics; otherwise each call does nothing.
        if(staticEbable && bigDataStatistics != null) bigDataStatistics.login();
    }

    /**
     * Has the same (String, String) parameters as the interface method detailView, so the BigData
     * prefix is what keeps the two callable separately.
     */
    public void BigDatadetailView(String object_id, String recommend_id) {
        if(staticEbable && bigDataStatistics != null) bigDataStatistics.view(object_id, recommend_id);
    }

    public void BigDataRecommendListView(String recommendId, String items) {
        if(staticEbable && bigDataStatistics != null) bigDataStatistics.view(items, recommendId);
    }

    /**
     * Single-argument click reaches only the big-data channel; click events from the interface
     * take other names such as homeItemClick.
     */
    public void click(String item_id) {
        if(staticEbable && bigDataStatistics != null) bigDataStatistics.click(item_id);
    }

    public void use(String player_para, String player_play_progress) {
        if(staticEbable && bigDataStatistics != null) bigDataStatistics.use(player_para, player_play_progress);
    }

    public void BigDataconsume(String item_id, String value) {
        if(staticEbable && bigDataStatistics != null) bigDataStatistics.consume(item_id, value);
    }

    public void collect(String item_id) {
        if(staticEbable && bigDataStatistics != null) bigDataStatistics.collect(item_id);
    }

    public void BigDatasearchClick(String search_keyword, String search_selected_name) {
        if(staticEbable && bigDataStatistics != null) bigDataStatistics.search_click(search_selected_name, search_keyword);
    }

    //日志上传
    public void upLoadLogFile(String logFilepath, String deviceId){
        // With the key-based init this always does nothing, because only the config overload can
        // build aliOss.
        if(staticEbable && aliOss != null) aliOss.asynchronousUpLoadFile(logFilepath, deviceId);
    }

    public void upLoadLogFileAutoCatch(String deviceId){
        // Only the device id is given here; the path argument of upLoadLogFile is absent, so the
        // file to send is chosen inside AliOss.
        if(staticEbable && aliOss != null) aliOss.upLoadLogFileAutoCatch(deviceId);
    }

}
