/*
 * Fetches an Ad, then its video ad data, through DataFetchModule and keeps both in memory.
 * fetchAdGet records the URL and params, and on success chains into fetchAdVideo with the Ad's
 * getAd_video1 URL; its callback clears mbInFetching first so the chained call is not turned away.
 * That one flag is shared by both fetches, so while either request is pending, other fetch calls
 * do not start a request.
 */
package com.nornezo.comp.ad;

import android.content.Context;
import android.text.TextUtils;

import com.nornezo.base.model.Ad;
import com.nornezo.base.model.AdVideoData;
import com.nornezo.module.datafetch.DataFetchListener;
import com.nornezo.module.datafetch.DataFetchModule;
import com.nornezo.module.datafetch.ObjectBase;
import com.nornezo.module.log.WLog;

import java.util.Map;

public class ADComp {
	private static final String tag = "ADComp";
	
	private Context mContext;

	private Ad mAD;
	private AdVideoData mAdVideoData;
	private boolean mbInFetching = false;
	private Map<String, String> mAdParam;
	private String mLastUrl;
	private boolean isAdFree;
	
	public boolean isAdFree() {
		return isAdFree;
	}

	public void setAdFree(boolean isAdFree) {
		this.isAdFree = isAdFree;
	}

	public interface onAdFetchListener {
		void onAdFetchResult(int resultCode, String errorText);
	}

	public ADComp(Context context) {
		mContext = context;
	}

	/**
	 * When nothing is stored, this re-requests the last URL and params without a listener, so this
	 * call returns null and only a later call can see the fetched Ad.
	 */
	public Ad getAd() {
		if(mAD == null) {
			mAD = Ad.readAd(mContext);
		}
		if(mAD == null && !TextUtils.isEmpty(mLastUrl)) {
			fetchAdGet(mLastUrl,mAdParam,null); 
		}
		return mAD;
	}
	
	public AdVideoData getVideoAd(){
		return mAdVideoData;
	}
	
	public void refreshVedio(){
		if(mAdVideoData!=null){
			mAdVideoData.refresh();
		}
	}

	/**
	 * E.g. StartTime "0" with VerSRC "a.mp4" gives true; "0" with "a.jpg", or a StartTime of "5",
	 * gives false.
	 */
	public boolean haveForwardAd(){
		if(mAdVideoData == null || mAdVideoData.getAdList() == null ||mAdVideoData.getAdList().size() == 0){
			 return false;
		 }
		
		 else{
			 if(mAdVideoData.getAdList().get(0).StartTime.equals("0") && !mAdVideoData.getAdList().get(0).VerSRC.endsWith(".jpg")){
				 return true;
			 }
			 else{
				 return false;
			 }
		 }
	}

	public void fetchAdGet(final String url,Map<String, String> param,
			final onAdFetchListener l) {
		if(mbInFetching) return;
		mbInFetching = true;
		mAdParam = param;
		mLastUrl = url;
		WLog.v(tag, "fetch ad, param: " + param+"adyrl: "+ url);
		DataFetchModule.getInstance().fetchObjectGet(url, param, null,
				Ad.class, -1, new DataFetchListener.ObjectListener() {
					@Override
					public void onObjectGet(int resultCode, String errorText,
							ObjectBase data) {
						mbInFetching = false;
						if (resultCode != 0) {
							WLog.e(tag, "fetch ad data error:" + errorText);
							if (l != null)
								l.onAdFetchResult(resultCode, errorText);
						} else {
							
							// On success the listener hears 0 here and then again from
							// fetchAdVideo, either with its result or with code 1.
							mAD = (Ad) data;
							mAD.updateParam(param);
							mAD.saveAd(mContext);
							if (l != null)
								l.onAdFetchResult(0, null);
							
							fetchAdVideo(mAD.getAd_video1(),l);
						}
					}
				});
	}

	public void fetchAdVideo(final String url,final onAdFetchListener l) {
		if(url==null||url.length()<=7||mbInFetching) {
			if (l != null)
				l.onAdFetchResult(1, null);
			return;
		}
		mbInFetching = true;
		WLog.v(tag, "fetch video ad: " + url);
		DataFetchModule.getInstance().fetchObjectGet(url,
				null, null, AdVideoData.class, -1,
				new DataFetchListener.ObjectListener() {
					@Override
					public void onObjectGet(int resultCode, String errorText,
							ObjectBase data) {
						mbInFetching = false;
						if (resultCode != 0) {
							if (l != null)
								l.onAdFetchResult(resultCode, errorText);
						} else {
							AdVideoData avd = (AdVideoData)data;
							if(mAdVideoData != null) {
								avd.syncExpired(mAdVideoData);
							}
							mAdVideoData = avd;
							if (l != null)
								l.onAdFetchResult(0, null);
						}
					}
				});
	}

}
