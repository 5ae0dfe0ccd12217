package android.taobao.windvane.filter;

import android.taobao.windvane.service.WVWebViewClientFilter;
import android.taobao.windvane.webview.WVWebView;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public class WVSecurityFilter extends WVWebViewClientFilter{

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		// 控制file域名访问限制
		if(url.toLowerCase().startsWith("file://")) {
			if(view instanceof WVWebView){
				if(!((WVWebView)view).isSupportFileSchema()){
					// A non-null response replaces the real load, so the WebView gets an empty
					// body with no data stream instead of the local file.
					return new WebResourceResponse("", "utf-8", null);
				}
			}
		}
		return super.shouldInterceptRequest(view, url);
	}
}
