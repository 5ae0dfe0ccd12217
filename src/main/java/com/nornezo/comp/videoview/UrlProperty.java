/*
 * Collects the options for opening one video URL: the preferred player, resource ID, name, node
 * and price, bitrate, show type, billing fields, ad cache and ad skipping switches, and
 * authentication identifiers. VideoView.setVideoPath reads only the preferred player from it. Most
 * setters return this object for chaining, while the setters for show type, module, tvId, appId
 * and price info return nothing.
 */
package com.nornezo.comp.videoview;

import com.nornezo.authsdk.entity.PriceInfo;

public class UrlProperty {
    /**
     * Defaults to DEFAULT, which VideoView maps to the inner player's DEFAULT choice. If this is
     * set to null, VideoView leaves the inner player's previous choice in place.
     */
    private IMediaControl.PreferPlayer mPreferPlayer =  IMediaControl.PreferPlayer.DEFAULT;
    private String  mResourceId = "";
    private String  mResourceName = "";
    private String  mNodeId = "";
    /**
     * Stays -1 until setPrice is called, unlike PayInfo, whose price starts at 0.
     */
    private double mPrice = -1;
    private int mBitrate = 0;
    private int showType = 0;//直播专用字段

    /**
     * Null until setPriceinfo is called, and getPriceInfo returns it as is.
     */
    private PriceInfo pricinfo;

    /**
     * Defaults to true, so a property counts as free until setIsFree(false) is called.
     */
    private boolean mIsFree = true;                 //计费专用字段
    private String mPpvPath = "";                  //计费专用字段
    private boolean mbAdCacheEnable = true;         //添加广告缓存功能,默认是开启的
    private boolean mAllowForwardAd = true;		   //是否允许快进多个广告

    /**
     * tvId, module and appId start as null, not as empty strings like the other String fields, so
     * callers must check them for null before use.
     */
    private String  tvId;//媒体云，鉴权标识id tvId
    private String module;
    private String appId;//媒体云，鉴权标识id appId

    public IMediaControl.PreferPlayer getPreferPlayer() {
        return mPreferPlayer;
    }

    public UrlProperty setPreferPlayer(IMediaControl.PreferPlayer preferPlayer) {
        this.mPreferPlayer = preferPlayer;
        return this;
    }

    public String getResourceId() {
        return mResourceId;
    }

    public UrlProperty setResourceId(String resourceId) {
        this.mResourceId = resourceId;
        return this;
    }

    public String getResourceName() {
        return mResourceName;
    }

    public UrlProperty setResourceName(String resourceName) {
        this.mResourceName = resourceName;
        return this;
    }

    public double getPrice() {
        return mPrice;
    }

    public UrlProperty setPrice(double price) {
        this.mPrice = price;
        return this;
    }

    public boolean isAllowForwardAd() {
        return mAllowForwardAd;
    }

    public UrlProperty setAllowForwardAd(boolean allowForwardAd) {
        this.mAllowForwardAd = allowForwardAd;
        return this;
    }

    public String getNodeId() {
        return mNodeId;
    }

    public UrlProperty setNodeId(String nodeId) {
        this.mNodeId = nodeId;
        return this;
    }

    public boolean isAdCacheEnable() {
        return mbAdCacheEnable;
    }

    public UrlProperty setAdCacheEnable(boolean adCacheEnable) {
        this.mbAdCacheEnable = adCacheEnable;
        return this;
    }

    public int getBitrate() {
        return mBitrate;
    }

    public UrlProperty setBitrate(int bitrate) {
        this.mBitrate = bitrate;
        return this;
    }

    public String getPpvPath() {
        return mPpvPath;
    }

    public UrlProperty setPpvPath(String ppvPath) {
        this.mPpvPath = ppvPath;
        return this;
    }

    public boolean IsFree() {
        return mIsFree;
    }

    public UrlProperty setIsFree(boolean isFree) {
        this.mIsFree = isFree;
        return this;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public String getTvId() {
        return tvId;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setTvId(String tvId) {
        this.tvId = tvId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPriceinfo(PriceInfo priceinfo) {
        this.pricinfo = priceinfo;
    }

    public PriceInfo getPriceInfo(){
             return pricinfo;
    }
}
