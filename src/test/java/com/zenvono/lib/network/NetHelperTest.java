/*
 * Robolectric tests of NetHelper's request path against a local HTTP server on a free loopback
 * port. Each test registers a Router whose call builds a NetTask for the server's base URL with a
 * chosen method, then sends through a NetHelper whose network check always passes. The server
 * records each request as "METHOD URI body" in seen and answers "ok". The callback records
 * "begin", "success ..." or "failed code" in events. awaitEvents lets the worker thread finish and
 * runs the main looper so results posted there arrive.
 */
package com.zenvono.lib.network;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.zenvono.lib.router.Router;
import com.zenvono.lib.router.RouterFun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetHelperTest {

    private HttpServer server;
    private String base;
    /**
     * Filled on the server's own handler thread and read by the test only after the events it
     * waits for have arrived.
     */
    private final List<String> seen = new ArrayList<>();
    private final List<String> events = new ArrayList<>();

    private final NetHelper helper = new NetHelper() {
        @Override
        protected boolean checkNetworkAvailable() {
            return true;
        }
    };

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The body is read in full before answering. A GET has an empty one, which is why the
            // first expected entry ends in a space.
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            byte[] answer = "ok".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void route(String action, String method) {
        Router.registerRouter(new Router(action, new RouterFun() {
            @Override
            public boolean preCall(String url, ParamsMap map, NetConfig config) {
                return true;
            }

            @Override
            public NetTask call(String url, ParamsMap map, NetConfig config, RequestCallback<?> callback) {
                // The router's URL is appended to base, so action "get" becomes a request to /get.
                return new NetTask(base + url, map, callback, new NetConfig() {
                    @Override
                    public String getMethod() {
                        return method;
                    }
                });
            }
        }));
    }

    private final RequestCallback<String> callback = new RequestCallback<String>() {
        @Override
        public void beginOnNetWork() {
            events.add("begin");
        }

        @Override
        public void succeedOnResult(String obj) {
            events.add("success " + obj);
        }

        @Override
        public void failedOnError(int code, String msg) {
            events.add("failed " + code);
        }
    };

    private ParamsMap params() {
        ParamsMap map = new ParamsMap();
        map.put("a", "1");
        // Sent under the name "key", which the first test expects the request to leave out of both
        // the query string and the form body.
        map.put("key", "secret");
        map.put("b", "2");
        return map;
    }

    private void awaitEvents(int count) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, and stops once count events exist.
        // Each pass runs the main looper's queued work.
        for (int i = 0; i < 500 && events.size() < count; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void getAndPostSendParamsWithoutKeyAndDeliverSuccessAfterInterceptors() throws Exception {
        route("get", "GET");
        route("post", "POST");
        // Interceptors apply in registration order, each taking the previous result: "ok" becomes
        // "ok-first", then "ok-first-second".
        helper.registerInterceptor((task, result) -> result + "-first");
        helper.registerInterceptor((task, result) -> result + "-second");
        helper.sendRequest("get", params(), null, callback);
        awaitEvents(2);
        helper.sendRequest("post", params(), null, callback);
        awaitEvents(4);
        // The GET carries the parameters in its query with an empty body. The POST has a bare path
        // and carries them as its body, without key in either.
        assertEquals(List.of("GET /get?a=1&b=2 ", "POST /post a=1&b=2"), seen);
        assertEquals(List.of("begin", "success ok-first-second", "begin", "success ok-first-second"), events);
        // A callback typed with a parameterized type gets no result, and nothing is thrown on the main thread.
        helper.registerInterceptor((task, result) -> {
            events.add("intercepted");
            return result;
        });
        helper.sendRequest("get", params(), null, new RequestCallback<List<String>>() {
            @Override
            public void beginOnNetWork() {
                events.add("begin");
            }

            @Override
            public void succeedOnResult(List<String> obj) {
                events.add("success " + obj);
            }

            @Override
            public void failedOnError(int code, String msg) {
                events.add("failed " + code);
            }
        });
        awaitEvents(6);
        // The third interceptor ran, yet neither success nor failure was recorded, so
        // awaitEvents(6) runs out its five seconds.
        assertEquals(List.of("begin", "intercepted"), events.subList(4, events.size()));
    }

    @Test
    public void otherStatusReachesErrorListenersThenCallbackAndClosesTheConnection() throws Exception {
        // A raw server socket is used here so the test can write the 404 itself and then watch the
        // client's side of the connection.
        try (ServerSocket raw = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            base = "http://127.0.0.1:" + raw.getLocalPort() + "/";
            route("missing", "GET");
            helper.registerErrorListener((task, code, msg) -> events.add("listener " + code));
            helper.sendRequest("missing", params(), null, callback);
            try (Socket socket = raw.accept()) {
                socket.setSoTimeout(5000);
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                // Reads the request line and headers up to the blank line that ends them; the GET
                // sends no body.
                while (!in.readLine().isEmpty()) {
                }
                socket.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 2\r\n\r\nno".getBytes(StandardCharsets.UTF_8));
                awaitEvents(3);
                // Error listeners hear the status before the request's callback does.
                assertEquals(List.of("begin", "listener 404", "failed 404"), events);
                // The client has closed its side: the server reads the end of the stream, not a timeout.
                assertEquals(-1, in.read());
            }
        }
    }

    @Test
    public void unregisteredUrlSendsNothing() throws Exception {
        // The returned handle is disposed at once. awaitEvents(1) then waits its full time, and no
        // request or callback, not even begin, may appear.
        helper.sendRequest("nowhere", params(), null, callback).dispose();
        awaitEvents(1);
        assertEquals(List.of(), seen);
        assertEquals(List.of(), events);
    }
}
