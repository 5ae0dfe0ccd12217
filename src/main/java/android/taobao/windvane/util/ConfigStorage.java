/*
 * Wraps private SharedPreferences files, storing long and string values by file name and key.
 */
package android.taobao.windvane.util;

import android.content.Context;
import android.taobao.windvane.config.GlobalConfig;

/**
 * Key-value storage in the SharedPreferences file named by spName; missing values read as 0 or null.
 */
public class ConfigStorage {

    public static long getLongVal(String spName, String key) {
        // Needs GlobalConfig.context, which WindVaneSDK.init sets; before that, the call throws a
        // NullPointerException.
        return GlobalConfig.context.getSharedPreferences(spName, Context.MODE_PRIVATE).getLong(key, 0);
    }

    public static void putLongVal(String spName, String key, long value) {
        // commit writes synchronously, so the value is stored when the method returns;
        // WVConfigUtils compares the "wv-time" longs stored here against the clock.
        GlobalConfig.context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putLong(key, value).commit();
    }

    public static String getStringVal(String spName, String key) {
        return GlobalConfig.context.getSharedPreferences(spName, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void putStringVal(String spName, String key, String value) {
        GlobalConfig.context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
