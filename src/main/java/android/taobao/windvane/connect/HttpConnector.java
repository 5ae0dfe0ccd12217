/*
 * Runs one blocking HTTP request on the calling thread with HttpURLConnection. It applies the
 * request's headers and redirect flag, collects the response headers under lowercase names and
 * reads the body only for 2xx codes. The listener form wraps the same call.
 */
package android.taobao.windvane.connect;

import android.taobao.windvane.util.TaoLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Blocking HTTP GET.
 */
public class HttpConnector {

    private static final String TAG = "HttpConnector";

    /**
     * @return the response, or null when no response arrived
     */
    public HttpResponse syncConnect(HttpRequest request) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            // Connecting and each read wait at most ten seconds, so a stalled server ends in a
            // null result rather than a hung thread.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setInstanceFollowRedirects(request.isRedirect());
            if (request.getHeaders() != null) {
                for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            HttpResponse response = new HttpResponse();
            response.httpCode = conn.getResponseCode();
            for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                // The status line has a null key and is skipped; a repeated header keeps only its
                // first value, under a lowercased name so that lookups such as "etag" match
                // whatever casing the server used.
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    response.headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
                }
            }
            // Integer division selects 200 to 299, e.g. 204 / 100 is 2; a 304 returns its code and
            // headers with data left null.
            if (response.httpCode / 100 == 2) {
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
                response.data = out.toByteArray();
            }
            return response;
        } catch (Exception e) {
            TaoLog.w(TAG, "connect failed: " + request.getUrl() + " " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Always calls listener.onFinish, with null when the request failed.
     */
    public void syncConnect(HttpRequest request, HttpConnectListener<HttpResponse> listener) {
        HttpResponse response = syncConnect(request);
        if (listener != null) {
            // actionType is always 0 here.
            listener.onFinish(response, 0);
        }
    }
}
