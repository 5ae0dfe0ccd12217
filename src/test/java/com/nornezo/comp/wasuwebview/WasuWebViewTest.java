/*
 * These Robolectric tests drive a WasuWebView through its ShadowWebView. They cover page loading,
 * client callbacks, link handling, key forwarding, double-press back, the load timeout and the
 * JavaScript interfaces. Each test builds its view with newWebView(), whose listener appends every
 * info code to infos in arrival order, and the tests then compare that list. The codes the tests
 * expect are 1 for page start, 2 for page finish, 3 when the load timeout fires and 4 when an
 * error-looking title such as "502 Bad Gateway" is received.
 */
package com.nornezo.comp.wasuwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebViewClient;

import com.nornezo.authsdk.AuthSDK;
import com.nornezo.compfactory.WasuCompFactory;
import com.nornezo.module.datafetch.DataFetchModule;
import com.nornezo.module.http.HttpRequestModule;
import com.nornezo.module.log.WLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WasuWebViewTest {
    private static final String PAGE = "http://127.0.0.1/index.html";

    /**
     * JUnit makes a new test instance for each test method, so this list starts empty in each test
     * and the exact-order assertions are not affected by the other test.
     */
    private final List<Integer> infos = new ArrayList<Integer>();

    /**
     * The four module singletons are initialized before the factory is constructed, because
     * WasuCompFactory's constructor throws IllegalStateException if any of them is missing (see
     * WasuCompFactoryTest).
     */
    private WasuWebView newWebView() {
        Context context = RuntimeEnvironment.getApplication();
        WLog.getInstance().init(context);
        HttpRequestModule.getInstance().init(context);
        DataFetchModule.getInstance().init(context);
        AuthSDK.getInstance().init(context);
        WasuWebView web = new WasuCompFactory().createWasuWebView(context);
        web.setOnUserCenterListener(new WasuWebView.IWebStatusListener() {
            @Override
            public void onWasuWebInfo(int info, String arg) {
                infos.add(info);
            }
        });
        return web;
    }

    /**
     * Only an ACTION_DOWN event is dispatched. The view forwards keys by loading a javascript:
     * URL, so the last loaded URL is returned for the caller to inspect the generated script.
     */
    private static String pressed(WasuWebView web, int keyCode) {
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void pageLoadsGetsKeysStatusAndJsObjects() {
        WasuWebView web = newWebView();
        ShadowWebView shadow = shadowOf(web);
        web.loadUrl(PAGE);
        assertEquals(PAGE, shadow.getLastLoadedUrl());
        WebViewClient client = shadow.getWebViewClient();
        client.onPageStarted(web, PAGE, null);
        client.onPageFinished(web, PAGE);
        // Page start and then page finish must produce exactly the codes 1 and then 2, with
        // nothing else in between.
        assertEquals(Arrays.asList(1, 2), infos);
        // a link loads in the view only on the page's own host
        assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1/b.html"));
        // An off-host link also returns true but is not loaded, which is why the last loaded URL
        // asserted below is still b.html.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://example.com/x.html"));
        assertEquals("http://127.0.0.1/b.html", shadow.getLastLoadedUrl());

        // The arrow and Enter keys map to the DOM keyCode values 38 (up), 39 (right) and 13
        // (Enter).
        assertTrue(pressed(web, KeyEvent.KEYCODE_DPAD_UP).contains("event.keyCode = 38;"));
        assertTrue(pressed(web, KeyEvent.KEYCODE_DPAD_RIGHT).contains("event.keyCode = 39;"));
        assertTrue(pressed(web, KeyEvent.KEYCODE_ENTER).contains("event.keyCode = 13;"));
        assertTrue(pressed(web, KeyEvent.KEYCODE_ENTER).startsWith("javascript:"));

        // one back press goes to the page, two within 300 ms go back in history
        shadow.pushEntryToHistory("http://127.0.0.1/a.html");
        shadow.pushEntryToHistory(PAGE);
        assertTrue(pressed(web, KeyEvent.KEYCODE_BACK).contains("event.keyCode = 340;"));
        assertEquals(0, shadow.getGoBackInvocations());
        // The looper is not advanced, so this second press falls inside the double-press window
        // and triggers exactly one goBack.
        pressed(web, KeyEvent.KEYCODE_BACK);
        assertEquals(1, shadow.getGoBackInvocations());

        // After injection, each of these six names must be registered as a JavaScript interface;
        // the name doubles as the assertion message.
        web.injectBaseJsObject();
        for (String name : new String[] {"WR", "WR_Term", "WR_History", "WR_Favorites", "tv", "WR_UserCenter"}) {
            assertNotNull(name, shadow.getJavascriptInterface(name));
        }
    }

    @Test
    public void errorPageAndTimeoutAreReportedAndOneBackPressThenGoesBack() {
        WasuWebView web = newWebView();
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(web);
        ShadowWebView shadow = shadowOf(web);
        shadow.pushEntryToHistory("http://127.0.0.1/a.html");
        shadow.pushEntryToHistory(PAGE);
        shadow.getWebViewClient().onPageStarted(web, PAGE, null);
        // If WEB_LOAD_TIMEOUT were T, idling T-1 ms leaves infos as [1]. The next 1 ms reaches T
        // and appends 3.
        ShadowLooper.idleMainLooper(WasuWebView.WEB_LOAD_TIMEOUT - 1, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList(1), infos);
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList(1, 3), infos);
        // After a timeout, a single back press is enough to go back in history, unlike the two
        // presses needed in the first test.
        pressed(web, KeyEvent.KEYCODE_BACK);
        assertEquals(1, shadow.getGoBackInvocations());

        shadow.getWebChromeClient().onReceivedTitle(web, "502 Bad Gateway");
        // Only the last code is checked, because the title callback comes after earlier reports.
        assertEquals(4, (int) infos.get(infos.size() - 1));
    }
}
