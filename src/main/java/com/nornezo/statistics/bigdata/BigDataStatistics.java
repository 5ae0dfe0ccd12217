/*
 * Records user behaviour events as JSON objects in an in-memory batch and uploads that batch about
 * once a minute on a background thread. Each event method appends one object while holding the
 * instance lock, and the upload task takes the batch under the same lock and passes it to
 * BigdataVolleyNet.sendPostHTTPS. A handler on the constructing thread fires every 60 seconds,
 * sets iscontinue and posts an uploadTask to requestThread's queue. The constructor must run on a
 * thread with a Looper, because the no-argument Handler binds to the calling thread's looper.
 */
package com.nornezo.statistics.bigdata;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;

import com.nornezo.module.log.WLog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BigDataStatistics implements BigDataStatisticsInterface {
	private String TAG = BigDataStatistics.class.getSimpleName();
	private HandlerThread requestThread;
	private Handler requestThreadHandler;
	/**
	 * Set by the timer just before it posts an uploadTask and cleared by that task, so a task
	 * uploads only when the timer armed it.
	 */
	private boolean iscontinue = false;
	private Application mApplication;
	private String mUser_id;
	/**
	 * Current batch. Every upload replaces it with a fresh array, so it is read or swapped only
	 * while holding the instance lock.
	 */
	private JSONArray mJsonArray;

	/**
	 * These fields are static, so each constructor call overwrites the pair that every instance
	 * uploads with. The three-argument constructor passes the current values back in unchanged.
	 */
	private static String access_id = "YOUR_ACCESS_ID";
	private static String access_key = "YOUR_ACCESS_KEY";

	public BigDataStatistics(Application application, String macId, String deviceId,String access_id,String access_key) {

		this.access_id = access_id;
		this.access_key = access_key;

		// user id falls back from mac id to device id
		if (macId != null && !"".equals(macId)) {
			mUser_id = macId;
		} else if (deviceId != null && !"".equals(deviceId)) {
			mUser_id = deviceId;
		} else {
			// With neither id present, events are still recorded but carry an empty user_id.
			mUser_id = "";
			WLog.e(TAG, "user_id 获取失败 ");
		}

		mApplication = application;
		mJsonArray = new JSONArray();

		if (requestThread == null) {
			requestThread = new HandlerThread("requestThread");
			requestThread.start();
		}
		if (requestThreadHandler == null) {
			requestThreadHandler = new Handler(requestThread.getLooper());
		}
		final Handler handler = new Handler();
		// upload the collected events every 60s
		handler.postDelayed(new Runnable() {
			public void run() {
				if (requestThreadHandler != null) {
					iscontinue = true;
					requestThreadHandler.post(new uploadTask());
				}
				// Reposting itself keeps the timer running for as long as the looper lives, and
				// nothing in this class removes it.
				handler.postDelayed(this, 60000);
			}
		}, 60000);
	}

	public BigDataStatistics(Application application, String macId, String deviceId){
		this(application, macId, deviceId, access_id, access_key);
	}

	@Override
	public void login() {
		// Unlike the other events, login carries only action and user_id, with no bhv_datetime.
		JSONObject object = new JSONObject();
		try {
			object.put("action", "login");
			object.put("user_id", mUser_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Appending under the lock that uploadTask takes for its swap puts each event in either
		// the batch being sent or the next one, never lost between them.
		if (object != null && object.length() > 0 && mJsonArray != null) {
			synchronized (this) { mJsonArray.put(object); }
		}

		object = null;

	}

	@Override
	public void view(String item_id, String trace_id) {
		String bhv_datetime = getDatetime();
		JSONObject object = new JSONObject();
		try {
			object.put("action", "view");
			object.put("user_id", mUser_id);
			object.put("item_id", item_id);
			object.put("trace_id", trace_id);
			object.put("bhv_datetime", bhv_datetime);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (object != null && object.length() > 0 && mJsonArray != null) {
			synchronized (this) { mJsonArray.put(object); }
		}

		object = null;
	}

	@Override
	public void click(String item_id) {

		String bhv_datetime = getDatetime();
		JSONObject object = new JSONObject();
		try {
			object.put("action", "click");
			object.put("user_id", mUser_id);
			object.put("item_id", item_id);
			object.put("bhv_datetime", bhv_datetime);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (object != null && object.length() > 0 && mJsonArray != null) {
			synchronized (this) { mJsonArray.put(object); }
		}

		object = null;
	}

	@Override
	public void use(String item_id, String use_time) {
		// use_time is stored unparsed as the string bhv_amt, and consume uses the same key for its
		// amount.
		String bhv_datetime = getDatetime();
		JSONObject object = new JSONObject();
		try {
			object.put("action", "use");
			object.put("user_id", mUser_id);
			object.put("item_id", item_id);
			object.put("bhv_datetime", bhv_datetime);
			object.put("bhv_amt", use_time);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (object != null && object.length() > 0 && mJsonArray != null) {
			synchronized (this) { mJsonArray.put(object); }
		}

		object = null;
	}

	@Override
	public void consume(String item_id, String consume_time) {
		String bhv_datetime = getDatetime();
		JSONObject object = new JSONObject();
		try {
			object.put("action", "consume");
			object.put("user_id", mUser_id);
			object.put("item_id", item_id);
			object.put("bhv_datetime", bhv_datetime);
			object.put("bhv_amt", consume_time);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (object != null && object.length() > 0 && mJsonArray != null) {
			synchronized (this) { mJsonArray.put(object); }
		}

		object = null;
	}

	@Override
	public void collect(String item_id) {
		String bhv_datetime = getDatetime();
		JSONObject object = new JSONObject();
		try {
			object.put("action", "collect");
			object.put("user_id", mUser_id);
			object.put("item_id", item_id);
			object.put("bhv_datetime", bhv_datetime);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (object != null && object.length() > 0 && mJsonArray != null) {
			synchronized (this) { mJsonArray.put(object); }
		}

		object = null;

	}

	@Override
	public void search_click(String item_id, String search_word) {
		String bhv_datetime = getDatetime();
		JSONObject object = new JSONObject();
		try {
			object.put("action", "search_click");
			object.put("user_id", mUser_id);
			object.put("item_id", item_id);
			object.put("bhv_datetime", bhv_datetime);
			// The search term is stored under the key content.
			object.put("content", search_word);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (object != null && object.length() > 0 && mJsonArray != null) {
			synchronized (this) { mJsonArray.put(object); }
		}

		object = null;

	}

	/**
	 * Takes the whole batch out, starting a new empty one for events recorded meanwhile, and sends
	 * it in one request, so a failed upload's events are not retried.
	 */
	class uploadTask implements Runnable {
		public void run() {
			if (iscontinue) {
				JSONArray batch;
				synchronized (BigDataStatistics.this) {
					batch = mJsonArray;
					mJsonArray = new JSONArray();
				}

				// An empty batch skips the request, but iscontinue is still cleared below.
				if (batch != null && batch.length() > 0) {
					try {
						BigdataVolleyNet.sendPostHTTPS(batch, access_id,access_key);
					} catch (Exception e) {
						System.out.println("BigDataStatistics upload error!");
						e.printStackTrace();
					}
					System.out.println("开始ALIbigData进行上传，数据量 = "+batch.length());

				} else {
					System.out.println("start bigdata statisitics count is 0");
				}

				iscontinue = false;

			} else {
				// This path runs only for a task the timer did not arm, and removeCallbacks drops
				// pending posts of this same Runnable object only.
				requestThreadHandler.removeCallbacks(this);
			}
		}
	}

	/**
	 * Formats the current time to the second in the default time zone. A new formatter per call
	 * keeps SimpleDateFormat, which is not thread-safe, from being shared between callers.
	 */
	private String getDatetime() {
		SimpleDateFormat bhv_content_df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return bhv_content_df.format(new Date());
	}
}
