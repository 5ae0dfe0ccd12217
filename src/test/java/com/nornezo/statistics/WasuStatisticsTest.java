package com.nornezo.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Base64;

import com.nornezo.statistics.bigdata.BigDataInfo;
import com.nornezo.statistics.bigdata.BigdataVolleyNet;
import com.nornezo.statistics.oss.AliOss;
import com.nornezo.statistics.oss.OssInfo;
import com.nornezo.statistics.restful.RestfulInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class WasuStatisticsTest {
    private static final int ALI = WasuStatistics.ALI_OPEN, REST = WasuStatistics.RESTFUL;

    /** One request that reached the local server. */
    static class Req {
        String method, path;
        Map<String, String> query = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        byte[] body;
    }

    private final BlockingQueue<Req> requests = new LinkedBlockingQueue<>();
    private volatile int status = 200;
    private volatile CountDownLatch hold; // when set, the server answers only once it is counted down
    private HttpServer server;
    private Application app;
    private WasuStatistics stats;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                Req r = new Req();
                r.method = ex.getRequestMethod();
                URI uri = ex.getRequestURI();
                r.path = uri.getRawPath();
                if (uri.getRawQuery() != null) {
                    for (String pair : uri.getRawQuery().split("&")) {
                        String[] kv = pair.split("=", 2);
                        r.query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                    }
                }
                for (String h : ex.getRequestHeaders().keySet()) r.headers.put(h.toLowerCase(), ex.getRequestHeaders().getFirst(h));
                r.body = readAll(ex.getRequestBody());
                requests.add(r);
                CountDownLatch h = hold;
                if (h != null) try { h.await(10, TimeUnit.SECONDS); } catch (InterruptedException ignored) { }
                byte[] reply = "{\"success\":1,\"errMsg\":\"ok\"}".getBytes();
                ex.sendResponseHeaders(status, reply.length);
                ex.getResponseBody().write(reply);
                ex.close();
            }
        });
        server.start();
        Field instance = WasuStatistics.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        stats = WasuStatistics.getInstance();
        app = RuntimeEnvironment.getApplication();
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private StatisticsOpenConfig config(RestfulInfo restful) {
        return StatisticsOpenConfig.builder().setAliStatisticsInfo(new AliStatisticsInfo("key", "secret"))
                .setRestFulInfo(restful).setBigDataInfo(new BigDataInfo("bdId", "bdKey"))
                .setOssInfo(new OssInfo(url(""), "logs", "ak", "sk")).build();
    }

    private Req next() throws InterruptedException {
        Req r = requests.poll(10, TimeUnit.SECONDS);
        assertTrue("no request reached the server", r != null);
        return r;
    }

    /** The UT hits with this event label, read from the log. */
    private static List<JSONObject> hits(String event) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UT")) {
            JSONObject hit = new JSONObject(item.msg.substring(item.msg.indexOf(' ') + 1));
            if (event.equals(hit.getString("_event"))) list.add(hit);
        }
        return list;
    }

    private static JSONObject hit(String event) throws Exception {
        List<JSONObject> list = hits(event);
        assertEquals(event, 1, list.size());
        return list.get(0);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String hmacSha1(String data, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(), "HmacSHA1"));
        return Base64.encodeToString(mac.doFinal(data.getBytes()), Base64.NO_WRAP);
    }

    private static PlayInfo playInfo() {
        return new PlayInfo("v1", "Movie", "http://v/1", "1080", "ppv", "site", "tr1", "5", "movie", "2");
    }

    @Test
    public void initOpensOnlyTheFlaggedChannelsAndStaticStateStopsForwarding() throws Exception {
        File log = File.createTempFile("app", ".log");
        stats.init(app, "tv1", "user1", ALI | REST, config(new RestfulInfo("site1", "1.0", url("/collect"))));
        stats.registBegin();
        stats.registEnd("ok");
        assertEquals("tv1", hit("wasu_regist").getString("tvid"));
        assertEquals("Regist", next().query.get("eventName"));

        stats.upLoadLogFile(log.getPath(), "dev1"); // storage was not flagged
        stats.setStaticState(false);
        stats.registEnd("ok");
        stats.loadEnd("ok");
        assertEquals(1, hits("wasu_regist").size());
        assertTrue(hits("wasu_load").isEmpty());
        assertNull(requests.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void appKeyInitNeedsBothKeyAndSecretForTheUtChannel() throws Exception {
        stats.init(app, "key", "", "tv1", "user1", ALI);
        stats.loadEnd("ok");
        assertTrue(hits("wasu_load").isEmpty());
        stats.init(app, "key", "secret", "tv1", "user1", ALI);
        stats.loadEnd("ok");
        assertEquals("user1", hit("wasu_load").getString("userkey"));
    }

    @Test
    public void registrationAndLoadAreTimedAndPosted() throws Exception {
        stats.init(app, "tv1", "user1", ALI | REST, config(new RestfulInfo("site1", "1.0", url("/collect"))));
        stats.registBegin();
        Thread.sleep(120);
        stats.registEnd("fail");
        stats.loadBegin();
        Thread.sleep(60);
        stats.loadEnd("ok");
        JSONObject regist = hit("wasu_regist"), load = hit("wasu_load");
        assertEquals("fail", regist.getString("success"));
        assertTrue(regist.getLong("_duration") >= 120 && regist.getLong("_duration") < 1000);
        assertEquals("ok", load.getString("success"));
        assertTrue(load.getLong("_duration") >= 60 && load.getLong("_duration") < 1000);
        Map<String, String> events = new HashMap<>();
        for (int i = 0; i < 2; i++) {
            Req r = next();
            assertEquals("POST", r.method);
            assertTrue(r.headers.get("content-type").startsWith("multipart/form-data; boundary="));
            events.put(r.query.get("eventName"), r.query.get("tvId") + "," + r.query.get("siteId") + "," + r.query.get("appVersion"));
        }
        assertEquals("tv1,site1,1.0", events.get("Regist"));
        assertEquals("tv1,site1,1.0", events.get("Load"));
    }

    @Test
    public void playbackSessionSendsItsHitsAndPosts() throws Exception {
        stats.init(app, "tv1", "user1", ALI | REST, config(new RestfulInfo("site1", "1.0", url("/collect"))));
        stats.playBegin(playInfo(), "home");
        assertEquals("begin", hit("wasu_play_adjust").getString("status"));
        Req begin = next();
        assertEquals("PlayBegin", begin.query.get("eventName"));
        assertEquals("v1,1080,ppv,home", begin.query.get("contentId") + "," + begin.query.get("rate")
                + "," + begin.query.get("ppvPath") + "," + begin.query.get("from"));
        Thread.sleep(50);
        stats.onPause();
        Thread.sleep(400);
        stats.onResume();
        stats.seekBegin();
        Thread.sleep(40);
        stats.seekEnd();
        stats.prepareBegin();
        Thread.sleep(40);
        stats.prepareEnd();
        for (int i = 0; i < 2; i++) {
            stats.bufferBegin();
            Thread.sleep(40);
            stats.bufferEnd();
        }
        Thread.sleep(50);
        stats.playEnd(61000, 120000);

        JSONObject play = hit("wasu_play");
        long playtime = play.getLong("_duration");
        assertTrue("net play time " + playtime, playtime >= 100 && playtime < 500);
        assertEquals("1,2,1", play.getString("ptimes") + "," + play.getString("btimes") + "," + play.getString("stimes"));
        assertEquals("61,120,v1,home", play.getString("currentposition") + "," + play.getString("duration")
                + "," + play.getString("mVideoId") + "," + play.getString("enter"));
        assertEquals(2, hits("wasu_play_adjust").size());
        assertEquals("end", hits("wasu_play_adjust").get(1).getString("status"));
        JSONObject consume = hit("consume");
        assertEquals("v1,tr1,consume", consume.getString("item_id") + "," + consume.getString("trace_id") + "," + consume.getString("action"));
        Req end = next();
        assertEquals("PlayEnd", end.query.get("eventName"));
        assertEquals("2,61000,120000", end.query.get("cacheNum") + "," + end.query.get("playTime") + "," + end.query.get("videoTime"));
        assertEquals(begin.query.get("sessionLive"), end.query.get("sessionLive"));

        stats.playerError("e1", "e2", "e3");
        JSONObject error = hit("wasu_playerror");
        assertEquals("e1,e2,e3,v1", error.getString("error1") + "," + error.getString("error2")
                + "," + error.getString("extend1") + "," + error.getString("mVideoId"));
    }

    @Test
    public void playWithoutPlayInfoStillSendsItsEndHitAndPosts() throws Exception {
        stats.init(app, "tv1", "user1", ALI | REST, config(new RestfulInfo("site1", "1.0", url("/collect"))));
        stats.playBegin(null, "home");
        Thread.sleep(50);
        stats.playEnd(1000, 2000);
        assertEquals("", hit("wasu_play").getString("mVideoId"));
        assertTrue(hits("consume").isEmpty());
        Req first = next(), second = next();
        assertEquals("", (first.query.get("eventName").equals("PlayEnd") ? first : second).query.get("contentId"));
    }

    @Test
    public void playEndWithoutPlayBeginSendsOnlyTheAdjustHit() throws Exception {
        stats.init(app, "key", "secret", "tv1", "user1", ALI);
        stats.playEnd(1000, 2000);
        assertEquals("end", hit("wasu_play_adjust").getString("status"));
        assertTrue(hits("wasu_play").isEmpty());
        assertTrue(hits("consume").isEmpty());
    }

    @Test
    public void recommendationAndNavigationEventsSendHitsAndPostToTheirUrls() throws Exception {
        stats.init(app, "tv1", "user1", ALI | REST, config(new RestfulInfo("site1", "1.0",
                url("/reg"), url("/play"), url("/detail"), url("/index"), url("/pv"), url("/column"))));
        Map<String, String> page = new HashMap<>();
        page.put("tab", "movies");
        stats.addPageElem(page);
        String[] items = {"a", "b"};
        stats.collect("i1", "t1");
        stats.detailView("i1", "t1");
        stats.recommendListView("i1", "t1", items, new String[] {"ta", "tb"});
        stats.recommendItemClick("i1", "t1", items, new String[] {"ta", "tb"}, "1");
        stats.commonItemClick("i2");
        stats.view("i3");
        stats.consume("i1", "t1", "9", "5", "100", "200");
        stats.search("q", items);
        stats.searchClick("q", "i1", "0", items);
        for (String event : new String[] {"collect", "detail_view", "rec_view", "view", "consume", "search", "searchClick"}) {
            assertEquals(event, "rec_plat", hit(event).getString("tag"));
            assertEquals(event, "movies", hit(event).getString("tab"));
        }
        assertEquals("a\u0001b", hit("rec_view").getString("rec_list"));
        assertEquals("ta\u0001tb", hit("rec_view").getString("rec_item_trace_id"));
        assertEquals(2, hits("itemclick").size());
        assertEquals("q,a\u0001b", hit("searchClick").getString("query") + "," + hit("searchClick").getString("search_res_list"));

        stats.addPageElem(playInfo());
        stats.homeItemClick(2, "a1", "a2", "a3", "a4");
        stats.columnClick("col", "name", "id");
        stats.detailClick("content", "cid", "ppv", "4");
        stats.hot_Click("hot", "1", "item", "iid");
        stats.spec_Click("type", "spec", "item");
        stats.pageViewStart("detail");
        Thread.sleep(30);
        stats.pageViewEnd("detail", "cat", "Detail page");
        stats.pageViewWithTime("list", "cat", "List page", 5000);
        stats.uploadLog("warn", "tv9", "disk full");
        JSONObject home = hit("homeitem_click");
        assertEquals("2,a1,a2,a3,a4", home.getString("pagenum") + "," + home.getString("pagename") + ","
                + home.getString("position") + "," + home.getString("item_id") + "," + home.getString("item_name"));
        assertEquals("col", hit("column_click").getString("column_name"));
        assertEquals("cid", hit("detail_click").getString("content_id"));
        assertEquals("hot", hit("hot_click").getString("hot_name"));
        assertEquals("spec,v1", hit("spec_click").getString("page_name") + "," + hit("spec_click").getString("mVideoId"));
        List<JSONObject> views = hits("pageview");
        assertEquals(2, views.size());
        assertTrue(views.get(0).getLong("View_time") >= 30);
        assertEquals("List page,5000", views.get(1).getString("page_name") + "," + views.get(1).getString("View_time"));
        assertEquals("warn,tv9,disk full", hit("wasu_log").getString("type") + "," + hit("wasu_log").getString("tvid")
                + "," + hit("wasu_log").getString("log"));

        Map<String, String> posted = new HashMap<>();
        for (int i = 0; i < 5; i++) {
            Req r = next();
            posted.put(r.query.get("eventName"), r.path);
            assertEquals(r.query.get("eventName"), "site1", r.query.get("siteId"));
        }
        assertEquals("/index", posted.get("click"));
        assertEquals("/column", posted.get("column_click"));
        assertEquals("/detail", posted.get("detail_click"));
        assertEquals("/index", posted.get("hot_click"));
        assertEquals("/pv", posted.get("Pageview"));
    }

    @Test
    public void pageViewEndForAnotherPageSendsNothing() throws Exception {
        stats.init(app, "key", "secret", "tv1", "user1", ALI);
        stats.pageViewStart("detail");
        Thread.sleep(5);
        stats.pageViewEnd("list", "cat", "List page");
        stats.pageViewEnd("detail", "cat", null);
        assertTrue(hits("pageview").isEmpty());
    }

    @Test
    public void restfulServerErrorIsLoggedAndSwallowed() throws Exception {
        status = 500;
        stats.init(app, "tv1", "user1", REST, config(new RestfulInfo("site1", "1.0", url("/collect"))));
        stats.registEnd("ok");
        next();
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("MANApiRawEditionUpload").size() < 2; i++) Thread.sleep(50);
        assertEquals("upload error! ", ShadowLog.getLogsForTag("MANApiRawEditionUpload").get(1).msg);
    }

    @Test
    public void bigDataBatchIsGzippedSignedAndPostedOnTheTimer() throws Exception {
        BigdataVolleyNet.setUrlPrefix(url("/uploadlog?"));
        stats.init(app, "tv1", "", WasuStatistics.ALIBIGDATA_OPEN, config(null));
        stats.login();
        stats.click("c1");
        stats.BigDataRecommendListView("rec1", "a,b");
        stats.use("v1", "30");
        stats.BigDatasearchClick("word", "v2");
        hold = new CountDownLatch(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Req r = next();
        stats.click("late"); // recorded while the upload waits for its answer
        hold.countDown();
        Thread.sleep(1000); // lets that upload finish before the next period starts
        assertEquals("/uploadlog", r.path);
        assertEquals("recplat", r.query.get("businessName"));
        JSONArray batch = new JSONArray(new String(readAll(new GZIPInputStream(new ByteArrayInputStream(r.body))), "UTF-8"));
        assertEquals(5, batch.length());
        assertEquals("login,tv1", batch.getJSONObject(0).getString("action") + "," + batch.getJSONObject(0).getString("user_id"));
        assertEquals("a,b/rec1", batch.getJSONObject(2).getString("item_id") + "/" + batch.getJSONObject(2).getString("trace_id"));
        assertEquals("30", batch.getJSONObject(3).getString("bhv_amt"));
        assertEquals("v2,word", batch.getJSONObject(4).getString("item_id") + "," + batch.getJSONObject(4).getString("content"));
        String md5 = Base64.encodeToString(MessageDigest.getInstance("MD5").digest(r.body), Base64.NO_WRAP);
        String signed = "POST\njson\n" + md5 + "\napplication/json\n" + r.headers.get("date") + "\n"
                + "/uploadlog?businessName=recplat&customerName=YOUR_CUSTOMER_NAME&token=YOUR_TOKEN";
        assertEquals("Dataplus bdId:" + hmacSha1(signed, "bdKey"), r.headers.get("authorization"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)); // the sent batch is not sent again
        batch = new JSONArray(new String(readAll(new GZIPInputStream(new ByteArrayInputStream(next().body))), "UTF-8"));
        assertEquals(1, batch.length());
        assertEquals("late", batch.getJSONObject(0).getString("item_id"));
    }

    @Test
    public void storageUploadsTheFileAndTheCapturedLog() throws Exception {
        File log = File.createTempFile("app", ".log");
        log.deleteOnExit();
        FileOutputStream out = new FileOutputStream(log);
        out.write("line one\n".getBytes());
        out.close();
        stats.init(app, "tv1", "user1", WasuStatistics.ALIOSS_OPEN, config(null));
        stats.upLoadLogFile(log.getPath(), "dev1");
        Req r = next();
        assertEquals("PUT", r.method);
        assertTrue(r.path, r.path.startsWith("/logs/tv1/dev1/") && r.path.endsWith("_" + log.getName()));
        assertEquals("line one\n", new String(r.body));
        String signed = "PUT\n\ntext/plain\n" + r.headers.get("date") + "\n" + r.path;
        assertEquals("OSS ak:" + hmacSha1(signed, "sk"), r.headers.get("authorization"));

        Field logCommand = AliOss.class.getDeclaredField("logCommand");
        logCommand.setAccessible(true);
        Object command = logCommand.get(null);
        logCommand.set(null, new String[] {"echo", "captured log"});
        try {
            stats.upLoadLogFileAutoCatch("dev2");
            r = next();
        } finally {
            logCommand.set(null, command);
        }
        assertTrue(r.path, r.path.startsWith("/logs/tv1/dev2/"));
        assertEquals("captured log\n", new String(r.body));
    }

    @Test
    public void p2pReportIsStampedWithTheNtpOffset() throws Exception {
        final long dayMs = 24 * 3600 * 1000L;
        final DatagramSocket ntp = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        new Thread(new Runnable() {
            public void run() {
                try {
                    DatagramPacket p = new DatagramPacket(new byte[48], 48);
                    ntp.receive(p);
                    byte[] reply = new byte[48];
                    reply[0] = 0x1C; // version 3, mode 4 (server)
                    long seconds = (System.currentTimeMillis() + dayMs) / 1000 + 2208988800L;
                    for (int i = 0; i < 4; i++) reply[32 + i] = reply[40 + i] = (byte) (seconds >> (24 - 8 * i));
                    ntp.send(new DatagramPacket(reply, 48, p.getSocketAddress()));
                } catch (IOException ignored) {
                }
            }
        }).start();
        NTPTime.setServer("127.0.0.1", ntp.getLocalPort());
        stats.init(app, "key", "secret", "tv1", "user1", ALI);
        final long[] traffic = {1000, 200, 5000};
        stats.setP2PCallBack(new Alistatistic.StreamDataCallback() {
            public long getP2PLoadData() { return traffic[0]; }
            public long getP2PUpLoadData() { return traffic[1]; }
            public long getCDNData() { return traffic[2]; }
            public String getP2PShareNum() { return "7"; }
        });
        stats.setP2pDataSend(true);
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("NTPTime").isEmpty(); i++) Thread.sleep(50);
        ntp.close();
        stats.playBegin(playInfo(), "home");
        traffic[0] += 600;
        traffic[2] += 900;
        stats.playEnd(1000, 2000);

        JSONObject report = hit("send_data");
        assertEquals("7,1,v1", report.getString("shareNum") + "," + report.getString("usedMinutes") + "," + report.getString("mVideoId"));
        long sent = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(report.getString("sendtime")).getTime();
        assertTrue(Math.abs(sent - System.currentTimeMillis() - dayMs) < 60000);
    }
}
