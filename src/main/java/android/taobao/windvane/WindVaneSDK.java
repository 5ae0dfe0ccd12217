package android.taobao.windvane;

import android.content.Context;
import android.taobao.windvane.cache.WVCacheManager;
import android.taobao.windvane.config.EnvEnum;
import android.taobao.windvane.config.GlobalConfig;
import android.taobao.windvane.config.WVAppParams;

/**
 * Start-up of the container.
 */
public class WindVaneSDK {

    public static void setEnvMode(EnvEnum env) {
        GlobalConfig.env = env;
    }

    /**
     * @param cacheDir  folder of the URL cache, null for the app's cache folder
     * @param cacheSize most entries the URL cache keeps
     * @param params    the app's parameters (ttid and so on), may be null
     */
    public static void init(Context context, String cacheDir, int cacheSize, WVAppParams params) {
        GlobalConfig.context = context.getApplicationContext();
        GlobalConfig.getInstance().initParams(params);
        WVCookieManager.onCreate(context);
        initURLCache(context, cacheDir, cacheSize);
    }

    public static void initURLCache(Context context, String sdCardPath, int size) {
        WVCacheManager.getInstance().init(context, sdCardPath, size);
    }
}
