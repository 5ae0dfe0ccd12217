package com.nornezo.decode;

import android.content.Context;

/**
 * Stand-in for the play-URL decryptor. It decodes nothing: a URL that is already plain (http,
 * https, file, multisource) comes back as it is, anything else gives null. With no CDN here, the
 * CDN address of a plain URL is the URL itself.
 */
public class DecryptUtil {
	public static String decrypt(Context context, int variant, String url) {
		if (url == null) {
			return null;
		}
		String lower = url.trim().toLowerCase();
		if (lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("file:")
				|| lower.startsWith("multisource")) {
			return url;
		}
		return null;
	}

	public static String fetchCdnUrl(Context context, String url, String tvId, String appId) {
		return decrypt(context, 0, url);
	}
}
