package com.nornezo.base.mediaplayer;

import android.content.Context;

/**
 * Stand-in for the ad decoder's multisource URL builder. The decoder's input format is not known,
 * so it puts no ad ahead of the content: the multisource URL is the play URL itself.
 */
public class AdXmlBuilder {
	private String mPlayUrl;

	public AdXmlBuilder(Context context) {
	}

	public void setAdContent(String content) {
	}

	public void setPlayUrl(String url, int seekMs) {
		mPlayUrl = url;
	}

	public String getMultiSource(String tvid, boolean forwardAd, String cacheServer) {
		return mPlayUrl;
	}
}
