/*
 * Holds the ad breaks of a VMAP document and picks which break to play for a playback position.
 * Positions in milliseconds are turned into "HH:MM:SS.mmm" strings by convertTimeMills2Str and
 * compared with each break's timeOffset. A break found by a get method is marked expired, either
 * by its single flag or by the flag for one surface, so it is returned only once until refresh
 * clears every flag. Offsets "start", "0%", "end" and "100%" are served only by the start and end
 * getters, and percentage offsets elsewhere are resolved against a duration argument.
 */
package com.nornezo.vmap.model;

import com.nornezo.comp.ad.WasuAdEngine;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class VMAPModel {
	
	private int duration;
	
	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}

	private String version;
	private List<AdBreak> adBreaks = new ArrayList<AdBreak>();

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}


	public List<AdBreak> getAdBreaks() {
		return adBreaks;
	}
	
	public void setAdBreaks(List<AdBreak> adBreaks) {
		this.adBreaks = adBreaks;
	}

	/**
	 * This ignores expiry, so it stays true after the start break has been played.
	 */
	public boolean hasStart() {
		for (int i = 0; i < adBreaks.size(); i++) {
			AdBreak adBreak = adBreaks.get(i);
			if(adBreak != null && ("start".equalsIgnoreCase(adBreak.getTimeOffset()) || "0%".equals(adBreak.getTimeOffset()) || "00:00:00.000".equals(adBreak.getTimeOffset()))){
				return true;
			}
		}
		return false;
	}

	public boolean hasEnd(int videoCurrentPositon) {
		// The match uses full millisecond precision, so an offset such as "00:01:00.000" matches
		// only at exactly 60000 ms.
		String videoPlayTime = convertTimeMills2Str(videoCurrentPositon);
		for (int i = 0; i < adBreaks.size(); i++) {
			AdBreak adBreak = adBreaks.get(i);
			if(adBreak != null && ("end".equalsIgnoreCase(adBreak.getTimeOffset())
					|| "100%".equals(adBreak.getTimeOffset()) || videoPlayTime.equals(adBreak.getTimeOffset()))){
				return true;
			}
		}
		return false;
	}
	
	public AdBreak getAdBreak(int videoCurrentPositon) {
		// With duration 0, every percentage offset resolves to "00:00:00".
		return getAdBreak(videoCurrentPositon, 0);
	}
	
	public AdBreak getAdBreak(int videoCurrentPositon, int duration) {
		String videoTime = convertTimeMills2Str(videoCurrentPositon);
		// This drops ".mmm", so matching is to the second: 61999 ms gives "00:01:01".
		String videoPlayTime = videoTime.substring(0,videoTime.length()-4);
		
		AdBreak adBreak = null;
		for (int i = 0; i < adBreaks.size(); i++) {
			adBreak = adBreaks.get(i);
			if(adBreak != null && !adBreak.isExpired()){
				String breakTime = adBreak.getTimeOffset();
				// These keywords are skipped here; "00:00:00.000" is not, so it can also match
				// during the first second.
				if("start".equals(breakTime) || "0%".equals(breakTime) 
						|| "end".equals(breakTime) || "100%".equals(breakTime)) {
					continue;
				}
				if(breakTime.contains("%")){
					// For example, "25%" with duration 60000 gives 15000 ms, which is
					// "00:00:15.000".
					float percent = Float.parseFloat(breakTime.split("%")[0])/100;
					int videoPosition = (int) (percent*duration);
					breakTime = convertTimeMills2Str(videoPosition);
				}
				
				if(videoPlayTime.equals(breakTime.split("\\.")[0])){
					// Marking the break expired stops it being returned again on later calls
					// within the same second.
					adBreak.setExpired(true);
					return adBreak;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Works like the two-argument version, but expiry is tracked per surface, so each surface can
	 * play the same break once.
	 */
	public AdBreak getAdBreak(WasuAdEngine.VideoSurface surface, int videoCurrentPositon, int duration) {
		String videoTime = convertTimeMills2Str(videoCurrentPositon);
		String videoPlayTime = videoTime.substring(0,videoTime.length()-4);
		
		AdBreak adBreak = null;
		for (int i = 0; i < adBreaks.size(); i++) {
			adBreak = adBreaks.get(i);
			if(adBreak != null && !adBreak.isExpired(surface.getSurfaceId())){
				String breakTime = adBreak.getTimeOffset();
				if("start".equals(breakTime) || "0%".equals(breakTime) 
						|| "end".equals(breakTime) || "100%".equals(breakTime)) {
					continue;
				}
				if(breakTime.contains("%")){
					float percent = Float.parseFloat(breakTime.split("%")[0])/100;
					int videoPosition = (int) (percent*duration);
					breakTime = convertTimeMills2Str(videoPosition);
				}
				
				if(videoPlayTime.equals(breakTime.split("\\.")[0])){
					adBreak.setExpired(surface.getSurfaceId());
					return adBreak;
				}
			}
		}
		
		return null;
	}

	public AdBreak getStartAdBreak() {

		AdBreak adBreak = null;
		for (int i = 0; i < adBreaks.size(); i++) {
			adBreak = adBreaks.get(i);
			if(adBreak != null && !adBreak.isExpired()){
				String breakTime = adBreak.getTimeOffset();
				// Unlike getAdBreak, "start" is matched here regardless of case.
				if("start".equalsIgnoreCase(breakTime) || "0%".equals(breakTime) || "00:00:00.000".equals(breakTime)) {
					adBreak.setExpired(true);
					return adBreak;
				}
			}
		}
		return null;
	}
	
	public AdBreak getStartAdBreak(WasuAdEngine.VideoSurface surface) {
		
		AdBreak adBreak = null;
		for (int i = 0; i < adBreaks.size(); i++) {
			adBreak = adBreaks.get(i);
			if(adBreak != null && !adBreak.isExpired(surface.getSurfaceId())){
				String breakTime = adBreak.getTimeOffset();
				if("start".equalsIgnoreCase(breakTime) || "0%".equals(breakTime) || "00:00:00.000".equals(breakTime)) {
					adBreak.setExpired(surface.getSurfaceId());
					return adBreak;
				}
			}
		}
		return null;
	}

	public AdBreak getEndAdBreak() {

		AdBreak adBreak = null;
		for (int i = 0; i < adBreaks.size(); i++) {
			adBreak = adBreaks.get(i);
			if(adBreak != null && !adBreak.isExpired()){
				String breakTime = adBreak.getTimeOffset();
				// Only the first unexpired end break is returned; call again to get the next one.
				if("end".equalsIgnoreCase(breakTime) || "100%".equals(breakTime)) {
					adBreak.setExpired(true);
					return adBreak;
				}
			}
		}
		return null;
	}
	
	public AdBreak getEndAdBreak(WasuAdEngine.VideoSurface surface) {
		
		AdBreak adBreak = null;
		for (int i = 0; i < adBreaks.size(); i++) {
			adBreak = adBreaks.get(i);
			if(adBreak != null && !adBreak.isExpired(surface.getSurfaceId())){
				String breakTime = adBreak.getTimeOffset();
				if("end".equalsIgnoreCase(breakTime) || "100%".equals(breakTime)) {
					adBreak.setExpired(surface.getSurfaceId());
					return adBreak;
				}
			}
		}
		return null;
	}
	
	/**
	 * Clears both the single flag and every per-surface flag, so all breaks can be returned again.
	 */
	public void refresh(){
		AdBreak adBreak;
		for (int i = 0; i < adBreaks.size(); i++) {
			adBreak = adBreaks.get(i);
			if(adBreak != null){
				adBreak.setExpired(false);
				adBreak.setAllNotExpired();
			}
		}
	}
	
	private String convertTimeMills2Str(int time) {
		// For example, 3723456 gives fraction 456 and sec 3723, so the string is "01:02:03.456".
		int fraction = time % 1000;

		int sec = (int) (time / 1000.0F);

		int seconds = (int) (sec % 60.0F);
		int minutes = (int) (sec / 60.0F % 60.0F);
		int hours = (int) (sec / 3600.0F);

		StringBuilder builder = new StringBuilder();
		Formatter mFormatter = new Formatter(builder, Locale.US);
		String timeString;

		builder.setLength(0);
		timeString = mFormatter
				.format("%02d:%02d:%02d.%03d", hours, minutes, seconds, fraction)
				.toString();

		return timeString;
	}

}
