/*
 * Builds each component with its own constructor, but only after the log, HTTP, data-fetch and
 * auth modules report initialized. Payment and login dialogs each get a new WasuWebView from
 * createWasuWebView. The URL-based player gets its ad component and payment dialog through this
 * factory's own methods.
 */
package com.nornezo.compfactory;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.nornezo.authsdk.AuthSDK;
import com.nornezo.comp.ad.ADComp;
import com.nornezo.comp.pay.DialogPay;
import com.nornezo.comp.upmproxy.UpmProxy;
import com.nornezo.comp.userlogin.DialogLogin;
import com.nornezo.comp.videoview.UrlVideoView;
import com.nornezo.comp.videoview.VideoView_;
import com.nornezo.comp.videoview.WasuPlayerView;
import com.nornezo.comp.videoview.WasuVastPlayerView;
import com.nornezo.comp.wasuwebview.WasuWebView;
import com.nornezo.module.datafetch.DataFetchModule;
import com.nornezo.module.http.HttpRequestModule;
import com.nornezo.module.log.WLog;
import com.nornezo.vast.VASTLogoStartView;
import com.nornezo.vast.VASTView;
import com.nornezo.vast.util.RequestPamars;

public class WasuCompFactory implements ICompFactory{
	/**
	 * Throws IllegalStateException naming the first uninitialized module, checked in the order
	 * log, HTTP, data fetch, auth. Those modules must be set up before the factory is created.
	 */
	public WasuCompFactory() {
		if (!WLog.getInstance().isInited()) {
			throw new IllegalStateException("WLog模块没有初始化");
		} else if (!HttpRequestModule.getInstance().isInited()) {
			throw new IllegalStateException("HttpRequestModule没有初始化");
		} else if (!DataFetchModule.getInstance().isInited()) {
			throw new IllegalStateException("DataFetchModule没有初始化");
		} else if (!AuthSDK.getInstance().isInited()) {
			throw new IllegalStateException("AuthSDK没有初始化");
		}
	}
	
	
	
	@Override
	public ADComp createCompAd(Context context) {
		return new ADComp(context);
	}

	@Override
	public DialogPay createUniPay(Context context, String webViewUrl) {
		// Each call makes a fresh WasuWebView, so a dialog never shares its page or listener with
		// another component.
		return new DialogPay(context, createWasuWebView(context), webViewUrl);
	}

	@Override
	public UpmProxy createUpmProxy(Context context) {
		return new UpmProxy(context);
	}

	@Override
	public DialogLogin createUniLogin(Context context, String webViewUrl) {
		return new DialogLogin(context, createWasuWebView(context), webViewUrl);
	}

	@Override
	public WasuPlayerView createWasuVideoView(Activity activity, String permUrl) {
		// The ad component gets the application context, while the payment dialog gets the
		// activity itself.
		Context context = activity.getApplicationContext();
		return new WasuPlayerView(activity, createCompAd(context), createUniPay(activity, permUrl));
	}
	
	@Override
	public WasuPlayerView createWasuVideoView(Activity activity, DialogPay dialogPay) {
		Context context = activity.getApplicationContext();
		return new WasuPlayerView(activity, createCompAd(context), dialogPay);
	}

	@Override
	public VideoView_ createVideoView(Context context) {
		// Only the application context reaches the view, so the passed context is not kept by it.
		return new UrlVideoView(context.getApplicationContext());
	}

	@Override
	public WasuWebView createWasuWebView(Context context) {
		return new WasuWebView(context);
	}

	/**
	 * 构建一个广告承载view，也有可能会返回null
	 *
	 */
	@Override
	public View createImageAdView(final Context _context,final String _imageUrl, String _clickUrl ,final int _itemWidth,final int _itemHeight,int _adType,RequestPamars _requestParam){
		// Starts null and stays null for any _adType other than 1 or 0; for example 2 returns
		// null, so callers must check.
		View adView = null;
		if(_adType == 1){
			adView = new VASTLogoStartView(_context, _imageUrl, _clickUrl, _itemWidth, _itemHeight, _requestParam);
		}
		else if(_adType == 0){
			adView = new VASTView(_context, _imageUrl, _clickUrl, _itemWidth, _itemHeight, _requestParam);
		}
		return adView;
	}
	@Override
	public WasuVastPlayerView createWasuVastPlayerView(Context _context, boolean simpleWasuVast, String _videoUlr,RequestPamars _requestPamars) {
		// The simple player is built from the context only; _videoUlr and _requestPamars are
		// ignored on this branch.
		if (simpleWasuVast)
			return new WasuVastPlayerView(_context);
		else {
			return new WasuVastPlayerView(_context, _videoUlr, _requestPamars);
		}
	}

}
