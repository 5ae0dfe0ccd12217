/*
 * Tests PlayLogic, which sends playback beacons as GET query strings to the configured destination
 * address. A local HttpServer at /gs collects them, queuing each raw query; beacon parses queries
 * into maps kept in beacons and waits until the one with play ID p and serial sn has arrived. The
 * tests drive plays through beginLoading, setMetaData, openSuccess, state changes and end, then
 * check beacon fields for video on demand with a position provider, live, time-shift and ad plays,
 * for events and errors sent when the play is hidden, and for a failed open. Timings in the
 * beacons depend on real elapsed time, hence the sleeps.
 */
package com.alnonia.videotracker.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alnonia.videotracker.VideoTracker;
import com.alnonia.videotracker.config.VideoTrackerConfig;
import com.alnonia.videotracker.entity.MetaInfo;
import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.entity.VodMetaInfo;
import com.alnonia.videotracker.provider.IShiftInfoProvider;
import com.alnonia.videotracker.provider.IVodInfoProvider;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayLogicTest {
	private HttpServer server;
	private final LinkedBlockingQueue<String> queries = new LinkedBlockingQueue<String>();
	private final List<Map<String, String>> beacons = new ArrayList<Map<String, String>>();
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void startCollector() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/gs", exchange -> {
			// A length of -1 means no response body; the query is queued after the exchange is
			// closed, so the reply is not held back.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
			queries.add(exchange.getRequestURI().getRawQuery());
		});
		server.start();
		VideoTrackerConfig.setDestinationAddress("http://127.0.0.1:" + server.getAddress().getPort() + "/gs");
	}

	@After
	public void stopCollector() {
		VideoTrackerConfig.setDestinationAddress();
		// onLogPost is static, so it is cleared for later tests.
		VideoTracker.onLogPost = null;
		server.stop(0);
	}

	/** Waits for the beacon of the play with that serial number. */
	private Map<String, String> beacon(String playID, int sn) throws Exception {
		// One 10 s deadline covers all polls in this call, not each poll.
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			// Parsed beacons are searched first, since an earlier call may already have read past
			// the one wanted.
			for (Map<String, String> beacon : beacons) {
				if (playID.equals(beacon.get("p")) && String.valueOf(sn).equals(beacon.get("sn")))
					return beacon;
			}
			// Once the deadline has passed, the timeout is negative and poll returns null at once
			// if nothing is queued.
			String query = queries.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
			if (query == null)
				throw new AssertionError("no beacon " + sn + " of " + playID + " in " + beacons);
			Map<String, String> beacon = new HashMap<String, String>();
			for (String pair : query.split("&")) {
				// A limit of 2 keeps any = inside the value; a pair with no = maps its key to
				// null.
				String[] kv = pair.split("=", 2);
				beacon.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : null);
			}
			beacons.add(beacon);
		}
	}

	private static VideoInfo video(String id) {
		VideoInfo info = new VideoInfo();
		info.VideoID = id;
		info.VideoName = "name " + id;
		return info;
	}

	private static MetaInfo meta(MetaInfo meta, int kbps, boolean changeable) {
		meta.bitrateKbps = kbps;
		meta.isBitrateChangeable = changeable;
		meta.framesPerSecond = 25;
		return meta;
	}

	private static VodMetaInfo vod(double duration) {
		VodMetaInfo meta = new VodMetaInfo();
		meta.videoDuration = duration;
		return meta;
	}

	static class VodProvider implements IVodInfoProvider {
		/**
		 * Volatile because the test thread changes the position while PlayLogic may read it from
		 * another thread.
		 */
		volatile double position = 0;
		public double getPosition() { return position; }
		public double getBitrate() { return 800; }
		public double getFramesPerSecond() { return 24; }
	}

	@Test
	public void vodPlaySendsPlayBufferingAndClipData() throws Exception {
		VodProvider provider = new VodProvider();
		PlayLogic play = new PlayLogic("vod1", null, "vd", "sd", video("v1"), provider, "vopl", context);
		// Loading sends beacon 1 at once, with f=1.
		play.beginLoading();
		Map<String, String> loading = beacon("vod1", 1);
		// Arrival of beacon 1 marks the start for timing beacon 2.
		long loadingAt = System.nanoTime();
		assertEquals("vopl", loading.get("gscm"));
		assertEquals("1", loading.get("f"));
		assertEquals("v1", loading.get("vd"));

		// 100 s duration, 800 kbps, bitrate changeable, 25 fps in the metadata.
		play.setMetaData(meta(vod(100), 800, true));
		play.openSuccess();
		play.OnCurrentStateChanged("playing");
		Thread.sleep(1500);
		play.OnCurrentStateChanged("buffering");
		// Changed during buffering, so the later viewing counts at 50 s.
		provider.position = 50;
		Thread.sleep(600);
		play.OnCurrentStateChanged("playing");
		Thread.sleep(600);
		play.OnCurrentStateChanged("seeking");

		// After opening, the sends ramp up from 5 s; state changes inside 5 s send nothing.
		Map<String, String> tick = beacon("vod1", 2);
		double gap = (System.nanoTime() - loadingAt) / 1e9;
		// 4 to 6.5 s allows for the 5 s first send plus slack; the 2.7 s of state changes above
		// all fall before it.
		assertTrue("tick after " + gap, gap > 4 && gap < 6.5);
		// About 2.1 s of playing, 1.5 s then 0.6 s, given as 2.
		assertEquals("2", tick.get("pt"));

		play.end(true);
		Map<String, String> last = beacon("vod1", 3);
		// f is 0 on the end beacon, against 1 at loading and 2 after a failed open.
		assertEquals("0", last.get("f"));
		assertEquals("2", last.get("pt"));
		assertEquals("1", last.get("s"));
		assertEquals("1", last.get("ss"));
		// d is the duration from the metadata.
		assertEquals("100", last.get("d"));
		// 50 clips of 2 s: clips 0 and 25 viewed once.
		assertEquals("0~10ce10ce", last.get("cv"));
		// 2 of 50 clips viewed gives 2 / 50 = 0.04.
		assertEquals("0.04", last.get("vr"));
		// The bitrate 800 followed by the seconds played at it, somewhere in 2.x.
		assertTrue(last.get("r"), last.get("r").matches("800!2\\.[0-9]~"));
		assertEquals("800.0", last.get("cr"));
		// 24.00 is the provider's frame rate, not the metadata's 25.
		assertEquals("24.00", last.get("af"));
		assertEquals("1", last.get("pc"));
	}

	@Test
	public void liveShiftAndAdPlaysSendTheirBeacons() throws Exception {
		PlayLogic live = new PlayLogic("live1", null, "vd", "sd", video("ch1"), null, "lvpl", context);
		live.setMetaData(meta(new MetaInfo(), 1500, false));
		live.openSuccess();
		live.OnCurrentStateChanged("playing");
		Thread.sleep(1200);
		live.end(true);
		Map<String, String> liveBeacon = beacon("live1", 2);
		assertEquals("lvpl", liveBeacon.get("gscm"));
		assertEquals("1", liveBeacon.get("pt"));
		// 1500 kbps for about 1.2 s of playing, given as 1.
		assertEquals("1500!1~", liveBeacon.get("r"));
		// A live play sends no clip-view field.
		assertFalse(liveBeacon.containsKey("cv"));

		// 10:00:30 today, which falls in minute 600 of the day.
		final Calendar at = Calendar.getInstance();
		at.set(Calendar.HOUR_OF_DAY, 10);
		at.set(Calendar.MINUTE, 0);
		at.set(Calendar.SECOND, 30);
		PlayLogic shift = new PlayLogic("shift1", "live1", "vd", "sd", video("ch1"), new IShiftInfoProvider() {
			public Date getPosition() { return at.getTime(); }
			public double getBitrate() { return 1500; }
			public double getFramesPerSecond() { return 25; }
		}, "sfpl", context);
		shift.setMetaData(meta(new MetaInfo(), 1500, false));
		shift.openSuccess();
		shift.OnCurrentStateChanged("playing");
		Thread.sleep(1200);
		shift.end(true);
		// Minute 600 of the day viewed; the clips grew past the first 30 to hold it.
		assertEquals("600~10cj", beacon("shift1", 2).get("cv"));

		// The second argument is the parent play, reported in the ad's beacons as pp.
		PlayLogic ad = new PlayLogic("ad1", "vod9", "vd", "sd", video("a1"), null, "adpl", context);
		ad.beginLoading();
		// b is 1 while the ad loads and 0 at its end.
		assertEquals("1", beacon("ad1", 1).get("b"));
		ad.setMetaData(meta(vod(15), 600, false));
		ad.openSuccess();
		ad.end(true);
		Map<String, String> adBeacon = beacon("ad1", 2);
		assertEquals("adpl", adBeacon.get("gscm"));
		assertEquals("vod9", adBeacon.get("pp"));
		assertEquals("0", adBeacon.get("b"));
		assertEquals("15.0", adBeacon.get("d"));

		PlayLogic content = new PlayLogic("vod9", null, "vd", "sd", video("v9"), null, "vopl", context);
		AdvStatusInfo adv = new AdvStatusInfo();
		adv.advPlayID = "ad1";
		adv.videoInfo = video("a1");
		// Adding ad info sends a beacon on the content play at once, with adc 1, ab 1 and the ad's
		// video ID as ba.
		content.addAdvertismentInfo(adv);
		Map<String, String> during = beacon("vod9", 1);
		assertEquals("1", during.get("adc"));
		assertEquals("1", during.get("ab"));
		assertEquals("a1", during.get("ba"));
		// An unknown ad ID is not found, so nothing ends.
		assertFalse(content.notifyAdvEnd("other", true));
		// An ID equal in content, not the same string, finds the ad.
		assertSame(adv, content.getVideoResult().getAdvStatusInfo(new String("ad1")));
		assertTrue(content.notifyAdvEnd(new String("ad1"), true));
		content.end(true);
		Map<String, String> after = beacon("vod9", 2);
		assertEquals("0", after.get("ab"));
		// After the ad has ended, ab is 0 and ba is -.
		assertEquals("-", after.get("ba"));
	}

	@Test
	public void eventsAndErrorsGoOutWithTheSendForcedByHiding() throws Exception {
		// 33 characters long, a length the calls below refuse.
		String longName = "123456789012345678901234567890123";
		PlayLogic play = new PlayLogic("ev1", null, "vd", "sd", video("v5"), null, "vopl", context);
		assertTrue(play.traceEvent("seek", "ui", "bar", 1));
		// A name that is too long, or a null second argument, is refused.
		assertFalse(play.traceEvent(longName, "ui", "bar", 1));
		assertFalse(play.traceEvent("seek", null, "bar", 1));
		// beginEvent returns an ID for endEvent, or -1 when refused.
		int id = play.beginEvent("watch", "ui", "ad", 0);
		assertEquals(-1, play.beginEvent("watch", "ui", longName, 0));
		Thread.sleep(300);
		assertTrue(play.endEvent(id));
		// An event can be ended only once.
		assertFalse(play.endEvent(id));
		assertTrue(play.onError("net"));
		// Errors of one kind are counted, so e reads net!2.
		assertTrue(play.onError("net"));
		assertFalse(play.onError(longName));

		// Hiding the play forces a send of the traced events and errors.
		play.setVisibility(false);
		Map<String, String> hidden = beacon("ev1", 1);
		String[] actions = hidden.get("ac").split("~");
		// The one-off trace has 0 where the begun event below shows about 0.3 s from the 300 ms
		// sleep.
		assertEquals("seek!ui!bar!1!0!0!1", actions[0]);
		assertTrue(actions[1], actions[1].matches("watch!ui!ad!0!1!0\\.[3-9][0-9]!1"));
		assertEquals("net!2~", hidden.get("e"));

		// The played count is kept per video ID: v5 was already played by ev1, so ev2 counts 2
		// while v6 counts 1.
		assertEquals(2, new PlayLogic("ev2", null, "vd", "sd", video("v5"), null, "vopl", context).getPlayedCount());
		assertEquals(1, new PlayLogic("ev3", null, "vd", "sd", video("v6"), null, "vopl", context).getPlayedCount());
	}

	@Test
	public void failedOpenEndsThePlayWithFailureType() throws Exception {
		final List<String> log = new ArrayList<String>();
		// Captures log lines so the message about the failed play can be checked.
		VideoTracker.onLogPost = new VideoTracker.OnLogPost() {
			public void log(String msg) { log.add(msg); }
		};
		PlayLogic play = new PlayLogic("fail1", null, "vd", "sd", video("v7"), null, "vopl", context);
		play.beginLoading();
		beacon("fail1", 1);
		play.openFailed();
		// An open that fails ends the play with f=2.
		assertEquals("2", beacon("fail1", 2).get("f"));
		assertTrue(log.contains("是否播放失败:true"));
	}
}
