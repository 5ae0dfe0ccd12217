package android.taobao.windvane.config;

import android.taobao.windvane.connect.api.ApiResponse;

/**
 * Server switches of the container.
 */
public class WVServerConfig {

    /**
     * URL cache on or off; the server turns it off with "cache": false.
     */
    public static boolean CACHE = true;

    public static void updateGlobalConfig(String json) {
        ApiResponse response = new ApiResponse();
        if (response.parseJsonResult(json).success && response.data != null) {
            CACHE = response.data.optBoolean("cache", CACHE);
        }
    }
}
