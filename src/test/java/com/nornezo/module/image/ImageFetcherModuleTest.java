/*
 * These tests serve a 7x5 PNG at /ad.png from a local HttpServer and a bodiless 404 for any other
 * path. They record ImageFetcherModule's listener callbacks as strings in events. They check that
 * a missing image gives "added" then "failed" and leaves the view without a drawable. They also
 * check that a second attachImage on the same view cancels the earlier request while the other
 * completes.
 */
package com.nornezo.module.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageFetcherModuleTest {
    HttpServer server;
    String base;
    /**
     * The callbacks append here in arrival order; waitFor counts the entries, and completions
     * include the bitmap width.
     */
    final List<String> events = new ArrayList<>();

    final ImageFetchListener listener = new ImageFetchListener() {
        public void onFetchAdded(ImageView v, String url) { events.add("added"); }
        public void onFetchCancelled(ImageView v, String url) { events.add("cancelled"); }
        public void onFetchFailed(ImageView v, String url, Exception e) { events.add("failed"); }
        public void onFetchCompleted(ImageView v, String url, Bitmap b) { events.add("completed " + b.getWidth()); }
    };

    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The bitmap is 7 wide and 5 tall; the width 7 is what "completed 7" checks after
        // decoding.
        Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] body = png.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/ad.png");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(body);
                }
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * The method polls up to 500 times with 10 ms sleeps, idling the main looper so callbacks
     * posted there run. It returns silently on timeout and leaves the failure to the assertion
     * that follows.
     */
    private void waitFor(int count) throws InterruptedException {
        for (int i = 0; i < 500 && events.size() < count; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void reportsFailureAndCancelsAnEarlierRequestForTheSameView() throws Exception {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        ImageFetcherModule.getInstance().attachImage(base + "/missing.png", view, listener);
        waitFor(2);
        // This assertion compares the exact order of the events, so failure must come after the
        // add.
        assertEquals("[added, failed]", events.toString());
        assertNull(view.getDrawable());

        events.clear();
        // The same URL is attached twice to one view, so the second request supersedes the first.
        ImageFetcherModule.getInstance().attachImage(base + "/ad.png", view, listener);
        ImageFetcherModule.getInstance().attachImage(base + "/ad.png", view, listener);
        // The test waits for four events, but only the presence of "cancelled" and "completed 7"
        // is checked, not their order.
        waitFor(4);
        assertTrue(events.toString(), events.contains("cancelled") && events.contains("completed 7"));
    }
}
