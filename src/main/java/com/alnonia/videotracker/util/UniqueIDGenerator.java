package com.alnonia.videotracker.util;

import java.util.UUID;

public class UniqueIDGenerator
{
	public static String Generate()
	{
		// Gives a random UUID as 32 hex characters with the dashes removed.
		return UUID.randomUUID().toString().replace("-", "");
	}
}
