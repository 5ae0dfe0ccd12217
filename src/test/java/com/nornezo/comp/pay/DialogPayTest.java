/*
 * Tests the pay dialog WasuCompFactory builds. show() hands the dialog a PayInfo and parses the
 * URL its WebView last loaded, so the order parameters can be checked without a network. The
 * page's "WR_Term" JavaScript object stands in for the pay page: callback_pay reports the outcome,
 * which the listener records as a return code. Posted work runs only when the main looper is
 * idled, so each check follows an idle.
 */
package com.nornezo.comp.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.provider.Settings;

import com.nornezo.authsdk.AuthSDK;
import com.nornezo.comp.videoview.PayInfo;
import com.nornezo.compfactory.WasuCompFactory;
import com.nornezo.module.datafetch.DataFetchModule;
import com.nornezo.module.http.HttpRequestModule;
import com.nornezo.module.log.WLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogPayTest {
    /**
     * The Robolectric WebView records this URL instead of fetching it, so no server is needed.
     */
    private static final String PAY_URL = "http://127.0.0.1/pay.html";

    /**
     * Return codes in the order the listener got them; the pay mode is ignored.
     */
    private final List<Integer> results = new ArrayList<Integer>();
    private final DialogPay.PayStatusListener listener = new DialogPay.PayStatusListener() {
        @Override
        public void onPay(int retCode, int retMode) {
            results.add(retCode);
        }
    };
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        WLog.getInstance().init(activity);
        HttpRequestModule.getInstance().init(activity);
        DataFetchModule.getInstance().init(activity);
        AuthSDK.getInstance().init(activity);
        // The user key and token set here are expected back in the pay URL.
        AuthSDK.getInstance().saveValue("userKey", "u1");
        AuthSDK.getInstance().saveValue("token", "t1");
    }

    private Uri show(DialogPay pay, PayInfo info) {
        pay.setPayInfo(info, listener);
        pay.show();
        return Uri.parse(shadowOf(pay.mWebView).getLastLoadedUrl());
    }

    private static DialogPay.JsImp page(DialogPay pay) {
        return (DialogPay.JsImp) shadowOf(pay.mWebView).getJavascriptInterface("WR_Term");
    }

    @Test
    public void payPageAfterDeviceSignInGetsTheDeviceAndTheOrderAndReportsThePayment() {
        // Device ids are cleared so that authDevice must derive them from ANDROID_ID, which then
        // appears as both tvId and deviceId.
        AuthSDK.getInstance().saveValue("tvid", null);
        AuthSDK.getInstance().saveValue("deviceId", null);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "2710AC0030001");
        WasuCompFactory factory = new WasuCompFactory();
        factory.createUpmProxy(activity).authDevice((ret, msg) -> assertEquals(0, ret));
        // This runs the queued callbacks, including the authDevice result asserted above.
        ShadowLooper.idleMainLooper();
        DialogPay pay = factory.createUniPay(activity, PAY_URL);
        PayInfo info = new PayInfo().setPayType(PayInfo.PAY_TYPE_DEMAND).setPrice(5)
                .setResourceId("r1").setResourceName("film");
        Uri url = show(pay, info);
        assertEquals("127.0.0.1", url.getHost());
        assertEquals("/pay.html", url.getPath());
        assertEquals("GodBuy", url.getQueryParameter("optType"));
        assertEquals("r1", url.getQueryParameter("resourceId"));
        assertEquals("film", url.getQueryParameter("resourceName"));
        // The price is sent in floating-point form, so 5 is expected as "5.0".
        assertEquals("5.0", url.getQueryParameter("price"));
        assertEquals("u1", url.getQueryParameter("userKey"));
        assertEquals("t1", url.getQueryParameter("token"));
        assertEquals("2710AC0030001", url.getQueryParameter("tvId"));
        assertEquals("2710AC0030001", url.getQueryParameter("deviceId"));
        // The order key must begin with the device id.
        assertTrue(url.getQueryParameter("cmsOrderKey").startsWith("2710AC0030001"));
        // A demand order is expected to carry showPayType 3; the plan test below expects 0.
        assertEquals("3", url.getQueryParameter("showPayType"));

        // "true,order1" counts as success: code 0, and the dialog closes.
        page(pay).callback_pay("true,order1");
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(0), results);
        assertFalse(pay.isShowing());

        // A "false" result and a dismissal with no result both report 1, so results become 0, 1,
        // 1.
        show(pay, info);
        page(pay).callback_pay("false,order2");
        ShadowLooper.idleMainLooper();
        show(pay, info);
        pay.dismiss();
        assertEquals(Arrays.asList(0, 1, 1), results);
    }

    @Test
    public void planOrderAndAnUnknownPayType() {
        AuthSDK.getInstance().saveValue("tvid", "tv1000001");
        DialogPay pay = new WasuCompFactory().createUniPay(activity, PAY_URL);
        Uri url = show(pay, new PayInfo().setPayType(PayInfo.PAY_TYPE_PLAN).setResourceId("p1"));
        assertEquals("p1", url.getQueryParameter("planBizId"));
        // A plan order sends its resource id as planBizId.
        assertEquals("0", url.getQueryParameter("showPayType"));
        pay.dismiss();

        try {
            // An unknown pay type must throw IllegalArgumentException before any result is
            // reported.
            show(new WasuCompFactory().createUniPay(activity, PAY_URL), new PayInfo().setPayType("Cash"));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
