/*
 * Hosts a WebView whose pages reach native plugins through one JavaScript object, and whose
 * resource requests go first to a security filter and then, if still unanswered, to the shared URL
 * cache. The constructor builds every registered plugin and then installs the bridge and the
 * client. The client records the URL of each started page, and both the cache lookup and the
 * main-thread handler read it. Pause and resume reach each plugin after the WebView itself.
 */
package android.taobao.windvane.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.taobao.windvane.cache.WVURLCacheInterface;
import android.taobao.windvane.cache.WVURLCacheService;
import android.taobao.windvane.filter.WVSecurityFilter;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.api.WVAPI;
import android.taobao.windvane.service.WVEventService;
import android.taobao.windvane.service.WVWebViewClientFilter;
import android.taobao.windvane.util.TaoLog;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * The container's web view: the plugins of WVAPI are callable from the page as
 * window.WindVane.call(plugin, action, params); requests pass the security filter and the URL cache.
 */
public class WVWebView extends WebView {

    private static final String TAG = "WVWebView";
    public static final String JS_BRIDGE_NAME = "WindVane";

    /**
     * Filled only in the constructor and keyed by the names WVAPI registers; a plugin whose
     * creation failed is absent, so calls to it return false.
     */
    private final Map<String, WVApiPlugin> plugins = new HashMap<String, WVApiPlugin>();
    private final WVCallBackContext callBackContext = new WVCallBackContext(this);
    private final WVWebViewClientFilter securityFilter = new WVSecurityFilter();
    // WebView.getSettings() may only be called on the UI thread; requests are filtered off it
    private final WebSettings settings = getSettings();
    private String dataOnActive;
    /**
     * Written in onPageStarted and read during request interception and by the handler, which can
     * run on other threads; volatile makes each read see the latest page.
     */
    private volatile String pageUrl;

    // 402: the page could not be read from the cache
    private final Handler wvHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Any other message code is ignored, and the URL reported is the page current when the
            // message is handled, not when it was sent.
            if (msg.what == 402) {
                // 1005: PAGE_ReceivedError
                WVEventService.getInstance().onEvent(1005, pageUrl);
            }
        }
    };

    public WVWebView(Context context) {
        super(context);
        // JavaScript must be on for the bridge to be callable; file access stays off, so
        // isSupportFileSchema returns false unless these settings are changed later.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        for (Map.Entry<String, Class<? extends WVApiPlugin>> entry : WVAPI.getPlugins().entrySet()) {
            try {
                // Each plugin class needs a public no-argument constructor; if creating or
                // initializing one fails, the failure is logged and only that plugin is skipped.
                WVApiPlugin plugin = entry.getValue().newInstance();
                // initialize runs before the plugin is registered, so a plugin that throws here
                // never enters the map.
                plugin.initialize(this);
                plugins.put(entry.getKey(), plugin);
            } catch (Exception e) {
                TaoLog.e(TAG, "create plugin failed: " + entry.getKey() + " " + e);
            }
        }
        // Registered before any page loads, so the first page can already call the bridge.
        addJavascriptInterface(new JsBridge(), JS_BRIDGE_NAME);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pageUrl = url;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // A non-null answer from the security filter wins, and the cache is not consulted.
                WebResourceResponse response = securityFilter.shouldInterceptRequest(view, url);
                WVURLCacheInterface cache = WVURLCacheService.getWVURLCache();
                if (response == null && cache != null && cache.isOpenURLCache() && cache.isCacheEnabled(url)) {
                    // The current page URL goes along with the request URL; if the cache returns
                    // null, the WebView loads the resource normally.
                    response = cache.getCache(view, url, pageUrl);
                }
                return response;
            }
        });
    }

    /**
     * file:// URLs load only when the settings allow file access.
     */
    public boolean isSupportFileSchema() {
        return settings.getAllowFileAccess();
    }

    public Handler getWVHandler() {
        return wvHandler;
    }

    public WVCallBackContext getWVCallBackContext() {
        return callBackContext;
    }

    public String getDataOnActive() {
        return dataOnActive;
    }

    public void setDataOnActive(String data) {
        dataOnActive = data;
    }

    @Override
    public void onPause() {
        super.onPause();
        // super runs first, then each plugin in HashMap order, which is unspecified.
        for (WVApiPlugin plugin : plugins.values()) {
            plugin.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        for (WVApiPlugin plugin : plugins.values()) {
            plugin.onResume();
        }
    }

    /**
     * The object the page calls, as window.WindVane.
     */
    public class JsBridge {
        /**
         * @return whether the plugin exists and handled the action
         */
        @JavascriptInterface
        public boolean call(String plugin, String action, String params) {
            WVApiPlugin apiPlugin = plugins.get(plugin);
            // Runs on the WebView's JavaScript thread, not the UI thread; an unknown plugin name
            // gives false without calling anything.
            return apiPlugin != null && apiPlugin.execute(action, params, callBackContext);
        }
    }
}
