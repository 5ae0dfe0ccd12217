/*
 * The test serves a VMAP with one pre-roll break (timeOffset "start") pointing at a VAST document.
 * That document has one linear ad of 2 s whose media is /ad.mp4, and the server also serves the
 * movie. It then launches ExampleActivity with the movie and VMAP URLs and creates the surfaces in
 * the order the players need them. It waits until both players report completion and checks that
 * the VAST player reported ad status 5.
 */
package com.nornezo.example;

import static com.nornezo.vast.AdServer.find;
import static com.nornezo.vast.AdServer.waitFor;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.SurfaceView;

import com.nornezo.vast.AdServer;
import com.nornezo.vast.VASTView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the example app against a local server with the URL, the VMAP and the VAST; prints what it heard. */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
	@Test
	public void run() throws Exception {
		AdServer server = new AdServer();
		server.put("/vmap", "<vmap:VMAP xmlns:vmap=\"http://www.iab.net/videosuite/vmap\" version=\"1.0\">"
				+ "<vmap:AdBreak timeOffset=\"start\" breakType=\"linear\"><vmap:AdSource><vmap:AdTagURI templateType=\"vast3\">"
				+ "$S/vast?</vmap:AdTagURI></vmap:AdSource></vmap:AdBreak></vmap:VMAP>")
				.put("/vast", "<VAST version=\"3.0\"><Ad id=\"a\"><InLine><AdSystem>local</AdSystem><AdTitle>ad</AdTitle>"
				+ "<Creatives><Creative><Linear><Duration>00:00:02</Duration><MediaFiles>"
				+ "<MediaFile type=\"video/mp4\" width=\"640\" height=\"360\">$S/ad.mp4</MediaFile>"
				+ "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>")
				.video("/ad.mp4", 2000).video("/movie.mp4", 3000);
		// The extra names "url" and "vmap" must match what ExampleActivity.onCreate reads.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
				.putExtra("url", server.url("/movie.mp4")).putExtra("vmap", server.url("/vmap"));
		final ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
		// The window gives each player, then the ad, its surface.
		AdServer.createSurface(activity.plainPlayer);
		AdServer.createSurface(activity.vastPlayer);
		// The ad's surface can only be created once the VAST player has put a VASTView with a
		// SurfaceView inside it into its hierarchy, so the test waits for both.
		waitFor(100, () -> find(activity.vastPlayer, VASTView.class) != null
				&& find(find(activity.vastPlayer, VASTView.class), SurfaceView.class) != null);
		AdServer.createSurface(find(activity.vastPlayer, VASTView.class));
		// Completion from both players means the plain movie and the VAST player's playback each
		// ran to the end.
		waitFor(100, () -> ExampleActivity.reports.contains("player: completion")
				&& ExampleActivity.reports.contains("vast player: completion"));
		server.stop();
		assertTrue(ExampleActivity.reports.contains("vast player: ad status 5"));
	}
}
