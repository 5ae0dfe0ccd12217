/*
 * Checks that HHMMSSToSeconds turns HH:MM:SS offsets, with an optional fraction, into
 * milliseconds, and gives 0 for a word.
 */
package com.nornezo.vast.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilTest {
	@Test
	public void vmapOffsetsParseToMilliseconds() {
		assertEquals(90250, TimeUtil.HHMMSSToSeconds("00:01:30.250"));
		assertEquals(3600000, TimeUtil.HHMMSSToSeconds("01:00:00"));
		// A one-digit fraction counts as tenths: 15 s plus .5 gives 15500 ms.
		assertEquals(15500, TimeUtil.HHMMSSToSeconds("00:00:15.5"));
		assertEquals(0, TimeUtil.HHMMSSToSeconds("start"));
	}
}
