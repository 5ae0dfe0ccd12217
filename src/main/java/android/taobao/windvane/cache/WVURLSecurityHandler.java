package android.taobao.windvane.cache;

/**
 * Security handler of the URL cache, registered in WVURLCacheService.
 */
public interface WVURLSecurityHandler {
}
