package com.nornezo.vast.util;

import java.security.MessageDigest;

public class MD5 {
	/**
	 * 32 lower-case hex digits of the UTF-8 text's MD5; null is hashed as "".
	 */
	public static String hash32(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					(text == null ? "" : text).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
