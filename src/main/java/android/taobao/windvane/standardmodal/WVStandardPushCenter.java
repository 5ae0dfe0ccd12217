/*
 * Same shape as the event-center plugin, here for push data. Native code fires a named event into
 * a WebView to refresh the page. The page's postNotificationToNative action goes to the event
 * service as id 3003, together with its callback context.
 */
package android.taobao.windvane.standardmodal;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.service.WVEventService;
import android.taobao.windvane.webview.WVWebView;

/**
 * 推送相关的插件
 */
public class WVStandardPushCenter extends WVApiPlugin {

    /**
     * 推送接收到数据刷新页面
     */
    public static void postNotificationToJS(WVWebView webView, String type, String paramsObj) {
        WVCallBackContext.fireEvent(webView, type, paramsObj);
    }

    /**
     * H5触发事件，传递给原生侧
     */
    public void postNotificationToNative(String paramsObj, WVCallBackContext wvCallBackContext) {
        // 3003：H5TONATIVE_EVENT
        WVEventService.getInstance().onEvent(3003, paramsObj, wvCallBackContext);
    }

    @Override
    public boolean execute(String action, String params, WVCallBackContext callbackContext) {
        boolean ret = false;

        // execute returns false for every action except this one.
        if ("postNotificationToNative".equals(action)) {
            postNotificationToNative(params, callbackContext);
            ret = true;
        }
        return ret;
    }
}
