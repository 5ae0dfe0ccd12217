/*
 * One lazily made, process-wide executor that runs background work such as the cache downloads.
 */
package android.taobao.windvane.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * WindVane's shared background pool.
 */
public class WVThreadPool {

    private static WVThreadPool instance;
    /**
     * A cached pool starts threads on demand and reuses idle ones, so a task never waits in a
     * queue for a free thread.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized WVThreadPool getInstance() {
        if (instance == null) {
            instance = new WVThreadPool();
        }
        return instance;
    }

    public void execute(Runnable run) {
        executor.execute(run);
    }
}
