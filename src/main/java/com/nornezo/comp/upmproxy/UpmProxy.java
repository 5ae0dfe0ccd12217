/*
 * Wraps the AuthSDK singleton with listener-based calls for device registration and login, price
 * lookups, order-plan and order-status queries, and token renewal. It also stores user login
 * values. Each call maps the SDK's raw result codes onto the USER_ERROR_* constants, with code 601
 * becoming USER_ERROR_TOKEN_INVALID. The price queries first log the device in when it is not yet
 * authenticated, then retry themselves. Several methods throw IllegalStateException when the SDK
 * has not been initialised.
 */
package com.nornezo.comp.upmproxy;

import android.content.Context;
import android.text.TextUtils;

import com.nornezo.authsdk.AuthListener;
import com.nornezo.authsdk.AuthSDK;
import com.nornezo.authsdk.entity.PriceInfo;
import com.nornezo.base.model.OrderPlan;
import com.nornezo.module.log.WLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpmProxy {
	private static final String tag = "UpmProxy";
	
	public final static String KEY_TVID = "tvid";
	public final static String KEY_DEVICEID = "deviceId";
	public final static String KEY_PHONE = "phone";
	public final static String KEY_USERKEY = "userKey";
	public final static String KEY_TOKEN = "token";
	
	/**
	 * Values passed as the ret argument to the listeners below.
	 */
	public final static int USER_ERROR_NONE = 0;
	public final static int USER_ERROR_UNKNOWN = -1;
	public final static int USER_ERROR_REMOTE = -2;
	public final static int USER_ERROR_TOKEN_INVALID = -3;
	
	/**
	 * Values passed as the third argument of onQueryOrderStatus.
	 */
	public final static int ORDER_PAY_OK = 0;//已包月
	public final static int ORDER_PAY_WAITING = 1;//排队
	public final static int ORDER_PAY_NO = 2;//未包月
    
    public interface onOperationListener {
        void onOperationResult(int ret, String msg);
    }
        
    public interface onQueryPriceListener {
        void onPriceResult(int ret, String msg, String resourceId, double priceValue, long restTime);
    }
    
    public interface onQueryOrderPlanListener {
        void onQueryOrderPlan(int ret, String msg, OrderPlan orderPaln);
    }
    
    public interface onQueryOrderStatusListener {
        void onQueryOrderStatus(int ret, String msg, int bPaySue);
    }
    
	private Context mContext;
	public UpmProxy(Context context) {
		mContext = context;
	}
	public boolean isAuthed() {
		return AuthSDK.getInstance().isDeviceLogin();
	}
	public boolean isUserLogged() {
    	// A user counts as logged in only while a non-empty userKey is stored; thirdUserLogout
    	// clears it to "".
    	return !TextUtils.isEmpty(getValue(KEY_USERKEY));
	}
	
    /**
     * On successful registration the flow goes straight into authDevice, so the listener gets
     * exactly one result, from whichever step ends the chain.
     */
    public void registerDivice(final onOperationListener listener) throws IllegalStateException {
    	if(!AuthSDK.getInstance().isInited()) {
    		throw new IllegalStateException("please init module first!");
    	}
    	AuthSDK.getInstance().deviceRegister(new AuthListener() {
			
			@Override
			public void result(int ret, String msg, Object obj) {
				if(ret == 0) {
					authDevice(listener);
				} else {
					listener.onOperationResult(USER_ERROR_UNKNOWN, msg);
					WLog.w(tag, "registerDivice failed: ret=" + ret + ";msg=" + msg);
				}
		}});
    }
    
	/**
	 * Any non-zero SDK code becomes USER_ERROR_UNKNOWN, and the SDK message is passed along.
	 */
	public void authDevice(final onOperationListener listener) throws IllegalStateException {
    	if(!AuthSDK.getInstance().isInited()) {
    		throw new IllegalStateException("please init module first!");
    	}

		AuthSDK.getInstance().deviceLogin(new AuthListener() {
			
			@Override
			public void result(int ret, String msg, Object obj) {
				if(ret == 0) {
					listener.onOperationResult(USER_ERROR_NONE, null);
				} else {
					listener.onOperationResult(USER_ERROR_UNKNOWN, msg);
					WLog.w(tag, "authDevice failed: ret=" + ret + ";msg=" + msg);
				}
		}});
	}

	public void queryPrice(final String resourceId, final String resourceName, final int orderType, final onQueryPriceListener listener) throws IllegalStateException {
		if(!isAuthed()) {
			// Logs the device in first, then calls queryPrice again; that retry takes the query
			// branch only if isAuthed now returns true. authDevice throws IllegalStateException
			// when the SDK is not initialised.
			authDevice(new onOperationListener(){
				@Override
				public void onOperationResult(int ret, String msg) {
					if(ret == USER_ERROR_NONE) {
						queryPrice(resourceId, resourceName, orderType, listener);
					} else {
						listener.onPriceResult(ret, msg, resourceId, -1, 0L);
						WLog.w(tag, "queryPrice failed: ret=" + ret + ";msg=" + msg);
					}
				}});
		} else {
        	Map<String, Object> params = new HashMap<String, Object>();
        	params.put("siteId", AuthSDK.getInstance().getValue("siteId"));
        	params.put("resourceId", resourceId);
        	params.put("resourceName", resourceName);        	
        	params.put("orderType", orderType);
        	AuthSDK.getInstance().queryPrice(params, new AuthListener() {
				
				@Override
				public void result(int ret, String msg, Object obj) {
					if(ret == 0) {
						PriceInfo priceInfo = (PriceInfo)obj;
						// On success the msg argument carries the original price as text and
						// priceValue carries the current price; e.g. original 10.0 and price 8.0
						// give msg "10.0" and priceValue 8.0.
						listener.onPriceResult(USER_ERROR_NONE, priceInfo.mOriginalPrice + "", priceInfo.mResourceId, priceInfo.mPrice, priceInfo.mRestTime);
					} else {
						if(ret == 601) {
							// 601: token失效
							listener.onPriceResult(USER_ERROR_TOKEN_INVALID, msg, null, -1, 0L);
						} else {
							listener.onPriceResult(USER_ERROR_UNKNOWN, msg, null, -1, 0L);
						}
						WLog.w(tag, "queryPrice failed: ret=" + ret + ";msg=" + msg);
					}
			}});
		}
	}

	
	public void queryPlanPrice(final String planId, final String planName, final onQueryPriceListener listener) throws IllegalStateException {
		if(!isAuthed()) {
			// Same login-then-retry flow as queryPrice, but with no siteId or orderType in the
			// request.
			authDevice(new onOperationListener(){
				@Override
				public void onOperationResult(int ret, String msg) {
					if(ret == USER_ERROR_NONE) {
			        	queryPlanPrice(planId, planName, listener);
			    	} else {
			    		listener.onPriceResult(ret, msg, planId, -1, 0L);	
			    		WLog.w(tag, "queryPlanPrice failed: ret=" + ret + ";msg=" + msg);
			    	}
			}});
		} else {
        	Map<String, String> params = new HashMap<String, String>();
        	params.put("planId", planId);
        	params.put("planName", planName);
        	
        	AuthSDK.getInstance().queryPlanPrice(params, new AuthListener() {
        		
        		@Override
        		public void result(int ret, String msg, Object obj) {
        			if(ret == 0) {
        				PriceInfo priceInfo = (PriceInfo)obj;
        				// Unlike queryPrice, success passes a null msg and reports the plan id as
        				// the resource id.
        				listener.onPriceResult(USER_ERROR_NONE, null, priceInfo.mPlanId, priceInfo.mPrice, priceInfo.mRestTime);
        			} else {
            			if(ret == 601) {
    						// 601: token失效
            				listener.onPriceResult(USER_ERROR_TOKEN_INVALID, msg, null, -1, 0L);
    					} else {
    						listener.onPriceResult(USER_ERROR_UNKNOWN, msg, null, -1, 0L);
    					}
            			WLog.w(tag, "queryPlanPrice failed: ret=" + ret + ";msg=" + msg);
        			}
        	}});
		}
		
	}

	public void queryOrderPlan(final onQueryOrderPlanListener listener) throws IllegalStateException {
    	if(!AuthSDK.getInstance().isInited()) {
    		throw new IllegalStateException("please init module first!");
    	}

		AuthSDK.getInstance().queryOrderPlan(new HashMap<String, Object>(), new AuthListener() {
			
			@Override
			public void result(int ret, String msg, Object obj) {
				try {
					OrderPlan orderPlan = new OrderPlan();
					// Success needs ret 0 and a byte[] body, which is decoded with the platform
					// default charset and parsed as JSON. A ret of 0 with any other body, or a
					// parse exception, falls through to USER_ERROR_UNKNOWN.
					if(ret == 0 && obj != null && obj instanceof byte[]) {
						orderPlan.createFrom(new JSONObject(new String((byte[]) obj)));
						// Tags the plan with the stored userKey so callers know which user it
						// belongs to.
						orderPlan.userId = getValue(KEY_USERKEY);
						listener.onQueryOrderPlan(USER_ERROR_NONE, msg, orderPlan);
						return;
					} else if(ret == 601) {
						listener.onQueryOrderPlan(USER_ERROR_TOKEN_INVALID, msg, null);
						return;
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
				listener.onQueryOrderPlan(USER_ERROR_UNKNOWN, msg, null);
		}});
	}
	
	
	/**
	 * Does not check SDK initialisation first, unlike the other queries.
	 */
	public void queryProductOrderStatus(String contentID, final onQueryOrderStatusListener listener) throws IllegalStateException {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("bizId", contentID);
		AuthSDK.getInstance().queryOrderStatus(args, new AuthListener() {
			
			@Override
			public void result(int ret, String msg, Object obj) {
				// The order state is read from the Integer result. For example, status 519 reports
				// ORDER_PAY_OK and 212 reports ORDER_PAY_WAITING. Any other status reports
				// ORDER_PAY_NO, with a token error only when ret is 601.
				if(obj != null && obj instanceof Integer) {
					int status = (Integer)obj;
					if(status == 0 || status == 519) {
						listener.onQueryOrderStatus(USER_ERROR_NONE, null, ORDER_PAY_OK);
					} else if(status == 212) {
						listener.onQueryOrderStatus(USER_ERROR_NONE, null, ORDER_PAY_WAITING);
					} else {
						if(ret == 601) {
							listener.onQueryOrderStatus(USER_ERROR_TOKEN_INVALID, null, ORDER_PAY_NO);
						} else {
							listener.onQueryOrderStatus(USER_ERROR_NONE, null, ORDER_PAY_NO);
						}
					}
				} else {
					// With no Integer status the order counts as unpaid, and the SDK message is
					// passed through.
					listener.onQueryOrderStatus(ret == 601 ? USER_ERROR_TOKEN_INVALID : USER_ERROR_UNKNOWN, msg, ORDER_PAY_NO);
				}
		}});		
	}
	
	public String getValue(String key) {
		return AuthSDK.getInstance().getValue(key);
	}
	
	public void saveValue(String key, String value) {
		AuthSDK.getInstance().saveValue(key, value);
	}

	
	/**
	 * Only stores the values locally; nothing is sent to the SDK.
	 */
	public void thirdUserLogin(String userId, String token, String phone) {
    	// 保存用户登录信息
    	saveValue(KEY_PHONE, phone);
    	saveValue(KEY_TOKEN, token);
    	saveValue(KEY_USERKEY, userId);
	}
	
	public void thirdUserLogout() {
		// The SDK logout result is ignored, and local credentials are cleared right away without
		// waiting for it.
		AuthSDK.getInstance().userLogout(new HashMap<String, Object>(), new AuthListener() {
			@Override
			public void result(int ret, String msg, Object obj) {
		}});
		saveValue(KEY_PHONE, "");
    	saveValue(KEY_TOKEN, "");
    	saveValue(KEY_USERKEY, "");
	}
	
	public void reletToken(final onOperationListener listener) throws IllegalStateException{
		if(!AuthSDK.getInstance().isInited()) {
    		throw new IllegalStateException("please init module first!");
    	}
		AuthSDK.getInstance().reletToken(new HashMap<String, Object>(), new AuthListener() {
			
			@Override
			public void result(int ret, String msg, Object obj) {
				// Codes 0 and 120 both count as success; 12, 121 and 122 mean the token is
				// invalid; anything else is unknown. No message is passed in any case.
				if(ret == 0 || ret == 120) {
					listener.onOperationResult(USER_ERROR_NONE, null);
				} else {
					if(ret == 12	||
							ret == 121 	||
							ret == 122 	){
						listener.onOperationResult(USER_ERROR_TOKEN_INVALID, null);
					} else {
						listener.onOperationResult(USER_ERROR_UNKNOWN, null);
					}
				}
		}});
	}
}
