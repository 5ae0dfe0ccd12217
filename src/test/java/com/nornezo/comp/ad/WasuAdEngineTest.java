/*
 * Tests the WasuAdEngine singleton against AdServer, which serves canned VMAP, UE JSON, pictures
 * and video and records every request path in hits. vmap() and brk() build VMAP documents whose
 * AdTagURI is "$S" followed by a tag path, and the tests expect the engine's ad requests to reach
 * that path on the same server. Since the engine outlives tests and test classes, setUp and the
 * retry test reset its fields by reflection before each run. waitFor polls until an asynchronous
 * load or request has happened.
 */
package com.nornezo.comp.ad;

import static com.nornezo.vast.AdServer.find;
import static com.nornezo.vast.AdServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nornezo.authsdk.AuthSDK;
import com.nornezo.module.datafetch.DataFetchModule;
import com.nornezo.module.http.HttpRequestModule;
import com.nornezo.module.log.WLog;
import com.nornezo.ue.UEView;
import com.nornezo.vast.AdServer;
import com.nornezo.vast.VASTView;
import com.nornezo.vmap.model.VMAPModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WasuAdEngineTest {
	/**
	 * This is the same instance for every test, so state such as a loaded VMAP or a retry delay
	 * would leak between tests without the resets below.
	 */
	private final WasuAdEngine engine = WasuAdEngine.getInstance();
	private final AdServer.Events ev = new AdServer.Events();
	private AdServer server;
	private FrameLayout root;

	/**
	 * This joins the given breaks into one VMAP. With no argument it yields an empty VMAP, as the
	 * bkbm test uses for the main URL.
	 */
	static String vmap(String... breaks) {
		return "<vmap:VMAP xmlns:vmap=\"http://www.iab.net/videosuite/vmap\" version=\"1.0\">" + String.join("", breaks) + "</vmap:VMAP>";
	}

	/**
	 * timeOffset takes "start", "end" or an hh:mm:ss position. The tag path may already carry a
	 * query ("/mid?x=1"), end with "?" or have none ("/tail").
	 */
	static String brk(String offset, String tag) {
		return "<vmap:AdBreak timeOffset=\"" + offset + "\" breakType=\"linear\" breakId=\"b\"><vmap:AdSource id=\"s\">"
				+ "<vmap:AdTagURI templateType=\"vast3\"><![CDATA[ $S" + tag + " ]]></vmap:AdTagURI></vmap:AdSource></vmap:AdBreak>";
	}

	static Map<String, String> map(String key, String value) {
		Map<String, String> m = new HashMap<String, String>();
		m.put(key, value);
		return m;
	}

	@Before
	public void setUp() throws Exception {
		server = new AdServer();
		// The activity is driven through setup() so that root is attached to a real window before
		// ad views are added to it.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		root = new FrameLayout(activity);
		activity.setContentView(root);
		Context app = activity.getApplicationContext();
		WLog.getInstance().init(app);
		HttpRequestModule.getInstance().init(app);
		DataFetchModule.getInstance().init(app);
		AuthSDK.getInstance().init(app);
		// This tvid is expected in every ad request as "&tvid=tv9", ahead of the configured
		// parameters.
		AuthSDK.getInstance().saveValue("tvid", "tv9");
		// The singleton keeps the VMAP of earlier test classes (the example's has a head ad): start from none.
		java.lang.reflect.Field model = WasuAdEngine.class.getDeclaredField("vastAD");
		model.setAccessible(true);
		model.set(engine, null);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The prol=app1 direct parameter is expected after tvid in each ad request unless it is
	 * removed later.
	 */
	private void initVast(String vmapPath) {
		engine.init(root.getContext(), AdConfig.builder().adType(AdConfig.AdType.VAST)
				.vmapUrl(server.url(vmapPath)).directParams(map("prol", "app1")).build());
	}

	/** The head ad, once the VMAP just loaded replaces the engine's previous one. */
	private AdView head() throws Exception {
		// A one-element array lets the lambda store the view it got.
		AdView[] ad = new AdView[1];
		// This polls for the ad at position 0 of a 60 s video until the VMAP has loaded and a head
		// ad is returned.
		waitFor(0, () -> (ad[0] = engine.getVideoAd(0, 60000, ev)) != null);
		return ad[0];
	}

	private List<String> requests(String prefix) {
		List<String> list = new ArrayList<String>();
		for (String h : server.hits) if (h.startsWith(prefix)) list.add(h);
		return list;
	}

	@Test
	public void vastEngineGivesEachVmapBreakOnceAtItsPosition() throws Exception {
		server.put("/vmap", vmap(brk("start", "/head?"), brk("00:00:05", "/mid?x=1"), brk("end", "/tail")));
		initVast("/vmap");
		assertTrue(head() instanceof VASTView);
		assertTrue(engine.hasHeadVideoAd());
		// Each break is handed out once: a second request at 0 gives nothing, 4000 ms falls before
		// the 5 s break, 5300 ms is past it and gets the mid ad, and 5600 ms gets nothing because
		// it was already used.
		assertNull(engine.getVideoAd(0, 60000, ev));
		assertNull(engine.getVideoAd(4000, 60000, ev));
		assertNotNull(engine.getVideoAd(5300, 60000, ev));
		assertNull(engine.getVideoAd(5600, 60000, ev));
		assertTrue(engine.hasTailVideoAd(60000));
		// Position -1 asks for the end break, which is also given only once.
		assertNotNull(engine.getVideoAd(-1, 60000, ev));
		assertNull(engine.getVideoAd(-1, 60000, ev));
		// Four requests are expected: the VMAP plus the three tag URLs.
		waitFor(0, () -> requests("/").size() == 4);
		// The engine adds pos, maxc and muid to each tag URL. It uses '&' after an existing query
		// such as x=1 and adds '?' when there is none, as for /tail.
		assertTrue(server.hits.toString(), server.hit("/head?pos=0&maxc=5&muid="));
		assertTrue(requests("/head?").get(0).endsWith("&tvid=tv9&prol=app1"));
		assertTrue(server.hit("/mid?x=1&pos=0&maxc=5"));
		assertTrue(server.hit("/tail?pos=0&maxc=5"));
	}

	@Test
	public void failedVmapIsFetchedAgainThirtySecondsLater() throws Exception {
		// The singleton keeps its retry delay from earlier failures (other test classes' too): start from none.
		java.lang.reflect.Field retry = WasuAdEngine.class.getDeclaredField("retryTime");
		retry.setAccessible(true);
		// A zero delay means the retry below is timed from this failure alone.
		retry.setInt(engine, 0);
		// Nothing is served at /late yet, so the first fetch fails. The document is only put there
		// after that first hit.
		initVast("/late");
		waitFor(0, () -> server.hit("/late"));
		server.put("/late", vmap(brk("start", "/retry?")));
		long start = System.currentTimeMillis();
		// This waits up to 200 × 200 ms = 40 s for the second fetch of /late.
		for (int i = 0; i < 200 && requests("/late").size() < 2; i++) {
			Thread.sleep(200);
		}
		// More than 25 s must have passed before the refetch, which is the thirty-second delay
		// less some slack for timing.
		assertTrue(System.currentTimeMillis() - start > 25000);
		head();
		waitFor(0, () -> server.hit("/retry?pos=0"));
	}

	@Test
	public void paramChangesReachTheNextRequest() throws Exception {
		server.put("/vmap", vmap(brk("start", "/h?"), brk("00:00:05", "/m?")));
		initVast("/vmap");
		// Refreshed params are appended after the direct ones, giving
		// "&tvid=tv9&prol=app1&ccid=c7".
		engine.refreshParams(map("ccid", "c7"), false);
		head();
		waitFor(0, () -> server.hit("/h?"));
		assertTrue(requests("/h?").get(0).endsWith("&tvid=tv9&prol=app1&ccid=c7"));
		// After removeDirectP the refreshed ccid is gone but prol stays, as the mid request shows.
		// refreshAD then drops prol too and makes the head break available again, which is the
		// second /h? request.
		engine.removeDirectP();
		engine.getVideoAd(5000, 60000, ev);
		waitFor(0, () -> server.hit("/m?"));
		assertTrue(requests("/m?").get(0).endsWith("&tvid=tv9&prol=app1"));
		engine.refreshAD();
		engine.getVideoAd(0, 60000, ev);
		waitFor(0, () -> requests("/h?").size() == 2);
		assertTrue(requests("/h?").get(1).endsWith("&tvid=tv9"));

		// A config whose parameter map was taken away takes the refreshed params into a new one.
		AdConfig bare = AdConfig.builder().adType(AdConfig.AdType.VAST).vmapUrl(server.url("/vmap")).build();
		// With the parameter map taken out, refreshParams must create a new map, so ccid follows
		// tvid with no prol.
		bare.setParams(null);
		engine.init(root.getContext(), bare);
		engine.refreshParams(map("ccid", "c8"), false);
		head();
		waitFor(0, () -> requests("/h?").size() == 3);
		assertTrue(requests("/h?").get(2).endsWith("&tvid=tv9&ccid=c8"));
	}

	@Test
	public void bkbmVmapGoesToItsListener() throws Exception {
		server.put("/bk", vmap(brk("00:00:10", "/bk?"))).put("/vmap", vmap());
		VMAPModel[] got = new VMAPModel[1];
		// The fourth argument is the bkbm VMAP URL. The main VMAP is empty, so only the bkbm
		// document carries a break.
		AdConfig config = new AdConfig(AdConfig.AdType.VAST, server.url("/vmap"), null, server.url("/bk"), null, null);
		config.setBkbmListener(new AdConfig.BkbmListener() {
			public void onSuccess(VMAPModel data) { got[0] = data; }
			public void onFail() { }
		});
		engine.init(root.getContext(), config);
		waitFor(0, () -> got[0] != null);
		// The parsed offset is normalised to millisecond form: "00:00:10" reads back as
		// "00:00:10.000".
		assertEquals("00:00:10.000", got[0].getAdBreaks().get(0).getTimeOffset());
		assertEquals(got[0], engine.getBkbmAD());
	}

	@Test
	public void ueEnginePlaysItsListAndSlotPicture() throws Exception {
		// The UE config points ad_video1 at the ad list and recommend at the slot picture. The
		// list holds a 1 s picture and a 2 s video, both starting at 0.
		server.put("/ue/config", "{\"ad_video1\":\"$S/ue/list\",\"recommend\":\"$S/ue/slot.png\"}")
				.put("/ue/list", "{\"AdList\":[{\"StartTime\":\"0\",\"VerTYPE\":\"pic\",\"VerSRC\":\"$S/ue/a.png\",\"PlayTime\":\"1\"},"
						+ "{\"StartTime\":\"0\",\"VerTYPE\":\"video\",\"VerSRC\":\"$S/ue/v.mp4\",\"PlayTime\":\"2\"}]}")
				.put("/ue/a.png", AdServer.png()).put("/ue/slot.png", AdServer.png()).video("/ue/v.mp4", 2000);
		engine.init(root.getContext(), AdConfig.builder().adType(AdConfig.AdType.UE)
				.ueUrl(server.url("/ue/config")).directParams(map("prol", "app1")).build());
		waitFor(0, engine::hasHeadVideoAd);
		// The direct parameter is expected as the only query on both the config and the list
		// request.
		assertTrue(server.hit("/ue/config?prol=app1") && server.hit("/ue/list?prol=app1"));

		AdView ad = engine.getVideoAd(0, 0, ev);
		assertTrue(ad instanceof UEView);
		// Like the VMAP breaks, the UE head ad is handed out once.
		assertNull(engine.getVideoAd(0, 0, ev));
		root.addView(ad);
		waitFor(0, () -> ev.log.contains("started"));
		assertNotNull(find(ad, ImageView.class).getDrawable());
		// The reported duration is the sum of the list's PlayTime values: 1 s + 2 s = 3000 ms.
		assertEquals(3000, ev.property.duration());
		waitFor(100, () -> find(ad, SurfaceView.class) != null);
		// The video part only plays once its SurfaceView has a surface, and the 2000 ms test video
		// then runs to its end.
		AdServer.createSurface(ad);
		waitFor(100, () -> ev.log.contains("stopped"));
		// The exact event order is checked, with no error or repeated start in between.
		assertEquals("[loaded, started, stopped]", ev.log.toString());

		AdServer.Events slot = new AdServer.Events();
		AdView image = engine.getImageAd(320, 180, false, new HashMap<String, String>(), false, slot);
		root.addView(image);
		waitFor(0, () -> slot.log.contains("started"));
		assertTrue(server.hit("/ue/slot.png"));
		// The slot picture must load without an error event.
		assertFalse(slot.log.contains("error"));
	}

	@Test
	public void ueVideoFitsItsSurfaceToTheVideoSize() throws Exception {
		MediaPlayer[] mp = new MediaPlayer[1];
		// This keeps the MediaPlayer the ad view creates, so its size listener can be reached
		// below.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> mp[0] = player);
		server.put("/ue/config", "{\"ad_video1\":\"$S/ue/list\"}").video("/ue/v.mp4", 2000)
				.put("/ue/list", "{\"AdList\":[{\"StartTime\":\"0\",\"VerTYPE\":\"video\",\"VerSRC\":\"$S/ue/v.mp4\",\"PlayTime\":\"2\"}]}");
		engine.init(root.getContext(), AdConfig.builder().adType(AdConfig.AdType.UE).ueUrl(server.url("/ue/config")).build());
		waitFor(0, engine::hasHeadVideoAd);
		AdView ad = engine.getVideoAd(0, 0, ev);
		root.addView(ad);
		waitFor(100, () -> find(ad, SurfaceView.class) != null && find(ad, SurfaceView.class).getWidth() > 0);
		// The test calls the size listener the view set on the player by hand with a 1280×720
		// video size.
		AdServer.createSurface(ad);
		((MediaPlayer.OnVideoSizeChangedListener) ReflectionHelpers.getField(mp[0], "mOnVideoSizeChangedListener"))
				.onVideoSizeChanged(mp[0], 1280, 720);
		ViewGroup.LayoutParams lp = find(ad, SurfaceView.class).getLayoutParams();
		assertTrue(lp.width > 0);
		// The surface must take the video's 16:9 shape, e.g. 640 wide and 360 high, so width × 9
		// equals height × 16.
		assertEquals(lp.width * 9, lp.height * 16);
	}
}
