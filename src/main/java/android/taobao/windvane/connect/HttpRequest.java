/*
 * Describes one GET for HttpConnector: a URL, optional headers and whether redirects are followed.
 */
package android.taobao.windvane.connect;

import java.util.Map;

public class HttpRequest {

    private String url;
    /**
     * Null sends no extra headers.
     */
    private Map<String, String> headers;
    /**
     * Redirects are followed unless this is set false.
     */
    private boolean redirect = true;

    public HttpRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public boolean isRedirect() {
        return redirect;
    }

    public void setRedirect(boolean redirect) {
        this.redirect = redirect;
    }
}
