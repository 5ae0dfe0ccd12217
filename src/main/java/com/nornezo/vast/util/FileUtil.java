package com.nornezo.vast.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class FileUtil {
	/**
	 * Decodes a drawable or raw resource; null when it can't be read.
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		try {
			return BitmapFactory.decodeResource(context.getResources(), resId);
		} catch (Exception e) {
			return null;
		}
	}
}
