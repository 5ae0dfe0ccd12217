package com.nornezo.module.datafetch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nornezo.module.http.HttpRequestModule;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches JSON objects: a GET off the main thread whose answer is parsed into a new instance of
 * the requested ObjectBase class and handed to the listener on the main thread.
 */
public class DataFetchModule {
	public static final int ERROR_NETWORK = -1;
	public static final int ERROR_PARSE = -2;

	private static final int DEFAULT_TIMEOUT = 15000;
	private static final DataFetchModule sInstance = new DataFetchModule();
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private Context mContext;

	private DataFetchModule() {
	}

	public static DataFetchModule getInstance() {
		return sInstance;
	}

	public void init(Context context) {
		mContext = context == null ? null : context.getApplicationContext();
	}

	public boolean isInited() {
		return mContext != null;
	}

	/**
	 * @param params  query parameters appended to url, or null
	 * @param headers not sent (the callers pass null)
	 * @param cls     the class to build from the answer
	 * @param timeout connect and read timeout in ms; 0 or less for the default
	 */
	public void fetchObjectGet(final String url, final Map<String, String> params, final Map<String, String> headers,
			final Class<? extends ObjectBase> cls, final int timeout, final DataFetchListener.ObjectListener listener) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				int code;
				String error = null;
				ObjectBase data = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(HttpRequestModule.composeUri(url, params)).openConnection();
					conn.setConnectTimeout(timeout > 0 ? timeout : DEFAULT_TIMEOUT);
					conn.setReadTimeout(timeout > 0 ? timeout : DEFAULT_TIMEOUT);
					try {
						code = conn.getResponseCode();
						if (code == HttpURLConnection.HTTP_OK) {
							String body = readAll(conn.getInputStream());
							try {
								data = cls.newInstance();
								data.createFrom(new JSONObject(body));
								code = 0;
							} catch (Exception e) {
								data = null;
								code = ERROR_PARSE;
								error = e.toString();
							}
						} else {
							error = "HTTP " + code;
						}
					} finally {
						conn.disconnect();
					}
				} catch (Exception e) {
					code = ERROR_NETWORK;
					error = e.toString();
				}
				final int resultCode = code;
				final String errorText = error;
				final ObjectBase result = data;
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onObjectGet(resultCode, errorText, result);
						}
					}
				});
			}
		});
	}

	static String readAll(InputStream in) throws java.io.IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
