/*
 * Robolectric tests of UrlVideoView playing through the shadowed MediaPlayer. setUp registers
 * 10000 ms of media for URL, builds the view on the application context, observes it with a
 * Recorder and fires surfaceCreated. Simulated time only moves when the main looper is idled, so
 * progress, retries and completion appear after idle calls. The tests cover control callbacks,
 * decoder choice, clip windows in live play, buffering, error retries, stop during preparation and
 * path refusal.
 */
package com.nornezo.comp.videoview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;

import org.robolectric.RuntimeEnvironment;

import com.nornezo.common.WError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UrlVideoViewTest {
    static final String URL = "http://127.0.0.1/movie.mp4";

    UrlVideoView view;
    Recorder rec = new Recorder();

    @Before
    public void setUp() {
        // MediaInfo(10000, 0) is 10000 ms long with no preparation delay. One test re-registers it
        // with a 500 ms delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(10000, 0));
        view = new UrlVideoView(RuntimeEnvironment.getApplication());
        view.addObserver(rec);
        createSurface(view);
    }

    /**
     * Robolectric creates no real surface, so this calls surfaceCreated on every callback
     * registered with the shadow's fake holder.
     */
    static void createSurface(VideoView_ v) {
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(v)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            cb.surfaceCreated(holder);
        }
    }

    /**
     * Counterpart of createSurface; used to take the surface away while the view is preparing.
     */
    static void destroySurface(VideoView_ v) {
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(v)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            cb.surfaceDestroyed(holder);
        }
    }

    /**
     * Runs main-looper tasks that fall due within ms of simulated time; idle(0) runs only those
     * already due.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playsUrlAndReportsEachControl() {
        view.setVideoPath(URL, new UrlProperty());
        view.start();
        idle(0);
        assertTrue(rec.events.toString(), rec.has("start") && rec.has("preparing") && rec.has("prepared"));
        assertTrue(rec.has("status " + IMediaListener.STATE_PLAYING));
        // After 3000 ms the position lies between 2000 and 4000, which allows for when the last
        // report fell.
        idle(3000);
        assertEquals(10000, rec.duration);
        assertTrue("progress in ms: " + rec.position, rec.position >= 2000 && rec.position <= 4000);

        view.pause();
        assertTrue(rec.has("pause") && rec.has("status " + IMediaListener.STATE_PAUSED));
        view.resume(null);
        idle(0);
        assertTrue(rec.has("resume"));
        assertTrue(view.isPlaying());

        // Seeking to 8000 of 10000 leaves 2000 ms, so the next 3000 ms idle reaches completion.
        view.seekTo(8000);
        assertTrue(rec.has("seeking"));
        idle(0);
        assertTrue(rec.has("seekComplete"));
        idle(3000);
        assertTrue(rec.events.toString(), rec.has("completion"));
        assertTrue(rec.has("status " + IMediaListener.STATE_PLAYBACK_COMPLETED));

        view.stopPlayback();
        assertTrue(rec.has("stop"));
    }

    private void open(IMediaControl.PreferPlayer player) {
        view.setVideoPath(URL, new UrlProperty().setPreferPlayer(player));
        view.start();
        idle(0);
    }

    /**
     * The first two preferences end on android MediaPlayer, and the third gives the library's
     * WasuPlayer and plays. The last fails with WError.makeError(100, 9) and doesn't play.
     */
    @Test
    public void preferredPlayerPicksTheDecoder() {
        open(IMediaControl.PreferPlayer.SYSTEM);
        assertEquals(MediaPlayer.class, view.mMediaPlayer.getClass());
        // -1 while no ad is playing.
        assertEquals(-1, view.getCurrentADDuration());
        open(IMediaControl.PreferPlayer.IJK);
        assertEquals(MediaPlayer.class, view.mMediaPlayer.getClass());
        open(IMediaControl.PreferPlayer.ArcSoft);
        assertTrue(view.mMediaPlayer instanceof com.nornezo.base.mediaplayer.WasuPlayer);
        assertTrue(view.isPlaying());

        view.stopPlayback();
        open(IMediaControl.PreferPlayer.sony_mtk);
        assertTrue(rec.events.toString(), rec.has("error " + WError.makeError(100, 9)));
        assertFalse(view.isPlaying());
    }

    /**
     * The clip from 2000 to 6000 gives a 4000 ms duration, with positions counted from its start,
     * so 1000 ms in reports at most 1000. As LIVE, reaching the clip end stops play without a
     * completion.
     */
    @Test
    public void clipWindowMakesProgressRelativeAndLiveStopsAtItsEnd() {
        view.setVideoClips(2000, 6000);
        view.setPlayType(IMediaControl.PlayType.LIVE);
        open(IMediaControl.PreferPlayer.DEFAULT);
        idle(1000);
        assertEquals(4000, rec.duration);
        assertTrue("position " + rec.position, rec.position >= 0 && rec.position <= 1000);
        idle(5000);
        assertTrue(rec.events.toString(), rec.has("stop"));
        assertFalse(rec.has("completion"));
    }

    @Test
    public void bufferingEndReturnsToPlaying() {
        open(IMediaControl.PreferPlayer.DEFAULT);
        shadowOf(view.mMediaPlayer).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        // get(size - 2) expects exactly one event recorded after the buffering status.
        assertEquals("status " + IMediaListener.STATE_BUFFERING, rec.events.get(rec.events.size() - 2));
        rec.events.clear();
        shadowOf(view.mMediaPlayer).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        // The return to playing is only checked after 600 ms of looper time.
        idle(600);
        assertTrue(rec.events.toString(), rec.has("status " + IMediaListener.STATE_PLAYING));
    }

    /**
     * Two errors are absorbed with play going on. The third, fired with no idle, is recorded at
     * once as 'error 100' with STATE_ERROR.
     */
    @Test
    public void playerErrorsAreRetriedTwiceThenReported() {
        open(IMediaControl.PreferPlayer.DEFAULT);
        for (int i = 0; i < 2; i++) {
            shadowOf(view.mMediaPlayer).invokeErrorListener(100, 0);
            idle(0);
            assertTrue(view.isPlaying());
        }
        assertFalse(rec.events.toString(), rec.has("error 100"));
        shadowOf(view.mMediaPlayer).invokeErrorListener(100, 0);
        assertTrue(rec.has("error 100") && rec.has("status " + IMediaListener.STATE_ERROR));
    }

    @Test
    public void stopWhilePreparingAfterSurfaceRecreationLetsTheNextVideoPlay() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(10000, 500));
        view.setVideoPath(URL, new UrlProperty());
        view.start();
        destroySurface(view);
        createSurface(view);
        view.stopPlayback();
        open(IMediaControl.PreferPlayer.DEFAULT);
        idle(600);
        assertTrue(rec.events.toString(), view.isPlaying());
    }

    @Test
    public void sourceFailingOnEveryOpenIsRetriedTwiceThenReportedOnce() {
        String bad = "http://127.0.0.1/missing.mp4";
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad), new IOException("no such file"));
        view.setVideoPath(bad, new UrlProperty());
        view.start();
        assertEquals(rec.events.toString(), 1, Collections.frequency(rec.events, "error 1"));
        assertEquals("status " + IMediaListener.STATE_ERROR, rec.events.get(rec.events.size() - 2));
    }

    @Test
    public void seekSavedWhilePreparingIsDroppedByStop() {
        view.setVideoPath(URL, new UrlProperty());
        view.seekTo(5000);
        view.stopPlayback();
        open(IMediaControl.PreferPlayer.DEFAULT);
        idle(1000);
        assertTrue("position " + rec.position, rec.position >= 0 && rec.position <= 1000);
    }

    @Test
    public void refusesPathThatIsNeitherPlainNorDecodable() {
        try {
            view.setVideoPath("A1B2C3D4E5F60718293A", new UrlProperty());
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("url can't decode", e.getMessage());
        }
        assertFalse(rec.has("start"));
    }
}
