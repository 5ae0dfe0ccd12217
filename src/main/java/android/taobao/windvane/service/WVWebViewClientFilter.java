package android.taobao.windvane.service;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * A filter over the requests of a WVWebView; the default lets every request through.
 */
public class WVWebViewClientFilter {

    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return null;
    }
}
