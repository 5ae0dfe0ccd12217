/*
 * Keeps login state in step between native code and the page. Native code pushes login and logout
 * to the page by firing the two event names held in the static fields. The page queries or reports
 * its state through execute, which hands each call to whatever session object
 * WVStandardSessionService returns at that moment. Every such method reads that object again on
 * each call; when it is absent, the method does nothing or answers false or null.
 */
package android.taobao.windvane.standardmodal;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.webview.WVWebView;

/**
 * 原生端与h5同步会话信息的插件
 */
public class WVStandardSessionCenter extends WVApiPlugin {

    /**
     * These are the event names fired into the page by the two static sync methods below, so page
     * script must listen for exactly these strings.
     */
    public static String LOGIN_NOTIFY = "nativeLoginSynH5";//原生登录后：同步给h5的事件EventName
    public static String LOGINOUT_NOTIFY = "nativeLogoutSynH5";//原生登出后：同步给h5的事件EventName

    /**
     * 同步H5的WebView：登录后h5端的session信息通过这个接口来同步
     * @param paramsObj 页面需要拿的回插会话信息
     */
    public static void nativeLoginSynH5(String paramsObj,WVWebView wvWebView){
        WVCallBackContext.fireEvent(wvWebView,LOGIN_NOTIFY,paramsObj);
    }

    /**
     * 同步H5的WebView：登出后h5端的session信息通过这个接口来同步
     * @param paramsObj 页面需要拿的回插会话信息
     */
    public static void nativeLogoutSynH5(String paramsObj,WVWebView webView){
        WVCallBackContext.fireEvent(webView,LOGINOUT_NOTIFY,paramsObj);
    }

    //============================H5端通过原生插件：使用同步方法获得会话情况============================//
    /**
     * 页面拿到Native端的登录态
     * @return 页面拿到Native端的登录态
     */
    public boolean isNativeLogin(){
        // With no session registered, the page is told it is not logged in, and execute sends this
        // as the string "false".
        if (null != WVStandardSessionService.getWVStandardSession()){
            return WVStandardSessionService.getWVStandardSession().isNativeLogin();
        }
        return false;
    }

    /**
     * 页面拿到Native端的会话信息
     * @return 页面拿到Native端的会话信息
     */
    public String getNativeSession(){
        // With no session, the result is null, and execute passes it straight to fireEvent as the
        // payload.
        if (null != WVStandardSessionService.getWVStandardSession()){
            return WVStandardSessionService.getWVStandardSession().getNativeSession();
        }
        return null;
    }

    //============================ H5端通过原生插件：通知原生侧登录/登出 ============================//

    /**
     * 页面登录完成，通知Native侧
     */
    public void h5LoginSynNative(String paramsObj, WVCallBackContext callbackContext){
        // Passes true with the page's raw params; with no session registered, the notice is
        // dropped.
        if (null != WVStandardSessionService.getWVStandardSession()){
            WVStandardSessionService.getWVStandardSession().h5LoginSynNative(true,paramsObj);
        }
    }

    /**
     * 页面登出完成，通知Native侧
     */
    public void h5LogoutSynNative(String paramsObj, WVCallBackContext callbackContext){
        // Mirrors h5LoginSynNative for logout, again passing true and the raw params.
        if (null != WVStandardSessionService.getWVStandardSession()){
            WVStandardSessionService.getWVStandardSession().h5LogoutSynNative(true,paramsObj);
        }
    }

    @Override
    public boolean execute(String action, String params, WVCallBackContext callbackContext) {
        // Returns true for the four session actions and false for any other action. The two queries
        // answer the page with an event named after the action, the answer as its detail.
        boolean ret = false;

        if("isNativeLogin".equals(action)){
            callbackContext.fireEvent(action, String.valueOf(isNativeLogin()));
            ret = true;
        }
        else if("getNativeSession".equals(action)){
            callbackContext.fireEvent(action, getNativeSession());
            ret = true;
        }
        else if("h5LogoutSynNative".equals(action)){
            h5LogoutSynNative(params,callbackContext);
            ret = true;
        }
        else if("h5LoginSynNative".equals(action)){
            h5LoginSynNative(params,callbackContext);
            ret = true;
        }
        return ret;
    }

}
