/*
 * Tests the WebView's two-way bridge. Messages from native to the page are evaluated as
 * document.dispatchEvent(new CustomEvent(name,{detail:...})), with the detail passed as a quoted
 * string; lastScript idles the main looper first so pending evaluations have run. Calls from the
 * page go through the JsBridge taken in setUp: event and push notifications reach WVEventService
 * listeners under id 3003, and session calls reach the registered WVStandardSession. Pause and
 * resume fire the app's Background and Active events, the active data being cleared once sent. The
 * client blocks file URLs in any letter case until file access is allowed.
 */
package android.taobao.windvane.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.taobao.windvane.WindVaneSDK;
import android.taobao.windvane.jsbridge.api.WVAPI;
import android.taobao.windvane.service.WVEventContext;
import android.taobao.windvane.service.WVEventListener;
import android.taobao.windvane.service.WVEventResult;
import android.taobao.windvane.service.WVEventService;
import android.taobao.windvane.standardmodal.WVStandardEventCenter;
import android.taobao.windvane.standardmodal.WVStandardPushCenter;
import android.taobao.windvane.standardmodal.WVStandardSessionCenter;
import android.taobao.windvane.standardmodal.WVStandardSessionService;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WVWebViewTest {

    private WVWebView webView;
    /**
     * The object the WebView exposes to JavaScript, used here to call plugins as a page would.
     */
    private WVWebView.JsBridge page;

    @Before
    public void setUp() {
        WindVaneSDK.init(RuntimeEnvironment.getApplication(), null, 0, null);
        WVAPI.setup();
        webView = new WVWebView(RuntimeEnvironment.getApplication());
        page = (WVWebView.JsBridge) shadowOf(webView).getJavascriptInterface(WVWebView.JS_BRIDGE_NAME);
    }

    private String lastScript() {
        // Runs queued main-looper tasks so that any pending script evaluation has happened before
        // the last one is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void nativeEventsReachPageAndPageNotificationsReachListeners() {
        WVStandardEventCenter.postNotificationToJS(webView, "cart.changed", "{\"n\":1}");
        // The detail is a quoted string, so the quotes of {"n":1} are escaped inside it.
        assertEquals("document.dispatchEvent(new CustomEvent(\"cart.changed\",{detail:\"{\\\"n\\\":1}\"}));", lastScript());
        WVStandardPushCenter.postNotificationToJS(webView, "push.arrived", "{}");
        assertTrue(lastScript().contains("\"push.arrived\""));

        final List<Object> events = new ArrayList<Object>();
        WVEventListener listener = new WVEventListener() {
            @Override
            public WVEventResult onEvent(int id, WVEventContext passContext, Object... obj) {
                events.add(id);
                events.add(obj[0]);
                return null;
            }
        };
        // The event service is a shared singleton, so the listener is removed in finally.
        WVEventService.getInstance().addEventListener(listener);
        try {
            assertTrue(page.call("WVStandardEventCenter", "postNotificationToNative", "{\"a\":1}"));
            assertTrue(page.call("WVStandardPushCenter", "postNotificationToNative", "{\"b\":2}"));
        } finally {
            WVEventService.getInstance().removeEventListener(listener);
        }
        // Both event and push notifications reach listeners with the same id, 3003, and the page's
        // argument as first object.
        assertEquals("[3003, {\"a\":1}, 3003, {\"b\":2}]", events.toString());
    }

    @Test
    public void sessionIsSyncedBothWays() {
        final List<String> calls = new ArrayList<String>();
        // One session handler is held at a time; it is reset to null in finally so later tests
        // start without it.
        WVStandardSessionService.registerWVStandardSession(new WVStandardSessionService.WVStandardSession() {
            public boolean isNativeLogin() {
                return true;
            }

            public String getNativeSession() {
                return "s";
            }

            public void h5LoginSynNative(boolean success, String paramsObj) {
                calls.add("login " + success + " " + paramsObj);
            }

            public void h5LogoutSynNative(boolean success, String paramsObj) {
                calls.add("logout " + success + " " + paramsObj);
            }
        });
        try {
            assertTrue(page.call("WVStandardSessionCenter", "h5LoginSynNative", "u1"));
            assertTrue(page.call("WVStandardSessionCenter", "h5LogoutSynNative", "u1"));
            assertTrue(page.call("WVStandardSessionCenter", "isNativeLogin", ""));
            // isNativeLogin answers by dispatching an event named after the call, with the
            // handler's true as detail.
            assertEquals("document.dispatchEvent(new CustomEvent(\"isNativeLogin\",{detail:\"true\"}));", lastScript());
            assertTrue(page.call("WVStandardSessionCenter", "getNativeSession", ""));
            assertTrue(lastScript().contains("\"getNativeSession\",{detail:\"s\"}"));
        } finally {
            WVStandardSessionService.registerWVStandardSession(null);
        }
        // Login and logout were forwarded with the success flag true and the page's argument.
        assertEquals("[login true u1, logout true u1]", calls.toString());
        // Native-to-page session events still go out after the handler is cleared.
        WVStandardSessionCenter.nativeLoginSynH5("{}", webView);
        assertTrue(lastScript().contains("\"nativeLoginSynH5\""));
        WVStandardSessionCenter.nativeLogoutSynH5("{}", webView);
        assertTrue(lastScript().contains("\"nativeLogoutSynH5\""));
    }

    @Test
    public void pauseAndResumeFireAppEvents() {
        webView.onPause();
        // Background carries an empty object as its detail.
        assertTrue(lastScript().contains("\"WV.Event.APP.Background\",{detail:\"{}\"}"));
        // Data set before resume becomes the Active event's detail and is cleared once sent.
        webView.setDataOnActive("{\"from\":\"push\"}");
        webView.onResume();
        assertTrue(lastScript().contains("\"WV.Event.APP.Active\",{detail:\"{\\\"from\\\":\\\"push\\\"}\"}"));
        assertNull(webView.getDataOnActive());
    }

    @Test
    public void fileUrlsAreBlockedUnlessFileAccessIsAllowed() throws Exception {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Upper-case FILE: is still caught; the blocked response has an empty MIME type and no
        // data.
        WebResourceResponse blocked = client.shouldInterceptRequest(webView, "FILE:///data/secret.html");
        assertEquals("", blocked.getMimeType());
        assertNull(blocked.getData());
        // Null lets the WebView load the request normally.
        assertNull(client.shouldInterceptRequest(webView, "http://127.0.0.1:1/a.html"));
        webView.getSettings().setAllowFileAccess(true);
        // Once file access is allowed, file URLs are no longer intercepted.
        assertNull(client.shouldInterceptRequest(webView, "file:///data/page.html"));
    }
}
