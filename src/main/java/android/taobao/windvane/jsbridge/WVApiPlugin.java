package android.taobao.windvane.jsbridge;

import android.taobao.windvane.webview.WVWebView;

/**
 * A JS API of the container: the page calls it by name through WVWebView's bridge.
 */
public abstract class WVApiPlugin {

    protected WVWebView mWebView;

    public void initialize(WVWebView webView) {
        mWebView = webView;
    }

    /**
     * @return whether the action was handled
     */
    public abstract boolean execute(String action, String params, WVCallBackContext callbackContext);

    public void onPause() {
    }

    public void onResume() {
    }
}
