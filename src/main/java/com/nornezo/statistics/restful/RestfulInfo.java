/*
 * Holds the site id, app version and one upload URL per event kind, and returns them through
 * getters that never return null. A non-empty global URL overrides every per-event URL; otherwise
 * each getter returns its own field, or "" when that field is null.
 */
package com.nornezo.statistics.restful;

import android.text.TextUtils;

public class RestfulInfo {
	private String registAndLogin;
	private String secondColumn;
	private String restful;
	private String detail;
	private String index;
	private String pageView;
	private String appVersion;
	private String siteId;
	// When set, this URL is used for every event type
	private String global;
	
	/**
	 * Only the global URL is set, so every URL getter returns it, or "" for all of them when it is
	 * null or empty.
	 */
	public RestfulInfo(String siteId , String appVersion , String global) {
		this.siteId = siteId;
		this.global = global;
		this.appVersion = appVersion;
	}
	
	public RestfulInfo(String siteId , String appVersion , String regAndLogin , String restful , String detail , String index , String pageView , String secondColumn) {
		this.siteId = siteId;
		this.registAndLogin = regAndLogin;
		this.secondColumn = secondColumn;
		this.restful = restful;
		this.detail = detail;
		this.index = index;
		this.pageView = pageView;
		this.appVersion = appVersion;
	}
	
	public String getAppVersion() {
		return (null != appVersion ? appVersion : "");
	}
	
	public String getRegistAndLogin() {

		// TextUtils.isEmpty treats null and "" alike, so an empty global falls through; for
		// example global "" and restful "u" make getRestful return "u".
		if(!TextUtils.isEmpty(global)){
			return  global ;
		}
		
		return (null != registAndLogin ? registAndLogin : "");
	}

	public String getSecondColumn() {

		if(!TextUtils.isEmpty(global)){
			return  global ;
		}
		
		return (null != secondColumn ? secondColumn : "");
	}

	public String getRestful() {

		if(!TextUtils.isEmpty(global)){
			return  global ;
		}
		
		return (null != restful ? restful : "");
	}

	public String getDetail() {

		if(!TextUtils.isEmpty(global)){
			return  global ;
		}
		
		return (null != detail ? detail : "");
	}

	public String getIndex() {

		if(!TextUtils.isEmpty(global)){
			return  global ;
		}
		
		return (null != index ? index : "");
	}

	public String getPageView() {

		if(!TextUtils.isEmpty(global)){
			return  global ;
		}
		
		return (null != pageView ? pageView : "");
	}

	public String getSiteId() {
		return (null != siteId ? siteId : "");
	}
	
}
