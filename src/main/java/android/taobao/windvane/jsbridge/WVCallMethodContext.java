/*
 * Holder for one bridge call: the target instance and reflective Method, their names, raw params,
 * the WebView and a token.
 */
package android.taobao.windvane.jsbridge;

import android.webkit.WebView;

import java.lang.reflect.Method;

/**
 * @hide
 */
public class WVCallMethodContext {
    public Object classinstance = null;
    public Method method = null;
    public String objectName = null;
    public String methodName = null;
    public String params = null;
    public WebView webview = null;
    public String token = null;
}
