/*
 * Shows a payment web page in a full-screen, untitled dialog and reports the outcome to a
 * PayStatusListener. The constructor moves the given WasuWebView into the dialog and registers a
 * JsImp bridge. Then setPayInfo supplies the order and callback, and onStart builds the pay URL
 * from AuthSDK values and the PayInfo and loads it. The page reports back through the bridge,
 * whose handlers hop to the UI thread, call the listener once and clear it. If the dialog stops
 * while the listener is still set, onStop reports PAY_STATUS_FAILED and blanks the page.
 */
package com.nornezo.comp.pay;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;

import com.nornezo.authsdk.AuthSDK;
import com.nornezo.comp.videoview.PayInfo;
import com.nornezo.comp.wasuwebview.WasuWebView;
import com.nornezo.module.http.HttpRequestModule;
import com.nornezo.module.log.WLog;
import com.nornezo.util.SystemUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DialogPay extends Dialog {
	public static final int PAY_STATUS_OK = 0;
	public static final int PAY_STATUS_FAILED = 1;
	
	private static final String tag = "DialogPay";
	
	protected WasuWebView mWebView;
	protected String mPayUrl;
	protected PayInfo mPayInfo;
	/**
	 * Cleared after the first result is delivered, so a later onStop or bridge call cannot report
	 * a second outcome for the same order.
	 */
	protected PayStatusListener mPayCallback;
	
	/**
	 * Set by the page through isWasuPage; starts true.
	 */
	private boolean isWasuPageValue=true;
	
	public interface PayStatusListener{
		public void onPay(int retCode, int retMode);
	}
	
	public DialogPay(Context context, WasuWebView webview, String payUrl) {
		super(context);
		this.mWebView = webview;
		this.mPayUrl = payUrl;
		init(context);
	}

	public DialogPay(Context context, WasuWebView webview, String payUrl, int theme) {
		super(context, theme);
		this.mWebView = webview;
		this.mPayUrl = payUrl;
		init(context);
	}
	
	
    /**
     * Bridge exposed to page scripts as "WR_Term"; its methods run on a WebView background thread,
     * so handlers that touch the listener or dialog post to the UI thread.
     */
    class JsImp {
        @JavascriptInterface
        public void callback_pay(final String result) {
            WLog.d(tag, "pay result: " + result);
            mWebView.post(new Runnable() {
				
				@Override
				public void run() {
					if (mPayCallback != null && result != null) {
	                    try {
	                        // Only the text before the first comma is parsed, and Boolean.valueOf
	                        // accepts "true" in any case: "true,abc" gives PAY_STATUS_OK (0),
	                        // while "false", "1" or "" give PAY_STATUS_FAILED (1).
	                        String value = result.split(",")[0];
	                        boolean retValue = Boolean.valueOf(value);
	                        WLog.d(tag, "retValue: " + retValue);
	                        mPayCallback.onPay(retValue?0:1,0);
	                        // Nulling the listener before dismiss keeps onStop from also reporting
	                        // a failure.
	                        mPayCallback = null;
	                        DialogPay.this.dismiss();
	                    } catch (Exception e) {
	                        e.printStackTrace();
	                    }
	                }
				}
			});
        }

        @JavascriptInterface
        public void showMsg(String str) {
            WLog.d(tag, "showMsg: " + str);
        }


        @JavascriptInterface
        public void callback_alipay(final boolean pay) {
            WLog.d(tag, "showMsg: " + pay);
            mWebView.post(new Runnable() {
				
				@Override
				public void run() {
					if(mPayCallback != null) {
			            // Unlike callback_pay, the dialog stays open; onStop later skips its
			            // failure report because the listener is already null.
			            mPayCallback.onPay(pay?0:1, 0);
			            mPayCallback = null;
			        }
				}
			});
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void isWasuPage(boolean isWasu) {
            WLog.d(tag, "isWasuPage: " + isWasu);
            isWasuPageValue = isWasu;
        }
    }
	
	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	protected void init(Context context){
		// Without a view or URL the dialog gets no content and no bridge.
		if(mWebView==null || TextUtils.isEmpty(mPayUrl)) {
			return;
		}
		// A View can have only one parent, so setContentView would throw if the web view were
		// still attached elsewhere.
		if(mWebView.getParent() != null){
			((ViewGroup)mWebView.getParent()).removeView(mWebView);
		}
		// Must come before setContentView, as Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(mWebView);
		Rect r = SystemUtils.getScreenSize(getContext());
		getWindow().setLayout(r.width(), r.height());

        //向webview中注入base js接口
        mWebView.injectBaseJsObject();
        JsImp jsInterface = new JsImp();
        mWebView.addJavascriptInterface(jsInterface, "WR_Term");
		setCancelable(true);
	}
	
	/**
	 * Call before show(): onStart reads mPayInfo right away, and openPayPage throws if it is still
	 * null.
	 */
	public void setPayInfo(PayInfo info, PayStatusListener callback) {
		mPayInfo = info;
		mPayCallback = callback;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if(mWebView != null) {
			openPayPage();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		WLog.d(tag, "onStop ");
		if(mWebView != null) {
			if(mPayCallback != null) {
				mPayCallback.onPay(PAY_STATUS_FAILED, 0);
			}
			// Blanking the page stops the pay page so it cannot deliver a callback after the
			// dialog has closed.
			mWebView.loadUrl("about:blank");
		}
	}
	
	/**
	 * Order key is the tvid, a 14-digit local timestamp, then a random 0–999 with no zero padding,
	 * so keys differ in length; e.g. random 7 adds "7", random 512 adds "512".
	 */
	protected String generateClientOrder() {
		String timeString = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINESE).format(new Date());
		return AuthSDK.getInstance().getValue("tvid")
				+ timeString + (int)(Math.random()*1000);
	}
	
	/**
	 * Adds device identity fields to the caller's map, changing it, before composing the final
	 * URI.
	 */
	public String buildPayUrl(String urlBase, Map<String,String> args) {
		args.put("tvId", AuthSDK.getInstance().getValue("tvid"));
		args.put("deviceId", AuthSDK.getInstance().getValue("deviceId"));
		args.put("manufacturer",AuthSDK.getInstance().getValue("tvid"));
		return HttpRequestModule.composeUri(urlBase, args);
	}
	
	protected void openPayPage() {
		Map<String, String> args = new HashMap<String, String>();
		String tvid = AuthSDK.getInstance().getValue("tvid");
		String showPayType = "0";
		// Devices whose tvid starts with this fixed nine-character prefix get showPayType "3"; all
		// others get "0".
		if(!TextUtils.isEmpty(tvid) && tvid.subSequence(0, 9).equals("2710AC003")){
			showPayType = "3";
		}
		args.put("showPayType", showPayType);
		args.put("v", "2");
		args.put("cmsOrderKey", generateClientOrder());// clientOrder
		args.put("siteId", AuthSDK.getInstance().getValue("siteId"));
		args.put("userKey", AuthSDK.getInstance().getValue("userKey"));
		args.put("token", AuthSDK.getInstance().getValue("token"));
		args.put("phone", AuthSDK.getInstance().getValue("phone"));
		if(mPayInfo != null) {
			//咪咕闪购按照点播(GodBuy)下单
			if(mPayInfo.getPayType().equalsIgnoreCase("MiguyyPay")) {
				args.put("optType", "GodBuy");
			} else {
				args.put("optType", mPayInfo.getPayType());
			}
			args.put("price", "" + mPayInfo.getPrice());
			args.put("resourceName", mPayInfo.getResourceName());
			if(mPayInfo.getPayType().equalsIgnoreCase("GodBuy")) {
				args.put("resourceId", mPayInfo.getResourceId());
			} else if(mPayInfo.getPayType().equalsIgnoreCase("PlanBuy")) {
				args.put("planBizId", mPayInfo.getResourceId());
			} else if(mPayInfo.getPayType().equalsIgnoreCase("HaixinPay")){
				args.put("TradeNo",mPayInfo.getThirdTradeNo());
				args.put("notifyUrl",mPayInfo.getThirdNotifyUrl());
			} else if (mPayInfo.getPayType().equalsIgnoreCase("MiguyyPay")) {
				args.put("thirdChannel", "migu_yy");
				args.put("thirdIndentId", mPayInfo.getThirdIndentID());
				args.put("resourceId", mPayInfo.getResourceId());
			} else {
				// Any pay type outside GodBuy, PlanBuy, HaixinPay and MiguyyPay stops the page
				// load with an IllegalArgumentException.
				throw new IllegalArgumentException("该支付类型目前不支持：" + mPayInfo.getPayType());
			}
		} else {
			throw new IllegalArgumentException("没有设置支付参数");
		}
		String url = buildPayUrl(mPayUrl, args);
		WLog.d(tag, "pay url: "  + url);
		mWebView.loadUrl(url);
	}	
}
