/*
 * Runs HttpRequest against an in-process HTTP server that records every request it gets and
 * answers with a numbered body. The tests check how each method is encoded, that a cookie set by
 * the server is sent back, and that an error status gives an empty string. They also check that a
 * cached answer is served after the server is stopped.
 */
package common.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.sun.net.httpserver.HttpServer;
import common.lib.http.HttpRequest;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** HttpRequest against a small HTTP server on 127.0.0.1: GET query, POST form body, cookies handed back, the URL cache. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    private HttpServer server;
    private final List<String> seen = new ArrayList<>();
    private String base;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            // Each entry is the method, the URI, the body and the Cookie header. A request without
            // a cookie records cookie=null.
            seen.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body + " cookie=" + cookie);
            if (ex.getRequestURI().getPath().equals("/login")) ex.getResponseHeaders().add("Set-Cookie", "SID=abc; Path=/");
            int status = ex.getRequestURI().getPath().equals("/missing") ? 404 : 200;
            // The body counts every request handled so far. Example: the third request answers
            // answer3.
            byte[] out = ("answer" + seen.size()).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void getSendsQueryAndPostSendsFormAndOverride() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("a", "1");
        params.put("b", "x%20y");
        assertEquals("answer1", HttpRequest.getString(context, base + "/get", HttpRequest.Method.GET, params));
        // A value already percent-escaped passes into the GET query unchanged.
        assertTrue(seen.get(0), seen.get(0).startsWith("GET /get?a=1&b=x%20y"));
        params.put("b", "x y");
        HttpRequest.getString(context, base + "/post", HttpRequest.Method.POST, params);
        // In a POST the form body encodes a space as a plus sign.
        assertTrue(seen.get(1), seen.get(1).startsWith("POST /post a=1&b=x+y"));
        HttpRequest.getString(context, base + "/put", HttpRequest.Method.DELETE, null);
        // DELETE travels as a POST carrying _method=delete in its body.
        assertTrue(seen.get(2), seen.get(2).startsWith("POST /put _method=delete"));
    }

    @Test
    public void cookieFromServerIsHandedBack() {
        HttpRequest.getString(context, base + "/login", HttpRequest.Method.POST, null);
        HttpRequest.getString(context, base + "/me", HttpRequest.Method.GET, null);
        // The SID cookie set by /login comes back on the next request.
        assertTrue(seen.get(1), seen.get(1).endsWith("cookie=SID=abc"));
    }

    @Test
    public void errorStatusGivesEmptyAndCacheAnswersWhenAsked() {
        assertEquals("", HttpRequest.getString(context, base + "/missing", HttpRequest.Method.GET, null));
        // A 404 returns an empty string. This second request answers answer2, and the true last
        // flag stores it in the URL cache.
        assertEquals("answer2", HttpRequest.getString(context, base + "/list", HttpRequest.Method.GET, null, false, true));
        server.stop(0);
        // With the server stopped, the true read flag answers /list from the cache, while the
        // uncached /other gives an empty string.
        assertEquals("answer2", HttpRequest.getString(context, base + "/list", HttpRequest.Method.GET, null, true, false));
        assertEquals("", HttpRequest.getString(context, base + "/other", HttpRequest.Method.GET, null, true, false));
    }
}
