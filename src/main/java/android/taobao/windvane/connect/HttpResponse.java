package android.taobao.windvane.connect;

import java.util.HashMap;
import java.util.Map;

public class HttpResponse {

    int httpCode;
    Map<String, String> headers = new HashMap<String, String>();
    byte[] data;

    public int getHttpCode() {
        return httpCode;
    }

    /**
     * Never null, and callers may add to it.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * The body; null unless the code is 2xx.
     */
    public byte[] getData() {
        return data;
    }
}
