package android.taobao.windvane.connect;

/**
 * Result of a connection; resp is null when the request failed.
 */
public interface HttpConnectListener<T> {

    void onFinish(T resp, int actionType);
}
