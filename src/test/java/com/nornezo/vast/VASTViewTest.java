/*
 * Exercises VASTView end to end against a local AdServer under Robolectric. Each test registers
 * VAST XML and media files, adds a view to an activity's FrameLayout, and drives the main looper
 * with waitFor until the listener log or the server's request log shows the expected result.
 * Helpers build VAST documents whose impression, tracking and click URLs point back at the server
 * with macros in them, so the requests reveal how each macro was filled. Tests cover play order
 * and countdown, beacons, failures, play history rules, image views, request replacement and
 * detaching.
 */
package com.nornezo.vast;

import static com.nornezo.vast.AdServer.find;
import static com.nornezo.vast.AdServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornezo.authsdk.AuthSDK;
import com.nornezo.compfactory.WasuCompFactory;
import com.nornezo.module.datafetch.DataFetchModule;
import com.nornezo.module.http.HttpRequestModule;
import com.nornezo.module.log.WLog;
import com.nornezo.vast.db.VastDatabaseHelp;
import com.nornezo.vast.player.GifImage;
import com.nornezo.vast.util.RequestPamars;
import com.nornezo.vast.util.TimeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VASTViewTest {
	/**
	 * Added to an ad's AdOtherInfo extension to turn on the on-screen countdown.
	 */
	static final String COUNTDOWN = "<Countdown>true</Countdown>";
	private AdServer server;
	private FrameLayout root;

	static String vast(String... ads) {
		return "<VAST version=\"3.0\">" + String.join("", ads) + "</VAST>";
	}

	static String track(String e) {
		// Each beacon goes to /t/<event> with __IESID__ as its id, and the tests expect the ad id
		// there, as in /t/start?id=a1.
		return "<Tracking event=\"" + e + "\">$S/t/" + e + "?id=__IESID__</Tracking>";
	}

	/**
	 * One inline linear ad with an impression carrying the TV id, OS and material id macros, five
	 * progress beacons, a click beacon and one media file at $S plus path. The tests expect
	 * /imp?tv=tv1&os=0&m=a1 for ad a1, so the spaces around the CDATA URL must not reach the
	 * request.
	 */
	static String ad(String id, String dur, String type, String path, String info) {
		return "<Ad id=\"" + id + "\"><InLine><AdSystem>t</AdSystem><AdTitle>" + id + "</AdTitle>"
				+ "<Impression><![CDATA[ $S/imp?tv=__TVID__&os=__OS__&m=__MATERIALID__ ]]></Impression>"
				+ "<Creatives><Creative><Linear><Duration>" + dur + "</Duration><TrackingEvents>" + track("start")
				+ track("firstQuartile") + track("midpoint") + track("thirdQuartile") + track("complete")
				+ "</TrackingEvents><VideoClicks><ClickTracking>$S/t/click?id=__IESID__</ClickTracking></VideoClicks>"
				+ "<MediaFiles><MediaFile type=\"" + type + "\" width=\"640\" height=\"360\">$S" + path
				+ "</MediaFile></MediaFiles></Linear></Creative></Creatives><Extensions><Extension><AdOtherInfo>"
				+ info + "</AdOtherInfo></Extension></Extensions></InLine></Ad>";
	}

	@Before
	public void setUp() throws Exception {
		server = new AdServer();
		// A started activity gives the root a window, so views added to it are attached.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		root = new FrameLayout(activity);
		activity.setContentView(root);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private VASTView show(String path, int resid, AdServer.Events ev) throws Exception {
		// The path passed in ends in ? because the view appends its own query, giving requests
		// such as /vast?pos=0&maxc=5&muid=...
		VASTView view = new VASTView(root.getContext(), "tv1", server.url(path), 0, resid, new RequestPamars(), ev);
		root.addView(view);
		return view;
	}

	/** An mp4 ad of 4 s then a png ad of 2 s with a countdown and a link button. */
	private VASTView startVideoThenImage(AdServer.Events ev) throws Exception {
		// Chained puts: the 4 s mp4 known to the media shadow, the PNG, and the VAST document
		// listing both ads in play order.
		server.video("/v.mp4", 4000).put("/p.png", AdServer.png()).put("/vast", vast(
				ad("a1", "00:00:04", "video/mp4", "/v.mp4", COUNTDOWN),
				ad("a2", "00:00:02", "image/png", "/p.png", COUNTDOWN + "<SupportClick>true</SupportClick>")));
		VASTView view = show("/vast?", 0, ev);
		// The view reports loaded before it has a surface; started is awaited only after
		// createSurface hands its SurfaceView the surface.
		waitFor(0, () -> ev.log.contains("loaded"));
		AdServer.createSurface(view);
		waitFor(0, () -> ev.log.contains("started"));
		return view;
	}

	@Test
	public void playsCreativesInOrderWithCountdownPauseAndStop() throws Exception {
		AdServer.Events ev = new AdServer.Events();
		VASTView view = startVideoThenImage(ev);
		// The reported duration is the first creative's 4 s, given in ms.
		assertEquals(4000, ev.property.duration());
		assertTrue(server.hits.get(0).startsWith("/vast?pos=0&maxc=5&muid="));
		// After 1 s of the 6 s total (4 s video plus 2 s picture), the countdown shows 5, or 6
		// when the remaining time is rounded up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		TextView countdown = find(view, TextView.class);
		String shown = countdown.getText().toString();
		assertTrue(shown, shown.matches("广告剩余 [56] 秒"));

		// While paused, the looper clock moves 2 s but the countdown text must stay as it was.
		view.pauseAd();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(shown, countdown.getText().toString());
		view.resumeAd();
		// Resuming lets the video finish. The second started is the PNG ad, and stopped follows
		// once its 2 s have run.
		waitFor(100, () -> ev.log.contains("stopped"));
		assertEquals("[loaded, started, pause, resume, started, stopped]", ev.log.toString());
		// Once the picture is on screen, the SurfaceView is gone and the ImageView holds the
		// decoded PNG.
		assertNull(find(view, SurfaceView.class));
		assertNotNull(find(view, ImageView.class).getDrawable());
		// Calling stopAd on an ad that has already ended must still leave stopped as the last
		// event.
		view.stopAd();
		assertEquals("stopped", ev.log.get(ev.log.size() - 1));

		AdServer.Events gif = new AdServer.Events();
		// PNG bytes are served under the image/gif type, and the view is expected to show them in
		// a GifImage.
		server.put("/g.gif", AdServer.png()).put("/gif", vast(ad("g1", "00:00:01", "image/gif", "/g.gif", COUNTDOWN)));
		VASTView gifView = show("/gif?", 0, gif);
		waitFor(100, () -> gif.log.contains("stopped"));
		assertNotNull(find(gifView, GifImage.class));
		// Two more seconds after the end must add no further events.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals("[loaded, started, stopped]", gif.log.toString());

		AdServer.Events gone = new AdServer.Events();
		// destroyAd is called right after construction, before the fetch can return; the sleep and
		// idle give a late result time to land, and no callback may follow.
		show("/gif?", 0, gone).destroyAd();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertTrue(gone.log.isEmpty());
	}

	@Test
	public void fillsMacrosWithValuesHoldingADollarSign() throws Exception {
		// The ad id a$1 holds a dollar sign, which Java regex replacement strings treat as a group
		// reference; the impression and start beacon must carry it literally.
		server.put("/p.png", AdServer.png()).put("/vast", vast(ad("a$1", "00:00:01", "image/png", "/p.png", "")));
		show("/vast?", 0, new AdServer.Events());
		waitFor(0, () -> server.hit("/imp?tv=tv1&os=0&m=a$1") && server.hit("/t/start?id=a$1"));
	}

	@Test
	public void gifThenPictureThenGifEachShowWithTheirCountdownAndTheAdEnds() throws Exception {
		AdServer.Events ev = new AdServer.Events();
		server.put("/g.gif", AdServer.png()).put("/p.png", AdServer.png()).put("/mixed", vast(
				ad("g1", "00:00:01", "image/gif", "/g.gif", COUNTDOWN), ad("p1", "00:00:01", "image/png", "/p.png", COUNTDOWN),
				ad("g2", "00:00:01", "image/gif", "/g.gif?2", COUNTDOWN)));
		// As the ad engine builds it: the ad ends when its last creative has played.
		VASTView view = new VASTView(root.getContext(), "tv1", server.url("/mixed?"), 0, 0, new RequestPamars(), true, ev);
		root.addView(view);
		// The plain picture (an ImageView that is not a GifImage) is the second ad. The third ad's
		// GIF is told apart from the first by its /g.gif?2 request.
		waitFor(100, () -> find(view, ImageView.class) != null && !(find(view, ImageView.class) instanceof GifImage));
		assertNotNull(find(view, TextView.class));
		waitFor(100, () -> find(view, GifImage.class) != null && server.hit("/g.gif?2"));
		waitFor(100, () -> ev.log.contains("stopped"));
		// One started per creative, with one loaded and one stopped for the whole ad.
		assertEquals("[loaded, started, started, started, stopped]", ev.log.toString());
	}

	@Test
	public void sendsImpressionQuartilesCompleteAndClickWithMacros() throws Exception {
		AdServer.Events ev = new AdServer.Events();
		VASTView view = startVideoThenImage(ev);
		waitFor(100, () -> ev.log.contains("stopped"));
		TextView more = null;
		// The link button is searched among direct children only, matched by its label.
		for (int i = 0; i < view.getChildCount(); i++) {
			if (view.getChildAt(i) instanceof TextView && "了解更多详情＞".equals(((TextView) view.getChildAt(i)).getText().toString())) {
				more = (TextView) view.getChildAt(i);
			}
		}
		more.performClick();
		// The listener event is checked at once, while the click beacon, sent for the picture ad
		// a2 that is showing, is awaited.
		assertTrue(ev.log.contains("click"));
		waitFor(0, () -> server.hit("/t/click?id=a2"));
		// The 4 s video is expected to reach every listed beacon; the 2 s picture is expected to
		// send start and thirdQuartile, while line below requires it never sends complete.
		for (String hit : new String[]{"/imp?tv=tv1&os=0&m=a1", "/t/start?id=a1", "/t/firstQuartile?id=a1",
				"/t/midpoint?id=a1", "/t/complete?id=a1", "/imp?tv=tv1&os=0&m=a2", "/t/start?id=a2", "/t/thirdQuartile?id=a2"}) {
			waitFor(0, () -> server.hit(hit));
		}
		// The request list is the failure message, so the requests actually received show up on
		// failure.
		assertFalse(server.hits.toString(), server.hit("/t/complete?id=a2"));
	}

	@Test
	public void failedForeignOrEmptyAnswers() throws Exception {
		AdServer.Events failed = new AdServer.Events();
		// Three views run together: a 404, a reply that is XML but not VAST, and a VAST document
		// with no ads.
		show("/missing?", 0, failed);
		AdServer.Events foreign = new AdServer.Events();
		server.put("/rss", "<rss version=\"2.0\"/>");
		show("/rss?", 0, foreign);
		AdServer.Events empty = new AdServer.Events();
		server.put("/empty", vast());
		VASTView emptyView = show("/empty?", android.R.drawable.ic_delete, empty);
		// Waits until every listener has logged something, then each must have logged exactly one
		// event.
		waitFor(0, () -> !failed.log.isEmpty() && !foreign.log.isEmpty() && !empty.log.isEmpty());
		assertEquals("[error]", failed.log.toString());
		assertEquals("[error]", foreign.log.toString());
		// A document with no ads ends as stopped, not error, and the view shows the background
		// resource it was given.
		assertEquals("[stopped]", empty.log.toString());
		assertNotNull(emptyView.getBackground());
	}

	@Test
	public void recordsPlayedAdsAndSkipsOutOfDateOrCappedOnes() throws Exception {
		// The play-history database is set up with a context before any ad is recorded or looked
		// up.
		VastDatabaseHelp.getInstance().init(root.getContext());
		AdServer.Events first = new AdServer.Events();
		server.put("/p1.png", AdServer.png()).put("/one", vast(ad("p1", "00:00:01", "image/png", "/p1.png", "")));
		show("/one?", 0, first);
		waitFor(0, () -> first.log.contains("started"));
		String today = TimeUtil.getStringDate(System.currentTimeMillis());
		// Showing p1 records it as played on today's date.
		assertTrue(VastDatabaseHelp.getInstance().isPlayedSince("p1", today));

		AdServer.Events next = new AdServer.Events();
		// Four entries: old, whose end date is past; p1, already played today and given a
		// FrequencyPeriod of 1; new, inside its date range; and a backup list. Only new's media is
		// expected to be fetched.
		server.put("/new.png", AdServer.png()).put("/b.png", AdServer.png()).put("/rules", vast(
				ad("old", "00:00:01", "image/png", "/old.png", "<EndDate>2000-01-01</EndDate>"),
				ad("p1", "00:00:01", "image/png", "/p1b.png", "<FrequencyPeriod>1</FrequencyPeriod>"),
				ad("new", "00:00:01", "image/png", "/new.png", "<StartDate>2000-01-01</StartDate><EndDate>2999-12-31</EndDate>"),
				"<BackupAdList>" + ad("b", "00:00:01", "image/png", "/b.png", "") + "</BackupAdList>"));
		show("/rules?", 0, next);
		waitFor(0, () -> next.log.contains("started"));
		assertTrue(server.hit("/new.png"));
		// None of the skipped ads' media, nor the backup's, may be requested while a regular ad
		// qualifies.
		assertFalse(server.hits.toString(), server.hit("/old.png") || server.hit("/p1b.png") || server.hit("/b.png"));

		AdServer.Events backup = new AdServer.Events();
		server.put("/backup", vast(ad("old", "00:00:01", "image/png", "/old.png", "<EndDate>2000-01-01</EndDate>"),
				"<BackupAdList>" + ad("b", "00:00:01", "image/png", "/b.png", "") + "</BackupAdList>"));
		// With its only regular ad out of date, the backup ad is played.
		show("/backup?", 0, backup);
		waitFor(0, () -> backup.log.contains("started"));
		assertTrue(server.hit("/b.png"));
	}

	@Test
	public void logoStartViewShowsTheImageAtItsSize() throws Exception {
		server.put("/logo.png", AdServer.png());
		Context context = root.getContext();
		// Sets up the logging, HTTP, data-fetch and auth singletons with the context before the
		// factory is used.
		WLog.getInstance().init(context);
		HttpRequestModule.getInstance().init(context);
		DataFetchModule.getInstance().init(context);
		AuthSDK.getInstance().init(context);
		// Asks for an image ad of 320x180 with a click URL; the image view's layout params must
		// keep that requested size.
		View view = new WasuCompFactory().createImageAdView(context, server.url("/logo.png"), "http://click", 320, 180, 1, new RequestPamars());
		assertTrue(view instanceof VASTLogoStartView);
		ImageView image = find(view, ImageView.class);
		waitFor(0, () -> image.getDrawable() != null);
		assertEquals(320, image.getLayoutParams().width);
		assertEquals(180, image.getLayoutParams().height);
	}

	@Test
	public void initAdReplacesTheRequestStillRunning() throws Exception {
		// initAd asks its fixed ad server, which a proxy setting points at this machine.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", server.url("").replaceAll(".*:", ""));
		try {
			// /vast answers the view's own request with a1, while /d/vast/3.0 is the path the
			// proxied request from initAd reaches, answered with b1.
			server.put("/a.png", AdServer.png()).put("/b.png", AdServer.png())
					.put("/vast", vast(ad("a1", "00:00:02", "image/png", "/a.png", "")))
					.put("/d/vast/3.0", vast(ad("b1", "00:00:02", "image/png", "/b.png", "")));
			AdServer.Events ev = new AdServer.Events();
			// initAd is called right after construction. The expected log begins with stopped,
			// then loaded and started for b1, and a1's picture is never fetched.
			show("/vast?", 0, ev).initAd(640, 360, "normal", 0);
			waitFor(0, () -> server.hit("/b.png") && ev.log.contains("started"));
			// Extra real time and idling give any late result of the first request a chance to
			// arrive, so the final log shows it was dropped.
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("[stopped, loaded, started]", ev.log.toString());
			assertFalse(server.hit("/a.png"));
		} finally {
			// Cleared in finally so the proxy setting does not carry over into other tests in the
			// same JVM.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	@Test
	public void aPictureArrivingAfterDetachAndReattachIsDropped() throws Exception {
		AdServer.Events ev = new AdServer.Events();
		server.put("/p.png", AdServer.png()).put("/one", vast(ad("p1", "00:00:01", "image/png", "/p.png", "")));
		VASTView view = show("/one?", 0, ev);
		waitFor(0, () -> ev.log.contains("loaded"));
		// The view is detached and reattached after loaded; the picture fetched after that must
		// not produce started.
		root.removeView(view);
		root.addView(view);
		waitFor(0, () -> server.hit("/p.png"));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[loaded]", ev.log.toString());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void linkButtonTextIsSixteenScaledPixels() throws Exception {
		AdServer.Events ev = new AdServer.Events();
		server.put("/p.png", AdServer.png()).put("/link", vast(ad("p1", "00:00:01", "image/png", "/p.png",
				"<SupportClick>true</SupportClick>")));
		VASTView view = show("/link?", 0, ev);
		waitFor(0, () -> find(view, TextView.class) != null);
		// 16 sp converted with scaledDensity at xhdpi, with a 0.5 px tolerance for rounding.
		assertEquals(16 * VASTView.m.scaledDensity, find(view, TextView.class).getTextSize(), 0.5f);
	}
}
