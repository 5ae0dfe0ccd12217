/*
 * Tests UpmProxy built by WasuCompFactory on top of AuthSDK. Every listener appends its return
 * code, followed by a few of its fields, to one shared list, so each assertion checks both the
 * values and the order of the callbacks. The first test runs the asynchronous path and idles the
 * main looper to deliver the results. The other two swap in SubscribedAuthSDK as a Robolectric
 * shadow whose answers are delivered synchronously. The SDK singletons must be initialised before
 * a proxy is created, which setUp does.
 */
package com.nornezo.comp.upmproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.nornezo.authsdk.AuthListener;
import com.nornezo.authsdk.AuthSDK;
import com.nornezo.base.model.OrderPlan;
import com.nornezo.compfactory.WasuCompFactory;
import com.nornezo.module.datafetch.DataFetchModule;
import com.nornezo.module.http.HttpRequestModule;
import com.nornezo.module.log.WLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UpmProxyTest {
    /**
     * This mixed list holds codes, ids and flags in callback order.
     */
    private final List<Object> results = new ArrayList<Object>();
    private UpmProxy proxy;

    private final UpmProxy.onOperationListener operation = new UpmProxy.onOperationListener() {
        @Override
        public void onOperationResult(int ret, String msg) {
            results.add(ret);
        }
    };
    private final UpmProxy.onQueryPriceListener price = new UpmProxy.onQueryPriceListener() {
        @Override
        public void onPriceResult(int ret, String msg, String resourceId, double priceValue, long restTime) {
            // The price itself is reduced to whether it is positive, so any positive price matches
            // true.
            results.addAll(Arrays.<Object>asList(ret, resourceId, priceValue > 0));
        }
    };

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        WLog.getInstance().init(context);
        HttpRequestModule.getInstance().init(context);
        DataFetchModule.getInstance().init(context);
        AuthSDK.getInstance().init(context);
        proxy = new WasuCompFactory().createUpmProxy(context);
    }

    @Test
    public void signsInQueriesUnpaidPricesAndKeepsTheUser() {
        // Without a context, registration must throw IllegalStateException. AuthSDK is initialised
        // again before the real calls.
        AuthSDK.getInstance().init(null);
        try {
            proxy.registerDivice(operation);
            fail();
        } catch (IllegalStateException expected) {
        }
        AuthSDK.getInstance().init(RuntimeEnvironment.getApplication());

        proxy.registerDivice(operation);
        // Registration reports through the main looper, so isAuthed is only checked after idling.
        ShadowLooper.idleMainLooper();
        assertTrue(proxy.isAuthed());
        proxy.authDevice(operation);
        proxy.queryPrice("r1", "film", 1, price);
        proxy.queryPlanPrice("p1", "month", price);
        proxy.queryProductOrderStatus("c1", new UpmProxy.onQueryOrderStatusListener() {
            @Override
            public void onQueryOrderStatus(int ret, String msg, int bPaySue) {
                results.addAll(Arrays.<Object>asList(ret, bPaySue));
            }
        });
        ShadowLooper.idleMainLooper();
        // Expected sequence: register 0, authDevice 0, price (0, "r1", positive), plan price (0,
        // "p1", positive), then order status 0 with ORDER_PAY_NO.
        assertEquals(Arrays.<Object>asList(0, 0, 0, "r1", true, 0, "p1", true,
                0, UpmProxy.ORDER_PAY_NO), results);

        // The login is stored right away, as the asserts run with no looper idle.
        proxy.thirdUserLogin("u1", "t1", "13800000000");
        assertTrue(proxy.isUserLogged());
        assertEquals("t1", proxy.getValue(UpmProxy.KEY_TOKEN));
        results.clear();
        proxy.reletToken(operation);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.<Object>asList(0), results);
        proxy.thirdUserLogout();
        assertFalse(proxy.isUserLogged());
        // After logout the phone reads back as an empty string.
        assertEquals("", proxy.getValue(UpmProxy.KEY_PHONE));
    }

    /** The billing service as a subscribed user's account answers it; its order-status query fails (on an expired token for "old"). */
    @Implements(AuthSDK.class)
    public static class SubscribedAuthSDK {
        @Implementation
        protected void queryOrderPlan(Map<String, Object> params, AuthListener listener) {
            // The plan JSON goes straight to the listener, so the result is there as soon as the
            // query returns.
            listener.result(0, null, "{\"plans\":[{\"planId\":\"p1\",\"planName\":\"month\"}]}".getBytes());
        }

        @Implementation
        protected void queryOrderStatus(Map<String, Object> params, AuthListener listener) {
            // "old" gets 601 and any other bizId gets 500. The test expects these mapped to
            // USER_ERROR_TOKEN_INVALID and USER_ERROR_UNKNOWN, and both reported as unpaid.
            listener.result("old".equals(params.get("bizId")) ? 601 : 500, "failed", null);
        }
    }

    @Test
    @Config(shadows = SubscribedAuthSDK.class, instrumentedPackages = "com.nornezo.authsdk")
    public void failedOrderStatusQueryIsReportedAsAnErrorAndUnpaid() {
        UpmProxy.onQueryOrderStatusListener status = new UpmProxy.onQueryOrderStatusListener() {
            @Override
            public void onQueryOrderStatus(int ret, String msg, int bPaySue) {
                results.addAll(Arrays.<Object>asList(ret, bPaySue));
            }
        };
        proxy.queryProductOrderStatus("old", status);
        proxy.queryProductOrderStatus("c1", status);
        assertEquals(Arrays.<Object>asList(UpmProxy.USER_ERROR_TOKEN_INVALID, UpmProxy.ORDER_PAY_NO,
                UpmProxy.USER_ERROR_UNKNOWN, UpmProxy.ORDER_PAY_NO), results);
    }

    @Test
    @Config(shadows = SubscribedAuthSDK.class, instrumentedPackages = "com.nornezo.authsdk")
    public void orderPlanIsParsedForTheUser() {
        // The logged-in user key is expected as the parsed plan's userId.
        proxy.thirdUserLogin("u1", "t1", "13800000000");
        final List<OrderPlan> plans = new ArrayList<OrderPlan>();
        proxy.queryOrderPlan(new UpmProxy.onQueryOrderPlanListener() {
            @Override
            public void onQueryOrderPlan(int ret, String msg, OrderPlan orderPaln) {
                results.add(ret);
                plans.add(orderPaln);
            }
        });
        assertEquals(Arrays.<Object>asList(0), results);
        assertEquals("u1", plans.get(0).userId);
        assertEquals("p1", plans.get(0).plans.get(0).planId);
        assertEquals("month", plans.get(0).plans.get(0).planName);
    }
}
