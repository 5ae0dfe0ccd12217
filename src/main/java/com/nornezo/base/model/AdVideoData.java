package com.nornezo.base.model;

import android.text.TextUtils;

import com.nornezo.module.datafetch.ObjectBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The UE video and picture ad list ("AdList"), with the raw answer kept as its content.
 */
public class AdVideoData extends ObjectBase {
	private String content;
	private List<Ad> adList = new ArrayList<Ad>();

	/**
	 * One UE ad. StartTime and PlayTime are in seconds; StartTime "0" is a head ad, "-1" a tail
	 * ad. VerTYPE "pic" is a picture, anything else a video.
	 */
	public static class Ad {
		public String StartTime;
		public String VerSRC;
		public String VerTYPE;
		public String PlayTime;
		public boolean isExpired;
		private HashMap<String, Boolean> surfaceList = new HashMap<String, Boolean>();

		public boolean isExpired(String surfaceId) {
			if (TextUtils.isEmpty(surfaceId)) {
				throw new InvalidParameterException("surfaceId is empty");
			}
			return Boolean.TRUE.equals(surfaceList.get(surfaceId));
		}

		public void setExpired(String surfaceId) {
			if (TextUtils.isEmpty(surfaceId)) {
				throw new InvalidParameterException("surfaceId is empty");
			}
			surfaceList.put(surfaceId, true);
		}
	}

	@Override
	public void createFrom(JSONObject json) throws JSONException {
		content = json.toString();
		JSONArray list = json.getJSONArray("AdList");
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			Ad ad = new Ad();
			ad.StartTime = o.optString("StartTime", null);
			ad.VerSRC = o.optString("VerSRC", null);
			ad.VerTYPE = o.optString("VerTYPE", null);
			ad.PlayTime = o.optString("PlayTime", null);
			adList.add(ad);
		}
	}

	public String getContent() {
		return content;
	}

	public List<Ad> getAdList() {
		return adList;
	}

	/**
	 * Lets every ad be handed out again.
	 */
	public void refresh() {
		for (Ad ad : adList) {
			ad.isExpired = false;
			ad.surfaceList.clear();
		}
	}

	/**
	 * Keeps the expiry of the ads that the previous list also held (same source and start).
	 */
	public void syncExpired(AdVideoData old) {
		for (Ad ad : adList) {
			for (Ad o : old.adList) {
				if (TextUtils.equals(ad.VerSRC, o.VerSRC) && TextUtils.equals(ad.StartTime, o.StartTime)) {
					ad.isExpired = o.isExpired;
					ad.surfaceList.putAll(o.surfaceList);
				}
			}
		}
	}
}
