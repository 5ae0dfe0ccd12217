/*
 * Holds one VMAP ad break: its type, time offset, id, source, tracking and extensions. It keeps
 * two separate expiry records, a single flag and a map of flags per surface id. VMAPModel's lookup
 * methods set one or the other when they return a break, and its refresh clears both.
 */
package com.nornezo.vmap.model;

import android.text.TextUtils;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Set;

public class AdBreak {
	private String breakType;
	private String timeOffset;
	private String breakId;
	private AdSource adSource;
	private TrackingEvent trackingEvent;
	private Extensions extensions;
	private boolean isExpired;

	public String getBreakType() {
		return breakType;
	}

	public void setBreakType(String breakType) {
		this.breakType = breakType;
	}

	public String getTimeOffset() {
		return timeOffset;
	}

	public void setTimeOffset(String timeOffset) {
		this.timeOffset = timeOffset;
	}

	public String getBreakId() {
		return breakId;
	}

	public void setBreakId(String breakId) {
		this.breakId = breakId;
	}

	public AdSource getAdSource() {
		return adSource;
	}

	public void setAdSource(AdSource adSource) {
		this.adSource = adSource;
	}

	public TrackingEvent getTrackingEvent() {
		return trackingEvent;
	}

	public void setTrackingEvent(TrackingEvent trackingEvent) {
		this.trackingEvent = trackingEvent;
	}

	public Extensions getExtensions() {
		return extensions;
	}

	public void setExtensions(Extensions extensions) {
		this.extensions = extensions;
	}

	public boolean isExpired() {
		return isExpired;
	}

	public void setExpired(boolean isExpired) {
		this.isExpired = isExpired;
	}
	
	/**
	 * Maps surface id to expired; entries are added lazily the first time a surface queries or
	 * marks this break.
	 */
	private HashMap<String, Boolean> surfaceList = new HashMap<String, Boolean>();
	public boolean isExpired(String surfaceId) {
		// A null or empty id throws InvalidParameterException.
		if (TextUtils.isEmpty(surfaceId)) {
			throw new InvalidParameterException("surfaceId is empty");
		}
		if (!surfaceList.containsKey(surfaceId)) {
			// An unseen surface is registered as not expired, so setAllNotExpired will later reset
			// it too.
			surfaceList.put(surfaceId, false);
		}
		
		return surfaceList.get(surfaceId);
	}
	
	public void setExpired(String surfaceId) {
		if (TextUtils.isEmpty(surfaceId)) {
			throw new InvalidParameterException("surfaceId is empty");
		}
		
		surfaceList.put(surfaceId, true);
	}
	
	public void setAllNotExpired() {
		// Only surfaces already in the map are reset, and putting to existing keys does not change
		// the key set, so the loop raises no ConcurrentModificationException.
		Set<String> keySet = surfaceList.keySet();
		for (String surfaceId : keySet) {
			surfaceList.put(surfaceId, false);
		}
	}

}
