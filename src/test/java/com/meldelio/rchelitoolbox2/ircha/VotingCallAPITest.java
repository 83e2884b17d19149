/*
 * Runs VotingCallAPI against a local JDK HttpServer that is started fresh for each test on a free
 * port. The server has three paths: /poll answers with JSON, /vote records the request and answers
 * with plain text, and /broken answers with status 500. Each test builds the API with answers::add
 * as its listener, makes one call, and then uses awaitAnswer to idle the main looper until exactly
 * one answer has arrived. The last test counts Volley NetworkDispatcher threads to show that
 * several API objects share one request queue.
 */
package com.meldelio.rchelitoolbox2.ircha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.NetworkDispatcher;
import com.meldelio.rchelitoolbox2.Host;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VotingCallAPITest {

    /**
     * Bound to port 0 in setUp and stopped in tearDown, so each test gets its own server and port.
     */
    private HttpServer server;
    /**
     * Filled by the listener and emptied one entry at a time by awaitAnswer, so each call must
     * yield exactly one answer.
     */
    private final List<Object> answers = new ArrayList<>();
    /**
     * Volatile because the server's handler thread writes it and the test thread reads it.
     */
    private volatile String received;

    @Before
    public void setUp() throws Exception {
        Host.start();
        // Port 0 lets the system pick a free port, which url() reads back later; a backlog of 0
        // means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/poll", exchange -> reply(exchange, 200, "{\"poll\":\"bob\",\"votes\":3}"));
        server.createContext("/vote", exchange -> {
            // Method, content type and body are joined with spaces so that one assertEquals can
            // check all three.
            received = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type")
                    + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reply(exchange, 200, "vote counted");
        });
        server.createContext("/broken", exchange -> reply(exchange, 500, "down"));
        server.start();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void getHandsTheJsonAnswerToTheListener() throws Exception {
        api(url("/poll")).get();

        // The listener takes Object: a GET hands back a JSONObject, a POST a String.
        JSONObject answer = (JSONObject) awaitAnswer();
        assertEquals("bob", answer.getString("poll"));
        assertEquals(3, answer.getInt("votes"));
    }

    @Test
    public void postSendsTheMapFormEncodedAndHandsBackTheText() throws Exception {
        Map<String, String> vote = new LinkedHashMap<>();
        vote.put("poll", "wnfc");
        vote.put("pilot", "Ann Lee");
        api(url("/vote")).post(vote);

        assertEquals("vote counted", awaitAnswer());
        // The body keeps the LinkedHashMap's insertion order, encodes the space in "Ann Lee" as
        // '+', and ends every pair, including the last one, with '&'.
        assertEquals("POST application/x-www-form-urlencoded; charset=UTF-8 poll=wnfc&pilot=Ann+Lee&", received);
    }

    @Test
    public void failuresHandTheErrorMessageToTheListener() throws Exception {
        int closedPort;
        // Binding and then closing a socket leaves a local port with no listener, so connections
        // to it are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        String refused = "http://127.0.0.1:" + closedPort + "/poll";

        api(refused).get();
        // String.valueOf also copes with a null answer, so a missing message fails the assertion
        // rather than throwing.
        assertTrue(String.valueOf(awaitAnswer()).contains("java.net.ConnectException"));
        // Even an empty map reaches the listener with the connection error.
        api(refused).post(new LinkedHashMap<>());
        assertTrue(String.valueOf(awaitAnswer()).contains("java.net.ConnectException"));

        // A server error carries no message: the listener is called with null.
        api(url("/broken")).get();
        assertNull(awaitAnswer());
    }

    @Test
    public void callsShareOneQueueSoItsThreadsDoNotPileUp() {
        // The first API creates the shared queue and its dispatcher threads; the baseline is
        // counted only after that.
        api(url("/poll"));
        long dispatchers = dispatchers();
        api(url("/poll"));
        api(url("/vote"));
        // If each API started its own queue, the number of live dispatcher threads would grow
        // here.
        assertEquals(dispatchers, dispatchers());
    }

    private static long dispatchers() {
        // Counts live JVM threads that are Volley NetworkDispatcher instances.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof NetworkDispatcher).count();
    }

    private VotingCallAPI api(String url) {
        return new VotingCallAPI(RuntimeEnvironment.getApplication(), url, answers::add);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Idles the main looper, where Volley answers, until the listener is called. */
    private Object awaitAnswer() throws InterruptedException {
        // Gives up waiting after 10 s, and the size check below then fails.
        long deadline = System.currentTimeMillis() + 10_000;
        while (answers.isEmpty() && System.currentTimeMillis() < deadline) {
            // Volley delivers answers on the main looper, so its queued tasks must be run; the
            // sleep gives the network threads time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Exactly one answer: a duplicate delivery or a timeout both fail here.
        assertEquals(1, answers.size());
        return answers.remove(0);
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        // Sends a fixed-length response whose length is the UTF-8 byte count, not the character
        // count.
        exchange.sendResponseHeaders(status, body.length);
        // Closing the response stream ends the exchange.
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
