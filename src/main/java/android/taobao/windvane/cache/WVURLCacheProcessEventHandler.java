package android.taobao.windvane.cache;

/**
 * Handler of URL-cache processing events, registered in WVURLCacheService.
 */
public interface WVURLCacheProcessEventHandler {
}
