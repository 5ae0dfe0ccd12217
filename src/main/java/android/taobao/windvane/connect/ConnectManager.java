/*
 * Runs HTTP requests on WVThreadPool. Each connect call wraps the URL or request in a task that
 * creates a fresh HttpConnector and hands the listener to its syncConnect. The caller returns at
 * once, and the work runs on a pool thread.
 */
package android.taobao.windvane.connect;

import android.taobao.windvane.thread.WVThreadPool;

/**
 * 提供在线连接的实现
 * 将创建连接，发送连接请求，监听连接结果，主要实现该类完成
 */
public class ConnectManager {
	private static ConnectManager mConnectManager = null;

	/**
	 * The single shared instance is created lazily, and the method is synchronized so concurrent
	 * first calls get the same object.
	 */
	public static synchronized ConnectManager getInstance() {
		if (null == mConnectManager) {
			mConnectManager = new ConnectManager();
		}
		return mConnectManager;
	}

	private ConnectManager() {
	}

	/**
	 * 根据url在线程池中做网络连接
	 * 
	 * @param url
	 * @param listener
	 *            connect结果监听接口
	 */
	public void connect(String url, final HttpConnectListener<HttpResponse> listener) {
		// A null URL is dropped without calling the listener.
		if (url == null) {
			return;
		}
		final String actionUrl = url;
		Runnable run = new Runnable() {
			@Override
			public void run() {
				HttpRequest httpRequest = new HttpRequest(actionUrl);
				HttpConnector connector = new HttpConnector();
				connector.syncConnect(httpRequest, listener);
			}
		};
		WVThreadPool.getInstance().execute(run);
	}

	/**
	 * 根据请求在线程池中做网络连接
	 * 
	 * @param request
	 *            连接请求
	 * @param listener
	 *            connect结果监听接口
	 */
	public void connect(final HttpRequest request, final HttpConnectListener<HttpResponse> listener) {
		if (request == null) {
			return;
		}
		Runnable run = new Runnable() {
			@Override
			public void run() {
				HttpConnector connector = new HttpConnector();
				connector.syncConnect(request, listener);
			}
		};
		WVThreadPool.getInstance().execute(run);
	}
}
