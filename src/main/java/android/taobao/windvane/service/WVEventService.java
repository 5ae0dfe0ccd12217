/*
 * Dispatches numbered events to the listener list of a lazily made singleton, in the order the
 * listeners were added.
 */
package android.taobao.windvane.service;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each container event to every registered listener.
 */
public class WVEventService {

    private static WVEventService instance;
    /**
     * Copy-on-write, so a listener may add or remove listeners during dispatch while the running
     * loop keeps its snapshot. A listener added twice is called twice.
     */
    private final List<WVEventListener> listeners = new CopyOnWriteArrayList<WVEventListener>();

    public static synchronized WVEventService getInstance() {
        if (instance == null) {
            instance = new WVEventService();
        }
        return instance;
    }

    public void addEventListener(WVEventListener listener) {
        listeners.add(listener);
    }

    public void removeEventListener(WVEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * @return the first listener's answer that is not null
     */
    public WVEventResult onEvent(int id, Object... obj) {
        WVEventResult result = null;
        WVEventContext context = new WVEventContext();
        // Every listener is called even after an answer is found, and all share one context
        // object; e.g. answers null, r1, r2 give r1.
        for (WVEventListener listener : listeners) {
            WVEventResult r = listener.onEvent(id, context, obj);
            if (result == null) {
                result = r;
            }
        }
        return result;
    }
}
