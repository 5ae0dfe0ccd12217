/*
 * Plain public-field holder for the client app's tag, channel, key, secret, version and device
 * identifiers.
 */
package android.taobao.windvane.config;

public class WVAppParams {
	/**
	 * app标识
	 */
	public String appTag;
	
	/**
	 * 标识客户端使用的渠道
	 */
	public String ttid;
	
	public String appKey;
	
	public String appSecret;
	
	/**
	 * 标识客户端版本号
	 */
	public String appVersion;
	
	public String deviceId;
	public String imsi;
	public String imei;
}
