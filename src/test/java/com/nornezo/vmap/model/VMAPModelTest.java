/*
 * Checks how VMAPModel hands out ad breaks by time offset: START or a zero clock time, a
 * percentage of the content duration, a clock time, and 100% for the end. The plain getters return
 * each break once until refresh(). The overloads taking a VideoSurface keep a separate record per
 * surface, so s1 and s2 each still get the start break after the plain getter has used it.
 */
package com.nornezo.vmap.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nornezo.comp.ad.WasuAdEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class VMAPModelTest {
	private final VMAPModel model = new VMAPModel();

	private AdBreak add(String offset) {
		AdBreak b = new AdBreak();
		b.setTimeOffset(offset);
		model.getAdBreaks().add(b);
		return b;
	}

	@Test
	public void answersEachOffsetKindOncePerSurface() {
		assertFalse(model.hasStart());
		// A zero clock offset also counts as a start break, alongside START.
		AdBreak start = add("START"), zero = add("00:00:00.000"), quarter = add("25%"), minute = add("00:01:05.000"), end = add("100%");
		WasuAdEngine.VideoSurface s1 = () -> "s1", s2 = () -> "s2";
		assertTrue(model.hasStart());
		assertTrue(model.hasEnd(0));

		assertSame(start, model.getStartAdBreak());
		assertSame(zero, model.getStartAdBreak());
		assertNull(model.getStartAdBreak());
		assertSame(start, model.getStartAdBreak(s1));
		assertSame(start, model.getStartAdBreak(s2));

		// 25% of 200000 ms is 50000. 49000 is too early and 50700 too late, so the match window
		// reaches at least 400 ms past the offset but not 700.
		assertNull(model.getAdBreak(49000, 200000));
		assertSame(quarter, model.getAdBreak(50400, 200000));
		assertNull(model.getAdBreak(50700, 200000));
		// 65999 ms still matches the break at 65 s, since it falls within the same second.
		assertSame(minute, model.getAdBreak(65999));
		assertSame(minute, model.getAdBreak(s1, 65000, 0));
		assertNull(model.getAdBreak(s1, 65000, 0));

		assertSame(end, model.getEndAdBreak());
		assertNull(model.getEndAdBreak());
		assertSame(end, model.getEndAdBreak(s2));

		model.refresh();
		assertSame(start, model.getStartAdBreak());
		assertSame(start, model.getStartAdBreak(s2));
		assertSame(end, model.getEndAdBreak());
	}

	@Test
	public void matchesOffsetsWithoutMillisecondsAndUnderNativeDigitLocales() {
		// A break whose offset is not a time is added first and must not disturb matching of the
		// others.
		add("#1");
		AdBreak plain = add("00:01:05"), late = add("00:02:10.000");
		assertSame(plain, model.getAdBreak(65400));
		assertSame(plain, model.getAdBreak(() -> "s1", 65400, 0));
		Locale locale = Locale.getDefault();
		// Under a locale with native digits, offsets must still parse: 00:02:10.000 is 130000 ms.
		Locale.setDefault(Locale.forLanguageTag("ar-EG"));
		try {
			assertTrue(model.hasEnd(130000));
			assertSame(late, model.getAdBreak(130000));
		} finally {
			Locale.setDefault(locale);
		}
	}
}
