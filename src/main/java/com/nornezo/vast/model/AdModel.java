/*
 * Holds one parsed ad: its identity fields, creatives, impression urls and extension settings,
 * with the lists and extension created empty at construction.
 */
package com.nornezo.vast.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One VAST Ad.
 */
public class AdModel {
	public String id;
	public boolean isBackup;
	public String type;
	public int sequence;
	public String adSystem;
	public String adTitle;
	public List<CreativeModel> creatives = new ArrayList<CreativeModel>();
	public AdExtension adotherInfo = new AdExtension();
	public List<String> impressions = new ArrayList<String>();
}
