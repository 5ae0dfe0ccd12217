/*
 * Puts Android logging behind one static switch that every level method reads on each call.
 */
package android.taobao.windvane.util;

import android.util.Log;

/**
 * WindVane log: hands each message to android.util.Log while logging is on.
 */
public class TaoLog {

    /**
     * Starts true; while it is false, each level method drops its message without calling Log.
     */
    private static boolean logStatus = true;

    public static boolean getLogStatus() {
        return logStatus;
    }

    public static void d(String tag, String msg) {
        // Tag and message go to Log unchanged.
        if (logStatus) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (logStatus) Log.i(tag, msg);
    }

    public static void v(String tag, String msg) {
        if (logStatus) Log.v(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (logStatus) Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (logStatus) Log.e(tag, msg);
    }
}
