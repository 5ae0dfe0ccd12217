/*
 * Wraps the platform CookieManager to read and write cookies by URL. On API level 10 only, it also
 * replaces the private handler of the system cookie sync manager, so that RAM-to-flash writes
 * follow this class's own schedule. onCreate must run before the other methods: it creates the
 * CookieSyncManager instance that the tweak reads by reflection, and it turns on cookie
 * acceptance. The tweak task copies the system's SYNC_MESSAGE code into the shared static field
 * and installs a SyncHandler on the same looper. That handler then writes cookies to flash and
 * schedules its next run every SYNC_LATER_INTERVAL.
 */
package android.taobao.windvane;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.taobao.windvane.thread.WVThreadPool;
import android.taobao.windvane.util.TaoLog;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WVCookieManager {

    /**
     * Placeholder what-code; the tweak replaces it with the system value so removeMessages and
     * handleMessage match the messages the system posts, which is why it is not final.
     */
    private static int SYNC_MESSAGE = 101;
    /**
     * 1000 * 60 * 5 = 300000 ms between writes to flash.
     */
    private static int SYNC_LATER_INTERVAL = 1000 * 60 * 5; // sync every 5 minutes
    private static final String TAG = "WVCookieManager";

    public static void onCreate(Context context) {
        CookieSyncManager.createInstance(context);

        // Only API level 10 gets the handler swap; every other level keeps the system sync
        // behaviour.
        if (Build.VERSION.SDK_INT == 10) {
            tweakWebSyncHandler();
        }

        CookieManager.getInstance().setAcceptCookie(true);
    }

    public static String getCookie(String url) {

        // A null or empty URL returns null without asking the CookieManager.
        if (TextUtils.isEmpty(url)) return null;

        return CookieManager.getInstance().getCookie(url);
    }

    public static void setCookie(String url, String value) {

        // An empty URL or a null value is ignored silently, while an empty value string is still
        // passed on.
        if (TextUtils.isEmpty(url) || value == null) return;

        CookieManager.getInstance().setCookie(url, value);
    }

    /**
     * 将系统的网页cookie写回flash。
     */
    private static void tweakWebSyncHandler() {

        // Runs on the thread pool because the polling below can sleep for up to 5 × 300 ms.
        WVThreadPool.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                try {

                    //get static final private object from system web sync manager.
                    Field f = Class.forName("android.webkit.WebSyncManager")
                            .getDeclaredField("SYNC_MESSAGE");
                    f.setAccessible(true);
                    SYNC_MESSAGE = (Integer) f.get(null);

                    f = Class.forName("android.webkit.WebSyncManager")
                            .getDeclaredField("mHandler");
                    f.setAccessible(true);
                    // The system handler may still be null until its sync thread has created it,
                    // hence the polling that follows.
                    Handler syncHandler = (Handler) f.get(CookieSyncManager
                            .getInstance());
                    // One initial read plus up to five more reads, each after a 300 ms sleep, so
                    // the wait is at most 1500 ms.
                    for (int i = 0; i < 5; i++) {
                        if (syncHandler != null) {
                            TaoLog.d(TAG, "tweakWebSyncHandler sys handler is create success." + i);
                            break;
                        } else {
                            Thread.sleep(300);
                            syncHandler = (Handler) f.get(CookieSyncManager
                                    .getInstance());
                        }
                    }
                    // Giving up here leaves the system handler and its schedule untouched.
                    if (syncHandler == null) {
                        // 必须获取到系统的sync handler
                        TaoLog.d(TAG, "tweakWebSyncHandler sys handler is not create.");
                        return;
                    }
                    // Drops sync messages already queued on the old handler, since after the swap
                    // nothing would cancel them.
                    syncHandler.removeMessages(SYNC_MESSAGE);

                    // Reusing the system looper makes handleMessage run on the same sync thread
                    // the system used.
                    Handler newHandler = new SyncHandler(syncHandler.getLooper());
                    f.set(CookieSyncManager.getInstance(), newHandler);

                    // send sync message later when tweak is ready.
                    Message m = newHandler.obtainMessage(SYNC_MESSAGE);
                    // The first write happens one interval after the swap, not at once.
                    newHandler.sendMessageDelayed(m, SYNC_LATER_INTERVAL);

                    TaoLog.v(TAG, "tweakWebSyncHandler syncHandler: " + syncHandler);
                } catch (Throwable ex) {
                    TaoLog.e(TAG, "tweakWebSyncHandler exception: " + ex);
                }
            }
        });
    }

    static class SyncHandler extends Handler {
        public SyncHandler(Looper loop) {
            super(loop);
        }

        @TargetApi(9)
        @Override
        public void handleMessage(Message msg) {

            // Messages with any other what-code are ignored and do not reschedule.
            if (msg.what == SYNC_MESSAGE) {
                TaoLog.v("SyncHandler", "*** WebSyncManager sync *** handle message: " + msg.what);

                try {
                    // invoke WebSyncManager.syncFromRamToFlash via reflection
                    if (Build.VERSION.SDK_INT >= 9) {
                        Method flashWrite = Class
                                .forName("android.webkit.WebSyncManager")
                                .getDeclaredMethod("syncFromRamToFlash");
                        flashWrite.setAccessible(true);
                        flashWrite.invoke(CookieSyncManager.getInstance());
                    }
                } catch (Throwable ex) {
                    TaoLog.e("SyncHandler", "handleMessage exception: " + ex);
                }

                // Rescheduling happens even after a failed write, so the five-minute chain never
                // stops.
                Message m = obtainMessage(SYNC_MESSAGE);
                sendMessageDelayed(m, SYNC_LATER_INTERVAL);
            }
        }
    }
}
