/*
 * Robolectric tests of VideoView, which plays through a WasuVideoView child. That child's
 * ShadowVideoView only records the path and listeners, so tests set a 10000 ms duration and fire
 * onPrepared, onCompletion and onError by hand. Time moves only when the main looper is idled, and
 * progress is counted from Recorder events.
 */
package com.nornezo.comp.videoview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.media.WasuVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class VideoViewTest {
    static final String URL = "http://127.0.0.1/movie.mp4";

    VideoView view;
    ShadowVideoView engine;
    Recorder rec = new Recorder();

    @Before
    public void setUp() {
        view = new VideoView(RuntimeEnvironment.getApplication());
        view.addObserver(rec);
        // The engine is the view's first child.
        engine = shadowOf((WasuVideoView) view.getChildAt(0));
        engine.setDuration(10000);
    }

    private void prepared() {
        engine.getOnPreparedListener().onPrepared(new MediaPlayer());
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private int progressCount() {
        return Collections.frequency(rec.events, "progress");
    }

    @Test
    public void playsUrlThroughTheEngineWithOneSecondProgress() {
        view.setVideoPath(URL, new UrlProperty().setPreferPlayer(IMediaControl.PreferPlayer.SYSTEM));
        assertEquals(URL, engine.getVideoPath());
        assertTrue(rec.has("start") && rec.has("preparing") && rec.has("status " + IMediaListener.STATE_PREPARING));
        prepared();
        assertTrue(rec.has("prepared") && rec.has("status " + IMediaListener.STATE_PREPARED));
        view.start();
        assertTrue(view.isPlaying());
        view.seekTo(3000);
        assertTrue(rec.has("seeking"));
        idle(0);
        // After the idle the seek shows at once as position 3000 of 10000.
        assertEquals(3000, rec.position);
        assertEquals(10000, rec.duration);
        int ticks = progressCount();
        idle(3000);
        // Progress comes once per second, so a 3000 ms idle adds exactly three reports.
        assertEquals(ticks + 3, progressCount());

        view.pause();
        assertTrue(rec.has("pause") && rec.has("status " + IMediaListener.STATE_PAUSED));
        // suspend after start, then resume(null), reopens the same path. The engine must be
        // prepared again before it plays.
        view.start();
        view.suspend();
        view.resume(null);
        assertTrue(rec.has("resume"));
        prepared();
        assertTrue(view.isPlaying());
        idle(0);
        ticks = progressCount();
        idle(2000);
        // Two seconds give exactly two ticks, so resuming doesn't start a second progress loop.
        assertEquals("one progress chain after resume", ticks + 2, progressCount());
        engine.getOnCompletionListener().onCompletion(new MediaPlayer());
        assertTrue(rec.has("completion") && rec.has("status " + IMediaListener.STATE_PLAYBACK_COMPLETED));
        view.stopPlayback();
        assertTrue(rec.has("stop") && rec.has("status " + IMediaListener.STATE_IDLE));
    }

    /**
     * resume with the same path seeks back to the saved 4000 ms. resume with another path starts
     * it with no seek, and a later -1004 retry reopens that other path, not URL.
     */
    @Test
    public void resumeWithAnotherPathPlaysItFromItsStart() {
        String other = "http://127.0.0.1/other.mp4";
        view.setVideoPath(URL, null);
        prepared();
        view.seekTo(4000);
        view.suspend();
        rec.events.clear();
        view.resume(URL);
        prepared();
        assertTrue("same path goes back to its position", rec.has("seeking"));
        view.suspend();
        rec.events.clear();
        view.resume(other);
        prepared();
        assertFalse(rec.events.toString(), rec.has("seeking"));
        engine.getOnErrorListener().onError(new MediaPlayer(), -1004, 0);
        assertEquals("a retry reopens the resumed path", other, engine.getVideoPath());
    }

    /**
     * Each of the first two -1004 errors puts the engine back in START to be prepared again. The
     * third is recorded with STATE_ERROR, and a following error 200 is recorded as well.
     */
    @Test
    public void listedErrorsAreRetriedTwiceThenReported() {
        view.setVideoPath(URL, null);
        prepared();
        view.start();
        idle(0);
        for (int i = 0; i < 2; i++) {
            engine.getOnErrorListener().onError(new MediaPlayer(), -1004, 0);
            assertEquals(ShadowVideoView.START, engine.getCurrentVideoState());
            prepared();
        }
        assertFalse(rec.events.toString(), rec.has("error -1004"));

        engine.getOnErrorListener().onError(new MediaPlayer(), -1004, 0);
        assertTrue(rec.has("error -1004") && rec.has("status " + IMediaListener.STATE_ERROR));
        engine.getOnErrorListener().onError(new MediaPlayer(), 200, 0);
        assertTrue(rec.has("error 200"));
    }
}
