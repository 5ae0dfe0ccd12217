package com.alnonia.videotracker.util;

/**
 * Run-length form of a clip-view string (characters 0-9 and A-J): a run of three or more equal
 * characters becomes the character followed by its length, written with the letters a-j for the
 * digits 0-9. "1110000000000" becomes "1d0bc".
 */
public class StringCompresser
{
	public static String compress(String data)
	{
		StringBuilder builder = new StringBuilder();
		int i = 0;
		while (i < data.length())
		{
			char c = data.charAt(i);
			int run = 1;
			while (i + run < data.length() && data.charAt(i + run) == c)
				run++;
			builder.append(c);
			if (run >= 3)
			{
				for (char digit : String.valueOf(run).toCharArray())
					builder.append((char)('a' + digit - '0'));
			}
			else if (run == 2)
			{
				builder.append(c);
			}
			i += run;
		}
		return builder.toString();
	}
}
