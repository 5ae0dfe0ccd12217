/*
 * Extends the cached file record with a size and an input stream, and decides how a cache lookup
 * is answered. For HTML URLs it always starts a background download through WVCacheManager and
 * returns the cached copy when one exists. For other resources it returns a cache hit directly or,
 * on a miss, fetches synchronously through the cache manager using the WebView's handler. Hits are
 * reported to the performance monitor with source code 2.
 */
package android.taobao.windvane.cache;

import android.taobao.windvane.connect.WVNetWorkProxy;
import android.taobao.windvane.monitor.WVMonitorService;
import android.taobao.windvane.util.CommonUtils;
import android.taobao.windvane.util.StorageMgr;
import android.taobao.windvane.util.TaoLog;
import android.taobao.windvane.util.WVUrlUtil;
import android.taobao.windvane.webview.WVWebView;
import android.text.TextUtils;
import android.webkit.WebView;

import java.io.InputStream;

public class WVWrapFileInfo extends WVFileInfo {

	private static String TAG = "WVWrapFileInfo";
	// 最大缓存时间，如果超过该值，不使用这个cache。
	private final static long MAX_AGE_FOR_HTML = 30L * 60L * 1000L; // 30 min.

 /** @uml.property  name="size"*/
 public long size;
 
 /** @uml.property  name="inputStream"*/
 public InputStream inputStream;

	/**
	 * Expired when the expiry time has passed, or for HTML when the expiry lies more than 30
	 * minutes ahead: an HTML entry expiring in 45 minutes counts as expired, one expiring in 20
	 * minutes does not.
	 */
	public boolean isExpired() {
		long interval = expireTime - System.currentTimeMillis();
		if (interval < 0) {
			return true;
		}
		if (CommonUtils.isHtml(mimeType) && interval > MAX_AGE_FOR_HTML) {
		    return true;
		}
		return false;
	}

	/**
	 * Copies only the header-like fields; size and inputStream stay at 0 and null, and a null
	 * argument gives an empty wrapper rather than null.
	 */
	public static WVWrapFileInfo wrap(WVFileInfo wvfi) {
		WVWrapFileInfo wv = new WVWrapFileInfo();
		if (wvfi != null) {
			wv.etag = wvfi.etag;
			wv.expireTime = wvfi.expireTime;
			wv.lastModified = wvfi.lastModified;
			wv.fileName = wvfi.fileName;
			wv.mimeType = wvfi.mimeType;
			wv.encoding = wvfi.encoding;
		}
		return wv;
	}

	public static WVWrapFileInfo wrapperResponse(WebView webView, String url, String pageUrl) {
		WVWrapFileInfo wvfi = WVCacheManager.getInstance().getFromCache(url);

		// html and resource use different cache flow.
		if (WVUrlUtil.isHtml(url)) {
			if (TaoLog.getLogStatus()) {
				TaoLog.d(TAG, "debuginfo Wrap response is html, check and update in background. url: " + url);
			}
			// Started before the hit check, so an HTML URL is refreshed in the background even on
			// a cache hit.
			WVCacheManager.getInstance().downloadResource(url, wvfi, pageUrl);

			if (wvfi != null) {
				if (TaoLog.getLogStatus()) {
					TaoLog.d(TAG, "debuginfo Wrap response is html, hit cache. url: " + url);
				}

				if(WVMonitorService.getPerformanceMonitor() !=null){
                	// The page itself is reported as a page status, and its subresources as
                	// resource statuses.
                	if(url.equals(pageUrl)){
                		WVMonitorService.getPerformanceMonitor().didGetPageStatusCode(url, 200, 2, "", null, null);
                	}else{
                		WVMonitorService.getPerformanceMonitor().didGetResourceStatusCode(url, 200, 2, null, null, 0);
                	}
                }
				return wvfi;
			}
		} else {

			if (wvfi != null) {
				if (TaoLog.getLogStatus()) {
					TaoLog.d(TAG, "debuginfo Wrap response hit cache. url: " + url);
				}
				if( WVMonitorService.getPerformanceMonitor() !=null ){
					WVMonitorService.getPerformanceMonitor().didGetResourceStatusCode(url, 200, 2 , null, null, 0);
				}
				
				// From network cache. Don't do stat. 
				if (WVNetWorkProxy.getInstance().getNetWorkProxy() != null) {
					WVNetWorkProxy.getInstance().getNetWorkProxy().resetStat(url);
				}
				return wvfi;
			}

			if (TaoLog.getLogStatus()) {
				TaoLog.d(TAG, "debuginfo Wrap response cache not exist or expired, sync from network. url: " + url);
			}

			// When the cache lives on external storage and the card is unavailable, a miss returns
			// null without any network fetch.
			if(WVCacheManager.getInstance().isSDCard() &&  !StorageMgr.checkSDCard()){
				return null;
			}
			// This path needs the WebView to be a WVWebView for the cast; the result is used only
			// when it carries a MIME type.
			WVWrapFileInfo rt = WVCacheManager.getInstance().syncGetFromCache(url, wvfi, pageUrl, ((WVWebView) webView).getWVHandler());
			if (rt != null && !TextUtils.isEmpty(rt.mimeType)) {
				return rt;
			}
		}

		return null;

	}

}
