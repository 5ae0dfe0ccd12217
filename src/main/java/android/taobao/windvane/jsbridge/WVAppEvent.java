/*
 * Forwards app lifecycle changes to the page. On pause it fires a background event and, when a
 * monitor exists, records the exit time. On resume it fires an active event with the pending data.
 */
package android.taobao.windvane.jsbridge;

import android.taobao.windvane.monitor.WVMonitorService;
import android.text.TextUtils;

public class WVAppEvent extends WVApiPlugin {
	@Override
	public boolean execute(String action, String params, WVCallBackContext callbackContext) {
		return true;
	}

	@Override
	public void onPause() {
		mWebView.getWVCallBackContext().fireEvent("WV.Event.APP.Background", "{}");
		
		//记录退出时间戳
		if(WVMonitorService.getPerformanceMonitor() != null) {
			WVMonitorService.getPerformanceMonitor().didExitAtTime(mWebView.getUrl(), System.currentTimeMillis());
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		String data = mWebView.getDataOnActive();
		if (TextUtils.isEmpty(data)) {
			data = "{}";
		}
		
		mWebView.getWVCallBackContext().fireEvent("WV.Event.APP.Active", data);
		// After clearing, a later resume sends "{}" unless new data is set first.
		mWebView.setDataOnActive(null);
	}

}
