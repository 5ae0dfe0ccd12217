package android.taobao.windvane.urlintercept;

import android.content.Context;
import android.webkit.WebView;

/**
 * URL拦截的回调接口
 */
public interface WVURLIntercepterHandler {

    /**
     * 
     * @param context webview操作对象
     * @param urlInfo 规则数据
     * @param webView 拦截的webview
     * @param url 拦截的url
     */
    boolean doURLIntercept(Context context, WebView webView, String url, WVURLInterceptData.URLInfo urlInfo);

}
