/*
 * Holds process-wide state: the application context and the environment as statics, and the app
 * parameters in a lazily made singleton.
 */
package android.taobao.windvane.config;

import android.content.Context;

/**
 * Global settings of the container, filled in by WindVaneSDK.
 */
public class GlobalConfig {

    public static Context context;
    /**
     * Stays ONLINE until WindVaneSDK.setEnvMode changes it.
     */
    public static EnvEnum env = EnvEnum.ONLINE;

    private static GlobalConfig instance;
    private WVAppParams appParams = new WVAppParams();

    public static synchronized GlobalConfig getInstance() {
        if (instance == null) {
            instance = new GlobalConfig();
        }
        return instance;
    }

    public void initParams(WVAppParams params) {
        // Null becomes a fresh WVAppParams, so getTtid never dereferences null.
        appParams = params != null ? params : new WVAppParams();
    }

    public String getTtid() {
        return appParams.ttid;
    }
}
