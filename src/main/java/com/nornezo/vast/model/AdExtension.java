package com.nornezo.vast.model;

/**
 * The AdOtherInfo extension of a VAST ad: countdown, run dates, frequency and click settings.
 */
public class AdExtension {
	public boolean showTime;
	public String startDate;
	public String endDate;
	/** Days within which an ad already played is not played again; 0 for no limit. */
	public int frequentDay;
	public String currentDay;
	public int adClickType;
	private boolean supportClick;
	private String clickModal;
	private String layoutCode;
	private String linkurl;
	private String catid;
	private String assetid;

	public boolean isSupportClick() {
		return supportClick;
	}

	public void setSupportClick(boolean supportClick) {
		this.supportClick = supportClick;
	}

	public void setClickModal(String clickModal) {
		this.clickModal = clickModal;
	}

	public void setLayoutCode(String layoutCode) {
		this.layoutCode = layoutCode;
	}

	public void setLinkurl(String linkurl) {
		this.linkurl = linkurl;
	}

	public void setCatid(String catid) {
		this.catid = catid;
	}

	public void setAssetid(String assetid) {
		this.assetid = assetid;
	}
}
