package com.nornezo.base.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.nornezo.module.datafetch.ObjectBase;
import com.nornezo.module.http.HttpRequestModule;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The UE ad configuration: the URL of the video-ad list ("ad_video1") and the picture of each
 * ad slot, keyed by slot name. It keeps the request parameters and is stored on the device.
 */
public class Ad extends ObjectBase {
	private static final String PREFS = "com.nornezo.ad";
	private JSONObject data = new JSONObject();
	private final Map<String, String> params = new HashMap<String, String>();

	@Override
	public void createFrom(JSONObject json) throws JSONException {
		data = json;
	}

	public static Ad readAd(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		try {
			String json = sp.getString("ad", null);
			if (json == null) {
				return null;
			}
			Ad ad = new Ad();
			ad.createFrom(new JSONObject(json));
			JSONObject p = new JSONObject(sp.getString("params", "{}"));
			for (Iterator<String> it = p.keys(); it.hasNext(); ) {
				String key = it.next();
				ad.params.put(key, p.getString(key));
			}
			return ad;
		} catch (JSONException e) {
			return null;
		}
	}

	public void saveAd(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString("ad", data.toString())
				.putString("params", new JSONObject(params).toString()).apply();
	}

	public void updateParam(Map<String, String> param) {
		if (param != null) {
			params.putAll(param);
		}
	}

	/**
	 * The video-ad list URL with the parameters applied; null when the configuration has none.
	 */
	public String getAd_video1() {
		String url = data.optString("ad_video1", null);
		return url == null ? null : HttpRequestModule.composeUri(url, params);
	}

	/**
	 * A value of the configuration, such as the picture of a slot; null when absent.
	 */
	public String getValue(String key) {
		return data.optString(key, null);
	}
}
