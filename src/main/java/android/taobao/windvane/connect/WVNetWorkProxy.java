/*
 * Keeps, in a lazily made singleton, the NetWorkProxy the app registers; getNetWorkProxy returns
 * null until setNetWorkProxy runs, and each later call replaces the proxy.
 */
package android.taobao.windvane.connect;

import android.content.Context;

import java.util.Map;

/**
 * Holds the app's optional network stack; without one, resources go over plain HTTP.
 */
public class WVNetWorkProxy {

    /**
     * The app's network stack: it says whether a URL can use SPDY, fetches a resource with given
     * headers and flags, and resets its statistics for a URL.
     */
    public interface NetWorkProxy {
        boolean isSupportSpdy(Context context, String url);

        IResponse getWebResourceResponse(Context context, String url, Map<String, String> headers,
                                         boolean useCache, boolean async, int type);

        void resetStat(String url);
    }

    private static WVNetWorkProxy instance;
    private NetWorkProxy proxy;

    public static synchronized WVNetWorkProxy getInstance() {
        if (instance == null) {
            instance = new WVNetWorkProxy();
        }
        return instance;
    }

    public NetWorkProxy getNetWorkProxy() {
        return proxy;
    }

    public void setNetWorkProxy(NetWorkProxy proxy) {
        this.proxy = proxy;
    }
}
