/*
 * Wraps a base video view so that a path given to setVideoPath is decoded and then held back until
 * device login, a price query and an optional video-ad fetch have finished. Chained AuthSDK and
 * ADComp callbacks set two status fields, mAdStatus and mUpmStatus. Each finished step posts
 * playStatusChecking, which opens the ad-composed URL only when both statuses read OK. During
 * playback, progress callbacks show a pay dialog after a five-minute preview when a price is due.
 * They also show picture ads grouped by start second, pausing the main video while a one-second
 * ticker cycles the images.
 */
package com.nornezo.comp.videoview;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nornezo.authsdk.AuthListener;
import com.nornezo.authsdk.AuthSDK;
import com.nornezo.authsdk.entity.PriceInfo;
import com.nornezo.base.mediaplayer.AdXmlBuilder;
import com.nornezo.base.mediaplayer.CacheServerHelper;
import com.nornezo.base.model.AdVideoData;
import com.nornezo.common.WError;
import com.nornezo.comp.ad.ADComp;
import com.nornezo.comp.pay.DialogPay;
import com.nornezo.decode.DecryptUtil;
import com.nornezo.module.image.ImageFetcherModule;
import com.nornezo.module.log.WLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import wasu.WasuDecryptUtil;

/**
 * 基于鉴权、广告SDK自定义的VideoView
 */
@Deprecated
public final class WasuPlayerView extends VideoView_ {
	
	private static final String TAG = "WasuPlayerView";

    /**
     * Decoded play URL for the session; stopPlayback sets it to null, and openVideo and the pay
     * callback read that as stopped, so late callbacks do not reopen the video.
     */
    private String mRealUrl = "";
    /**
     * Property of the current session, never null once setVideoPath has run; price, resource ids
     * and ad flags are read from it and the price is written back.
     */
    private UrlProperty mUrlPropertyBackup;
	
	// 广告状态，初始无广告时为不需要等待两个条件之一，
	private int mAdStatus = AD_FETCH_STATUS_OK;
	private static final int AD_FETCH_STATUS_IN = 1;
	private static final int AD_FETCH_STATUS_OK = 2;
	
	// UPM的状态。 1：auth阶段，2：queryPrice阶段，3：完成
	private int mUpmStatus = UPM_STATUS_OK;
	private static final int UPM_STATUS_IN_AUTH = 1;
	private static final int UPM_STATUS_IN_QUERY_PRICE = 2;
	private static final int UPM_STATUS_OK = 3;
	
	// 主片是否需要支付
	private boolean mbNeedPay = false;
	private DialogPay mDialogPay;
	
	/**
	 * 本session的原始价格
	 * */
	private double mOriginPrice = 0;
	
	/**
	 * Supplies video-ad content and the ad-free flag; when null, no ads are fetched and the plain
	 * URL is played.
	 */
	private ADComp mADComp;

	/**
	 * 图片广告，按开始时间（秒）分组
	 * */
	private HashMap<String, ArrayList<AdVideoData.Ad>> mAdTimeMap = new HashMap<String, ArrayList<AdVideoData.Ad>>();
	
	
	/**
	 * Run state of one picture-ad group; a non-null mPicAdStub means an ad is on screen, and every
	 * timer counts whole seconds, decremented once per tick.
	 */
	class PicAdStub {
		ImageView mPicImgView;
		
		ArrayList<AdVideoData.Ad> adList;
		int indexInAdList;
		int timerTotal;				// 剩余总时长
		int timerSingle;			// 当前图片时长
		int totalDuration;	  // 总时长
		String startTime;  // 广告开始时间
	}
	
	private PicAdStub mPicAdStub;
	
	/**
	 * adComp and dialogPay may be null; the ad and pay paths check for that before use.
	 */
	public WasuPlayerView(Activity ctx, ADComp adComp, DialogPay dialogPay) {
		super(ctx);
		mDialogPay = dialogPay;
		mADComp = adComp;
		initModule(ctx.getApplicationContext());
	}
	
	@Override
	public void finalize() throws Throwable {
		super.finalize();
		mDialogPay = null;
		mADComp = null;
	}

	private void initModule(Context ctx) {
    }
	
	/**
	 * 先进行设备登录与价格查询，再获取广告，全部完成后开始播放。
	 */
	@Override
	public void setVideoPath(String url, UrlProperty urlProperty)
			throws IllegalArgumentException {
		
		// URLs starting with http, multisource or file are used as given. Any other string is
		// decrypted with the module chosen by urlProperty ("2" picks 2, otherwise 1). If
		// DecryptUtil gives an empty result, WasuDecryptUtil is tried and the second "|"-separated
		// field is kept.
		try {
			if(url.startsWith("http")||url.startsWith("multisource") || url.startsWith("file")){
				mRealUrl = url;
			}else{
				if (null != urlProperty && "2".equalsIgnoreCase(urlProperty.getModule())){
					mRealUrl = DecryptUtil.decrypt(getContext(), 2, url);
			        // 解密失败时改用WasuDecryptUtil
					if(TextUtils.isEmpty(mRealUrl)){
						mRealUrl = WasuDecryptUtil.decrypt("2", url).split("\\|")[1];
					}
				} else {
					mRealUrl = DecryptUtil.decrypt(getContext(), 1, url);
					
					// 解密失败时改用WasuDecryptUtil
					if(TextUtils.isEmpty(mRealUrl)){
						mRealUrl = WasuDecryptUtil.decrypt("1", url).split("\\|")[1];
					}
				}
			}
		} catch (Exception e) {
			// Any decoding failure, including a fallback result without a second field, becomes
			// IllegalArgumentException, and no login or ad step starts.
			e.printStackTrace();
			// failed to decode
			throw new IllegalArgumentException("url can't decode");
		}
		
		// Defaults stand in for a missing property so later callbacks can use mUrlPropertyBackup
		// without null checks.
		if (null == urlProperty) {
			urlProperty = new UrlProperty();
		}
		mUrlPropertyBackup = urlProperty;

		// Marks ads as pending so a stray playStatusChecking cannot open the video before the
		// price and ad steps finish.
		mAdStatus = AD_FETCH_STATUS_IN;
		
		// An already logged-in device calls the login listener directly with success, so both
		// branches continue into the price query.
		if (!AuthSDK.getInstance().isDeviceLogin()) {
			mUpmStatus = UPM_STATUS_IN_AUTH;
			try {
				AuthSDK.getInstance().deviceLogin(authOperationListener);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				// Login could not start; error -1 is reported and mUpmStatus stays at auth, so the
				// video is never opened.
				PostOnWasuError(-1, null);
			}
		} else {
			authOperationListener.result(0, null, null);
		}
	}
	
	@Override
	protected void PostOnCompletion(MediaPlayer mp) {
		
		// The group keyed "-1" plays at the end; if it starts, completion is held back until
		// mAdPicRunnable clears the map and calls PostOnCompletion again, which then reaches
		// super.
		if (mAdTimeMap.size() > 0) {
			if (mAdTimeMap.containsKey(""+-1)) {
				ArrayList<AdVideoData.Ad> adSrcList = mAdTimeMap.get(""+-1);
				if (showAdPic(adSrcList) >= 0) {
					// 已经开始广告，不能播放结束
					return;
				}
			}
		}
		
		super.PostOnCompletion(mp);
	}
	
	@Override
	protected void PostOnProgress(int progress, int max, int percentBuffer) {
        // progress is in milliseconds, so 5*60*1000 is the five-minute preview reported as limit 5
        // in queryPriceListener; while payment is due, every tick past it shows the dialog and
        // suspends.
        if (mbNeedPay && progress >= 5*60*1000) {
            showPayDialog();
            suspend();
        }

		// Keys are start times in whole seconds, so progress 65400 looks up "65". A group that
		// starts is removed so later ticks in the same second skip it, and the main video pauses
		// until the ad ends.
		if (mAdTimeMap.size() > 0)
    		if (mAdTimeMap.containsKey(""+progress/1000)) {
    			ArrayList<AdVideoData.Ad> adSrcList = mAdTimeMap.get(""+progress/1000);
    			if (showAdPic(adSrcList) >= 0) {
    				mAdTimeMap.remove(""+progress/1000);
    				pause();
    			}
    		}
		
		super.PostOnProgress(progress, max, percentBuffer);
	}
	
	@Override
	public void stopPlayback() {
		mRealUrl = null;
		hideAdPic();
		mAdTimeMap.clear();
		
		super.stopPlayback();
	}

	@Override
	public int getCurrentADPosition() {
		// While a picture ad runs, its remaining seconds times 1000 are reported as the position;
		// otherwise the base class answers.
		if (null != mPicAdStub) {
			return mPicAdStub.timerTotal * 1000;
		}
		return super.getCurrentADPosition();
	}

	@Override
	public int getCurrentADDuration() {
		if (null != mPicAdStub) {
			return mPicAdStub.totalDuration * 1000;
		}
		return super.getCurrentADDuration();
	}
	
	/**
	 * 获取拉流地址
	 * @param originUrl		原始播放地址
	 * @param forwardFlag	前贴广告标示
	 * @param seekTime		seek时间
	 * */
	private String getVideoAdComposeUrl(String originUrl, boolean forwardFlag, int seekTime) {
		// Returns originUrl unchanged unless an ADComp has video-ad content and the user is not
		// ad-free. In that case AdXmlBuilder wraps the ad and the main URL at seekTime into a
		// multisource URL, and a cache server is passed only when the property enables ad caching.
		String playUrl = originUrl;

		if (null != mADComp && !mADComp.isAdFree() && null != mADComp.getVideoAd()) {
			AdXmlBuilder adXmlBuilder = new AdXmlBuilder(getContext());
			adXmlBuilder.setAdContent(mADComp.getVideoAd().getContent());
			adXmlBuilder.setPlayUrl(originUrl, seekTime);
			playUrl = adXmlBuilder.getMultiSource(AuthSDK.getInstance().getValue("tvid"), forwardFlag, mUrlPropertyBackup.isAdCacheEnable() ? CacheServerHelper.getInstance(getContext()).getCacheServer() : null);
		}
		
		return playUrl;
		
	}
	
	private void openVideo() {
		// 已停止播放时不再打开
		if (null == mRealUrl) {
			return;
		}
		
		// Reached only from playStatusChecking; the pending seek position is passed so the ads are
		// composed around it.
		super.setVideoPath(getVideoAdComposeUrl(mRealUrl, mUrlPropertyBackup.isAllowForwardAd(), mSeekWhenPrepared), mUrlPropertyBackup);
	}
	
	private void showPayDialog() {
		if (null != mDialogPay) {
			// The order is built from the session's property, then play-limit state 4 is reported.
			PayInfo payInfo = new PayInfo();
			payInfo.setPayType("GodBuy").setPrice(mUrlPropertyBackup.getPrice())
				  .setResourceId(mUrlPropertyBackup.getResourceId())
				  .setResourceName(mUrlPropertyBackup.getResourceName())
				  .setNodeId(mUrlPropertyBackup.getNodeId())
				  .setShowType(mUrlPropertyBackup.getShowType())
				  .setPpvPath(mUrlPropertyBackup.getPpvPath());
			
			
			mDialogPay.setPayInfo(payInfo, payListener);
			if (!mDialogPay.isShowing()) {
				mDialogPay.show();
			}
			PostOnWasuPlayLimit(4, "-1");
		}
	}
	
	private DialogPay.PayStatusListener payListener = new DialogPay.PayStatusListener() {

		@Override
		public void onPay(int ret, int status){
			// On success the price is set to 0 and playback resumes from a URL composed without
			// forward ads at seek 0. Any other ret reports -3 and stops playback.
			if (ret == 0) {
				
				mbNeedPay = false;
				
				PostOnWasuPlayLimit(2, "-1");
				
				// 支付成功后价格置为0
				mUrlPropertyBackup.setPrice(0.0);
				
				if (mRealUrl != null) {
					resume(getVideoAdComposeUrl(mRealUrl, false, 0));
				}
			} else {
				
				// 订购失败或者取消订购，退出播放
				PostOnWasuError(-3, null);
				stopPlayback();
			}
		}
    };
	
	private AuthListener authOperationListener = new AuthListener() {

		@Override
		public void result(int ret, String msg, Object obj) {
			
			// 取消待执行的播放检查
			removeCallbacks(playStatusChecking);
			
			// On login failure mUpmStatus stays at auth, so playStatusChecking never opens the
			// video.
			if (0 != ret) {
				PostOnWasuError(-1, msg);
			} else {
				
				mUpmStatus = UPM_STATUS_IN_QUERY_PRICE;
				try {
					
					Map<String, Object> entryMap = new HashMap<String, Object>();
					entryMap.put("resourceId", mUrlPropertyBackup.getResourceId());
					entryMap.put("resourceName", mUrlPropertyBackup.getResourceName());
					entryMap.put("orderType", 0);
					AuthSDK.getInstance().queryPrice(entryMap, queryPriceListener);
				} catch (IllegalStateException e) {
					
					e.printStackTrace();
					// If the query cannot start, the price listener is called with a locally built
					// error code so it takes its failure path.
					queryPriceListener.result(WError.makeError(101, 5), null, null);
				}
			}
		}
	};
	
	private AuthListener queryPriceListener = new AuthListener() {

		@Override
		public void result(int ret, String msg, Object obj) {
			// A positive price enables the five-minute preview limit and zero clears it; either
			// way the price step is marked done.
			if (0 == ret) {
				PriceInfo info = (PriceInfo) obj;
				
				mUrlPropertyBackup.setPrice(info.mPrice);
				mOriginPrice = info.mOriginalPrice;
				
				if (info.mPrice > 0) {
					
					mbNeedPay = true;
					PostOnWasuPlayLimit(1, String.valueOf(5));
				} else {
				
					mbNeedPay = false;
					PostOnWasuPlayLimit(2, "-1");
				}
				
				mUpmStatus = UPM_STATUS_OK;
			} else {
				
				// A failed query counts as free unless the property says the item is not free. In
				// that case error -5 (for ret 601) or -2 is reported and the method returns before
				// any ad fetch.
				mbNeedPay = false;

				mUpmStatus = UPM_STATUS_OK;

				mUrlPropertyBackup.setPrice(0.0);
				mOriginPrice = 0;
				
				WLog.w(TAG, "queryPrice failed: ret=" + ret + ";msg=" + msg);
				
				if (!mUrlPropertyBackup.IsFree()) {
					// CMS认为我们付费，鉴权却失败，报错
					WLog.w(TAG, "queryPrice not free in cms, we stop playback");
					
					if (ret == 601) {
						PostOnWasuError(-5, msg);
					} else {
						PostOnWasuError(-2, msg);
					}

					// 注意一定要stop播放，否则fetch广告后会进行播放，直接牵出付费
					removeCallbacks(playStatusChecking);
					stopPlayback();
					return;
				}
			}
			
			// 准备开始广告鉴权
			if (!mUrlPropertyBackup.isAllowForwardAd()) {
				
				// With forward ads disallowed, or no ad_video1 slot configured, the ad step is
				// done at once and the check is posted.
				mAdStatus = AD_FETCH_STATUS_OK;
				removeCallbacks(playStatusChecking);
				post(playStatusChecking);
			} else {
				if (null == mADComp || null == mADComp.getAd() || null == mADComp.getAd().getAd_video1()) {
					
					mAdStatus = AD_FETCH_STATUS_OK;
					post(playStatusChecking);
				} else {
					mAdStatus = AD_FETCH_STATUS_IN;

					// With a user key, ad-free status is checked first; the reply bytes are read
					// as UTF-8 JSON, and isFree equal to 1 skips ads. A failed call or an
					// unparsable reply falls through to fetching ads.
					String userKey = AuthSDK.getInstance().getValue("userKey");
					// 再次进行是否免广告判断
					if(!TextUtils.isEmpty(userKey)) {
						AuthSDK.getInstance().verifyUserIsAdFree(new AuthListener() {

							@Override
							public void result(int eResult, String resultMessage,
									Object obj) {
								
								if (0 != eResult) {
									
									WLog.e(TAG, "调用免广告接口失败:"+resultMessage);
								} else {
									
									boolean isAdFree = false;
									
									try {
										JSONObject json = new JSONObject(new String((byte[])obj, "utf-8"));
										isAdFree = json.optInt("isFree") == 1 ? true : false;
									} catch (Exception e) {
										e.printStackTrace();
									}
									
									mADComp.setAdFree(isAdFree);
									
									if (isAdFree) {
										
										mAdStatus = AD_FETCH_STATUS_OK;
										removeCallbacks(playStatusChecking);
										post(playStatusChecking);
										return;
									}
								}
								
								if (null == mADComp.getAd() || null == mADComp.getAd().getAd_video1()) {
									
									mAdStatus = AD_FETCH_STATUS_OK;
									removeCallbacks(playStatusChecking);
									post(playStatusChecking);
								} else {
									
									HashMap<String, String> param = new HashMap<String, String>();
									param.put("userid", AuthSDK.getInstance().getValue("tvid"));
									param.put("programid", mUrlPropertyBackup.getResourceId());
									// featureid is "true" when the original price is above zero.
									param.put("featureid", String.valueOf(mOriginPrice > 0));
									param.put("columnid", mUrlPropertyBackup.getNodeId());
									mADComp.setAdFree(false);
									mADComp.getAd().updateParam(param);
									mADComp.fetchAdVideo(mADComp.getAd().getAd_video1(), adFetchListener);
								}
							}
						});
					} else {

						HashMap<String, String> adParams = new HashMap<String, String>();
						adParams.put("userid", AuthSDK.getInstance().getValue("tvid"));
						adParams.put("programid", mUrlPropertyBackup.getResourceId());
						adParams.put("featureid", String.valueOf(mOriginPrice > 0)); 	// true:非免费 false:免费
						adParams.put("columnid", mUrlPropertyBackup.getNodeId());
						mADComp.setAdFree(false);
						mADComp.getAd().updateParam(adParams);
						mADComp.fetchAdVideo(mADComp.getAd().getAd_video1(), adFetchListener);
					}
				}
			}
		}
	};
	
	private ADComp.onAdFetchListener adFetchListener = new ADComp.onAdFetchListener() {

		@Override
		public void onAdFetchResult(int retcode, String text) {

            // Picture ads are parsed only on success. Whatever the result, the ad step is marked
            // done and playback is tried, so a failed fetch plays without picture ads.
            if (retcode == 0) {
                ParsePicAd();
            }

			
			mAdStatus = AD_FETCH_STATUS_OK;
			
			removeCallbacks(playStatusChecking);
			post(playStatusChecking);
		}
	};
	
	private Runnable playStatusChecking = new Runnable() {
		
		@Override
		public void run() {
			
			// Runs from the view's message queue after each step; whichever step finishes last
			// opens the video.
			if (mAdStatus == AD_FETCH_STATUS_OK && mUpmStatus == UPM_STATUS_OK) {
				openVideo();
			}
		}
	};
	
	/**
	 * 返回0为广告运行中，!= 0 为没有广告,可以播放主片。
	 * */
	private int showAdPic(ArrayList<AdVideoData.Ad> adList) {
		// Only one group shows at a time, so an active ad or an empty list returns -1. PlayTime
		// values are parsed as seconds: "5" and "10" give a 15-second total, and the first image
		// gets 5. A bad number returns -1.
		if (mPicAdStub != null || adList.size() == 0) {
			return -1;
		}
		
		mPicAdStub = new PicAdStub();
		try {
			// 计算广告总时长
			for (AdVideoData.Ad ad : adList) {
				int time = Integer.parseInt(ad.PlayTime);
				mPicAdStub.totalDuration += time;
			}
			
			// 第一个广告切换时间
			mPicAdStub.timerSingle = Integer.parseInt(adList.get(0).PlayTime);
		} catch (Exception e) {
			e.printStackTrace();
			mPicAdStub = null;
			return -1;
		}
		
		// Without a parent the ad cannot be shown, and -2 is returned with the stub cleared.
		// Otherwise the image is laid full-size over the video in the parent.
		ImageView imgView = new ImageView(getContext());
		ViewGroup container = (ViewGroup) this.getParent();
		if (null == container) {
			mPicAdStub = null;
			return -2;
		} else {
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			container.addView(imgView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mPicAdStub.mPicImgView = imgView;
			mPicAdStub.adList = adList;
			mPicAdStub.indexInAdList = 0;
			mPicAdStub.timerTotal = mPicAdStub.totalDuration;
			mPicAdStub.startTime = adList.get(0).StartTime;

			ImageFetcherModule.getInstance().attachImage(adList.get(0).VerSRC, imgView);
			
			PostOnAdStatusChanged(IMediaListener.AD_START, 0, null);
			
			// The first tick runs one second after the ad appears.
			postDelayed(mAdPicRunnable, 1000);
			return 0;
		}
	}
	
	private void hideAdPic() {
		// The ticker is cancelled before the stub is cleared, so no tick sees a half-removed ad;
		// AD_END is posted only if an ad was showing.
		removeCallbacks(mAdPicRunnable);
		
		if (null != mPicAdStub) {
			ViewGroup container = (ViewGroup) this.getParent();
			if (null != container) {
				container.removeView(mPicAdStub.mPicImgView);
			}
			mPicAdStub = null;
			PostOnAdStatusChanged(IMediaListener.AD_END, 0, null);
		}
	}
	
	private Runnable mAdPicRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (mPicAdStub != null) {
				
				// Both timers lose one second per tick, and when the last image's own timer runs
				// out the total is forced to 0. With PlayTime 3 and 2, the third tick switches to
				// the second image and the fifth tick ends the group.
				mPicAdStub.timerSingle--;
				mPicAdStub.timerTotal--;
				if (mPicAdStub.timerSingle <= 0
						&& mPicAdStub.indexInAdList + 1 >= mPicAdStub.adList.size()) {
					// Last Time doesn't need to wait
					mPicAdStub.timerTotal = 0;
				}
				
				if (mPicAdStub.timerTotal <= 0) {
					// 广告结束,回调广告停止
					String startTime = mPicAdStub.startTime;
                    hideAdPic();
                    
                    // The end group "-1" finishes by clearing the remaining groups and reporting
                    // completion; a mid-play group resumes the main video paused in
                    // PostOnProgress.
                    if("-1".equals(startTime)){
                    	mAdTimeMap.clear();
                    	PostOnCompletion(mMediaPlayer);
                    }else{
                    	start();
                    }
				} else {
					if (mPicAdStub.timerSingle <= 0) {
						mPicAdStub.indexInAdList++;
						AdVideoData.Ad ad = mPicAdStub.adList.get(mPicAdStub.indexInAdList);
						mPicAdStub.timerSingle = Integer.parseInt(ad.PlayTime);
						ImageFetcherModule.getInstance().attachImage(ad.VerSRC, mPicAdStub.mPicImgView);
					}
					postDelayed(mAdPicRunnable, 1000);
				}
			}
		}
	};

	/**
	 * 解析广告流中的图片广告，按开始时间分组
	 * 在fetch的回调函数中调用
	 */

	private void ParsePicAd() {
		
		// Rebuilds mAdTimeMap from the fetched list, keeping only entries whose VerTYPE is "pic"
		// in any case and grouping them in list order by StartTime. An absent or empty list leaves
		// the old map untouched.
		if (null == mADComp || null == mADComp.getVideoAd() || mADComp.getVideoAd().getAdList().size() == 0) {
			return;
		}
		
		AdVideoData adVideoData = mADComp.getVideoAd();
		mAdTimeMap.clear();
		for (AdVideoData.Ad ad : adVideoData.getAdList()) {
			if (ad.VerTYPE.equalsIgnoreCase("pic")) {
				ArrayList<AdVideoData.Ad> picList = mAdTimeMap.get(ad.StartTime);
				if(null == picList){
					picList = new ArrayList<AdVideoData.Ad>();
					mAdTimeMap.put(ad.StartTime, picList);
				}
				picList.add(ad);
			}
		}
	
    }
    
}
