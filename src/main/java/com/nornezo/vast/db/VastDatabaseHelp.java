/*
 * Keeps a store of ad plays in an SQLite table behind one shared instance. AdRecordEntry inserts a
 * row for each play with the day string and the millisecond time, and isPlayedSince counts an ad's
 * rows on or after a given day. init builds the helper lazily, and every method is synchronized on
 * the instance.
 */
package com.nornezo.vast.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nornezo.vast.model.AdModel;
import com.nornezo.vast.util.TimeUtil;

/**
 * Records played VAST ads (id and day). Until init is called it records nothing and finds
 * nothing.
 */
public class VastDatabaseHelp {
	private static final String TABLE = "ad_record";
	private static VastDatabaseHelp instance;
	private SQLiteOpenHelper helper;

	public static synchronized VastDatabaseHelp getInstance() {
		if (instance == null) {
			instance = new VastDatabaseHelp();
		}
		return instance;
	}

	public synchronized void init(Context context) {
		// Repeated init calls keep the first helper, so the first context passed is the one used.
		if (helper != null) {
			return;
		}
		// The application context is held rather than the caller's; the schema is version 1 and
		// onUpgrade does nothing.
		helper = new SQLiteOpenHelper(context.getApplicationContext(), "vast_ad.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, ad_id TEXT, play_date TEXT, play_time INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public synchronized void AdRecordEntry(AdModel ad) {
		// Calls before init, and ads without an id, are dropped without an error.
		if (helper == null || ad == null || ad.id == null) {
			return;
		}
		long now = System.currentTimeMillis();
		ContentValues values = new ContentValues();
		values.put("ad_id", ad.id);
		// isPlayedSince compares this day string with >= as text, so the format must sort in date
		// order.
		values.put("play_date", TimeUtil.getStringDate(now));
		values.put("play_time", now);
		helper.getWritableDatabase().insert(TABLE, null, values);
	}

	/**
	 * Whether the ad was played on the given day (yyyy-MM-dd) or later.
	 */
	public synchronized boolean isPlayedSince(String adId, String date) {
		// Before init no play is found, so VASTModel's frequency check lets every ad through.
		if (helper == null) {
			return false;
		}
		Cursor c = helper.getReadableDatabase().rawQuery(
				"SELECT COUNT(*) FROM " + TABLE + " WHERE ad_id = ? AND play_date >= ?",
				new String[]{adId, date});
		try {
			// COUNT(*) always yields one row; any count above zero means the ad was played in
			// range.
			return c.moveToFirst() && c.getInt(0) > 0;
		} finally {
			c.close();
		}
	}
}
