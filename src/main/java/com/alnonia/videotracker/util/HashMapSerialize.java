/*
 * Round-trips a string-to-count map through query-string-like text: Serialize writes it, and
 * Deserialize reads the same form back, turning an empty key back into null.
 */
package com.alnonia.videotracker.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes a map as "key=count&key=count", keys URL-encoded; a null key is written empty.
 */
public class HashMapSerialize
{
	public static String Serialize(HashMap<String, Integer> map)
	{
		StringBuilder builder = new StringBuilder();
		try
		{
			// Pairs come out in HashMap iteration order, which is unspecified.
			for (Map.Entry<String, Integer> entry : map.entrySet())
			{
				if (builder.length() > 0)
					builder.append("&");
				if (entry.getKey() != null)
					builder.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
				builder.append("=").append(entry.getValue());
			}
		}
		catch (UnsupportedEncodingException e)
		{
			TrackerLog.e("Error", e.getLocalizedMessage());
		}
		return builder.toString();
	}

	public static HashMap<String, Integer> Deserialize(String data)
	{
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		try
		{
			for (String item : data.split("&"))
			{
				// The last '=' is the separator, and URL encoding turns any '=' inside a key into
				// %3D. Example: "a+b=3&=5&x" gives {"a b"=3, null=5}, and "x" is skipped.
				int index = item.lastIndexOf('=');
				if (index < 0)
					continue;
				String key = index == 0 ? null : URLDecoder.decode(item.substring(0, index), "UTF-8");
				// A non-numeric count throws NumberFormatException out of the method, and a
				// repeated key keeps its last count.
				map.put(key, Integer.valueOf(item.substring(index + 1)));
			}
		}
		catch (UnsupportedEncodingException e)
		{
			TrackerLog.e("Error", e.getLocalizedMessage());
		}
		return map;
	}
}
