/*
 * Runs an HTTP server on a free loopback port for one test, points the app at it, and answers
 * requests by their last path segment. Each exchange parses its form body into params and records
 * it, blocks while that name is held, then sends the stored bytes or closes with no reply.
 * answer(), hold() and release() steer the replies, and params() and requests read what was sent.
 * waitFor() pumps the Robolectric main looper until a condition holds.
 */
package com.ralnolia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ralnolia.utils.Constants;
import com.ralnolia.utils.PrefUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper, a rule: answers each path's last segment with the JSON a test gave it, records the
 * form params of every request, and is stored as the app's server setting. Unknown paths get no
 * answer.
 */
public class LocalServer extends ExternalResource {
    private HttpServer server;
    private final Map<String, byte[]> answers = new ConcurrentHashMap<>();
    /** Requests in arrival order: the path's last segment and its form params. */
    public final List<Map.Entry<String, Map<String, String>>> requests = new CopyOnWriteArrayList<>();
    private final Map<String, CountDownLatch> held = new ConcurrentHashMap<>();

    @Override
    protected void before() throws IOException {
        // Port 0 lets the system pick a free port, read back by url(); a backlog of 0 means the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // For example "/api/getbook" gives "getbook"; getPath excludes any query string, so
            // only the body supplies params.
            String name = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> params = new HashMap<>();
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // An empty body splits into one empty piece, which the '=' check skips; limit 2 keeps
            // any later '=' inside the value.
            for (String pair : form.split("&")) {
                if (pair.contains("=")) {
                    String[] kv = pair.split("=", 2);
                    params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
                }
            }
            // Recorded before any hold, so params() already sees a held request and a test can
            // wait for it before releasing.
            requests.add(Map.entry(name, params));
            CountDownLatch latch = held.get(name);
            if (latch != null) {
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            byte[] body = answers.get(name);
            // With no answer the exchange is closed without response headers, so the client sees
            // the request fail.
            if (body != null) {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        // Stored under serverKey so the app's requests come here; a rule's before() runs ahead of
        // every test body.
        PrefUtils.setStringPref(Constants.serverKey, url(), context());
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A null json leaves that name without an answer again. */
    public LocalServer answer(String name, String json) {
        return answer(name, json == null ? null : json.getBytes(StandardCharsets.UTF_8));
    }

    public LocalServer answer(String name, byte[] body) {
        if (body == null) {
            answers.remove(name);
        } else {
            answers.put(name, body);
        }
        return this;
    }

    /** Requests to that name are recorded, then wait for release(name) before they are answered. */
    public LocalServer hold(String name) {
        held.put(name, new CountDownLatch(1));
        return this;
    }

    public void release(String name) {
        // Valid only after hold(name): otherwise remove returns null and countDown throws
        // NullPointerException.
        held.remove(name).countDown();
    }

    /** The params of the last request to that name, or null when none came. */
    public Map<String, String> params(String name) {
        Map<String, String> last = null;
        // Walks every request so that the last one to that name wins.
        for (Map.Entry<String, Map<String, String>> request : requests) {
            if (request.getKey().equals(name)) {
                last = request.getValue();
            }
        }
        return last;
    }

    /** A small PNG, for the images a test's server hands out. */
    public static byte[] png() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    public static void offline() {
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    public static void waitFor(BooleanSupplier done) {
        // Gives up after ten seconds and fails with "timed out"; the check is repeated there so a
        // condition met right at the deadline still passes.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Idling runs callbacks that network threads posted to the main looper, which would
            // otherwise stay queued.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Override
    protected void after() {
        close();
    }

    public void close() {
        // Opening the held latches frees handler threads stuck in await before stop.
        held.values().forEach(CountDownLatch::countDown);
        server.stop(0);
    }
}
