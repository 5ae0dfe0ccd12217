package com.nornezo.module.http;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

/**
 * The SDK's HTTP layer: a singleton that the app initialises before it builds the component
 * factory, and the query builder that the pages use.
 */
public class HttpRequestModule {
	private static final HttpRequestModule sInstance = new HttpRequestModule();
	private Context mContext;

	private HttpRequestModule() {
	}

	public static HttpRequestModule getInstance() {
		return sInstance;
	}

	public void init(Context context) {
		mContext = context == null ? null : context.getApplicationContext();
	}

	public boolean isInited() {
		return mContext != null;
	}

	/**
	 * Appends the URL-encoded args to base, after its own query if it has one.
	 */
	public static String composeUri(String base, Map<String, String> args) {
		if (args == null || args.isEmpty()) {
			return base;
		}
		Uri.Builder builder = Uri.parse(base).buildUpon();
		for (Map.Entry<String, String> e : args.entrySet()) {
			builder.appendQueryParameter(e.getKey(), e.getValue() == null ? "" : e.getValue());
		}
		return builder.build().toString();
	}
}
