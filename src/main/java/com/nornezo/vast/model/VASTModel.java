package com.nornezo.vast.model;

import com.nornezo.vast.db.VastDatabaseHelp;
import com.nornezo.vast.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The result of one VAST response, with a cursor over its ads and their creatives.
 */
public class VASTModel {
	public List<AdModel> adList;
	public boolean Slider;
	/** Number of playable ads at the head of adList. */
	public int adSize;
	/** Duration of the whole sequence in ms; the view lowers it as creatives finish. */
	public int duration;
	public int totalTime;
	/** Quartile marks, as whole seconds left of the sequence. */
	public int quarterTime, halfTime, thirdQuarterTime;
	public boolean quarterSendStatic, halfSendStatic, thirdQuarterSendStatic;

	private int adIndex = 0;
	private int creativeIndex = -1;

	public void calculateDuration() {
		int total = 0;
		for (int i = 0; adList != null && i < adList.size(); i++) {
			for (CreativeModel cm : adList.get(i).creatives) {
				total += cm.duration;
			}
		}
		duration = total;
		totalTime = total;
		quarterTime = (int) Math.ceil(total * 0.75 / 1000);
		halfTime = (int) Math.ceil(total * 0.5 / 1000);
		thirdQuarterTime = (int) Math.ceil(total * 0.25 / 1000);
	}

	/**
	 * Drops ads outside their StartDate..EndDate or played within their FrequencyPeriod; backup
	 * ads are played only when no other ad is left.
	 */
	public void checkAdextensiondata() {
		List<AdModel> main = new ArrayList<AdModel>();
		List<AdModel> backup = new ArrayList<AdModel>();
		for (AdModel ad : adList) {
			if (isPlayable(ad)) {
				(ad.isBackup ? backup : main).add(ad);
			}
		}
		adList = main.isEmpty() ? backup : main;
		adSize = adList.size();
		calculateDuration();
	}

	private boolean isPlayable(AdModel ad) {
		AdExtension ext = ad.adotherInfo;
		String today = ext.currentDay != null && ext.currentDay.trim().length() >= 10
				? ext.currentDay.trim().substring(0, 10) : TimeUtil.getStringDate(System.currentTimeMillis());
		if (ext.startDate != null && ext.startDate.trim().length() >= 10
				&& today.compareTo(ext.startDate.trim().substring(0, 10)) < 0) {
			return false;
		}
		if (ext.endDate != null && ext.endDate.trim().length() >= 10
				&& today.compareTo(ext.endDate.trim().substring(0, 10)) > 0) {
			return false;
		}
		if (ext.frequentDay > 0 && ad.id != null) {
			try {
				SimpleDateFormat format = new SimpleDateFormat(TimeUtil.DEFAULT_DATE_FORMAT, Locale.US);
				Calendar from = Calendar.getInstance();
				from.setTime(format.parse(today));
				from.add(Calendar.DAY_OF_MONTH, 1 - ext.frequentDay);
				return !VastDatabaseHelp.getInstance().isPlayedSince(ad.id, format.format(from.getTime()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	public AdModel getPlayingAd() {
		return adList != null && adIndex < adSize ? adList.get(adIndex) : null;
	}

	public CreativeModel getPlayingCreative() {
		AdModel ad = getPlayingAd();
		return ad != null && creativeIndex >= 0 && creativeIndex < ad.creatives.size()
				? ad.creatives.get(creativeIndex) : null;
	}

	/**
	 * Moves to the next creative, over all ads in order; null at the end.
	 */
	public CreativeModel findNextCreative() {
		creativeIndex++;
		while (adList != null && adIndex < adSize) {
			if (creativeIndex < adList.get(adIndex).creatives.size()) {
				return adList.get(adIndex).creatives.get(creativeIndex);
			}
			adIndex++;
			creativeIndex = 0;
		}
		return null;
	}

	/**
	 * Moves to the next creative of the given ad only; null at its end.
	 */
	public CreativeModel findNextCreative(int index) {
		if (adIndex != index) {
			adIndex = index;
			creativeIndex = -1;
		}
		creativeIndex++;
		return getPlayingCreative();
	}

	public void resetVastMod() {
		adIndex = 0;
		creativeIndex = -1;
	}

	public boolean hasVideo() {
		for (int i = 0; adList != null && i < adSize; i++) {
			for (CreativeModel cm : adList.get(i).creatives) {
				for (MediaFileModel mf : cm.mediaFiles) {
					if ("video/mp4".equals(mf.type) || "application/octet-stream".equals(mf.type)) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
