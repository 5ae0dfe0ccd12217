package android.taobao.windvane.activity;

import android.content.Context;
import android.taobao.windvane.webview.WVWebView;
import android.widget.FrameLayout;

/**
 * The view of a hybrid activity: a WVWebView filling it.
 */
public class WVViewController extends FrameLayout {

    private WVWebView webView;

    public WVViewController(Context context) {
        super(context);
        webView = new WVWebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public WVWebView getWebView() {
        return webView;
    }

    /**
     * Posts postData to url when there is any, else loads url.
     */
    public void loadUrl(String url, byte[] postData) {
        if (postData != null) {
            webView.postUrl(url, postData);
        } else {
            webView.loadUrl(url);
        }
    }

    public void destroy() {
        webView.destroy();
    }
}
