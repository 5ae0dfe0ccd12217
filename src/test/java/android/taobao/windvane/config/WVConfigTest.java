/*
 * Tests WVConfig's download-and-store cycle through an AppConfig subclass whose URL points at a
 * local server. The server answers /bad with x and any other path with {"k":1}, counting each
 * request in hits. The time of the last update is stored in ConfigStorage under the class name
 * plus wv-time, and awaitTime polls that value because updates finish off the test thread. A
 * second unforced update within the interval must make no request. With a stamp 31 minutes old, an
 * unforced update still makes none but a forced one does. Data refused by needSaveConfig must not
 * be stored.
 */
package android.taobao.windvane.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.taobao.windvane.WindVaneSDK;
import android.taobao.windvane.util.ConfigStorage;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class WVConfigTest {

    /** A config as an app writes one. */
    public static class AppConfig extends WVConfig {
        String url;

        @Override
        protected String getConfigUrl() {
            return url;
        }

        @Override
        protected boolean needSaveConfig(String configData) {
            // Only data starting with { is kept, so the x reply from /bad is refused.
            return configData.startsWith("{");
        }
    }

    private HttpServer server;
    private final AtomicInteger hits = new AtomicInteger();
    private final AppConfig config = new AppConfig();

    @Before
    public void setUp() throws Exception {
        // Init comes before the clock is moved, and both come before any update.
        WindVaneSDK.init(RuntimeEnvironment.getApplication(), null, 0, null);
        // the code reads Robolectric's clock, which starts near 0
        ShadowSystemClock.advanceBy(7, TimeUnit.HOURS);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                // /bad answers with a body that needSaveConfig refuses; every other path answers
                // with JSON that it accepts.
                byte[] body = ex.getRequestURI().getPath().equals("/bad") ? "x".getBytes() : "{\"k\":1}".getBytes();
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
                hits.incrementAndGet();
            }
        });
        server.start();
        config.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/config.json";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void awaitTime(long notEqual) throws InterruptedException {
        // The key the update time is stored under: the subclass name followed by wv-time.
        String key = AppConfig.class.getName() + "wv-time";
        // Poll up to 200 × 50 ms = 10 s for the stored time to differ from notEqual.
        for (int i = 0; i < 200 && ConfigStorage.getLongVal(WVConfig.SPNAME, key) == notEqual; i++) {
            Thread.sleep(50);
        }
        // The extra 100 ms lets the rest of the update finish after the stamp changes.
        Thread.sleep(100);
    }

    @Test
    public void updateStoresConfigAndSkipsSecondUpdateWithinInterval() throws Exception {
        config.updateConfig(false);
        // No time is stored yet, so the wait lasts until the value is no longer 0.
        awaitTime(0);
        assertEquals("{\"k\":1}", config.readConfigFile());
        config.updateConfig(false);
        // Long enough for a request to arrive had one been made; hits must stay at 1.
        Thread.sleep(300);
        assertEquals(1, hits.get());
    }

    @Test
    public void forcedUpdateWaitsThirtyMinutesAndRejectedDataIsNotStored() throws Exception {
        String key = AppConfig.class.getName() + "wv-time";
        // 31 minutes before Robolectric's current time, which is just past the 30-minute wait a
        // forced update needs.
        long stamp = ShadowSystem.currentTimeMillis() - 31 * 60 * 1000;
        ConfigStorage.putLongVal(WVConfig.SPNAME, key, stamp);
        config.url = config.url.replace("config.json", "bad");
        config.updateConfig(false);
        Thread.sleep(300);
        assertEquals(0, hits.get());
        config.updateConfig(true);
        awaitTime(stamp);
        assertEquals(1, hits.get());
        // x fails needSaveConfig, so nothing is stored and readConfigFile gives null.
        assertNull(config.readConfigFile());
    }
}
