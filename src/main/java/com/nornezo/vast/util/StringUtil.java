package com.nornezo.vast.util;

import java.util.HashMap;
import java.util.Map;

public class StringUtil {
	/**
	 * Splits "a=b&c=d" into a map; null or empty text gives an empty map.
	 */
	public static Map<String, String> getQueryMap(String query) {
		Map<String, String> map = new HashMap<String, String>();
		if (query == null || query.isEmpty()) {
			return map;
		}
		for (String pair : query.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				map.put(pair.substring(0, i), pair.substring(i + 1));
			} else if (!pair.isEmpty()) {
				map.put(pair, "");
			}
		}
		return map;
	}

	/**
	 * An IPv4 address as WifiInfo gives it (lowest byte first) in dotted form.
	 */
	public static String int2ip(int ip) {
		return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
	}
}
