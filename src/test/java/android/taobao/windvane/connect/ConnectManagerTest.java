/*
 * Tests ConnectManager's asynchronous connect against a local server and a closed port. The shared
 * listener stores the response and its calling thread in one-element arrays and counts down a
 * latch, and the test thread waits up to 10 s on it. A success must carry the code, headers
 * readable under a lowercase name, and the body bytes, and must arrive off the main looper thread.
 * A failed connection must still call the listener, with null.
 */
package android.taobao.windvane.connect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectManagerTest {

    /**
     * One-element arrays let the anonymous listener hand results back to the test thread.
     */
    private final HttpResponse[] result = new HttpResponse[1];
    private final Thread[] thread = new Thread[1];
    private final CountDownLatch done = new CountDownLatch(1);
    private final HttpConnectListener<HttpResponse> listener = new HttpConnectListener<HttpResponse>() {
        @Override
        public void onFinish(HttpResponse resp, int actionType) {
            result[0] = resp;
            // Recorded so the test can check the callback did not run on the main thread.
            thread[0] = Thread.currentThread();
            done.countDown();
        }
    };

    @Test
    public void getDeliversCodeHeadersAndBytesOnPoolThread() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/data", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                ex.getResponseHeaders().add("X-Test", "yes");
                ex.sendResponseHeaders(200, 3);
                ex.getResponseBody().write(new byte[]{1, 2, 3});
                ex.close();
            }
        });
        server.start();
        try {
            ConnectManager.getInstance().connect("http://127.0.0.1:" + server.getAddress().getPort() + "/data", listener);
            assertTrue(done.await(10, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
        assertEquals(200, result[0].getHttpCode());
        // The header was sent as X-Test and is read back as x-test.
        assertEquals("yes", result[0].getHeaders().get("x-test"));
        assertArrayEquals(new byte[]{1, 2, 3}, result[0].getData());
        // The callback runs on a worker thread, not the main looper's thread.
        assertNotSame(Looper.getMainLooper().getThread(), thread[0]);
    }

    @Test
    public void failedConnectionStillCallsListenerWithNull() throws Exception {
        // Binding port 0 and then closing the socket leaves a port with nothing listening, so the
        // connection is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = closed.getLocalPort();
        closed.close();
        // This overload takes an HttpRequest instead of a URL string.
        ConnectManager.getInstance().connect(new HttpRequest("http://127.0.0.1:" + port + "/gone"), listener);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertNull(result[0]);
    }
}
