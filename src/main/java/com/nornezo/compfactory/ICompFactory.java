/*
 * Declares how components are built: ad, payment and login dialogs, player views, the WebView and
 * VAST ad views. The payment and login methods take the URL their WebView should load.
 */
package com.nornezo.compfactory;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.nornezo.comp.ad.ADComp;
import com.nornezo.comp.pay.DialogPay;
import com.nornezo.comp.upmproxy.UpmProxy;
import com.nornezo.comp.userlogin.DialogLogin;
import com.nornezo.comp.videoview.VideoView_;
import com.nornezo.comp.videoview.WasuPlayerView;
import com.nornezo.comp.videoview.WasuVastPlayerView;
import com.nornezo.comp.wasuwebview.WasuWebView;
import com.nornezo.vast.util.RequestPamars;

/**
 * 控件的工厂类 所有控件都建议采用这个工厂接口进行创建
 */
public interface ICompFactory {
    /**
     * 创建 广告控件
     */
    public ADComp createCompAd(Context context);

    /**
     * 创建 支付 控件
     *
     * @param webViewUrl 支付所需webview的加载url
     */
    public DialogPay createUniPay(Context context, String webViewUrl);

    /**
     * 创建 upmProxy
     */
    public UpmProxy createUpmProxy(Context context);

    /**
     * 创建 登录 控件
     */
    public DialogLogin createUniLogin(Context context, String webViewUrl);

    /**
     * 创建一个wasu视频播放控件
     */
    @Deprecated
    public WasuPlayerView createWasuVideoView(Activity activity, String permUrl);

    /**
     * Overload that reuses an existing payment dialog instead of building one from a URL.
     */
    @Deprecated
    public WasuPlayerView createWasuVideoView(Activity activity, DialogPay pay);

    /**
     * 创建一个普通的控制播放器
     */
    public VideoView_ createVideoView(Context context);

    /**
     * 创建一个webview
     */
    public WasuWebView createWasuWebView(Context context);

    /**
     * Builds an ad view of the given item size from an image URL and a click URL. In
     * WasuCompFactory, _adType 1 and 0 pick the view class and any other value yields null.
     */
    public View createImageAdView(Context _context, String _imageUrl,
                                  String _clickUrl, int _itemWidth, int _itemHeight,
                                  int _adType, RequestPamars _requestParam);

    /**
     * When _isSimple is true, WasuCompFactory builds the player from the context alone and ignores
     * the URL and request parameters.
     */
    public WasuVastPlayerView createWasuVastPlayerView(Context _context,boolean _isSimple, String _videoUrl,RequestPamars _requestPamars);
}
