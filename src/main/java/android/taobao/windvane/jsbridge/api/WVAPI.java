/*
 * Keeps a static registry from JS API names to plugin classes: setup fills it with the standard
 * plugins and then broadcasts so the app can add its own, and getPlugins hands out the registry.
 */
package android.taobao.windvane.jsbridge.api;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVAppEvent;
import android.taobao.windvane.jsbridge.WVJsApiRegisterBroadcastManager;
import android.taobao.windvane.standardmodal.WVStandardEventCenter;
import android.taobao.windvane.standardmodal.WVStandardPushCenter;
import android.taobao.windvane.standardmodal.WVStandardSessionCenter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The JS APIs that each WVWebView offers its page, by name.
 */
public class WVAPI {

    /**
     * Keeps registration order; a repeated name replaces its class, so running setup twice does
     * not duplicate the standard entries.
     */
    private static final Map<String, Class<? extends WVApiPlugin>> plugins = new LinkedHashMap<String, Class<? extends WVApiPlugin>>();

    /**
     * Registers the standard plugins and tells the app's receivers. WindVaneSDK.init runs first.
     */
    public static void setup() {
        plugins.put("WVAppEvent", WVAppEvent.class);
        plugins.put("WVStandardEventCenter", WVStandardEventCenter.class);
        plugins.put("WVStandardPushCenter", WVStandardPushCenter.class);
        plugins.put("WVStandardSessionCenter", WVStandardSessionCenter.class);
        // Broadcast only after the standard names are in, so whatever reacts to it finds them
        // registered.
        new WVJsApiRegisterBroadcastManager().notifyWVApiRegister();
    }

    public static Map<String, Class<? extends WVApiPlugin>> getPlugins() {
        // Returns the live map, not a copy: putting into it registers plugins.
        return plugins;
    }
}
