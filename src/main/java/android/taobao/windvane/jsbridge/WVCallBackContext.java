package android.taobao.windvane.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.taobao.windvane.webview.WVWebView;

import org.json.JSONObject;

/**
 * Talks back to the page of a WVWebView.
 */
public class WVCallBackContext {

    private WVWebView webView;

    public WVCallBackContext(WVWebView webView) {
        this.webView = webView;
    }

    public void fireEvent(String eventName, String eventData) {
        fireEvent(webView, eventName, eventData);
    }

    /**
     * Dispatches a DOM event named eventName on the page's document, with eventData as the
     * event's detail. Runs on the main thread.
     */
    public static void fireEvent(final WVWebView webView, String eventName, String eventData) {
        final String js = "document.dispatchEvent(new CustomEvent(" + JSONObject.quote(eventName)
                + ",{detail:" + JSONObject.quote(eventData) + "}));";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(js, null);
            }
        });
    }
}
