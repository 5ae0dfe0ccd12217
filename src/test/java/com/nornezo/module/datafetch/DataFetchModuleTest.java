/*
 * These tests start a local HttpServer and send fetchObjectGet requests to it. /item answers with
 * JSON built from the query, /bad answers 200 with HTML, and /missing answers 404 with no body.
 * They check that the callback gets the HTTP status, ERROR_PARSE or ERROR_NETWORK, with null data
 * for the first two. fetch() blocks until the callback has set code, idling the main looper so
 * that work posted there can run.
 */
package com.nornezo.module.datafetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DataFetchModuleTest {
    /**
     * Item is the target class passed to fetchObjectGet. createFrom needs both "name" and "count"
     * and throws JSONException if either is absent.
     */
    public static class Item extends ObjectBase {
        String name;
        int count;

        @Override
        public void createFrom(JSONObject json) throws JSONException {
            name = json.getString("name");
            count = json.getInt("count");
        }
    }

    HttpServer server;
    String base;
    /**
     * The value -100 is a sentinel meaning no callback has arrived yet; fetch resets code to it
     * before each request.
     */
    int code = -100;
    String error;
    ObjectBase data;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and the base URL is built from the actual port
        // once the server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getQuery();
            byte[] body = path.equals("/item") ? ("{\"name\":\"" + query + "\",\"count\":3}").getBytes("UTF-8")
                    : path.equals("/bad") ? "<html/>".getBytes("UTF-8") : new byte[0];
            // A length of -1 tells HttpServer there is no response body, which is used for the
            // empty bodies of /missing and other paths.
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        DataFetchModule.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * The request carries the parameter id="a b". The loop polls at most 500 times with 10 ms
     * sleeps, about 5 s, and on timeout code stays -100 so the assertions fail.
     */
    private void fetch(String url) throws InterruptedException {
        code = -100;
        DataFetchModule.getInstance().fetchObjectGet(url, Collections.singletonMap("id", "a b"), null, Item.class, -1,
                (resultCode, errorText, d) -> {
                    code = resultCode;
                    error = errorText;
                    data = d;
                });
        for (int i = 0; i < 500 && code == -100; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void reportsHttpAndParseErrors() throws Exception {
        fetch(base + "/missing");
        // A 404 status is passed through as the result code itself.
        assertEquals(404, code);
        assertNull(data);
        fetch(base + "/bad");
        assertEquals(DataFetchModule.ERROR_PARSE, code);
        assertNull(data);
        // Stopping the server makes the next connection fail, which must be reported as
        // ERROR_NETWORK; the error text is used as the assertion message.
        server.stop(0);
        fetch(base + "/item");
        assertEquals(error, DataFetchModule.ERROR_NETWORK, code);
    }
}
