package android.taobao.windvane.config;

import android.taobao.windvane.util.ConfigStorage;

public class WVConfigUtils {

    /**
     * The rule of WVConfig.isNeedUpdate for a config stored under keyPrefix + "wv-time" in spName.
     */
    public static boolean isNeedUpdate(boolean isForce, String spName, String keyPrefix) {
        long curUpdateTime = System.currentTimeMillis() - ConfigStorage.getLongVal(spName, keyPrefix + "wv-time");
        long minTime = isForce ? 1000 * 60 * 30 : 1000 * 60 * 60 * 6;
        return curUpdateTime > minTime || curUpdateTime < 0;
    }
}
