package android.taobao.windvane.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.taobao.windvane.WindVaneSDK;
import android.taobao.windvane.jsbridge.api.WVAPI;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WVJsApiRegisterBroadcastManagerTest {

    /**
     * Static because the framework creates the receiver instance, not the test; it is never
     * cleared, so it holds this one test's broadcasts.
     */
    static final List<String> received = new ArrayList<String>();

    /** The app's receiver, declared for the WindVane action. */
    public static class AppReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent.getAction() + " " + intent.getStringExtra(WVJsApiRegisterBroadcastManager.TODO));
        }
    }

    @Test
    public void appReceiversHearRegisterAndUnregister() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName receiver = new ComponentName(app, AppReceiver.class);
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(receiver);
        // The filter must be registered before setup runs, or the register broadcast has no
        // receiver.
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(receiver, new IntentFilter(WVJsApiRegisterBroadcastManager.ACTION));
        WindVaneSDK.init(app, null, 0, null);

        WVAPI.setup();
        new WVJsApiRegisterBroadcastManager().notifyWVApiunRegister();
        String action = WVJsApiRegisterBroadcastManager.ACTION;
        // Order matters: register from setup first, then unregister.
        assertEquals("[" + action + " register, " + action + " unregister]", received.toString());
    }
}
