package android.taobao.windvane.monitor;

import java.util.Map;

/**
 * Receives the container's page and resource timings; the app supplies it through WVMonitorService.
 */
public interface WVPerformanceMonitorInterface {

    /**
     * Network statistics of one request.
     */
    class NetStat {
    }

    /**
     * @param source 1 network, 2 cache
     */
    void didGetResourceStatusCode(String url, int status, int source, Map<String, String> headers, NetStat netStat, int type);

    void didGetPageStatusCode(String url, int status, int source, String msg, Map<String, String> headers, NetStat netStat);

    void didResourceStartLoadAtTime(String url, long time);

    void didResourceFinishLoadAtTime(String url, long time);

    void didExitAtTime(String url, long time);
}
