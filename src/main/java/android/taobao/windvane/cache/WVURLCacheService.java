/*
 * Static registry holding one URL cache implementation, one security handler and a growing list of
 * process event handlers. Registering a cache or security handler replaces the previous one, while
 * event handlers are appended, so the same handler added twice is kept twice.
 */
package android.taobao.windvane.cache;

import java.util.ArrayList;

/**
 * Instantiate of URL cache service. 
 * 
 */
public class WVURLCacheService {
	private static WVURLCacheInterface  mWVURLCache;
	private static ArrayList<WVURLCacheProcessEventHandler> mEventCallbacks = new ArrayList<WVURLCacheProcessEventHandler>();
	private static WVURLSecurityHandler mSecurityHandler;

	public static WVURLCacheInterface getWVURLCache(){
		
		return mWVURLCache;
	}
	
	public static void registerURLCacheRuleHandler(
			WVURLCacheInterface handler) {
		mWVURLCache = handler;
	}

	public static ArrayList<WVURLCacheProcessEventHandler> getEventCallbacks() {
		return mEventCallbacks;
	}

	
	public static void registerCacheProcesssEventHandler(
			WVURLCacheProcessEventHandler event) {
		mEventCallbacks.add(event);
	}
	
	public static WVURLSecurityHandler getURLCacheSecurityHandler(){
		return mSecurityHandler;
	}
	public static void registerURLCacheSecurityHandler(
			WVURLSecurityHandler handler) {
		mSecurityHandler = handler;
	}
}
