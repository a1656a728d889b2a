/*
 * Runs the upload path against a local JDK HttpServer on a free port. The first test sends single
 * requests through WebTaskHandler and HttpBackend and checks the wire format and how status, wait
 * time, redirect and a refused connection come back in ResponseData. The second runs UploadRunner
 * over a Robolectric EventDatabase and checks that rows are deleted only after a 200. The handler
 * gunzips every body, so a request sent without gzip would fail there.
 */
package upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.DatabaseUtils;

import app.web.WebTaskHandler;

import backend.HttpBackend;
import backend.RequestData;
import backend.ResponseData;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import metrics.DropReason;
import metrics.MetricsSnapshot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import payload.RequestBody;

import store.EventDatabase;

import transport.TransportTarget;

@RunWith(RobolectricTestRunner.class)
public class UploadRunnerTest {
    private HttpServer server;
    private String base;
    /**
     * volatile because tests set it on the test thread while the server's handler thread reads it.
     */
    private volatile int status = 200;
    /** Each request: path, Content-Encoding, API key, gunzipped body. */
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void startServer() throws IOException {
        // Port 0 binds a free port; base is then built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String body = new String(new GZIPInputStream(exchange.getRequestBody()).readAllBytes(), StandardCharsets.UTF_8);
            received.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("Content-Encoding")
                + " " + exchange.getRequestHeaders().getFirst("X-Goog-Api-Key") + " " + body);
            // /old always answers 302 to /batch with no body (length -1), whatever status is set.
            if (exchange.getRequestURI().getPath().equals("/old")) {
                exchange.getResponseHeaders().add("Location", base + "/batch");
                exchange.sendResponseHeaders(302, -1);
            } else {
                byte[] reply = "{\"status\":\"ok\",\"nextRequestWaitMillis\":1234}".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(status, reply.length);
                exchange.getResponseBody().write(reply);
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * A LinkedHashMap keeps timestamp_ms before payload, matching the key order of the expected
     * JSON.
     */
    private static ResponseData send(String url, String apiKey) throws IOException {
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("timestamp_ms", 5L);
        event.put("payload", "hi");
        RequestBody body = new RequestBody("cct", List.of(event),
            new MetricsSnapshot(new long[]{1, 2}, new ArrayList<>(), 4096L, ""));
        return new WebTaskHandler(1, new HttpBackend(5000)).sendRequest(new RequestData(new URL(url), apiKey, body));
    }

    @Test
    public void batchArrivesGzippedAsJsonAndTheReplyIsRead() throws IOException {
        ResponseData ok = send(base + "/batch", "key-1");
        assertEquals(200, ok.status);
        assertEquals(1234, ok.waitMillis);
        assertEquals("/batch gzip key-1 {\"transport_name\":\"cct\",\"events\":[{\"timestamp_ms\":5,\"payload\":\"hi\"}],"
            + "\"metrics\":{\"window\":[1,2],\"entries\":[],\"summary\":4096,\"namespace\":\"\"}}", received.get(0));
        // A null key is sent as no header, so getFirst yields null; the first 16 characters are
        // exactly "/batch gzip null".
        send(base + "/batch", null);
        assertEquals("/batch gzip null", received.get(1).substring(0, 16));

        // The redirect is not followed here; it comes back as status 302 with redirectUrl set.
        ResponseData moved = send(base + "/old", null);
        assertEquals(302, moved.status);
        assertEquals(new URL(base + "/batch"), moved.redirectUrl);

        // The socket is closed before use, so nothing listens on that port; the refused connection
        // is reported as status 500 with no redirect.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ResponseData refused = send("http://127.0.0.1:" + closedPort + "/batch", null);
        assertEquals(500, refused.status);
        assertNull(refused.redirectUrl);
    }

    @Test
    public void runnerFollowsRedirectAndDeletesOnlyAfter200() {
        EventDatabase store = new EventDatabase(RuntimeEnvironment.getApplication(), null,
            System::currentTimeMillis, new EventDatabase.Config(600_000L));
        store.getDatabase().execSQL("INSERT INTO events (transport_name, timestamp_ms, payload) VALUES ('cct', 1, 'a')");
        store.getDatabase().execSQL("INSERT INTO events (transport_name, timestamp_ms, payload) VALUES ('fcm', 2, 'b')");
        store.recordDropped(2, DropReason.MESSAGE_TOO_OLD, "cct");
        UploadRunner runner = new UploadRunner(store, new HttpBackend(5000), base + "/old");

        // With 503, the runner requests /old, follows the 302 to /batch and fails there, giving
        // two requests. Both rows and the dropped record are kept.
        status = 503;
        runner.schedule(new TransportTarget("cct"), 1, false);
        assertEquals(2, DatabaseUtils.queryNumEntries(store.getDatabase(), "events"));
        assertEquals(1, DatabaseUtils.queryNumEntries(store.getDatabase(), "log_event_dropped"));

        status = 200;
        // With 200, two more requests are made (4 in all, the last to /batch). Only the cct row is
        // deleted, and the dropped-event log is cleared.
        runner.schedule(new TransportTarget("cct"), 1, false);
        assertEquals(4, received.size());
        assertEquals("/batch", received.get(3).substring(0, 6));
        assertEquals(1, DatabaseUtils.queryNumEntries(store.getDatabase(), "events", "transport_name = 'fcm'"));
        assertEquals(1, DatabaseUtils.queryNumEntries(store.getDatabase(), "events"));
        assertEquals(0, DatabaseUtils.queryNumEntries(store.getDatabase(), "log_event_dropped"));
    }
}
