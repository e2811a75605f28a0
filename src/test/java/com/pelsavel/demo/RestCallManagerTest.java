/*
 * Drives TestSupport.restCall against an in-process HTTP server bound to an ephemeral loopback
 * port. The server records the method, raw query and body of the last request into seen and
 * answers "{}". The tests compare that record to show how the method code maps to GET or POST.
 * They also check that repeated calls leave the count from TestSupport.networkDispatchers
 * unchanged.
 */
package com.pelsavel.demo;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** 1 is a GET with the parameters in the query string, anything else a POST form. */
@RunWith(RobolectricTestRunner.class)
public class RestCallManagerTest {
    private HttpServer recorder;
    /**
     * Volatile because the server's handler thread writes it and the test thread reads it in send.
     */
    private volatile String seen;

    @Before
    public void startRecorder() throws Exception {
        // Port 0 lets the system pick a free port; send reads the real one back through
        // getAddress.
        recorder = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        recorder.createContext("/", exchange -> {
            // The record is method, space, raw query, space, body. A missing query prints as the
            // string null, and the empty GET body leaves the trailing space seen in the
            // expectations.
            seen = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = "{}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        recorder.start();
    }

    @After
    public void stopRecorder() {
        recorder.stop(0);
    }

    private String send(int method, Map<String, String> params) throws Exception {
        // The path /api/x is arbitrary, because the context "/" matches every path.
        TestSupport.restCall(method, params, "http://localhost:" + recorder.getAddress().getPort() + "/api/x");
        return seen;
    }

    @Test
    public void oneIsGetWithQueryAnythingElseIsPostForm() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("cityname", "北京");
        params.put("page", "1");
        assertEquals("GET cityname=%E5%8C%97%E4%BA%AC&page=1 ", send(1, params));
        // POST moves the parameters into the body with an '&' after each pair, hence the trailing
        // ampersand and the null query. LinkedHashMap keeps cityname before page, and the Chinese
        // value goes out percent-encoded as UTF-8 bytes.
        assertEquals("POST null cityname=%E5%8C%97%E4%BA%AC&page=1&", send(0, params));
        assertEquals("POST null cityname=%E5%8C%97%E4%BA%AC&page=1&", send(7, params));
        // no parameters: the bare address
        assertEquals("GET null ", send(1, new LinkedHashMap<String, String>()));
    }

    @Test
    public void callsShareOneQueueAndItsThreads() throws Exception {
        send(1, new LinkedHashMap<String, String>());
        // Measured only after a first call, so threads started lazily by that call are not counted
        // as growth.
        long threads = TestSupport.networkDispatchers();
        send(1, new LinkedHashMap<String, String>());
        send(0, new LinkedHashMap<String, String>());
        assertEquals(threads, TestSupport.networkDispatchers());
    }
}
