package android.taobao.windvane.cache;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.util.Map;

/**
 * <p>这是一个设计以抽象 URL cache功能的类。</p>
 * <p>Default implementation is {@link WVURLCacheDefault}.</p>
 *
 */
public interface WVURLCacheInterface {

	/**
	 * Cache mode.
	 */
	static class Mode {
		/**
		 * These are int constants compared by value. MODE_NONE equals 0, the default of an unset
		 * int field.
		 */
		public static final int MODE_ONLINE = 10;
		public static final int MODE_NONE   = 0;
	}
	
	/**
	 * Get URL cache rule.
	 * @return rule of URL cache.
	 */
	public Map<String, WVURLCaCheRuleData>  getCacheRule();
	
	
	/**
	 * <p>Get cached URL data to this URL.</p>
	 * @return data of this URL.
	 */
	public WebResourceResponse getCache(WebView webView, String url, String orginUrl);
	
	/**
	 * <p>Update URL cache rule.</p>
	 */
	public void updateCacheRule();
	
	
	/**
	 * <p>Test if URL cache of uri. If not, just download as normal.</p>
	 * @param uri target.
	 * @return is test successfully.
	 */
	public boolean isCacheEnabled(String uri);

	
	/**
	 * 
	 * @return 是否打开URLCache
	 */
	public boolean isOpenURLCache();
	
	/**
	 * 是否更新cacherule
	 * @param isForce 是否强制更新，即不用检查是否过期，直接请求数据
	 * @return 是否更新cacherule
	 */
	public boolean isNeedupdateCacheRule(boolean isForce);
	
}
