/*
 * Robolectric test of SimpleHybridActivity started with a URL extra. Its rootView must be the
 * first child of the content view, and its controller's WebView must have loaded that URL. After
 * pause, stop and destroy, rootView must hold no children.
 */
package android.taobao.windvane.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.taobao.windvane.WindVaneSDK;
import android.taobao.windvane.jsbridge.api.WVAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SimpleHybridActivityTest {

    @Test
    public void showsWebViewLoadingTheIntentUrl() {
        // The SDK is initialised and the API set up before the activity is built.
        WindVaneSDK.init(RuntimeEnvironment.getApplication(), null, 0, null);
        WVAPI.setup();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleHybridActivity.class)
                .putExtra(BaseHybridActivity.URL, "http://127.0.0.1:1/index.html");
        ActivityController<SimpleHybridActivity> controller = Robolectric.buildActivity(SimpleHybridActivity.class, intent).setup();
        SimpleHybridActivity activity = controller.get();

        assertSame(activity.rootView, ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals("http://127.0.0.1:1/index.html", shadowOf(activity.mViewController.getWebView()).getLastLoadedUrl());
        // Destroy must empty rootView, which the child count of 0 checks.
        controller.pause().stop().destroy();
        assertEquals(0, activity.rootView.getChildCount());
    }
}
