/*
 * Carries events between the page and native code, much like an Android broadcast. The static
 * method fires a named event with a string payload into a given WebView. execute sends the page's
 * postNotificationToNative action to the shared event service under id 3003 and passes the
 * callback context along, so a listener can answer the page.
 */
package android.taobao.windvane.standardmodal;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.service.WVEventService;
import android.taobao.windvane.webview.WVWebView;

/**
 * 用于H5和Native之间事件广播，类似Android Broadcast
 */
public class WVStandardEventCenter extends WVApiPlugin {

    /**
     *由原生侧发出事件，触发页面指定事件的处理
     * @param webView webview实例
     * @param type 事件名称
     * @param paramsObj 事件携带的参数
     */
    public static void postNotificationToJS(WVWebView webView,String type,String paramsObj){
        WVCallBackContext.fireEvent(webView,type,paramsObj);
    }

    /**
     * H5触发事件，原生侧接收Event
     * @param paramsObj js事件的event对象
     */
    public void postNotificationToNative(String paramsObj,WVCallBackContext wvCallBackContext)  {
        // 3003：H5TONATIVE_EVENT
        WVEventService.getInstance().onEvent(3003, paramsObj,wvCallBackContext);
    }

    @Override
    public boolean execute(String action, String params, WVCallBackContext callbackContext) {
        boolean ret = false;

        // Only this action is handled; any other name returns false, telling the bridge this
        // plugin did not take the call.
        if("postNotificationToNative".equals(action)){
            postNotificationToNative(params,callbackContext);
            ret = true;
        }
        return ret;
    }
}
