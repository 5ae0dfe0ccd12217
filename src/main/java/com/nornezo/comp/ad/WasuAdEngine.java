/*
 * Builds ad views for video and image slots from one of two sources, a UE ad component or a parsed
 * VMAP model with VAST tag URLs, chosen by AdConfig.getType(). init must run first: it keeps the
 * application context and config, starts the UE fetch or the VMAP parse (with growing-delay
 * retries), and separately loads the bkbm model. Until init has run, the ad getters, has-ad checks
 * and refresh methods return null or false or do nothing. Video getters pick ads by play position
 * (0 head, -1 tail, otherwise milliseconds), and UE entries are marked used so each is handed out
 * once, either overall or per VideoSurface. Image getters first merge caller params into the
 * shared AdConfig params through refreshParams, and VAST views receive those params converted by
 * genRequestParams.
 */
package com.nornezo.comp.ad;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nornezo.authsdk.AuthSDK;
import com.nornezo.base.model.AdVideoData;
import com.nornezo.compfactory.WasuCompFactory;
import com.nornezo.ue.UEView;
import com.nornezo.vast.VASTView;
import com.nornezo.vast.db.VastDatabaseHelp;
import com.nornezo.vast.util.RequestPamars;
import com.nornezo.vmap.VMAPParser;
import com.nornezo.vmap.VMAPParserListener;
import com.nornezo.vmap.model.AdBreak;
import com.nornezo.vmap.model.AdSource;
import com.nornezo.vmap.model.AdTagURI;
import com.nornezo.vmap.model.VMAPModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public final class WasuAdEngine {
	private static final String TAG = "WasuAdEngine";
	/**
	 * volatile so the double-checked locking in getInstance never hands out a reference to a
	 * partly constructed engine.
	 */
	private static volatile WasuAdEngine instance;
	private Context context;
	/**
	 * Created in init whatever the ad type, but read only by the UE branches.
	 */
	private ADComp ueAD;
	/**
	 * Filled by the VMAP parser's onComplete; while it is null, the VAST branches return null or
	 * false.
	 */
	private VMAPModel vastAD;
	/**
	 * Set only by the bkbm parser's onComplete and exposed through getBkbmAD; no getter in this
	 * class reads it.
	 */
	private VMAPModel bkbmAD; // 标王广告

	/**
	 * Only stored and returned here; no method of this class reads it.
	 */
	private boolean useImageLoad = true;

	public void setUseImageLoad(boolean useImageLoad) {
		this.useImageLoad = useImageLoad;
	}

	public boolean getUseImageLoad() {
		return useImageLoad;
	}

	public VMAPModel getBkbmAD() {
		return bkbmAD;
	}

	private AdConfig adConfig;
	/**
	 * Kept in a field so the retry timer can run the same parser, with the same listener, again.
	 */
	private VMAPParser mVMAPParser;
	private boolean adEnable = true; // 广告开关

	/**
	 * Set at the end of init and never cleared, so a second init call just replaces config and
	 * sources.
	 */
	private boolean isInited;
	/**
	 * Cumulative retry delay in milliseconds, raised by 30000 on each VMAP failure.
	 */
	private int retryTime = 0;

	private WasuAdEngine() {
	};

	/**
	 * First null check avoids locking once the instance exists; the second, under the lock, stops
	 * two threads from both creating one.
	 */
	public static WasuAdEngine getInstance() {
		if (instance == null) {
			synchronized (WasuAdEngine.class) {
				if (instance == null) {
					instance = new WasuAdEngine();
				}
			}
		}
		return instance;
	}

	/**
	 * 广告初始化接口,在使用广告之前调用,
	 * 
	 * context 用于获取系统数据,adConfig 广告相关必要 参数配置.
	 */
	public void init(final Context context, final AdConfig adConfig) {
		// With a null argument the engine stays uninitialized, so the ad methods keep returning
		// null or false.
		if (context == null || adConfig == null) {
			return;
		}
		// The application context is kept so the long-lived singleton does not hold a
		// shorter-lived context such as an Activity.
		this.context = context.getApplicationContext();
		this.adConfig = adConfig;
		ueAD = new WasuCompFactory().createCompAd(context);
		switch (this.adConfig.getType()) {
		case UE:
			// The fetch result is ignored here; later calls read whatever the component holds
			// through ueAD.getVideoAd().
			ueAD.fetchAdGet(adConfig.getAdurlDomain(), adConfig.getParams(),
					new ADComp.onAdFetchListener() {
						@Override
						public void onAdFetchResult(int resultCode, String errorText) {
						}
					});

			break;
		case VAST:
			// VAST广告逻辑初始化
			VastDatabaseHelp.getInstance().init(context);
			VMAPParserListener vmapParserListener = new VMAPParserListener() {

				@Override
				public void onError() {
					// 每次失败后重试间隔增加30秒
					retryTime = retryTime + 30000;
					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							// Cancelling inside run lets the timer's thread end after this single
							// shot.
							timer.cancel();
							// Same parser and listener, so another failure schedules a further,
							// longer retry.
							mVMAPParser.parse(adConfig.getVmapurl());
						}
					}, retryTime);

				}

				@Override
				public void onComplete(VMAPModel result) {
					// Replaces any earlier model; every VAST lookup reads this field.
					vastAD = result;
				}
			};
			mVMAPParser = new VMAPParser(vmapParserListener);
			mVMAPParser.parse(adConfig.getVmapurl());
			break;
		}

		Log.e(TAG, "bkbm ad url:" + this.adConfig.getBkbmUrl());
		// 标王广告获取
		if (!TextUtils.isEmpty(this.adConfig.getBkbmUrl().trim())) {
			VMAPParser parser = new VMAPParser(new VMAPParserListener() {

				@Override
				public void onError() {
					Log.e(TAG, "bkbm ad fetch error");
					if(adConfig.getBkbmListener() != null){
						adConfig.getBkbmListener().onFail();
					}
				}

				@Override
				public void onComplete(VMAPModel result) {
					Log.e(TAG, "bkbm ad fetch complete");
					bkbmAD = result;
					if(adConfig.getBkbmListener() != null){
						adConfig.getBkbmListener().onSuccess(bkbmAD);
					}
				}
			});
			parser.parse(this.adConfig.getBkbmUrl().trim());
		}
		// Marked initialized even while fetches are still pending or have failed, so getters may
		// return null until data arrives.
		isInited = true;
	}

	/**
	 * 获取视频不分屏的视频广告数据。
	 * 
	 * @param position
	 *            获取的 时间点。比如需要头部广告传"0" 中部广告传具体时间点（毫秒为单位） 尾部广告传 "-1"。
	 * @param uuid
	 *            在VAST广告中使用
	 * @param listener
	 *            视频加载广告回调
	 * @return
	 */
	public AdView getVideoAd(int position,int uuid, AdViewListener listener) {
		// Returns null before init or while ads are switched off with setAdenable(false).
		if (!isInited || !adEnable) {
			return null;
		}
		AdView ad = null;
		switch (adConfig.getType()) {
		case UE:
			// No fetched UE video data leaves ad null, so the method returns null.
			if (ueAD.getVideoAd() == null
					|| ueAD.getVideoAd().getAdList() == null) {
				break;
			}
			List<AdVideoData.Ad> adList = ueAD.getVideoAd().getAdList();
			List<AdVideoData.Ad> timeAdList = new ArrayList<AdVideoData.Ad>();
			// Mid positions are converted from milliseconds to whole seconds to match StartTime,
			// e.g. 90500 becomes 90; a value under 1000 becomes 0 and then matches head entries.
			if (position != 0 && position != -1) {
				position = position / 1000;
			}
			for (AdVideoData.Ad info : adList) {
				// Entries already handed out are skipped, so each UE ad is returned at most once.
				if (info.isExpired) {
					continue;
				}
				// A StartTime that is not an integer makes parseInt throw NumberFormatException
				// out of this method.
				if (info.StartTime != null
						&& Integer.parseInt(info.StartTime) == position) {
					timeAdList.add(info);
					// Marked while collecting, so a second call at the same position finds nothing
					// and returns null.
					info.isExpired = true;
				}
			}
			if (timeAdList.size() > 0) {
				try {
					// All entries matching this position go into one UEView; if construction
					// throws, the method returns null.
					ad = new UEView(context, timeAdList, true, adConfig,
							listener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case VAST:
			String tagUrl = "";
			if (vastAD == null) {
				break;
			}
			AdBreak adBreak = null;
			// The VAST branch keeps position in milliseconds; only the UE branch divides it.
			if (position == 0) {
				adBreak = vastAD.getStartAdBreak();
			} else if (position == -1) {
				adBreak = vastAD.getEndAdBreak();
			} else {
				adBreak = vastAD.getAdBreak(position,uuid);
			}
			if (adBreak != null) {
				// Any missing link in AdBreak, AdSource or AdTagURI leaves tagUrl empty.
				AdSource adSorce = adBreak.getAdSource();
				if (adSorce != null) {
					AdTagURI url = adSorce.getAdTagURIs();
					if (url != null) {
						tagUrl = url.getContent();
					}
				}
			}

			// No tag URL means no VAST ad for this position, so null is returned.
			if (TextUtils.isEmpty(tagUrl)) {
				return null;
			}
			try {
				// Width and height are passed as 0 for a video ad, and the request params are
				// rebuilt from the current config on every call.
				ad = new VASTView(context, AuthSDK.getInstance()
						.getValue("tvid"), tagUrl, 0, 0,
						genRequestParams(adConfig.getParams()), true, listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		return ad;
	}

	/**
	 * 获取视频不分屏的视频广告数据。
	 * 
	 * @param position
	 *            获取的 时间点。比如需要头部广告传"0" 中部广告传具体时间点（毫秒为单位） 尾部广告传 "-1"。
	 * @param uuid
	 *            在VAST广告中使用
	 * @param extra
	 *            自定义参数信息
	 * @param listener
	 *            视频加载广告回调
	 * @return
	 */
	public AdView getVideoAd(int position,int uuid, String extra,
			AdViewListener listener) {
		// Same selection as the overload above, but it does not check adEnable and passes extra on
		// to VASTView; the UE branch ignores extra.
		if (!isInited) {
			return null;
		}
		AdView ad = null;
		switch (adConfig.getType()) {
		case UE:
			if (ueAD.getVideoAd() == null
					|| ueAD.getVideoAd().getAdList() == null) {
				break;
			}
			List<AdVideoData.Ad> adList = ueAD.getVideoAd().getAdList();
			List<AdVideoData.Ad> timeAdList = new ArrayList<AdVideoData.Ad>();
			if (position != 0 && position != -1) {
				position = position / 1000;
			}
			for (AdVideoData.Ad info : adList) {
				if (info.isExpired) {
					continue;
				}
				if (info.StartTime != null
						&& Integer.parseInt(info.StartTime) == position) {
					timeAdList.add(info);
					info.isExpired = true;
				}
			}
			if (timeAdList.size() > 0) {
				try {
					ad = new UEView(context, timeAdList, true, adConfig,
							listener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case VAST:
			String tagUrl = "";
			if (vastAD == null) {
				break;
			}
			AdBreak adBreak = null;
			if (position == 0) {
				adBreak = vastAD.getStartAdBreak();
			} else if (position == -1) {
				adBreak = vastAD.getEndAdBreak();
			} else {
				adBreak = vastAD.getAdBreak(position,uuid);
			}
			if (adBreak != null) {
				AdSource adSorce = adBreak.getAdSource();
				if (adSorce != null) {
					AdTagURI url = adSorce.getAdTagURIs();
					if (url != null) {
						tagUrl = url.getContent();
					}
				}
			}
			if (TextUtils.isEmpty(tagUrl)) {
				return null;
			}
			try {
				ad = new VASTView(context, AuthSDK.getInstance()
						.getValue("tvid"), tagUrl, 0, 0,
						genRequestParams(adConfig.getParams()), true, extra,
						listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		return ad;
	}

	public interface VideoSurface {
		/**
		 * 返回播放场次编号，用于多场次视频场景的广告管理
		 * 
		 * @return
		 */
		public String getSurfaceId();
	}

	/**
	 * 获取支持多场次视频场景的视频广告数据。
	 * 
	 * @param surface
	 *            视频辅助信息。若为多场次，用于完成辅助广告投放
	 * @param position
	 *            获取的 时间点。比如需要头部广告传"0" 中部广告传具体时间点（毫秒为单位） 尾部广告传 "-1"。
	 * @param uuid 播放线路
	 *            在VAST广告中使用
	 * @param listener
	 *            视频加载广告回调
	 * @return
	 */
	public AdView getVideoAd(VideoSurface surface, int position,int uuid,
			AdViewListener listener) {
		// Like the position-only form, except that UE expiry is tracked per surface id and the
		// surface is passed to the VMAP lookups.
		if (!isInited || !adEnable) {
			return null;
		}
		AdView ad = null;
		switch (adConfig.getType()) {
		case UE:
			if (ueAD.getVideoAd() == null
					|| ueAD.getVideoAd().getAdList() == null) {
				break;
			}
			List<AdVideoData.Ad> adList = ueAD.getVideoAd().getAdList();
			List<AdVideoData.Ad> timeAdList = new ArrayList<AdVideoData.Ad>();
			if (position != 0 && position != -1) {
				position = position / 1000;
			}
			for (AdVideoData.Ad info : adList) {
				// Expiry is keyed by getSurfaceId(), so an ad used on one surface can still be
				// returned for another.
				if (info.isExpired(surface.getSurfaceId())) {
					continue;
				}
				if (info.StartTime != null
						&& Integer.parseInt(info.StartTime) == position) {
					timeAdList.add(info);
					info.setExpired(surface.getSurfaceId());
				}
			}
			if (timeAdList.size() > 0) {
				try {
					ad = new UEView(context, timeAdList, true, adConfig,
							listener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case VAST:
			String tagUrl = "";
			if (vastAD == null) {
				break;
			}
			AdBreak adBreak = null;
			if (position == 0) {
				// The surface is passed along so the model can choose breaks per surface.
				adBreak = vastAD.getStartAdBreak(surface);
			} else if (position == -1) {
				adBreak = vastAD.getEndAdBreak(surface);
			} else {
				adBreak = vastAD.getAdBreak(surface, position,uuid);
			}
			if (adBreak != null) {
				AdSource adSorce = adBreak.getAdSource();
				if (adSorce != null) {
					AdTagURI url = adSorce.getAdTagURIs();
					if (url != null) {
						tagUrl = url.getContent();
					}
				}
			}

			if (TextUtils.isEmpty(tagUrl)) {
				return null;
			}
			try {
				ad = new VASTView(context, AuthSDK.getInstance()
						.getValue("tvid"), tagUrl, 0, 0,
						genRequestParams(adConfig.getParams()), true, listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		return ad;
	}

	/**
	 * 获取视频不分屏的视频广告数据。
	 * 
	 * @param surface
	 *            视频辅助信息。若为多场次，用于完成辅助广告投放
	 * @param position
	 *            获取的 时间点。比如需要头部广告传"0" 中部广告传具体时间点（毫秒为单位） 尾部广告传 "-1"。
	 * @param uuid
	 *            在VAST广告中使用
	 * @param extra
	 *            自定义参数信息
	 * @param listener
	 *            视频加载广告回调
	 * @return
	 */
	public AdView getVideoAd(VideoSurface surface, int position,int uuid,
			String extra, AdViewListener listener) {
		// Surface-aware like the overload above, but without the adEnable check, and extra is
		// forwarded to VASTView.
		if (!isInited) {
			return null;
		}
		AdView ad = null;
		switch (adConfig.getType()) {
		case UE:
			if (ueAD.getVideoAd() == null
					|| ueAD.getVideoAd().getAdList() == null) {
				break;
			}
			List<AdVideoData.Ad> adList = ueAD.getVideoAd().getAdList();
			List<AdVideoData.Ad> timeAdList = new ArrayList<AdVideoData.Ad>();
			if (position != 0 && position != -1) {
				position = position / 1000;
			}
			for (AdVideoData.Ad info : adList) {
				if (info.isExpired(surface.getSurfaceId())) {
					continue;
				}
				if (info.StartTime != null
						&& Integer.parseInt(info.StartTime) == position) {
					timeAdList.add(info);
					info.setExpired(surface.getSurfaceId());
				}
			}
			if (timeAdList.size() > 0) {
				try {
					ad = new UEView(context, timeAdList, true, adConfig,
							listener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case VAST:
			String tagUrl = "";
			if (vastAD == null) {
				break;
			}
			AdBreak adBreak = null;
			if (position == 0) {
				adBreak = vastAD.getStartAdBreak(surface);
			} else if (position == -1) {
				adBreak = vastAD.getEndAdBreak(surface);
			} else {
				adBreak = vastAD.getAdBreak(surface, position,uuid);
			}
			if (adBreak != null) {
				AdSource adSorce = adBreak.getAdSource();
				if (adSorce != null) {
					AdTagURI url = adSorce.getAdTagURIs();
					if (url != null) {
						tagUrl = url.getContent();
					}
				}
			}
			if (TextUtils.isEmpty(tagUrl)) {
				return null;
			}
			try {
				ad = new VASTView(context, AuthSDK.getInstance()
						.getValue("tvid"), tagUrl, 0, 0,
						genRequestParams(adConfig.getParams()), true, extra,
						listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		return ad;
	}

	/**
	 * 移除节目相关的广告请求参数(ccid、cid、pay、strrate、vd、ccName、cName)。
	 */
	public void removeDirectP() {
		// Only program-level keys are dropped; keys such as prol, brand, os or ur stay in the
		// shared params.
		if (adConfig != null && adConfig.getParams() != null) {
			adConfig.getParams().remove("ccid");
			adConfig.getParams().remove("cid");
			adConfig.getParams().remove("pay");
			adConfig.getParams().remove("strrate");
			adConfig.getParams().remove("vd");
			adConfig.getParams().remove("ccName");
			adConfig.getParams().remove("cName");
		}
	}

	/**
	 * 初始化一个图片广告，并且显示。在显示之前，需要把此广告自定义View添加到界面上，并且宽和高为指定的值。
	 * 
	 * @param width
	 *            广告位宽
	 * @param height
	 *            广告位高
	 * @param isFullscreen
	 *            是否是全屏播放，在VASTRequest 中 fs标识
	 * @param params
	 *            请求参数
	 * @param listener
	 *            广告View 监听器
	 * @return
	 * 
	 *         注意这里图片的宽高，一定要和实际UI保持完全一致。
	 */
	public AdView getImageAd(final int width, final int height,
			boolean isFullscreen, Map<String, String> params, AdViewListener listener){
		// Delegates with uuid -1.
		return getImageAd(width, height, isFullscreen, params, -1, listener);
	}


	public AdView getImageAd(final int width, final int height,
			boolean isFullscreen, Map<String, String> params, int uuid, AdViewListener listener) {
		if (!isInited) {
			return null;
		}
		AdView ad = null;
		// Merges the caller's params into AdConfig first; null params, ads switched off or
		// unchanged params leave the stored params as they were, and the ad is built anyway.
		refreshParams(params, false);
		switch (adConfig.getType()) {
		case UE:
			// The UE image view is built from the whole component, and the caller's params reach
			// it only through the refresh above.
			ad = new UEView(context, ueAD, adConfig, width, height,
					isFullscreen, listener);
			break;
		case VAST:
			try {
				// Uses the configured image ad URL; the boolean after isFullscreen is false here,
				// where the video getters pass true.
				ad = new VASTView(context, AuthSDK.getInstance()
						.getValue("tvid"), adConfig.getImageAdUrl(), width,
						height, genRequestParams(adConfig.getParams()),
						isFullscreen, false, uuid,listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		return ad;
	}
	
	/**
	 * 初始化一个图片广告，并且显示。在显示之前，需要把此广告自定义View添加到界面上，并且宽和高为指定的值。
	 * 
	 * @param width
	 *            广告位宽
	 * @param height
	 *            广告位高
	 * @param isFullscreen
	 *            是否是全屏播放，在VASTRequest 中 fs标识
	 * @param params
	 *            请求参数
	 * @param skipable
	 *            可设置是否可以跳过
	 * @param listener
	 *            广告View 监听器
	 * @return
	 * 
	 *         注意这里图片的宽高，一定要和实际UI保持完全一致。
	 */
	
	public AdView getImageAd(final int width, final int height,
			boolean isFullscreen, Map<String, String> params,boolean skipable, AdViewListener listener) {
		// Same as the uuid-less form above, but skipable is passed to VASTView; the UE view does
		// not receive it.
		if (!isInited) {
			return null;
		}
		AdView ad = null;
		refreshParams(params, false);
		switch (adConfig.getType()) {
		case UE:
			ad = new UEView(context, ueAD, adConfig, width, height,
					isFullscreen, listener);
			break;
		case VAST:
			try {
				ad = new VASTView(context, AuthSDK.getInstance()
						.getValue("tvid"), adConfig.getImageAdUrl(), width,
						height, genRequestParams(adConfig.getParams()),
						isFullscreen, false, skipable,listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		return ad;
	}

	/**
	 * 初始化一个图片广告，并且显示。在显示之前，需要把此广告自定义View添加到界面上，并且宽和高为指定的值。
	 * 
	 * @param width
	 *            广告位宽
	 * @param height
	 *            广告位高
	 * @param isFullscreen
	 *            是否是全屏播放，在VASTRequest 中 fs标识
	 * @param params
	 *            请求参数
	 * @param uuid
	 *            播放线路，在VAST广告中使用
	 * @param extra
	 *            自定义参数信息
	 * @param listener
	 *            广告View 监听器
	 * @return
	 * 
	 *         注意这里图片的宽高，一定要和实际UI保持完全一致。
	 */
	public AdView getImageAd(final int width, final int height,
			boolean isFullscreen, Map<String, String> params, int uuid, String extra,
			AdViewListener listener) {
		if (!isInited) {
			return null;
		}
		AdView ad = null;
		refreshParams(params, false);
		switch (adConfig.getType()) {
		case UE:
			ad = new UEView(context, ueAD, adConfig, width, height,
					isFullscreen, listener);
			break;
		case VAST:
			try {
				// This overload always passes skipable as true to VASTView.
				ad = new VASTView(context, AuthSDK.getInstance()
						.getValue("tvid"), adConfig.getImageAdUrl(), width,
						height, genRequestParams(adConfig.getParams()),
						isFullscreen, false, uuid, extra,true,listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		return ad;
	}
	
	/**
	 * 初始化一个图片广告，并且显示。在显示之前，需要把此广告自定义View添加到界面上，并且宽和高为指定的值。
	 * 
	 * @param width
	 *            广告位宽
	 * @param height
	 *            广告位高
	 * @param isFullscreen
	 *            是否是全屏播放，在VASTRequest 中 fs标识
	 * @param params
	 *            请求参数
	 * @param uuid
	 *            播放线路，在VAST广告中使用
	 * @param extra
	 *            自定义参数信息
	 * @param skipable
	 *            可设置是否可以跳过
	 * @param listener
	 *            广告View 监听器
	 * @return
	 * 
	 *         注意这里图片的宽高，一定要和实际UI保持完全一致。
	 */
	
	public AdView getImageAd(final int width, final int height,
			boolean isFullscreen, Map<String, String> params, int uuid, String extra,boolean skipable,
			AdViewListener listener) {
		if (!isInited) {
			return null;
		}
		AdView ad = null;
		refreshParams(params, false);
		switch (adConfig.getType()) {
		case UE:
			ad = new UEView(context, ueAD, adConfig, width, height,
					isFullscreen, listener);
			break;
		case VAST:
			try {
				// Identical to the overload above except that skipable comes from the caller.
				ad = new VASTView(context, AuthSDK.getInstance()
						.getValue("tvid"), adConfig.getImageAdUrl(), width,
						height, genRequestParams(adConfig.getParams()),
						isFullscreen, false, uuid, extra,skipable,listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		return ad;
	}

	/**
	 * 判断此视频是否有头部视频
	 * 
	 * @return true 如果是头部有视频广告块，否则没有
	 */
	public boolean hasHeadVideoAd() {
		// Before init, or while ads are switched off, the answer is false.
		if (!isInited || !adEnable) {
			return false;
		}
		boolean result = false;
		switch (adConfig.getType()) {
		case UE:
			if (ueAD.getVideoAd() == null
					|| ueAD.getVideoAd().getAdList() == null) {
				break;
			}
			for (AdVideoData.Ad info : ueAD.getVideoAd().getAdList()) {

				// Looks for a StartTime of "0" across the whole fetched list and ignores expiry
				// flags.
				if (info.StartTime != null && info.StartTime.equals("0")) {
					result = true;
					break;
				}
			}
			break;
		case VAST:
			if (vastAD != null) {
				result = vastAD.hasStart();
			}
			break;
		}
		return result;
	}

	/**
	 * 判断此视频是否有尾部视频
	 * 
	 * @param dur
	 *            视频时长(毫秒)
	 * 
	 * @return
	 */
	public boolean hasTailVideoAd(int dur) {
		if (!isInited || !adEnable) {
			return false;
		}
		boolean result = false;
		switch (adConfig.getType()) {
		case UE:
			if (ueAD.getVideoAd() == null
					|| ueAD.getVideoAd().getAdList() == null) {
				break;
			}
			for (AdVideoData.Ad info : ueAD.getVideoAd().getAdList()) {

				// The UE branch matches StartTime "-1" and does not use dur; only the VAST branch
				// passes dur on.
				if (info.StartTime != null && info.StartTime.equals("-1")) {
					result = true;
					break;
				}
			}
			break;
		case VAST:
			if (vastAD != null) {
				result = vastAD.hasEnd(dur);
			}
			break;
		}
		return result;
	}

	/**
	 * 当广告的参数发生变化后，需要调用此函数，不能够直接修改 本类参数, refreshVideo 为 true 时同时刷新视频广告
	 */
	public void refreshParams(Map<String, String> params, boolean refreshVideo) {
		// Same refresh with no completion callback.
		refreshParams(params, refreshVideo, null);

	}

	public interface OnRefreshListener {
		void OnRefreshFinish(boolean isSuccess);
	}

	public void refreshParams(Map<String, String> params, boolean refreshVideo,
			final OnRefreshListener onRefreshListener) {
		// The listener, when given, always hears once from these guard branches and the VAST
		// branch; the UE branch calls it only as the comment below describes.
		if (!isInited || params == null || !adEnable) {
			if (onRefreshListener != null) {
				onRefreshListener.OnRefreshFinish(false);
			}
			return;
		}
		// If the stored params are non-empty and equal to the new ones, nothing is refetched and
		// the result is reported as false.
		if (adConfig.getParams() != null && adConfig.getParams().size() > 0
				&& compareParams(params)) {
			if (onRefreshListener != null) {
				onRefreshListener.OnRefreshFinish(false);
			}
			return;
		}
		// Both maps are printed to standard output before merging.
		System.out.println(adConfig.getParams());
		System.out.println(params);
		// Created on demand so putAll below has a map to write into.
		if (adConfig.getParams() == null) {
			adConfig.setParams(new HashMap<String, String>());
		}
		// Merge, not replace: stored {cid=1, vd=2} plus {cid=3} gives {cid=3, vd=2}.
		adConfig.getParams().putAll(params);
		switch (adConfig.getType()) {
		case UE:
			// With no UE ad object, the merged params are kept but the failure is reported.
			if (ueAD.getAd() == null) {
				if (onRefreshListener != null) {
					onRefreshListener.OnRefreshFinish(false);
				}
				break;
			}
			ueAD.getAd().updateParam(params);
			// With refreshVideo false the UE branch never calls onRefreshListener. With it true,
			// success is reported only when the fetch ends with resultCode 0.
			if (refreshVideo)
				ueAD.fetchAdVideo(
						ueAD.getAd().getAd_video1(),
						new ADComp.onAdFetchListener() {
							@Override
							public void onAdFetchResult(int resultCode,
									String errorText) {
								if (onRefreshListener != null) {
									onRefreshListener
											.OnRefreshFinish(resultCode == 0);
								}
							}
						});
			break;
		case VAST:

			// VAST reports success at once; the merged params take effect when genRequestParams
			// next builds a request.
			if (onRefreshListener != null) {
				onRefreshListener.OnRefreshFinish(true);
			}
			break;
		}
	}

	public void refreshAD() {
		if (!isInited || !adEnable) {
			return;
		}
		// Clearing makes the stored params empty, so the next refreshParams skips the equality
		// check and always merges.
		if (adConfig.getParams() != null) {
			adConfig.getParams().clear();
		}
		switch (adConfig.getType()) {
		case UE:
			if(ueAD != null){
				ueAD.refreshVedio();
			}
			break;

		case VAST:
			if(vastAD != null){
				vastAD.refresh();
			}
			break;
		}
	}

	/**
	 * Returns null for null input; otherwise fills only the recognised keys, matched
	 * case-insensitively, and drops all other keys.
	 */
	private RequestPamars genRequestParams(Map<String, String> params) {
		if (params == null) {
			return null;
		}
		RequestPamars result = new RequestPamars();
		Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			String key = entry.getKey();
			String val = entry.getValue();
			if ("prol".equalsIgnoreCase(key)) {
				result.setProl(val);
			} else if ("brand".equalsIgnoreCase(key)) {
				result.setBrand(val);
			} else if ("ccid".equalsIgnoreCase(key)) {
				result.setCcid(val);
			} else if ("cid".equalsIgnoreCase(key)) {
				result.setCid(val);
			} else if ("ccName".equalsIgnoreCase(key)) {
				result.setCcName(val);
			} else if ("cName".equalsIgnoreCase(key)) {
				result.setcName(val);
			} else if ("pay".equalsIgnoreCase(key)) {
				result.setPay(val);
			} else if ("strrate".equalsIgnoreCase(key)) {
				result.setStrrate(val);
			} else if ("os".equalsIgnoreCase(key)) {
				result.setOs(val);
			} else if ("ur".equalsIgnoreCase(key)) {
				result.setUr(val);
			} else if ("cururl".equalsIgnoreCase(key)) {
				result.setCururl(val);
			} else if ("vd".equalsIgnoreCase(key)) {
				// vd is parsed as an int, e.g. "12" sets 12; a value that does not parse, or null,
				// leaves vd unset and is not reported.
				try {
					result.setVd(Integer.parseInt(val));
				} catch (NumberFormatException e) {
				}
			} else if ("rslt".equalsIgnoreCase(key)) {
				result.setRslt(val);
			}

		}
		return result;
	}

	/**
	 * Returns false before init or while ads are off, which the caller then treats as changed
	 * params.
	 */
	private boolean compareParams(Map<String, String> params) {
		if (!isInited || !adEnable) {
			return false;
		}
		// Different sizes, or either map null, count as different.
		if (adConfig.getParams() == null || params == null
				|| adConfig.getParams().size() != params.size()) {
			return false;
		}
		Iterator<Map.Entry<String, String>> iter = adConfig.getParams().entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			String key = entry.getKey();
			String val = entry.getValue();
			// Each stored value must equal the new map's value for the same key; a stored null
			// matches only a missing or null entry.
			if (val != null && !val.equals(params.get(key))
					|| (val == null && params.get(key) != null)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 更新视频广告请求
	 * 
	 * @param params
	 */
	public void doVedioUpdate(Map<String, String> params) {
		// Unlike refreshParams there is no equality check, so a UE refetch always runs.
		if (!isInited || !adEnable) {
			return;
		}
		switch (adConfig.getType()) {
		case UE:
			if (ueAD.getAd() == null) {
				break;
			}
			// Null params skip the update but still refetch with the ad's current params.
			if (params != null)
				ueAD.getAd().updateParam(params);
			ueAD.fetchAdVideo(ueAD.getAd().getAd_video1(),
					new ADComp.onAdFetchListener() {
						@Override
						public void onAdFetchResult(int resultCode, String errorText) {

						}
					});
			break;
		// Nothing is done for VAST.
		case VAST:
			break;
		}
	}

	/**
	 * False before init, since adConfig is still null.
	 */
	public boolean isUeAd() {
		if(adConfig != null){
			return adConfig.getType() == AdConfig.AdType.UE;
		}else{
			return false;
		}
		
	}

	/**
	 * 设置广告开关，关闭后部分广告接口不再返回广告。
	 * 
	 * @param adEnable
	 */
	public void setAdenable(boolean adEnable) {
		// Read by the video getters without an extra argument, the has-ad checks, refreshParams,
		// refreshAD and doVedioUpdate; the image getters and the extra overloads still build ads.
		this.adEnable = adEnable;
	}
	/**
	 * Only stored and returned here; no method of this class reads it.
	 */
	private boolean showTime = true;
	public boolean isShowTime() {
		return showTime;
	}

	public void setShowTime(boolean showTime) {
		this.showTime = showTime;
	}
}
