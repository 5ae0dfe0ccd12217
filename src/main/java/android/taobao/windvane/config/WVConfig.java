/*
 * Base class for configs that are downloaded from a server. updateConfig checks the stored
 * last-update time and then fetches getConfigUrl through ConnectManager without blocking the
 * caller. needSaveConfig lets the subclass decide whether to keep the downloaded text, and the new
 * time is recorded afterwards. The text and time for every subclass live in one shared store,
 * keyed per concrete class, and readConfigFile returns the last saved text.
 */
package android.taobao.windvane.config;

import android.taobao.windvane.connect.ConnectManager;
import android.taobao.windvane.connect.HttpConnectListener;
import android.taobao.windvane.connect.HttpResponse;
import android.taobao.windvane.util.ConfigStorage;
import android.taobao.windvane.util.TaoLog;

import java.io.UnsupportedEncodingException;

/**
 * configManager定义.
 * <p/>
 * 负责获取、下载、更新应用内部的配置.
 */
public abstract class WVConfig {

	protected static final String TAG = WVConfig.class.getSimpleName();

	/**
	 * 本地存储键值对，Config基类集中存储在同一个文件中
	 */
	protected static final String SPNAME = "WVConfigStorage";

	/**
	 * 配置url
	 */
	protected abstract String getConfigUrl();

	/**
	 * 下载的配置内容是否需要存在本地配置中
	 * 
	 * @param configData
	 */
	protected abstract boolean needSaveConfig(String configData);

	/**
	 * 更新防止并发重复更新
	 */
	private boolean isUpdating = false;

	/**
	 * The time since the last stored update must exceed six hours, or thirty minutes when forced.
	 * For example, 2 hours elapsed (7,200,000 ms) is due only when forced, since the forced limit
	 * is 1,800,000 ms and the normal limit is 21,600,000 ms.
	 */
	protected boolean isNeedUpdate(boolean isForce) {
		long lastUpdateTime = ConfigStorage.getLongVal(SPNAME,
				getStorageKeyPrefix() + "wv-time");
		long curUpdateTime = System.currentTimeMillis() - lastUpdateTime;
		long minTime = 1000 * 60 * 60 * 6;
		if (isForce) {
			minTime = 1000 * 60 * 30;
		}
		// A negative elapsed time, such as after the device clock moves back, also counts as due.
		return curUpdateTime > minTime || curUpdateTime < 0;
	}

	public void updateConfig(boolean isForce) {
		if (!isUpdating && isNeedUpdate(isForce)) { // 6小时强制更新一次
			TaoLog.d(TAG, "doUpdateConfig: " + getConfigUrl());
			// Set before the asynchronous request so that repeat calls are skipped until the
			// callback clears it.
			isUpdating = true;
			ConnectManager.getInstance().connect(getConfigUrl(),
					new HttpConnectListener<HttpResponse>() {
						@Override
						public void onFinish(HttpResponse tResp, int actionType) {
							if (tResp != null && tResp.getData() != null) {
								try {
									String tMsg = new String(tResp.getData(),
											"utf-8");
									TaoLog.d(TAG,
											"callback: Download config successfully.\nclass = "
													+ this.getClass().getName()
													+ "\ncontent=" + tMsg);
									if (needSaveConfig(tMsg)) {
										saveConfigFile(tMsg);
									}
									// The timestamp is written only after a response decodes,
									// whether or not it was saved, so a null or empty response
									// leaves the config due on the next call.
									ConfigStorage.putLongVal(
											SPNAME,
											getStorageKeyPrefix()
													+ "wv-time",
											System.currentTimeMillis());
								} catch (UnsupportedEncodingException e) {
									TaoLog.e(TAG, "config encoding error. "
											+ e.getMessage());
								} finally {
									isUpdating = false;
								}
							} else {
								isUpdating = false;
							}
						}
					});
		}
	}

	protected String readConfigFile() {
		return ConfigStorage.getStringVal(SPNAME, getStorageKeyPrefix()
				+ "wv-data");
	}

	protected void saveConfigFile(String config) {
		ConfigStorage.putStringVal(SPNAME, getStorageKeyPrefix()
				+ "wv-data", config);
	}

	/**
	 * The concrete class name prefixes the keys, so subclasses sharing SPNAME keep separate data
	 * and time entries.
	 */
	private String getStorageKeyPrefix() {
		return this.getClass().getName();
	}
}
