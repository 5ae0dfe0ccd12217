/*
 * Tests StatTracker's beacons against a local HTTP collector that each test starts on a free port.
 * Every entity gets that collector as its host through at(), and the listener turns each finished
 * request into a "code url" line in a queue. answered() takes the next line and parses it into a
 * parameter map. The tests drive the tracker with timed sleeps and then check the counters and
 * durations in what was sent. The order of calls sets the timings, so each sleep between tracker
 * calls matters.
 */
package com.lorvirex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lorvirex.Entity;
import com.lorvirex.LoginV2;
import com.lorvirex.PlayV2;
import com.lorvirex.VideoView;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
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
public class StatTrackerTest {
	private HttpServer server;
	private String host;
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The listener fills this queue from the HTTP side while the test thread waits on it. A
	 * blocking queue lets poll() wait with a timeout instead of racing.
	 */
	private final LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<String>();
	private final OnHttpOverListener listener = new OnHttpOverListener() {
		public void OnHttpOver(Entity entity, String url, int responseCode) {
			answers.add(responseCode + " " + url);
		}
	};

	@Before
	public void startCollector() throws Exception {
		// Port 0 lets the system pick a free port, so parallel or repeated runs do not clash. The
		// real port is read back below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Every path gets 200 with a length of -1, which means no response body, so any
			// interface name the tracker uses is accepted.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		host = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stopCollector() {
		server.stop(0);
	}

	/** Waits for the next answered request and gives its interface name and parameters. */
	private Map<String, String> answered() throws Exception {
		// This waits up to ten seconds, and a missing or non-200 answer fails the test here. The
		// 4-character "200 " prefix is then cut off, leaving only the URL.
		String answer = answers.poll(10, TimeUnit.SECONDS);
		assertTrue(answer != null && answer.startsWith("200 "));
		URL url = new URL(answer.substring(4));
		Map<String, String> params = new HashMap<String, String>();
		// The path without its leading slash is stored under the empty key, e.g. "/playv2" becomes
		// "playv2". The tests read the interface name from there.
		params.put("", url.getPath().substring(1));
		for (String pair : url.getQuery().split("&")) {
			// The split limit of 2 keeps any '=' inside a value, and each value is URL-decoded.
			String[] kv = pair.split("=", 2);
			params.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
		}
		return params;
	}

	/**
	 * A video sends two beacons in either order. This asserts that one of them is playv2 and
	 * returns the one that is not playv2 (the videoview).
	 */
	private Map<String, String> videoViewOf(Map<String, String> a, Map<String, String> b) {
		assertEquals("playv2", (a.get("").equals("playv2") ? a : b).get(""));
		return a.get("").equals("videoview") ? a : b;
	}

	/**
	 * The entity's own type is returned, so it can be pointed at the collector inline inside a
	 * call.
	 */
	private <T extends Entity> T at(T entity) {
		entity.setHost(host);
		return entity;
	}

	@Test
	public void videoSessionSendsCacheTimePlayTimeAndStalls() throws Exception {
		StatTracker tracker = StatTracker.getInstance();
		VideoView view = at(new VideoView(context, listener));
		view.tvid = "7";
		// Timeline from NewVideo: 200 ms loading, 300 ms playing, a 100 ms stall, 200 ms playing,
		// then 100 ms paused. The lower bounds below match 200+100=300 ms of cacheTime and
		// 300+200=500 ms of playTime, and the single OnCache during play gives stutterCount 1.
		tracker.NewVideo(at(new PlayV2(context, listener)), view);
		Thread.sleep(200);
		tracker.OnPlay();
		Thread.sleep(300);
		tracker.OnCache();
		Thread.sleep(100);
		tracker.OnPlay();
		Thread.sleep(200);
		tracker.OnPause();
		Thread.sleep(100);
		tracker.endVideo();
		Map<String, String> sent = videoViewOf(answered(), answered());
		assertEquals("7", sent.get("tvid"));
		assertEquals("1", sent.get("stutterCount"));
		long cache = Long.parseLong(sent.get("cacheTime"));
		long play = Long.parseLong(sent.get("playTime"));
		assertTrue("cache " + cache, cache >= 300 && cache < 450);
		assertTrue("play " + play, play >= 500 && play < 700);

		// The next video is timed on its own.
		tracker.NewVideo(at(new PlayV2(context, listener)), at(new VideoView(context, listener)));
		tracker.endVideo();
		sent = videoViewOf(answered(), answered());
		assertEquals("0", sent.get("stutterCount"));
		assertEquals("0", sent.get("playTime"));
	}

	@Test
	public void loginBeaconsGoOutWhenTheirResultSaysSo() throws Exception {
		StatTracker tracker = StatTracker.getInstance();
		tracker.OnDevStart();
		// The 100 ms between OnDevStart and the login is the least initTime the first beacon may
		// report.
		Thread.sleep(100);
		LoginV2 now = at(new LoginV2(context, listener));
		now.loginResult = "3";
		tracker.OnLogin(now);
		Map<String, String> sent = answered();
		assertEquals("loginv2", sent.get(""));
		assertEquals("3", sent.get("loginResult"));
		assertTrue(sent.get("initTime"), Long.parseLong(sent.get("initTime")) >= 100);

		LoginV2 held = at(new LoginV2(context, listener));
		held.loginResult = "0";
		tracker.OnLogin(held);
		// A result of "0" must not be sent at once, so half a second with no request is expected.
		// OnStartOver then releases it. Its initTime of at least 600 covers the 100 ms sleep plus
		// that 500 ms wait.
		assertNull(answers.poll(500, TimeUnit.MILLISECONDS));
		tracker.OnStartOver();
		sent = answered();
		assertEquals("0", sent.get("loginResult"));
		assertTrue(sent.get("initTime"), Long.parseLong(sent.get("initTime")) >= 600);
	}
}
