/*
 * Robolectric tests that drive WasuPlayer, AdPlayerView and WasuVastPlayerView against a local
 * AdServer and check the ordered ad, prepared and completion events a Recorder hears. The server
 * serves a VMAP, the AD document and short videos. Each test gets a fresh activity with a
 * FrameLayout root, the getInstance modules initialised on that activity, and its own server,
 * which tearDown stops. Tests that use the shared WasuAdEngine call initEngine with their own
 * break offsets before building a player. playAd then gives each ad's VASTView a surface and waits
 * for that ad's end, so the n-th call in a test passes n.
 */
package com.nornezo.comp.videoview;

import static com.nornezo.vast.AdServer.find;
import static com.nornezo.vast.AdServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.media.WasuVideoView;
import com.nornezo.authsdk.AuthSDK;
import com.nornezo.comp.ad.AdConfig;
import com.nornezo.comp.ad.WasuAdEngine;
import com.nornezo.compfactory.WasuCompFactory;
import com.nornezo.module.datafetch.DataFetchModule;
import com.nornezo.module.http.HttpRequestModule;
import com.nornezo.module.log.WLog;
import com.nornezo.vast.AdServer;
import com.nornezo.vast.VASTView;
import com.nornezo.vast.util.RequestPamars;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The players that carry VMAP-scheduled VAST ads around the content. */
@RunWith(RobolectricTestRunner.class)
public class AdPlayersTest {
    /**
     * One linear VAST 3.0 ad lasting one second, with a single 640x360 MP4 media file under
     * /ad.mp4. setUp registers it as the /vast route, so every break in a VMAP gets this ad unless
     * a test replaces the route.
     */
    static final String AD = "<VAST version=\"3.0\"><Ad id=\"a\"><InLine><AdSystem>t</AdSystem><AdTitle>a</AdTitle>"
            + "<Creatives><Creative><Linear><Duration>00:00:01</Duration><MediaFiles>"
            + "<MediaFile type=\"video/mp4\" width=\"640\" height=\"360\">$S/ad.mp4</MediaFile>"
            + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";

    /**
     * Shared listener whose events feed trace() and the waitFor conditions; tests clear it between
     * scenarios within one method.
     */
    private final Recorder rec = new Recorder();
    private AdServer server;
    private Activity activity;
    private FrameLayout root;
    /**
     * Absolute URL of the 3000 ms content video registered in setUp.
     */
    private String movie;

    /**
     * Builds a VMAP 1.0 document with one linear AdBreak per offset, in the given order, each with
     * its AdTagURI on the /vast route. For example, vmap("start", "end") yields a head break and a
     * tail break, and no offsets give an empty VMAP element.
     */
    static String vmap(String... offsets) {
        StringBuilder s = new StringBuilder("<vmap:VMAP xmlns:vmap=\"http://www.iab.net/videosuite/vmap\" version=\"1.0\">");
        for (String offset : offsets) {
            // The tag ends in '?', and adsThatFailToLoadLeaveTheContentToPlay expects the first
            // break's request to reach the server as /vast?pos=0.
            s.append("<vmap:AdBreak timeOffset=\"").append(offset).append("\" breakType=\"linear\"><vmap:AdSource>")
                    .append("<vmap:AdTagURI templateType=\"vast3\">$S/vast?</vmap:AdTagURI></vmap:AdSource></vmap:AdBreak>");
        }
        return s.append("</vmap:VMAP>").toString();
    }

    @Before
    public void setUp() throws Exception {
        server = new AdServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
        WLog.getInstance().init(activity);
        HttpRequestModule.getInstance().init(activity);
        DataFetchModule.getInstance().init(activity);
        AuthSDK.getInstance().init(activity);
        // The ad video is 1000 ms long, matching the AD Duration of 00:00:01. The movie is 3000 ms
        // long.
        server.put("/vast", AD).video("/ad.mp4", 1000).video("/movie.mp4", 3000);
        movie = server.url("/movie.mp4");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Inits the engine on this test's VMAP and gives it time to load that VMAP over any earlier one. */
    private void initEngine(String... offsets) throws Exception {
        // The route is replaced before init, so the engine's fetch reads this test's offsets.
        server.put("/vmap", vmap(offsets));
        WasuAdEngine.getInstance().init(activity, AdConfig.builder().adType(AdConfig.AdType.VAST)
                .vmapUrl(server.url("/vmap")).build());
        // A hit on /vmap only shows that the request went out. The sleep and the trailing waitFor
        // leave time for the reply to be applied before a player is built.
        waitFor(0, () -> server.hit("/vmap"));
        Thread.sleep(500);
        waitFor(0, () -> true);
    }

    /** The ad events, prepares and completions the app heard, in order. */
    private String trace() {
        List<String> list = new ArrayList<>();
        for (String e : rec.events) {
            // Progress, start and status events are left out, so the expected lists don't depend
            // on how many ticks fired.
            if (e.startsWith("ad ") || e.equals("prepared") || e.equals("completion")) list.add(e);
        }
        return list.toString();
    }

    /** Gives the surface to the video of the ad now loading and waits till that ad has ended. */
    private void playAd(ViewGroup player, int ended) throws Exception {
        // Both a VASTView under the player and a SurfaceView inside it must exist before
        // createSurface is called on that VASTView.
        waitFor(100, () -> find(player, VASTView.class) != null && find(find(player, VASTView.class), SurfaceView.class) != null);
        AdServer.createSurface(find(player, VASTView.class));
        // ended counts 'ad 2' events so far in the test. For example, the second playAd returns
        // once 'ad 2' has been recorded twice.
        waitFor(100, () -> Collections.frequency(rec.events, "ad 2") == ended);
    }

    /** Puts the VAST player view on screen, observed, and starts it playing url. */
    private WasuVastPlayerView play(WasuVastPlayerView player, String url) {
        root.addView(player);
        player.addObserver(rec);
        // The surface exists before setVideoPath and start, so the view already has one when
        // playback is asked for.
        AdServer.createSurface(player);
        player.setVideoPath(url, null);
        player.start();
        return player;
    }

    /**
     * Builds a WasuPlayer whose content plays in a VideoView_, puts it on screen with rec
     * observing, and creates the content's surface. Callers only need to set a path.
     */
    private WasuPlayer wasuPlayer() {
        WasuPlayer player = new WasuPlayer(activity);
        VideoView_ content = new VideoView_(activity);
        // VideoView_ plays through MediaPlayer, whose shadow runs the content by itself.
        player.switchPlayer(content);
        root.addView(player);
        player.addObserver(rec);
        AdServer.createSurface(content);
        return player;
    }

    /**
     * Head and tail breaks: the head ad's events come before prepared, the content is playing
     * between the ads, and completion is recorded only after the tail ad's events.
     */
    @Test
    public void wasuPlayerPlaysHeadAdThenContentAndHoldsCompletionForTheTailAd() throws Exception {
        initEngine("start", "end");
        WasuPlayer player = wasuPlayer();
        player.setVideoPath(movie, new UrlProperty());
        playAd(player, 1);
        waitFor(100, () -> rec.has("prepared"));
        assertTrue(player.isPlaying());
        playAd(player, 2);
        waitFor(100, () -> rec.has("completion"));
        assertEquals("[ad 1, ad 5, ad 2, prepared, ad 1, ad 5, ad 2, completion]", trace());
    }

    /**
     * Without switchPlayer the WasuPlayer plays through its own WasuVideoView. Its ShadowVideoView
     * only records calls, so the test checks the path handed to it and fires onPrepared by hand
     * after the head ad.
     */
    @Test
    public void wasuPlayerPlaysAUrlAfterItsHeadAdThroughItsOwnEnginePlayer() throws Exception {
        initEngine("start");
        WasuPlayer player = new WasuPlayer(activity);
        root.addView(player);
        player.addObserver(rec);
        UrlProperty property = new UrlProperty();
        property.setTvId("tv1");
        property.setAppId("app1");
        player.setVideoPath(movie, property);
        playAd(player, 1);
        ShadowVideoView engine = shadowOf(find(player, WasuVideoView.class));
        assertEquals(movie, engine.getVideoPath());
        engine.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertTrue(player.isPlaying());
        assertEquals("[ad 1, ad 5, ad 2, prepared]", trace());
    }

    @Test
    public void adPlayerViewPlaysHeadAdThenContentAndHoldsCompletionForTheTailAd() throws Exception {
        initEngine("start", "end");
        AdPlayerView player = new AdPlayerView(activity);
        root.addView(player);
        player.addObserver(rec);
        // The engine's shadow is taken before setVideoPath, so its recorded path and listeners can
        // be checked and fired after the head ad.
        ShadowVideoView engine = shadowOf(find(player, WasuVideoView.class));
        player.setVideoPath(movie, null);
        playAd(player, 1);
        assertEquals(movie, engine.getVideoPath());
        // The shadow has no media, so it is given the movie's 3000 ms before onPrepared is fired.
        engine.setDuration(3000);
        engine.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertTrue(player.isPlaying());
        // Content completion is fired by hand to start the tail ad. The recorded completion only
        // follows that ad's events, as the expected trace shows.
        engine.getOnCompletionListener().onCompletion(new MediaPlayer());
        playAd(player, 2);
        assertEquals("[ad 1, ad 5, ad 2, prepared, ad 1, ad 5, ad 2, completion]", trace());
    }

    /**
     * Three scenarios on one player: skip all ads, ad-free, and ignore the head ad. rec is cleared
     * between them so each trace stands alone.
     */
    @Test
    public void adControlsSkipIgnoreAndLeaveOutTheAds() throws Exception {
        initEngine("start", "end");
        WasuPlayer player = wasuPlayer();
        player.setVideoPath(movie, null);
        waitFor(100, () -> rec.has("ad 1"));
        // skipAllAds during the head ad leaves only 'ad 1, ad 2' for it, and no tail-ad events
        // appear before completion.
        player.skipAllAds();
        waitFor(100, () -> rec.has("completion"));
        assertEquals("[ad 1, ad 2, prepared, completion]", trace());

        rec.events.clear();
        // With adFree set, the same path plays with no ad events at all.
        player.setAdFree(true);
        player.setVideoPath(movie, null);
        waitFor(100, () -> rec.has("completion"));
        assertEquals("[prepared, completion]", trace());

        rec.events.clear();
        player.setAdFree(false);
        // Only the head ad is ignored, so prepared comes first. The tail ad that then starts is
        // cut short by skipCurrentAd, giving '[prepared, ad 1, ad 2, completion]'.
        player.ignoreHeadAd();
        player.setVideoPath(movie, null);
        waitFor(100, () -> rec.has("ad 1"));
        player.skipCurrentAd();
        waitFor(100, () -> rec.has("completion"));
        assertEquals("[prepared, ad 1, ad 2, completion]", trace());
    }

    /**
     * Four breaks on a 12000 ms video, with mid-rolls at 2 s and 8 s. Then a second view, built
     * with true and no VMAP or params, plays the movie with no ad events.
     */
    @Test
    public void vastPlayerViewPlaysHeadMidAndTailAdsOfItsVmapAroundTheContent() throws Exception {
        server.put("/vmap", vmap("start", "00:00:02", "00:00:08", "end")).video("/long.mp4", 12000);
        WasuCompFactory factory = new WasuCompFactory();
        WasuVastPlayerView player = play(factory.createWasuVastPlayerView(activity, false, server.url("/vmap"), new RequestPamars()), server.url("/long.mp4"));
        playAd(player, 1);
        waitFor(100, () -> Collections.frequency(rec.events, "ad 1") == 2);
        // firstMid is the last content position reported when the first mid-roll starts. Once the
        // second mid-roll starts, the position must have moved on by at least 4000 ms, as between
        // the breaks at 00:00:02 and 00:00:08.
        int firstMid = rec.position;
        playAd(player, 2);
        waitFor(100, () -> Collections.frequency(rec.events, "ad 1") == 3);
        assertTrue("content between the mid-rolls: " + firstMid + " to " + rec.position, rec.position - firstMid >= 4000);
        playAd(player, 3);
        playAd(player, 4);
        waitFor(100, () -> rec.has("completion"));
        assertEquals("[ad 1, ad 5, ad 2, prepared, ad 1, ad 5, ad 2, prepared, ad 1, ad 5, ad 2, prepared, ad 1, ad 5, ad 2, completion]", trace());

        rec.events.clear();
        play(factory.createWasuVastPlayerView(activity, true, null, null), movie);
        waitFor(100, () -> rec.has("completion"));
        assertEquals("[prepared, completion]", trace());
    }

    /**
     * A seek asked for while the view is still preparing must take effect, so even the first
     * progress report shows 2000 ms or more.
     */
    @Test
    public void vastPlayerViewSeeksAsAskedWhilePreparingAndDecodesEachNewPath() throws Exception {
        WasuVastPlayerView player = play(new WasuCompFactory().createWasuVastPlayerView(activity, true, null, null), movie);
        player.seekTo(2000);
        waitFor(100, () -> rec.has("progress"));
        assertTrue("started at " + rec.position, rec.position >= 2000);
        // An address that can't be decoded here is refused, not swapped for the previous movie.
        assertThrows(IllegalArgumentException.class, () -> player.setVideoPath("0a1b2c3d4e5f", null));
    }

    /**
     * The single mid-roll at 2 s asks /none?, which has no route. The request is made, and the
     * break reaches 'ad 2' with no earlier ad events before the 6000 ms movie completes.
     */
    @Test
    public void vastPlayerViewGoesOnWithTheMovieWhenItsMidRollFails() throws Exception {
        server.put("/vmap", vmap("00:00:02").replace("/vast?", "/none?")).video("/long.mp4", 6000);
        play(new WasuCompFactory().createWasuVastPlayerView(activity, false, server.url("/vmap"), new RequestPamars()), server.url("/long.mp4"));
        waitFor(100, () -> rec.has("completion"));
        assertTrue(server.hit("/none?"));
        assertEquals("[prepared, ad 2, completion]", trace());
    }

    /**
     * Two failing ad sources: the engine's /vast route serving HTML in place of VAST, and a VAST
     * view whose VMAP URL has no route. Both end as content only.
     */
    @Test
    public void adsThatFailToLoadLeaveTheContentToPlay() throws Exception {
        initEngine("start", "end");
        server.put("/vast", "<html/>");
        WasuPlayer player = wasuPlayer();
        player.setVideoPath(movie, null);
        waitFor(100, () -> rec.has("completion"));
        assertEquals("[prepared, completion]", trace());
        assertTrue(server.hit("/vast?pos=0"));

        rec.events.clear();
        play(new WasuCompFactory().createWasuVastPlayerView(activity, false, server.url("/missing"), new RequestPamars()), movie);
        waitFor(100, () -> rec.has("completion"));
        assertEquals("[prepared, completion]", trace());
    }
}
