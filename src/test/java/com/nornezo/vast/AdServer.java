/*
 * Runs an HTTP server on a free loopback port for Robolectric tests. A test registers bodies by
 * path with put or video and points the code under test at url(path). The server answers 200 with
 * that body or 404, and logs every request URI in hits. Static helpers drive the main looper until
 * a condition holds, search views depth-first, hand a SurfaceView its fake surface and build a
 * small PNG. Events records listener callbacks as names, in order. The server starts in the
 * constructor and runs until stop().
 */
package com.nornezo.vast;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.nornezo.comp.ad.AdView;
import com.nornezo.comp.ad.AdViewListener;
import com.nornezo.vast.model.AdExtension;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** A local ad server for the tests: serves what a test puts, logs every request. */
public class AdServer {
	/**
	 * Request URIs with their query, in arrival order. A copy-on-write list lets the server's
	 * handler thread append while the test thread reads.
	 */
	public final List<String> hits = new CopyOnWriteArrayList<String>();
	/**
	 * Keyed by path only, so a request's query string plays no part in choosing the body: /g.gif?2
	 * is served what was put for /g.gif.
	 */
	private final Map<String, byte[]> bodies = new ConcurrentHashMap<String, byte[]>();
	private final HttpServer server;

	public AdServer() throws Exception {
		// Port 0 lets the system pick a free port, and url reads the actual port back from the
		// server.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			hits.add(ex.getRequestURI().toString());
			byte[] body = bodies.get(ex.getRequestURI().getPath());
			// A length of -1 tells HttpServer to send no body, which is what the 404 case needs.
			ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public AdServer put(String path, String body) {
		return put(path, body.replace("$S", url("")).getBytes());
	}

	public AdServer put(String path, byte[] body) {
		bodies.put(path, body);
		return this;
	}

	/** Serves an mp4 that ShadowMediaPlayer plays for ms. */
	public AdServer video(String path, int ms) {
		// Registers the duration with ShadowMediaPlayer under the same URL the player will be
		// given, so playback of that source lasts ms; the single served byte only has to exist.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url(path)), new ShadowMediaPlayer.MediaInfo(ms, 0));
		return put(path, new byte[1]);
	}

	public boolean hit(String prefix) {
		// Matches by prefix, so a check such as /imp?tv=tv1 still succeeds when more parameters
		// follow.
		for (String h : hits) if (h.startsWith(prefix)) return true;
		return false;
	}

	public void stop() {
		server.stop(0);
	}

	public static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// An 8x8 bitmap compressed to PNG is enough for image decoding to yield a drawable.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Runs main-looper work (advancing its clock by step ms each round) until cond holds. */
	public static void waitFor(long step, Callable<Boolean> cond) throws Exception {
		// At most 400 rounds of at least 25 ms real sleep each, so a test fails after roughly ten
		// seconds without the condition.
		for (int i = 0; i < 400; i++) {
			// Step 0 only runs tasks already due, while a positive step also moves the looper
			// clock forward, which drives timers such as the countdown.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
			if (cond.call()) return;
			// Real time passes here so that background work, such as HTTP fetches, can post its
			// results to the main looper before the next round.
			Thread.sleep(25);
		}
		fail("timed out");
	}

	/** The first child of the given type, searched depth-first. */
	public static <T extends View> T find(View v, Class<T> type) {
		// The root itself counts, so a matching view passed in is returned as is; null comes back
		// when nothing in the tree matches.
		if (type.isInstance(v)) return type.cast(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) return t;
			}
		}
		return null;
	}

	/** Gives the ad's SurfaceView its surface, as the window would. */
	public static void createSurface(View root) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(find(root, SurfaceView.class)).getFakeSurfaceHolder();
		// Calling surfaceCreated on every registered callback stands in for the window creating
		// the surface, which is what lets video playback begin.
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) cb.surfaceCreated(holder);
	}

	/** Logs the events of an ad view by name. */
	public static class Events implements AdViewListener {
		public final List<String> log = new CopyOnWriteArrayList<String>();
		public AdView.Property property;

		/**
		 * Keeps the loaded property so tests can read the ad's duration from it.
		 */
		public void AdLoaded(AdView.Property p) { property = p; log.add("loaded"); }
		public void AdStarted(AdExtension e) { log.add("started"); }
		public void AdStopped() { log.add("stopped"); }
		public void AdSkipped() { log.add("skipped"); }
		public void AdError() { log.add("error"); }
		public void AdClickThru(AdExtension e) { log.add("click"); }
		public void AdUserClose() { log.add("close"); }
		public void AdPause() { log.add("pause"); }
		public void AdResume() { log.add("resume"); }
	}
}
