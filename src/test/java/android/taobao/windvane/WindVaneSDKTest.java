/*
 * Robolectric tests of SDK startup and cookie storage. After init in the ONLINE environment and
 * WVAPI.setup, GlobalConfig must hold the application and environment, four plugins must be
 * registered, and the page-side JsBridge must answer true for a known plugin method and false for
 * an unknown method or plugin. A cookie set for a URL must be read back for that URL.
 */
package android.taobao.windvane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.taobao.windvane.config.EnvEnum;
import android.taobao.windvane.config.GlobalConfig;
import android.taobao.windvane.jsbridge.api.WVAPI;
import android.taobao.windvane.webview.WVWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WindVaneSDKTest {

    @Test
    public void startUpAsStatisticsDoesItStoresContextAndRegistersPlugins() {
        Application app = RuntimeEnvironment.getApplication();
        WindVaneSDK.setEnvMode(EnvEnum.ONLINE);
        WindVaneSDK.init(app, null, 10, null);
        WVAPI.setup();

        assertSame(app, GlobalConfig.context);
        assertEquals(EnvEnum.ONLINE, GlobalConfig.env);
        // Four is the number of plugins registered by setup, so this count changes whenever a
        // plugin is added or removed.
        assertEquals(4, WVAPI.getPlugins().size());
        // The bridge is taken from the shadow, as the object the WebView exposed to JavaScript
        // under JS_BRIDGE_NAME.
        WVWebView.JsBridge bridge = (WVWebView.JsBridge) shadowOf(new WVWebView(app))
                .getJavascriptInterface(WVWebView.JS_BRIDGE_NAME);
        assertTrue(bridge.call("WVStandardSessionCenter", "isNativeLogin", null));
        assertFalse(bridge.call("WVStandardSessionCenter", "unknown", null));
        assertFalse(bridge.call("NoSuchPlugin", "isNativeLogin", null));
    }

    @Test
    public void cookieSetForUrlIsReadBack() {
        WVCookieManager.onCreate(RuntimeEnvironment.getApplication());
        WVCookieManager.setCookie("http://127.0.0.1/page", "sid=42");
        assertTrue(WVCookieManager.getCookie("http://127.0.0.1/page").contains("sid=42"));
        // An empty URL reads null, not an empty string.
        assertEquals(null, WVCookieManager.getCookie(""));
    }
}
