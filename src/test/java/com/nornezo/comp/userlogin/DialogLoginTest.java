/*
 * Tests the login dialog WasuCompFactory builds. show() opens a new dialog with a listener that
 * records each outcome, checks the loaded URL and the JavaScript objects it registers, and returns
 * the WebView's shadow so the test can call a page object directly. WR_Term.exit stands for
 * closing without a user. WR_UserCenter.callback_login stands for a sign-in, whose user key, token
 * and phone must then be stored in AuthSDK.
 */
package com.nornezo.comp.userlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.nornezo.authsdk.AuthSDK;
import com.nornezo.comp.wasuwebview.WR_Term;
import com.nornezo.comp.wasuwebview.WR_UserCenter;
import com.nornezo.compfactory.WasuCompFactory;
import com.nornezo.module.datafetch.DataFetchModule;
import com.nornezo.module.http.HttpRequestModule;
import com.nornezo.module.log.WLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogLoginTest {
    private static final String LOGIN_URL = "http://127.0.0.1/login.html";

    /**
     * Shared by every dialog show() opens, so the outcomes pile up in order.
     */
    private final List<Boolean> results = new ArrayList<Boolean>();

    /**
     * Each call builds a separate dialog, so closing one does not affect the next.
     */
    private ShadowWebView show(Activity activity) {
        DialogLogin login = new WasuCompFactory().createUniLogin(activity, LOGIN_URL);
        login.setLoginStatusListener(new DialogLogin.LoginStatusListener() {
            @Override
            public void onLogStatus(boolean loginSuccess) {
                results.add(loginSuccess);
            }
        });
        login.show();
        ShadowWebView web = shadowOf(login.getWebView());
        assertEquals(LOGIN_URL, web.getLastLoadedUrl());
        for (String name : new String[] {"WR", "WR_History", "WR_Favorites", "tv"}) {
            assertNotNull(name, web.getJavascriptInterface(name));
        }
        return web;
    }

    @Test
    public void pageHandsOverTheUserOrClosesWithoutOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WLog.getInstance().init(activity);
        HttpRequestModule.getInstance().init(activity);
        DataFetchModule.getInstance().init(activity);
        AuthSDK.getInstance().init(activity);
        // The empty user key means the test starts with no user signed in.
        AuthSDK.getInstance().saveValue("userKey", "");

        ((WR_Term) show(activity).getJavascriptInterface("WR_Term")).exit();
        // The outcome arrives through the main looper, so it is only checked after idling.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(false), results);

        ((WR_UserCenter) show(activity).getJavascriptInterface("WR_UserCenter")).callback_login("u1", "t1", "13800000000");
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(false, true), results);
        assertEquals("u1", AuthSDK.getInstance().getValue("userKey"));
        assertEquals("t1", AuthSDK.getInstance().getValue("token"));
        assertEquals("13800000000", AuthSDK.getInstance().getValue("phone"));
    }
}
