/*
 * Tests the default URL cache against a local HttpServer that answers both the rule fetch and the
 * image requests. Paths under /img/ get the PNG bytes with a one-hour max-age, or a 404 for names
 * ending in missing.png; every other path gets a rule JSON that marks base/img/ with cp 1.
 * imageHits counts image requests, so a test can tell a cache hit from a download. The
 * windvane.config.online property points the rule fetch at this server. The tests cover rule
 * download and matching, a second read served from cache, the server switching caching off, a
 * failed download and removed external storage.
 */
package android.taobao.windvane.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.taobao.windvane.WindVaneSDK;
import android.taobao.windvane.config.WVServerConfig;
import android.taobao.windvane.webview.WVWebView;
import android.webkit.WebResourceResponse;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class WVURLCacheDefaultTest {

    /**
     * Image body the server returns; what the cache serves is compared with it byte for byte.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    /**
     * Counts requests under /img/, including the 404 ones; a read served from cache leaves it
     * unchanged.
     */
    private final AtomicInteger imageHits = new AtomicInteger();
    private String base;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // the code reads Robolectric's clock, which starts near 0
        ShadowSystemClock.advanceBy(7, TimeUnit.HOURS);
        WindVaneSDK.init(app, null, 0, null);
        // Port 0 lets the system pick a free port, which base then records.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                String path = ex.getRequestURI().getPath();
                // Built inside handle, where base is already set, so the rule key names this
                // server's /img/ prefix.
                byte[] body = ("{\"success\":true,\"data\":{\"urlcache\":{\"" + base + "/img/\":{\"cp\":1}}}}").getBytes();
                if (path.startsWith("/img/")) {
                    imageHits.incrementAndGet();
                    body = PNG;
                    ex.getResponseHeaders().add("Content-Type", "image/png");
                    ex.getResponseHeaders().add("Cache-Control", "max-age=3600");
                }
                // The declared length must equal the bytes written; missing.png answers 404 but
                // still sends the PNG body.
                ex.sendResponseHeaders(path.endsWith("missing.png") ? 404 : 200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            }
        });
        server.start();
        // Set after the server starts, and cleared in tearDown so it does not reach other test
        // classes.
        System.setProperty("windvane.config.online", base);
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("windvane.config.online");
    }

    private static byte[] read(WebResourceResponse response) throws Exception {
        InputStream in = response.getData();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 4-byte buffer makes the 7-byte PNG take two reads, 4 then 3 bytes, so partial reads
        // are exercised.
        byte[] buffer = new byte[4];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void imageComesFromNetworkFirstAndFromCacheNext() throws Exception {
        // External storage must be mounted for the cache given a directory to be used; the last
        // test removes it to show the opposite.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WVURLCacheService.registerURLCacheRuleHandler(new WVURLCacheDefault(app, tmp.getRoot().getPath(), 10));
        WVURLCacheInterface cache = WVURLCacheService.getWVURLCache();
        String image = base + "/img/a.png";
        // Before any rule is loaded nothing is cacheable, and an update of the rules is due.
        assertFalse(cache.isCacheEnabled(image));
        assertTrue(cache.isNeedupdateCacheRule(false));
        cache.updateCacheRule();
        // The update runs in the background, so poll up to 200 × 50 ms = 10 s for the rule to
        // arrive.
        for (int i = 0; i < 200 && !cache.isCacheEnabled(image); i++) {
            Thread.sleep(50);
        }
        assertTrue(cache.isCacheEnabled(image));
        // Only URLs under the base/img/ prefix match the downloaded rule.
        assertFalse(cache.isCacheEnabled(base + "/other/a.png"));
        // Once rules are loaded, no further update is due.
        assertFalse(cache.isNeedupdateCacheRule(false));
        assertTrue(cache.isOpenURLCache());

        WVWebView webView = new WVWebView(app);
        // The first read downloads and stores the image; the second must come from the cache,
        // which keeps imageHits at 1.
        WebResourceResponse first = cache.getCache(webView, image, base + "/page.html");
        assertEquals("image/png", first.getMimeType());
        assertArrayEquals(PNG, read(first));
        assertArrayEquals(PNG, read(cache.getCache(webView, image, base + "/page.html")));
        assertEquals(1, imageHits.get());
    }

    @Test
    public void firstMatchingRuleWinsAndServerCanSwitchCacheOff() {
        // Two rules: a regex for .png under /img/ with cp 0 and tp png, then a plain /img/ prefix
        // with cp 1; data.cache false must switch WVServerConfig.CACHE off.
        Map<String, WVURLCaCheRuleData> rules = WVCacheRuleHelper.updateCacheRule("{\"success\":true,\"data\":{\"cache\":false,"
                + "\"urlcache\":{\"http://h/img/.*\\\\.png\":{\"cp\":0,\"tp\":\"png\"},\"http://h/img/\":{\"cp\":1}}}}");
        assertFalse(WVServerConfig.CACHE);
        // CACHE is static, so it is turned back on for later tests.
        WVServerConfig.CACHE = true;
        // The order of the returned map is not relied on; a LinkedHashMap puts the regex rule
        // first so first-match-wins can be checked.
        Map<String, WVURLCaCheRuleData> ordered = new LinkedHashMap<String, WVURLCaCheRuleData>();
        ordered.put("http://h/img/.*\\.png", rules.get("http://h/img/.*\\.png"));
        ordered.put("http://h/img/", rules.get("http://h/img/"));
        assertSame(ordered.get("http://h/img/.*\\.png"), WVCacheRuleHelper.isMatched("http://h/img/a.png", ordered));
        // With the query appended the regex rule no longer matches, so the prefix rule is
        // returned.
        assertSame(ordered.get("http://h/img/"), WVCacheRuleHelper.isMatched("http://h/img/a.png?v=2", ordered));
        // A URL outside /img/ matches neither rule and yields null.
        assertNull(WVCacheRuleHelper.isMatched("http://h/a.png", ordered));
        // Null JSON gives an empty map rather than null.
        assertTrue(WVCacheRuleHelper.updateCacheRule(null).isEmpty());
    }

    @Test
    public void failedDownloadEndsTheStreamAndMissingSdCardSkipsTheNetwork() throws Exception {
        // With no directory given, a 404 download still returns a response, and its stream is
        // empty.
        WVURLCacheDefault internal = new WVURLCacheDefault(app, null, 10);
        WVWebView webView = new WVWebView(app);
        assertArrayEquals(new byte[0], read(internal.getCache(webView, base + "/img/missing.png", base + "/page.html")));

        // With storage removed, the cache given a directory returns null without any request; the
        // single hit counted is the missing.png request above.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        WVURLCacheDefault sdCard = new WVURLCacheDefault(app, tmp.getRoot().getPath(), 10);
        assertNull(sdCard.getCache(webView, base + "/img/b.png", base + "/page.html"));
        assertEquals(1, imageHits.get());
    }
}
