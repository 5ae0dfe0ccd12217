/*
 * Holds the settings for fetching ads: the ad type, the image, VMAP and bkbm URLs, the request
 * params, a bkbm callback and two key maps for reading Data-layer values. The Builder collects
 * values and hands them to the seven-argument constructor, and the shorter constructors delegate
 * down to it. That constructor turns a null bkbmUrl into "" and null params into an empty map, and
 * it installs a fresh default key map. getImageAdUrl then picks the image URL from adurlDomain
 * according to the type.
 */
package com.nornezo.comp.ad;

import com.nornezo.vmap.model.VMAPModel;

import java.util.HashMap;
import java.util.Map;

public class AdConfig {
	private String adurlDomain;//获取广告的地址，图片广告，UE广告，视频广告
	private String vmapurl;//视频广告URL
	private String bkbmUrl;//bkbm 广告mapurl地址；
	private AdType type;//广告类型 ue/vast
	private Tag tag;//广告类型
	private Map<String, String> params;
	private BkbmListener bkbmListener;//广告平台回调函数
	private Map<String, String> default_map;//分析Data层数据，所用到的key无需改变
	private Map<String, String> real_map;//分析Data层数据，所用到的key只需将default_map中value改为Data层相应的key
	
	/**
	 * build passes ueUrl as adurlDomain, directParams as the request params and posParams as
	 * real_map. Unset values stay null, and the constructor turns a null bkbmUrl into "" and null
	 * params into an empty map.
	 */
	public static class Builder{
	    private AdType adType;
	    private String vmapUrl;//视频广告URL
	    private String ueUrl;  //UE广告URL
	    private String bkbmUrl;//bkbm 广告mapurl地址；
	    private BkbmListener bkbmListener;//广告平台回调函数
	    private Map<String, String> directParams;//分析Data层数据，所用到的key无需改变
	    private Map<String, String> posParams;//分析Data层数据，所用到的key只需将default_map中value改为Data层相应的key
	    
	    public Builder(){};
	    public Builder adType(AdType adType){
	        this.adType = adType;
	        return this;
	    }
	    public Builder vmapUrl(String vmapUrl){
	        this.vmapUrl = vmapUrl;
	        return this;
	    }
	    public Builder ueUrl(String ueUrl){
	        this.ueUrl = ueUrl;
	        return this;
	    }
	    public Builder bkbmUrl(String bkbmUrl){
	        this.bkbmUrl = bkbmUrl;
	        return this;
	    }
	    public Builder directParams(Map<String, String> directParams){
	        this.directParams = directParams;
	        return this;
	    }
	    public Builder posParams(Map<String, String> posParams){
	        this.posParams = posParams;
	        return this;
	    }
	    public Builder bkbmListener(BkbmListener bkbmListener){
	        this.bkbmListener = bkbmListener;
	        return this;
        }
	    public AdConfig build(){
	        return new AdConfig(this.adType, this.vmapUrl, this.ueUrl,this.bkbmUrl, this.bkbmListener, this.directParams, this.posParams);
	    }
	    
	}
	
	public static Builder builder(){
	    return new Builder();
	}
	/**
	 * The shorter constructors delegate downward, supplying "" for bkbmUrl and null for the
	 * listener.
	 */
	public AdConfig(AdType type,String vmapurl,String adurlDomain,Map<String, String> adparams,
			Map<String, String> real_map){
		this(type, vmapurl, adurlDomain,"", adparams, real_map);
	}
	public AdConfig(AdType type,String vmapurl,String adurlDomain,String bkbmUrl,Map<String, String> adparams,
			Map<String, String> real_map){
		this(type,vmapurl,adurlDomain,bkbmUrl,null,adparams,real_map);
	}
	public AdConfig(AdType type,String vmapurl,String adurlDomain,String bkbmUrl,BkbmListener bkbmListener,
			Map<String, String> adparams,Map<String, String> real_map){

		this.type = type;
		this.vmapurl = vmapurl;
		this.adurlDomain = adurlDomain;
		this.bkbmUrl = bkbmUrl == null ? "" : bkbmUrl;
		this.bkbmListener = bkbmListener;
		
		
		this.params = adparams;
		if (this.params == null) {
			this.params = new HashMap<String, String>();
		}
		// The default key map is rebuilt by every constructor; real_map is stored as passed and
		// may be null.
		newDefultMap();
		this.real_map = real_map;
	}
	/**
	 * Maps four fixed numeric codes to fixed key names; setDefault_map can later replace the whole
	 * map.
	 */
	private void newDefultMap(){
		Map<String, String> default_map = new HashMap<String, String>();
		default_map.put("50", "recommend");
		default_map.put("54", "boot");
		default_map.put("51", "broadcast_control_ad1_xml");
		default_map.put("52", "play_stop");
		setDefault_map(default_map);
	}
	/**
	 * UE returns adurlDomain unchanged, null included. VAST returns null for one fixed boot-page
	 * address (compared ignoring case) and for any value ending in "shtml", e.g. "x/boot.shtml"
	 * gives null while "x/list.json" is returned. A null type gives null.
	 */
	public String getImageAdUrl() {
		if(type == AdType.UE){
			if(adurlDomain==null)
				return null;
			else {
				return adurlDomain;
			}
		}else if (type == AdType.VAST){
			if("http://s.cms.media.example/pic/ad/boot-tv4.0.shtml".equalsIgnoreCase(adurlDomain))
				return null;
			if(adurlDomain!=null&&adurlDomain.endsWith("shtml"))
				return null;
			return adurlDomain;
		}
		return null;
	}

	
	public String getAdurlDomain() {
		return adurlDomain;
	}

	public void setAdurlDomain(String adurlDomain) {
		this.adurlDomain = adurlDomain;
	}

	public String getVmapurl() {
		return vmapurl;
	}

	public void setVmapurl(String vmapurl) {
		this.vmapurl = vmapurl;
	}

	public AdType getType() {
		return type;
	}

	public void setType(AdType type) {
		this.type = type;
	}

	public Map<String, String> getParams() {
		return params;
	}
	/**
	 * Unlike the constructor, this keeps a null, so getParams can then return null.
	 */
	public void setParams(Map<String, String> params) {
		this.params = params;
	}
	public Tag getTag() {
		return tag;
	}
	public void setTag(Tag tag) {
		this.tag = tag;
	}
	public Map<String, String> getDefault_map() {
		return default_map;
	}
	public void setDefault_map(Map<String, String> default_map) {
		this.default_map = default_map;
	}
	public Map<String, String> getReal_map() {
		return real_map;
	}
	public void setReal_map(Map<String, String> real_map) {
		this.real_map = real_map;
	}
	public String getBkbmUrl() {
		return bkbmUrl;
	}
	/**
	 * Unlike the constructor, this stores null as given instead of "".
	 */
	public void setBkbmUrl(String bkbmUrl) {
		this.bkbmUrl = bkbmUrl;
	}
	public BkbmListener getBkbmListener() {
		return bkbmListener;
	}
	public void setBkbmListener(BkbmListener bkbmListener) {
		this.bkbmListener = bkbmListener;
	}

	public enum UEAdType {
		IMAGE,
		VEDIO
	}
	
	public enum Tag{
		BOOT,
		DETAIL,
		PLAY_PAUSE,
		PLAY_PROGRESS,
		HEAD_AD,
		MID_AD,
		END_AD,
		MOR_FRAGMENT
	}
	public enum AdType {
		UE,
		VAST
	}
	
	public interface BkbmListener{
		public void onSuccess(VMAPModel data);
		public void onFail();
	}
}
