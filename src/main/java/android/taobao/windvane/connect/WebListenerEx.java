package android.taobao.windvane.connect;

import android.taobao.windvane.thread.LockObject;

import java.util.Map;

/**
 * Result of a resource download: data is null when it failed.
 */
public interface WebListenerEx {

    void callback(byte[] data, Map<String, String> headers, int type, LockObject lock);
}
