package com.nornezo.statistics;

/**
 * Holds the app key and secret of the Ali (UT) statistics channel.
 */
public class AliStatisticsInfo {
	private String appKey;
	private String appSecret;

	public AliStatisticsInfo(String appKey, String appSecret) {
		this.appKey = appKey;
		this.appSecret = appSecret;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getAppSecret() {
		return appSecret;
	}
}
