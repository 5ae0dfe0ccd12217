/*
 * Decides whether a URL may be served from the offline cache by matching it against a map of cache
 * rules, and serves hits as WebView responses built by WVWrapFileInfo. The rules are loaded lazily
 * from a JSON string kept in ConfigStorage and replaced when updateCacheRule downloads a config
 * whose parsed map is non-empty. A successful download also stores the fetch time and raw content,
 * which isNeedupdateCacheRule reads through WVConfigUtils to decide whether to fetch again. The
 * isUpdating flag keeps a second download from starting while one is in flight.
 */
package android.taobao.windvane.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.taobao.windvane.WindVaneSDK;
import android.taobao.windvane.config.WVConfigUtils;
import android.taobao.windvane.config.WVServerConfig;
import android.taobao.windvane.connect.ApiUrlManager;
import android.taobao.windvane.connect.ConnectManager;
import android.taobao.windvane.connect.HttpConnectListener;
import android.taobao.windvane.connect.HttpResponse;
import android.taobao.windvane.connect.api.ApiResponse;
import android.taobao.windvane.monitor.WVMonitorService;
import android.taobao.windvane.util.CommonUtils;
import android.taobao.windvane.util.ConfigStorage;
import android.taobao.windvane.util.TaoLog;
import android.taobao.windvane.util.WVUrlUtil;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Default implement of URL Cache Handler.
 *
 */
public class WVURLCacheDefault implements WVURLCacheInterface {

	private String                 TAG        = WVURLCacheDefault.class.getSimpleName();
	private Map<String, WVURLCaCheRuleData> mCacheruleMap;

	private boolean isLowendPhone = true;
	boolean              isUpdating = false;
	/**
	 * Resolved once per instance from the config endpoint for "cacheRule.json" with the version
	 * argument "2".
	 */
	private String CacheRuleUrl = ApiUrlManager.getConfigUrl("cacheRule.json", "2");
	private String SPNAME = "WVURLCacheDefault";

	public WVURLCacheDefault(Context context, String sdCardPath, int size) {
		isLowendPhone = CommonUtils.isLowendPhone();
		WindVaneSDK.initURLCache(context, sdCardPath, size);
	}

	/**
	 * With no rules at all, neither stored nor downloaded, nothing is cacheable; image URLs are
	 * refused on low-end phones even when a rule matches.
	 */
	public boolean isCacheEnabled(String url) {
		if (getCacheRule()!=null) {
			WVURLCaCheRuleData cacheRuleData = WVCacheRuleHelper.isMatched(url, getCacheRule());
			if (isLowendPhone) {
				if (WVUrlUtil.isImg(url)) {
					return false;
				}
			}
			return cacheRuleData != null;
		} else {
			return false;
		}
	}

	// 是否打开离线功能
	public boolean isOpenURLCache() {
	    return WVServerConfig.CACHE;
	}
	
	/**
	 * 更新对应的cache规则
	 */
	public void updateCacheRule() {
		// 从网络上更新配置
		if(isUpdating == false) {
		    // Set before the request starts and cleared on every path through onFinish, both for
		    // null data and after parsing.
		    isUpdating = true;
			ConnectManager.getInstance().connect(CacheRuleUrl, new HttpConnectListener<HttpResponse>() {
				@Override
				public void onFinish(HttpResponse data, int id) {
					if (data != null && data.getData() != null) {
						try {
							String content = new String(data.getData(), "utf-8");
							if (TaoLog.getLogStatus())
								TaoLog.d(TAG, "callback: Download config successfully.\nclass = " + getClass().getName() + "\ncontent=" + content);
							ApiResponse result = new ApiResponse();
							// Content is stored and applied only when the API envelope reports
							// success and the rule parser returns a non-empty map; otherwise the
							// previous rules stay in memory.
							if (result.parseJsonResult(content).success == true) {
								// 获得Json解析结果
								Map<String, WVURLCaCheRuleData> tmpMap = WVCacheRuleHelper.updateCacheRule(content);
								if (tmpMap != null && !tmpMap.isEmpty()) {
									// 解析结果不为空,更新内存和本地缓存
									ConfigStorage.putLongVal(SPNAME, getStorageKeyPrefix() + "wv-time", System.currentTimeMillis());
									ConfigStorage.putStringVal(SPNAME, getStorageKeyPrefix() + "wv-data", content);
									mCacheruleMap = tmpMap;
								}
							}
						} catch (UnsupportedEncodingException e) {
							TaoLog.e(TAG, "config encoding error. " + e.getMessage());
						} finally {
						    isUpdating = false;
						}
					} else {
					    isUpdating = false;
					}
				}
			});
		}
	}

	@SuppressLint("NewApi")
    public WebResourceResponse getCache(WebView webView, String url, String pageUrl){
		WVWrapFileInfo wvfi = WVWrapFileInfo.wrapperResponse(webView, url, pageUrl);
		if (wvfi != null) {
			// A monitor status event (code 200, source 2) is sent only when the wrapped file has a
			// positive size; the response is returned either way.
			if(wvfi.size > 0 && WVMonitorService.getPerformanceMonitor() !=null){
            	WVMonitorService.getPerformanceMonitor().didGetResourceStatusCode(url, 200, 2, null, null, 0);
            }
			if (TaoLog.getLogStatus())
				TaoLog.d(TAG, "debuginfo WebResourceResponse url ： " + url + " mimetype: " + wvfi.mimeType+"  info.encoding:"+wvfi.encoding);

			return new WebResourceResponse(wvfi.mimeType, wvfi.encoding, wvfi.inputStream);
		} else {
			return null;
		}
	}

	/**
	 * 读取本地缓存的cache规则配置
	 */
	protected String readConfigFile() {
		return ConfigStorage.getStringVal(SPNAME, getStorageKeyPrefix() + "wv-data");
	}

	/**
	 * The first call parses the stored config; if that yields null, the parse is retried on each
	 * later call until a map exists.
	 */
	public Map<String, WVURLCaCheRuleData> getCacheRule() {
	    if(mCacheruleMap == null) {
	        mCacheruleMap = WVCacheRuleHelper.updateCacheRule(readConfigFile());
        }
		return mCacheruleMap;
	}

	public boolean isNeedupdateCacheRule(boolean isForce) {
	    return WVConfigUtils.isNeedUpdate(isForce, SPNAME, getStorageKeyPrefix());
	}

	/**
	 * Returns an empty prefix, so the keys are just "wv-time" and "wv-data" in the SPNAME storage.
	 */
	private String getStorageKeyPrefix() {
		return "";
	}

}
