/*
 * Runs a real NoHttp queue with one worker against a JDK HttpServer on loopback. The server
 * records each raw query and can hold the /slow request until the release latch opens, which lets
 * the test queue requests behind a busy worker. A Recorder listener appends each callback to
 * events and tags any that are not on the main looper. awaitEvents idles the main looper until
 * enough events have arrived. The three phases check query encoding and callback order, a refused
 * connection, and cancel by sign together with priority.
 */
package com.yanzhenjie.nohttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The rules of the request transport that every camera command rests on: parameters reach the server
 * as the encoded query in order; callbacks come start, succeed or failed, finish on the main thread
 * with the caller's "what"; a failure has a message; higher priority goes first; cancel by sign
 * silences a request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RequestQueueTest {
    /**
     * Synchronized because the server's handler threads add to it while the test reads it.
     */
    private final List<String> queries = Collections.synchronizedList(new ArrayList<>());
    /**
     * Recorder adds to it and the test reads and clears it before each phase.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Opened by the test to let the held /slow request answer; the handler waits at most 10 s for
     * it.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Counted down when /slow reaches the server, which tells the test that the one worker is
     * busy.
     */
    private final CountDownLatch slowArrived = new CountDownLatch(1);
    private HttpServer server;
    /**
     * One worker, so requests run one at a time, and which of the waiting ones runs next depends
     * on priority.
     */
    private final RequestQueue queue = NoHttp.newRequestQueue(1);

    @After
    public void tearDown() {
        queue.stop();
        // server is null if the test failed before creating it.
        if (server != null) server.stop(0);
    }

    @Test
    public void requestsReachServerAndCallBackInOrderOnTheMainThread() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Each exchange can run on its own thread, so a held /slow does not block the handler for
        // others.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            queries.add(exchange.getRequestURI().getRawQuery());
            if (exchange.getRequestURI().getPath().equals("/slow")) {
                slowArrived.countDown();
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
            // Every path answers 200 with the same small body.
            byte[] body = "<Status>0</Status>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();

        // Parameters become the URL-encoded query in the order they were added.
        Request<String> request = NoHttp.createStringRequest(base + "/?");
        // A string, an int, and a path with backslashes and a space; encoded, the colon becomes
        // %3A, each backslash %5C and the space +.
        request.add("custom", "1").add("cmd", 4003).add("str", "A:\\CARDV\\MOVIE\\a b.TS");
        queue.add(4003, request, new Recorder<>());
        awaitEvents(3);
        assertEquals("custom=1&cmd=4003&str=A%3A%5CCARDV%5CMOVIE%5Ca+b.TS", queries.get(0));
        assertEquals("[start 4003, succeed 4003 200 <Status>0</Status>, finish 4003]", events.toString());

        // A refused connection fails with a message, and onFinish still follows.
        events.clear();
        int closedPort;
        // Binds a free port and closes it again, so a connection to it is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        queue.add(7, NoHttp.createStringRequest("http://127.0.0.1:" + closedPort + "/?"), new Recorder<>());
        awaitEvents(3);
        assertEquals("start 7", events.get(0));
        assertTrue(events.get(1), events.get(1).startsWith("failed 7 "));
        assertEquals("finish 7", events.get(2));

        // While the one worker waits on the server, a cancelled sign silences the running and the
        // queued request; of the rest, the higher priority goes first.
        events.clear();
        Object sign = new Object();
        queue.add(1, NoHttp.createStringRequest(base + "/slow").setCancelSign(sign), new Recorder<>());
        // Waits until the worker is held in /slow before queuing the rest.
        assertTrue(slowArrived.await(10, TimeUnit.SECONDS));
        queue.add(2, NoHttp.createStringRequest(base + "/").setCancelSign(sign), new Recorder<>());
        queue.add(3, NoHttp.createStringRequest(base + "/"), new Recorder<>());
        // Highest priority, but a null listener, so this request leaves no events.
        queue.add(4, NoHttp.createStringRequest(base + "/").setPriority(Priority.HIGHEST), null);
        queue.add(5, NoHttp.createStringRequest(base + "/").setPriority(Priority.HIGH), new Recorder<>());
        // Cancels request 1 while it runs and request 2 while it is still queued.
        queue.cancelBySign(sign);
        // Releasing /slow frees the worker; then 5, at HIGH, runs before 3, which has no priority
        // set.
        release.countDown();
        // Six events: three each for 5 and 3, and none for 1, 2 or 4.
        awaitEvents(6);
        assertEquals("[start 5, succeed 5 200 <Status>0</Status>, finish 5,"
                + " start 3, succeed 3 200 <Status>0</Status>, finish 3]", events.toString());
    }

    /**
     * Polls for up to 15 s, idling the main looper so posted callbacks run, then sleeps 100 ms and
     * idles once more so that late extra events also show up in the exact compares.
     */
    private void awaitEvents(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (events.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records each callback; fails the event if it is not on the main thread. */
    private class Recorder<T> implements OnResponseListener<T> {
        private void record(String event) {
            // myLooper equals the main looper only on the main thread; any other thread tags the
            // event, which fails the exact-string asserts.
            events.add(Looper.myLooper() == Looper.getMainLooper() ? event : "off main thread: " + event);
        }

        @Override
        public void onStart(int what) {
            record("start " + what);
        }

        @Override
        public void onSucceed(int what, Response<T> response) {
            // None of these responses may come from the cache.
            assertEquals(false, response.isFromCache());
            record("succeed " + what + " " + response.getHeaders().getResponseCode() + " " + response.get());
        }

        @Override
        public void onFailed(int what, Response<T> response) {
            // A failure must carry an exception with a message, which the event then includes.
            assertNotNull(response.getException().getMessage());
            record("failed " + what + " " + response.getException().getMessage());
        }

        @Override
        public void onFinish(int what) {
            record("finish " + what);
        }
    }
}
