/*
 * Keeps file data in memory by string key in an Android LruCache that is weighed in kilobytes,
 * shared through a lazily created singleton. put marks each entry's stream so that get can rewind
 * it to the start for the next reader. On SDK 11 or lower no cache is built, so every operation
 * does nothing and isEnabled returns false.
 */
package android.taobao.windvane.cache;

import android.os.Build;
import android.taobao.windvane.util.TaoLog;
import android.util.LruCache;

import java.io.IOException;

public class WVMemoryCache {
	private static final String TAG = "WVMemoryCache";
	private LruCache<String, WVWrapFileInfo> mLruCache;
	private static WVMemoryCache memoryCache;
	
	public static synchronized WVMemoryCache getInstance() {
		if (null == memoryCache) {
			memoryCache = new WVMemoryCache();
		}
		return memoryCache;
	}

	public WVMemoryCache() {
		// The budget in kilobytes is a tenth of the heap: a 67108864-byte heap gives 6553.
		final int maxMemory =(int) (Runtime.getRuntime().maxMemory() / 10240 );

		if (Build.VERSION.SDK_INT > 11) {
			mLruCache = new LruCache<String, WVWrapFileInfo>(maxMemory) {
				// Entries under 1024 bytes weigh zero, so they never count against the budget.
				@Override
				protected int sizeOf(String key, WVWrapFileInfo value) {
					// The cache size will be measured in kilobytes rather than
					// number of items.
					return (int)value.size / 1024;
				}
			};
		}
	}
	
	public WVWrapFileInfo get(String key) {
		WVWrapFileInfo wrapFileInfo = null;
		if(mLruCache != null && key != null) {
			wrapFileInfo = mLruCache.get(key);
			
			if(wrapFileInfo != null) {
				if(TaoLog.getLogStatus()) {
					TaoLog.d(TAG, "get from cache, " + key + " size:" + wrapFileInfo.size + " total:" + mLruCache.size());	
				}
				try {
					// Rewinds to the mark set in put; if that fails, the entry is still returned.
					wrapFileInfo.inputStream.reset();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	
		return wrapFileInfo;
	}
	
	public void put(String key, WVWrapFileInfo wrapFileInfo) {
		if(mLruCache != null && key != null && wrapFileInfo != null) {
			// The read limit of Integer.MAX_VALUE keeps the mark valid however much is read before
			// get resets it.
			wrapFileInfo.inputStream.mark(Integer.MAX_VALUE);
			mLruCache.put(key, wrapFileInfo);
			if(TaoLog.getLogStatus()) {
				TaoLog.d(TAG, "put cache, " + key + " size:" + wrapFileInfo.size + " total:" + mLruCache.size());	
			}
		}
	}
	
	public void remove(String key) {
		if(mLruCache != null && key != null) {
			mLruCache.remove(key);
			if(TaoLog.getLogStatus()) {
				TaoLog.d(TAG, "remove cache, " + key);	
			}
		}
	}
	
	public void evictAll() {
		if(mLruCache != null) {
			mLruCache.evictAll();
		}
	}
	
	public boolean isEnabled() {
		return mLruCache != null;
	}
}
