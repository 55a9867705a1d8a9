/*
 * Stands up a JDK HttpServer whose one handler answers every path from the test's maps and logs
 * what was asked. A path set with serve returns its own status and bytes; otherwise a path in
 * bodies returns 200 with that text, and any other returns 404 with the body "missing". Tests fill
 * the maps before the code under test runs and read requested and queries afterwards.
 */
package com.cyvilor.centralpark;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.AbstractMap.SimpleEntry;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Test helper: serves given bodies on localhost:8089 (the port of the feed settings), logs paths and queries. */
public class CoreFeedServer implements AutoCloseable {
    final Map<String, String> bodies = new HashMap<>();
    /**
     * The handler adds from the server's thread while tests read from theirs, hence the
     * copy-on-write list and the synchronized map.
     */
    final List<String> requested = new CopyOnWriteArrayList<>();
    final Map<String, String> queries = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, Map.Entry<Integer, byte[]>> raw = new HashMap<>();
    private final HttpServer server;

    public CoreFeedServer() throws Exception {
        server = bind();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requested.add(path);
            // A request without a query stores null for its path; a repeated path keeps only its
            // latest query.
            queries.put(path, exchange.getRequestURI().getQuery());
            String body = bodies.get(path);
            Map.Entry<Integer, byte[]> given = raw.get(path);
            // raw wins over bodies for the same path.
            byte[] bytes = given != null ? given.getValue() : (body == null ? "missing" : body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(given != null ? given.getKey() : body == null ? 404 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    /** Another test run may hold the port for a moment; waits for it, bounded. */
    private static HttpServer bind() throws Exception {
        for (int i = 0; ; i++) {
            try {
                return HttpServer.create(new InetSocketAddress("localhost", 8089), 0);
            } catch (BindException e) {
                // Gives up after 300 retries 100 ms apart, about 30 seconds, by rethrowing the
                // last BindException.
                if (i == 300) throw e;
                Thread.sleep(100);
            }
        }
    }

    /** Serves these bytes with this status at the path. */
    public CoreFeedServer serve(String path, int status, byte[] body) {
        raw.put(path, new SimpleEntry<>(status, body));
        return this;
    }

    CoreFeedServer serveSample(String... names) throws IOException {
        for (String name : names) {
            bodies.put("/" + name, new String(Files.readAllBytes(Paths.get("stubs/data", name)), StandardCharsets.UTF_8));
        }
        return this;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Idles the main looper until the condition holds, while Volley's threads do their work. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Fails after 20 seconds; idling runs the callbacks Volley posts to the main looper, so
        // the condition can become true.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
