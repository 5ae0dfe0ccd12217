/*
 * Carries the status, headers and body that a network proxy returns for one resource, with an
 * optional network statistic.
 */
package android.taobao.windvane.connect;

import android.taobao.windvane.monitor.WVPerformanceMonitorInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * A response of the network proxy (WVNetWorkProxy).
 */
public class IResponse {

    /**
     * Null until it is assigned after construction.
     */
    public WVPerformanceMonitorInterface.NetStat mNetstat;
    private int statusCode;
    private Map<String, String> headers = new HashMap<String, String>();
    private byte[] data;

    public IResponse(int statusCode, Map<String, String> headers, byte[] data) {
        this.statusCode = statusCode;
        // The entries are copied into this object's own map, so a null argument gives an empty map
        // and later changes to the caller's map do not show here.
        if (headers != null) {
            this.headers.putAll(headers);
        }
        this.data = data;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Map<String, String> getHeadersMap() {
        return headers;
    }

    public byte[] getData() {
        return data;
    }
}
