/*
 * This test checks that WasuCompFactory refuses construction until WLog, HttpRequestModule,
 * DataFetchModule and AuthSDK are all initialized. The IllegalStateException message must start
 * with the missing module's name. Once every module has a context, each create method is called
 * and its product checked for null or for its concrete type.
 */
package com.nornezo.compfactory;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;

import com.nornezo.authsdk.AuthSDK;
import com.nornezo.comp.videoview.UrlVideoView;
import com.nornezo.module.datafetch.DataFetchModule;
import com.nornezo.module.http.HttpRequestModule;
import com.nornezo.module.log.WLog;
import com.nornezo.vast.VASTLogoStartView;
import com.nornezo.vast.VASTView;
import com.nornezo.vast.util.RequestPamars;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WasuCompFactoryTest {
    private static final String[] MODULES = {"WLog", "HttpRequestModule", "DataFetchModule", "AuthSDK"};
    private static final String PAGE = "http://127.0.0.1:9/page.html";

    /**
     * The module whose index equals missing gets null instead of the context; any index outside
     * 0..3 initializes all four.
     */
    private static void init(Context context, int missing) {
        WLog.getInstance().init(missing == 0 ? null : context);
        HttpRequestModule.getInstance().init(missing == 1 ? null : context);
        DataFetchModule.getInstance().init(missing == 2 ? null : context);
        AuthSDK.getInstance().init(missing == 3 ? null : context);
    }

    @Test
    public void factoryNeedsTheFourModulesThenCreatesEachProduct() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each pass reinitializes all four modules and leaves only the one at index i without a
        // context. For example, at i = 2 only DataFetchModule gets null, and the message must
        // start with "DataFetchModule".
        for (int i = 0; i < MODULES.length; i++) {
            init(activity, i);
            try {
                new WasuCompFactory();
                fail(MODULES[i]);
            } catch (IllegalStateException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith(MODULES[i]));
            }
        }
        // The value -1 matches no index, so every module receives the activity.
        init(activity, -1);
        ICompFactory factory = new WasuCompFactory();

        assertNotNull(factory.createCompAd(activity));
        assertNotNull(factory.createUniPay(activity, PAGE));
        assertNotNull(factory.createUpmProxy(activity));
        assertNotNull(factory.createUniLogin(activity, PAGE).getWebView());
        assertNotNull(factory.createWasuWebView(activity));
        assertTrue(factory.createVideoView(activity) instanceof UrlVideoView);
        assertNotNull(factory.createWasuVideoView(activity, PAGE));
        // This overload takes the UniPay product created by the factory instead of a URL string.
        assertNotNull(factory.createWasuVideoView(activity, factory.createUniPay(activity, PAGE)));
        // The int argument selects the ad view: 1 gives a VASTLogoStartView, 0 a VASTView, and 2
        // gives null.
        assertTrue(factory.createImageAdView(activity, PAGE, PAGE, 320, 180, 1, new RequestPamars()) instanceof VASTLogoStartView);
        assertTrue(factory.createImageAdView(activity, PAGE, PAGE, 320, 180, 0, new RequestPamars()) instanceof VASTView);
        assertNull(factory.createImageAdView(activity, PAGE, PAGE, 320, 180, 2, new RequestPamars()));
        // With the flag true, the call is accepted with null request parameters.
        assertNotNull(factory.createWasuVastPlayerView(activity, true, PAGE, null));
        assertNotNull(factory.createWasuVastPlayerView(activity, false, PAGE, new RequestPamars()));
    }
}
