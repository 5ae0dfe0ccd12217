package android.taobao.windvane.connect;

import android.taobao.windvane.config.GlobalConfig;

public class ApiUrlManager {

    /**
     * URL of a config file on the config server of the current environment. The server's base URL
     * is the system property "windvane.config.online" (or ".pre", ".daily").
     */
    public static String getConfigUrl(String file, String version) {
        String base = System.getProperty("windvane.config." + GlobalConfig.env.name().toLowerCase(), "");
        return base + "/" + file + "?v=" + version;
    }
}
