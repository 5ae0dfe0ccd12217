/*
 * Robolectric tests for priced playback in WasuPlayerView and WasuPlayerViewSp, and for UE picture
 * ads shown over a WasuPlayerView, run against a local AdServer. preview starts a priced
 * UrlProperty and waits for play to stop at 300000 ms with a dialog showing. It returns that
 * dialog with the recorder cleared. The tests then either dismiss it, or call the page's WR_Term
 * callback_pay through reflection and check that play goes on. playWithPictures fetches the
 * picture list through the factory's ad component before playing a 6000 ms movie.
 */
package com.nornezo.comp.videoview;

import static com.nornezo.vast.AdServer.find;
import static com.nornezo.vast.AdServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nornezo.authsdk.AuthSDK;
import com.nornezo.comp.ad.ADComp;
import com.nornezo.compfactory.WasuCompFactory;
import com.nornezo.module.datafetch.DataFetchModule;
import com.nornezo.module.http.HttpRequestModule;
import com.nornezo.module.log.WLog;
import com.nornezo.vast.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Signed-in, priced playback with its five-minute preview, pay dialog and UE picture ads. */
@RunWith(RobolectricTestRunner.class)
public class PaidPlayersTest {
    private final Recorder rec = new Recorder();
    private AdServer server;
    private Activity activity;
    private FrameLayout root;
    private WasuCompFactory factory;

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
        factory = new WasuCompFactory();
        // 400000 ms leaves the movie running past the 300000 ms preview, so a paid resume has
        // content left to play.
        server.video("/movie.mp4", 400000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A non-free UrlProperty with a resource id and name, built through setters that return the
     * property itself.
     */
    private static UrlProperty priced() {
        return new UrlProperty().setResourceId("r1").setResourceName("Film").setIsFree(false);
    }

    /** Plays the preview to its five minutes and gives the pay dialog that then shows. */
    private Dialog preview(IMediaControl player, VideoView_ surface) throws Exception {
        root.addView((View) player);
        player.addObserver(rec);
        AdServer.createSurface(surface);
        player.setVideoPath(server.url("/movie.mp4"), priced());
        player.start();
        waitFor(100, () -> rec.has("prepared"));
        // 'limit 1' must already be recorded once prepared arrives. The message carries the events
        // for diagnosis.
        assertTrue(rec.events.toString(), rec.has("limit 1") && player.isPlaying());
        waitFor(1000, () -> rec.has("limit 4"));
        // 300000 ms is five minutes. By 'limit 4' the reported position has reached it and play
        // has stopped.
        assertTrue(rec.position >= 300000);
        assertFalse(player.isPlaying());
        Dialog pay = ShadowDialog.getLatestDialog();
        assertTrue(pay.isShowing());
        // Cleared here, so callers only see events from after the dialog appeared.
        rec.events.clear();
        return pay;
    }

    /**
     * Dismissing the dialog without paying must record 'wasuError -3' and 'stop', and leave play
     * stopped.
     */
    private void previewThenRefuseToPay(IMediaControl player, VideoView_ surface) throws Exception {
        preview(player, surface).dismiss();
        assertTrue(rec.events.toString(), rec.has("wasuError -3") && rec.has("stop"));
        assertFalse(player.isPlaying());
    }

    @Test
    public void wasuPlayerViewPreviewsFiveMinutesThenAsksToPayAndStopsUnpaid() throws Exception {
        WasuPlayerView view = factory.createWasuVideoView(activity, server.url("/pay"));
        previewThenRefuseToPay(view, view);
    }

    @Test
    public void paidPreviewGoesOnFromWhereItStoppedOnceThePagePays() throws Exception {
        WasuPlayerView view = factory.createWasuVideoView(activity, server.url("/pay"));
        Dialog pay = preview(view, view);
        // The dialog's WebView registers a WR_Term object. callback_pay is looked up on that
        // object's class, made accessible and invoked with 'true,order1'.
        Object page = shadowOf(find(pay.getWindow().getDecorView(), WebView.class)).getJavascriptInterface("WR_Term");
        Method callback = page.getClass().getMethod("callback_pay", String.class);
        callback.setAccessible(true);
        callback.invoke(page, "true,order1");
        waitFor(100, () -> rec.has("limit 2") && view.isPlaying());
        assertFalse(pay.isShowing());
        // position is reset to -1, so the wait only passes on a report made after paying. A report
        // of 300000 or more shows play went on from where the preview stopped.
        rec.position = -1;
        waitFor(1000, () -> rec.position >= 0);
        assertTrue("resumed at " + rec.position, rec.position >= 300000);
        waitFor(1000, () -> rec.position >= 302000);
        // Reaching 302000 ms with no refusal and no further limit shows the paid play isn't cut
        // off again.
        assertFalse(rec.events.toString(), rec.has("wasuError -3") || rec.has("limit 4"));
    }

    @Test
    public void wasuPlayerViewSpPreviewsFiveMinutesThenAsksToPayAndStopsUnpaid() throws Exception {
        // WasuPlayerViewSp plays through its media control, whose VideoView_ is the view that
        // needs createSurface.
        WasuPlayerViewSp view = new WasuPlayerViewSp(activity, factory.createUniPay(activity, server.url("/pay")));
        previewThenRefuseToPay(view, (VideoView_) view.getMediaControl());
    }

    /**
     * One UE list entry shown at StartTime seconds for PlayTime. Both are written as strings, so
     * pic(1, "two") can carry a PlayTime that doesn't parse.
     */
    private static String pic(int second, String playTime) {
        return "{\"StartTime\":\"" + second + "\",\"VerTYPE\":\"pic\",\"VerSRC\":\"$S/p.png\",\"PlayTime\":\"" + playTime + "\"}";
    }

    /** Fetches the UE picture list, then plays a 6 s movie in the factory's player view. */
    private WasuPlayerView playWithPictures(String... pics) throws Exception {
        // The config's ad_video1 entry names the list route, and /p.png serves AdServer.png().
        server.put("/ue/config", "{\"ad_video1\":\"$S/ue/list\"}").put("/p.png", AdServer.png())
                .put("/ue/list", "{\"AdList\":[" + String.join(",", pics) + "]}").video("/short.mp4", 6000);
        List<Integer> fetched = new ArrayList<>();
        // fetched gets one code per callback; playback waits until two have arrived.
        factory.createCompAd(activity).fetchAdGet(server.url("/ue/config"), new HashMap<String, String>(), (code, text) -> fetched.add(code));
        waitFor(0, () -> fetched.size() == 2);

        WasuPlayerView view = factory.createWasuVideoView(activity, server.url("/pay"));
        root.addView(view);
        view.addObserver(rec);
        AdServer.createSurface(view);
        view.setVideoPath(server.url("/short.mp4"), new UrlProperty());
        view.start();
        // Returns once the first picture's ImageView is in the tree.
        waitFor(100, () -> find(root, ImageView.class) != null);
        return view;
    }

    /**
     * pic(2, "3") shows during second 2 with play paused until it goes. pic(-1, "2") shows at the
     * end, and completion waits for it.
     */
    @Test
    public void wasuPlayerViewShowsUePicturesAtTheirSecondAndAtTheEnd() throws Exception {
        WasuPlayerView view = playWithPictures(pic(2, "3"), pic(-1, "2"));
        assertTrue(server.hit("/ue/list"));
        // Integer division puts the reported position in the 2000 to 2999 ms second.
        assertEquals(2, rec.position / 1000);
        assertFalse(view.isPlaying());
        waitFor(100, () -> find(root, ImageView.class) == null);
        assertTrue(view.isPlaying());
        waitFor(100, () -> find(root, ImageView.class) != null);
        assertFalse(rec.has("completion"));
        waitFor(100, () -> rec.has("completion"));
        assertTrue(rec.position >= 5000);
        List<String> ads = new ArrayList<>();
        for (String e : rec.events) if (e.startsWith("ad ") || e.equals("completion")) ads.add(e);
        // Each picture shown gives one 'ad 1, ad 2' pair before completion.
        assertEquals("[ad 1, ad 2, ad 1, ad 2, completion]", ads.toString());
    }

    @Test
    public void aPictureWhosePlayTimeDoesNotParseLeavesTheNextPictureToShow() throws Exception {
        // The 1 s picture's PlayTime 'two' doesn't parse, so the first ImageView belongs to the 3
        // s picture. getCurrentADDuration reports its PlayTime of 1 as 1000 ms.
        WasuPlayerView view = playWithPictures(pic(1, "two"), pic(3, "1"));
        assertEquals(3, rec.position / 1000);
        assertEquals(1000, view.getCurrentADDuration());
    }
}
