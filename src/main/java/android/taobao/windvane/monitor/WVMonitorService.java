package android.taobao.windvane.monitor;

/**
 * Holds the app's performance monitor; null when there is none.
 */
public class WVMonitorService {

    private static WVPerformanceMonitorInterface performanceMonitor;

    public static WVPerformanceMonitorInterface getPerformanceMonitor() {
        return performanceMonitor;
    }

    public static void registerPerformanceMonitor(WVPerformanceMonitorInterface monitor) {
        performanceMonitor = monitor;
    }
}
