/*
 * Holds the details of one played item as public mutable string fields, set through three
 * constructors that each chain to the next smaller one and then fill in their own extra fields.
 * Fields that the chosen constructor does not take keep their initial values: null for most, "-1"
 * for index, "end" for status and empty strings for the rest.
 */
package com.nornezo.statistics;

/**
 * 播放信息
 *
 */
public class PlayInfo extends PageInfo{

	public String mVideoId; //内容id
	public String mVideoName; //内容名称
	public String mVideoUrl; //内容地址
	public String mVideoBit; //播放码率
	public String mVideoPpv; //ppv地址
	public String mVideoSite; //播放地址序列
	public String traceid; //traceid
	public String price; //市场价格
	public String assetType; //媒资类型
	/**
	 * Numeric-looking values such as this index and the prices are kept as strings.
	 */
	public String index = "-1"; //内容排序索引
	public String adFree="";
	public String cdnOrP2p="";
	public String channel="";
	public String status="end";
	public String markprice="";
	public String isvip="";
	
	
	/**
	 * Leaves every field at its initial value, so the video fields stay null until assigned
	 * directly.
	 */
	public PlayInfo(){};
	
	/**
	 * 需要外部传入的信息
	 * @param videoId
	 * @param videoName
	 * @param videoUrl
	 * @param videoBit
	 * @param videoPpv
	 * @param videoSite
	 * @param traceid
	 * @param price
	 * @param assetType
	 * @param index
	 */
	public PlayInfo(String videoId, String videoName, String videoUrl, String videoBit, String videoPpv, String videoSite, String traceid,
			String price, String assetType, String index){
		super();
		this.mVideoId = videoId;
		this.mVideoName = videoName;
		this.mVideoUrl = videoUrl;
		this.mVideoBit = videoBit;
		this.mVideoPpv = videoPpv;
		this.mVideoSite = videoSite;
		this.traceid = traceid;
		this.price = price;
		this.assetType = assetType;
		// Overwrites the "-1" default even when the caller passes null.
		this.index = index;
	}
	
	public PlayInfo(String videoId, String videoName, String videoUrl, String videoBit, String videoPpv, String videoSite, String traceid,
			String price, String assetType, String index, String adFree, String cdnOrP2p, String channel) {
		// Reuses the ten-argument constructor, then sets the three fields that would otherwise
		// stay empty strings.
		this(videoId, videoName, videoUrl, videoBit, videoPpv, videoSite, traceid, price, assetType, index);
		this.adFree = adFree;
		this.cdnOrP2p = cdnOrP2p;
		this.channel = channel;
	}
	
	public PlayInfo(String videoId, String videoName, String videoUrl, String videoBit, String videoPpv, String videoSite, String traceid,
			String price, String assetType, String index, String adFree, String cdnOrP2p, String channel, String status, String markprice, String isvip) {
		// For example, with this constructor a status of "playing" replaces the "end" default,
		// while the first thirteen fields are set exactly as by the thirteen-argument form.
		this(videoId, videoName, videoUrl, videoBit, videoPpv, videoSite, traceid, price, assetType, index, adFree, cdnOrP2p, channel);
		this.status = status;
		this.markprice = markprice;
		this.isvip = isvip;
	}
}
