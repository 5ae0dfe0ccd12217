/*
 * Fetches one URL on whatever thread runs it, preferring the network proxy's SPDY path when the
 * proxy reports support for that URL and otherwise using a plain HTTP connector. Either path fills
 * a private ResponseData holder with body, headers, status code and, for SPDY, network stats.
 * run() then reports start, finish and status to the performance monitor if one is set, and passes
 * body and headers to the listener together with the shared LockObject. A failed HTTP request sets
 * the lock's result to -1, so the lock holder can see the failure.
 */
package android.taobao.windvane.cache;

import android.taobao.windvane.config.GlobalConfig;
import android.taobao.windvane.connect.HttpConnector;
import android.taobao.windvane.connect.HttpRequest;
import android.taobao.windvane.connect.HttpResponse;
import android.taobao.windvane.connect.IResponse;
import android.taobao.windvane.connect.WVNetWorkProxy;
import android.taobao.windvane.connect.WebListenerEx;
import android.taobao.windvane.monitor.WVMonitorService;
import android.taobao.windvane.monitor.WVPerformanceMonitorInterface;
import android.taobao.windvane.thread.LockObject;
import android.taobao.windvane.util.TaoLog;

import java.util.Map;

/**
 * 使用网络。下载完后回调
 *
 */
public class WVResDownloader implements Runnable {

    private String              url;
    private WebListenerEx listener;
    private Map<String, String> httpHeaders;
    private LockObject lock;

    /**
     * Static, so the callback sections of all downloader instances are serialized against each
     * other, not only within one instance.
     */
    private static Object     slock     = new Object();
    private final static String TAG        = "WVResDownloader";

    public WVResDownloader(String url, Map<String, String> httpHeaders, WebListenerEx listener, LockObject lock, String localPath) {
    	this.listener = listener;
        this.url = url;
        this.httpHeaders = httpHeaders;
        this.lock=lock;
    }

    public void run() {
    	ResponseData r=null;
    	long beginTime = System.currentTimeMillis();
    	long endTime = 0;
    	
    	// Both conditions are checked on each run, so SPDY is used only when a proxy is registered
    	// and it claims support for this URL.
    	if (WVNetWorkProxy.getInstance().getNetWorkProxy() != null
    			&& WVNetWorkProxy.getInstance().getNetWorkProxy().isSupportSpdy(GlobalConfig.context, url)) {
    		r = requestBySpdy(url);
    	} else {
    		r = requestByHttp(url);
    	}
    	endTime = System.currentTimeMillis();
    	   	
    	 if(WVMonitorService.getPerformanceMonitor() !=null){
         	WVMonitorService.getPerformanceMonitor().didResourceStartLoadAtTime(url, beginTime);
         	WVMonitorService.getPerformanceMonitor().didResourceFinishLoadAtTime(url, endTime );
         	WVMonitorService.getPerformanceMonitor().didGetResourceStatusCode(url, r.httpCode, 1, r.header, r.mNetstat, 0);
         }

    	long cost = endTime - beginTime;

    	synchronized (slock) {
    		if (listener != null) {
    			// The third argument is always the constant 1; data is null here when no request
    			// returned 200 or 304.
    			listener.callback(r.data,r.header,1,lock);
    		}
    	}
    	// Clearing the listener after the callback means a second run() on the same instance makes
    	// no further callback.
    	listener = null;
    	
    	// isHttp stays true unless the SPDY path succeeded, so an SPDY attempt that fell back to
    	// HTTP is logged as Http.
    	String netType = (r.isHttp) ? "Http" : "Spdy";
    	if (TaoLog.getLogStatus())
    		TaoLog.d(TAG, "NetWorkType: " + netType + "   url ：" + url + "   cost time: " + cost);
    }
    
    private ResponseData requestByHttp(String url) {
    	ResponseData r = new ResponseData();
    	
        HttpRequest hpr = new HttpRequest(url);
        hpr.setHeaders(httpHeaders);
        hpr.setRedirect(true);
        HttpConnector httpConnector = new HttpConnector();
        HttpResponse hps = httpConnector.syncConnect(hpr);
        if (hps != null) {
            r.header = hps.getHeaders();
            // The requested URL is added to the response headers under the key "url", so the
            // callback receives it along with the headers.
            r.header.put("url", url);
            r.httpCode = hps.getHttpCode();
        }

        // Only 200 and 304 keep the body; any other code, including -1 when syncConnect returned
        // null, leaves data null.
        if (r.httpCode == 200 || r.httpCode ==304) {
            r.header.put("response-code", String.valueOf(r.httpCode));
            r.data = hps.getData();
        } else {
        	// A result of -1 on the shared lock is how this download reports failure to whoever
        	// holds the lock.
        	if( lock != null)
        		lock.result=-1;
            TaoLog.d(TAG, "http error url : " + url + "httpCode:" + r.httpCode + "\n Header:" + r.header);
        }
        
        return r;
    }
    
    private ResponseData requestBySpdy(String url) {
    	ResponseData r = new ResponseData();
    	
    	IResponse response = WVNetWorkProxy.getInstance()
    			.getNetWorkProxy().getWebResourceResponse(GlobalConfig.context, url, httpHeaders, true, false, 1);
    	
		if (response != null) {
			r.httpCode =  response.getStatusCode();
			r.header = response.getHeadersMap();
			r.header.put("url", url);
		} else {
			// A missing SPDY response falls back to a full HTTP request, whose result is returned
			// as is.
			return requestByHttp(url);
		}
        
    	if (r.httpCode == 200 || r.httpCode ==304) {
            r.header.put("response-code", String.valueOf(r.httpCode));
            r.data = response.getData();
            r.mNetstat = response.mNetstat;
            r.isHttp = false;
        } else {
        	// Any status other than 200 or 304 over SPDY also retries over HTTP, so one run can
        	// make two requests.
        	return requestByHttp(url);
        }
    	
    	return r;
    }
    
    
    /**
     * Defaults mean httpCode -1 for no response and isHttp true until the SPDY path succeeds.
     */
    private class ResponseData {
    	byte[] data=null;
    	int httpCode=-1;
    	Map<String, String> header = null;
    	WVPerformanceMonitorInterface.NetStat mNetstat = null;
    	boolean isHttp = true;
    }

}
