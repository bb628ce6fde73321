/*
 * Runs SWHttp against an in-process HttpServer on a free local port. Before each test a fresh
 * server starts with echo, failing, redirecting and slow endpoints, and every hit on /echo is
 * recorded. The tests check the synchronous request result and the thread and listener of
 * saasConnectRequest, including cancel and a missing listener.
 */
package com.nortetec.commonplaysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SWHttpTest {
    private HttpServer server;
    private String base;
    // 服务端收到的请求：方法 Content-Type Content-Length 内容
    private final List<String> received = new CopyOnWriteArrayList<>();
    /**
     * Holds back the /slow answer until a test counts it down, or for at most 5 seconds.
     */
    private final CountDownLatch answerSlow = new CountDownLatch(1);

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the OS pick a free port; base is built from the real port once the server
        // has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type")
                    + " " + exchange.getRequestHeaders().getFirst("Content-Length") + " " + body);
            // Echoing the body back lets a test compare what was sent with what SWHttp returns.
            answer(exchange, 200, body);
        });
        server.createContext("/fail", exchange -> answer(exchange, 500, "boom"));
        server.createContext("/moved", exchange -> {
            // /moved points at /echo, so a followed redirect would leave a line in received.
            exchange.getResponseHeaders().add("Location", base + "/echo");
            answer(exchange, 302, "");
        });
        server.createContext("/slow", exchange -> {
            try {
                answerSlow.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that await cleared, then answers anyway.
                Thread.currentThread().interrupt();
            }
            answer(exchange, 200, "late");
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // HttpExchange treats -1 as no body and 0 as chunked, so an empty answer must send -1.
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static SWHttp.Result post(String url, String body) {
        RequestParam param = new RequestParam();
        param.setUrl(url);
        param.setBody(body);
        return SWHttp.request(param, 2000);
    }

    @Test
    public void requestPostsJsonAndReturnsTheAnswer() {
        SWHttp.Result r = post(base + "/echo", "{\"k\":\"é\"}");

        // A 200 answer comes back as result 0, with the response body as content.
        assertEquals(0, r.result);
        assertEquals("{\"k\":\"é\"}", r.content);
        // Content-Length is 10 because the body has 9 characters and é takes 2 bytes in UTF-8, so
        // the length counts encoded bytes.
        assertEquals(List.of("POST application/json; charset=UTF-8 10 {\"k\":\"é\"}"), received);
    }

    @Test
    public void requestReportsStatusRejectedUrlAndFailure() throws IOException {
        SWHttp.Result failed = post(base + "/fail", "{}");
        // A 500 status passes through as result, with the error body as content.
        assertEquals(500, failed.result);
        assertEquals("boom", failed.content);

        // The 302 comes back as its own status and /echo is never hit, so the redirect is not
        // followed.
        assertEquals(302, post(base + "/moved", "{}").result);
        assertTrue(received.isEmpty());

        // A file url gets null rather than a Result.
        assertNull(post("file:///etc/passwd", "{}"));

        int closedPort;
        // Binding port 0 and then closing the socket leaves a port with nothing listening, so the
        // connection fails and maps to ERROR_EXCEPTION.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals(SWHttp.ERROR_EXCEPTION, post("http://127.0.0.1:" + closedPort + "/", "{}").result);
    }

    @Test
    public void saasConnectRequestDeliversTheAnswerToTheListener() throws Exception {
        List<String> answers = new CopyOnWriteArrayList<>();
        // The listener receives code 0 and the echoed body; join lets it run before the assert.
        SWHttp.saasConnectRequest(base + "/echo", "{\"a\":1}", 2000,
                (code, content) -> answers.add(code + " " + content)).join(5000);

        assertEquals(List.of("0 {\"a\":1}"), answers);
    }

    @Test
    public void cancelledOrListenerlessRequestDeliversNothing() throws Exception {
        List<String> answers = new CopyOnWriteArrayList<>();
        SWHttp.RequestThread thread = SWHttp.saasConnectRequest(base + "/slow", "{}", 5000,
                (code, content) -> answers.add(content));
        // Cancelling while /slow is still held, then releasing it, makes the answer arrive only
        // after cancel.
        thread.cancel();
        answerSlow.countDown();
        thread.join(5000);
        // The thread still ends after cancel, and the listener is never called.
        assertFalse(thread.isAlive());
        assertTrue(answers.isEmpty());

        // With a null listener no thread is returned, and no request reaches /echo.
        assertNull(SWHttp.saasConnectRequest(base + "/echo", "{}", 2000, null));
        assertTrue(received.isEmpty());
    }
}
