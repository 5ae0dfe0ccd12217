/*
 * Holds one creative: its type, its duration, url lists keyed by name for tracking and clicks, and
 * its media files, all created empty.
 */
package com.nornezo.vast.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One VAST Creative. duration is in ms.
 */
public class CreativeModel {
	public String type;
	public int duration;
	public Map<String, List<String>> trackingEvents = new HashMap<String, List<String>>();
	public Map<String, List<String>> videoClicks = new HashMap<String, List<String>>();
	public List<MediaFileModel> mediaFiles = new ArrayList<MediaFileModel>();
}
