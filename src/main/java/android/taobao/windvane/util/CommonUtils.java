/*
 * Small checks on MIME types and on the device.
 */
package android.taobao.windvane.util;

import android.app.ActivityManager;
import android.content.Context;
import android.taobao.windvane.config.GlobalConfig;

public class CommonUtils {

    public static boolean isHtml(String mimeType) {
        // A prefix match on the lowercased type, so "TEXT/HTML; charset=utf-8" counts and null
        // does not.
        return mimeType != null && mimeType.toLowerCase().startsWith("text/html");
    }

    /**
     * 低端机：系统标记为低内存设备
     */
    public static boolean isLowendPhone() {
        // Until WindVaneSDK.init sets the context, the device is treated as not low-end.
        if (GlobalConfig.context == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) GlobalConfig.context.getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice();
    }
}
