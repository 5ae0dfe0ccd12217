package com.nornezo.authsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.nornezo.authsdk.entity.PriceInfo;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the sign-in and billing service (UPM). It signs the device in, saving a tvid and a
 * deviceId for it (its ANDROID_ID, or an id made once) when none is saved, keeps the values saved in
 * it, and it always answers unpaid: every price is above 0, no order is paid, the user
 * has no order plans and the user is not ad-free. Answers come on the main thread.
 */
public class AuthSDK {
	/** The price that every query answers, so the user always has to pay. */
	private static final double PRICE = 5.0;
	/** The order status that queryOrderStatus answers: neither paid (0, 519) nor queued (212). */
	private static final int ORDER_NOT_PAID = 1;

	private static final AuthSDK sInstance = new AuthSDK();
	private final Map<String, String> mValues = new HashMap<String, String>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Context mContext;
	private boolean mDeviceLogin;

	private AuthSDK() {
	}

	public static AuthSDK getInstance() {
		return sInstance;
	}

	public void init(Context context) {
		mContext = context == null ? null : context.getApplicationContext();
	}

	public boolean isInited() {
		return mContext != null;
	}

	public boolean isDeviceLogin() {
		return mDeviceLogin;
	}

	public void deviceRegister(AuthListener listener) {
		answer(listener, 0, null, null);
	}

	public void deviceLogin(AuthListener listener) throws IllegalStateException {
		checkInited();
		String id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(id)) {
			id = UUID.randomUUID().toString().replace("-", "");
		}
		synchronized (this) {
			if (TextUtils.isEmpty(mValues.get("tvid"))) {
				mValues.put("tvid", id);
			}
			if (TextUtils.isEmpty(mValues.get("deviceId"))) {
				mValues.put("deviceId", id);
			}
		}
		mDeviceLogin = true;
		answer(listener, 0, null, null);
	}

	public void queryPrice(Map<String, Object> params, AuthListener listener) throws IllegalStateException {
		checkInited();
		PriceInfo info = new PriceInfo();
		info.mPrice = PRICE;
		info.mOriginalPrice = PRICE;
		Object id = params == null ? null : params.get("resourceId");
		info.mResourceId = id == null ? null : String.valueOf(id);
		answer(listener, 0, null, info);
	}

	public void queryPlanPrice(Map<String, String> params, AuthListener listener) {
		PriceInfo info = new PriceInfo();
		info.mPrice = PRICE;
		info.mOriginalPrice = PRICE;
		info.mPlanId = params == null ? null : params.get("planId");
		answer(listener, 0, null, info);
	}

	public void queryOrderPlan(Map<String, Object> params, AuthListener listener) {
		answer(listener, 0, null, "{\"plans\":[]}".getBytes(Charset.forName("UTF-8")));
	}

	public void queryOrderStatus(Map<String, Object> params, AuthListener listener) {
		answer(listener, 0, null, Integer.valueOf(ORDER_NOT_PAID));
	}

	public void verifyUserIsAdFree(AuthListener listener) {
		answer(listener, 0, null, "{\"isFree\":0}".getBytes(Charset.forName("UTF-8")));
	}

	public void userLogout(Map<String, Object> params, AuthListener listener) {
		answer(listener, 0, null, null);
	}

	public void reletToken(Map<String, Object> params, AuthListener listener) {
		answer(listener, 0, null, null);
	}

	public synchronized String getValue(String key) {
		return mValues.get(key);
	}

	public synchronized void saveValue(String key, String value) {
		mValues.put(key, value);
	}

	private void checkInited() {
		if (!isInited()) {
			throw new IllegalStateException("AuthSDK is not inited");
		}
	}

	private void answer(final AuthListener listener, final int ret, final String msg, final Object obj) {
		if (listener == null) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.result(ret, msg, obj);
			}
		});
	}
}
