package com.nornezo.vast.util;

import android.taobao.windvane.util.DigestUtils;

public class MD5 {
	/**
	 * 32 lower-case hex digits of the UTF-8 text's MD5; null is hashed as "".
	 */
	public static String hash32(String text) {
		return DigestUtils.md5ToHex(text == null ? "" : text);
	}
}
