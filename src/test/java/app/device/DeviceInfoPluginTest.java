/*
 * Attaches both plug-ins through the example host and starts a local HTTP server on a free port,
 * then calls the flutter_core channel as Dart would and checks each answer. The server's contexts
 * are the far end of the growth requests: /post decrypts and answers an encrypted echo, /fail
 * answers 500, /echo reports the request that arrived, and /moved redirects to /echo.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import host.FlutterHost;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoPluginTest {

    /**
     * Base64 of 16 bytes; the server's CryptoUtils calls and the plug-in's aesKey argument take
     * the same string, so both ends share one key.
     */
    private static final String KEY = Base64.encodeToString("0123456789abcdef".getBytes(), Base64.NO_WRAP);

    private FlutterHost host;
    private HttpServer server;
    private String address;

    @Before
    public void start() throws IOException {
        host = FlutterHost.start();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers the decrypted request, encrypted with the same key.
        server.createContext("/post", exchange -> {
            // The body arrives as Base64 text, so it is decoded before decryption, and the answer
            // is encoded the same way.
            byte[] request = CryptoUtils.decryptAes(Base64.decode(exchange.getRequestBody().readAllBytes(), Base64.DEFAULT), KEY);
            String answer = "echo " + new String(request, StandardCharsets.UTF_8);
            reply(exchange, 200, Base64.encode(CryptoUtils.encryptAes(answer.getBytes(StandardCharsets.UTF_8), KEY), Base64.NO_WRAP));
        });
        server.createContext("/fail", exchange -> reply(exchange, 500, "failed".getBytes()));
        server.createContext("/echo", exchange -> {
            exchange.getResponseHeaders().add("X-Server", "test");
            // A missing query or X-Token header is concatenated as "null", so a plain GET with no
            // body reads "GET null null ".
            reply(exchange, 200, (exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
                    + exchange.getRequestHeaders().getFirst("X-Token") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes());
        });
        server.createContext("/moved", exchange -> {
            exchange.getResponseHeaders().add("Location", "/echo");
            reply(exchange, 302, new byte[0]);
        });
        server.start();
        address = "127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        // A length of -1 tells HttpExchange there is no body, as for the empty 302; 0 would
        // instead mean a chunked body of unknown length.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object call(String method, Map<String, Object> arguments) throws InterruptedException {
        FlutterHost.Reply reply = host.call("flutter_core", method, arguments);
        // Every failure, including the host's "no reply" after its timeout, fails the test here,
        // so expected failures are checked through host.call directly.
        assertEquals(null, reply.failure);
        return reply.value;
    }

    @Test
    public void deviceMethodsAnswer() throws Exception {
        assertEquals("Android " + Build.VERSION.RELEASE, call("getPlatformVersion", null));
        assertEquals("{}", call("getAppInviteCode", null));
        assertTrue(call("getAppInstallTime", null) instanceof Long);
        assertTrue((Long) call("getUseableDisk", null) > 0);
        // An unknown method is answered with notImplemented, which the host reports as "not
        // implemented".
        assertEquals("not implemented", host.call("flutter_core", "unknown", null).failure);
    }

    @Test
    public void deviceUuidKeepsAGivenIdAndMakesOneForAnEmptyOne() throws Exception {
        assertEquals("given", call("getDeviceUUID", Map.of("oriUid", "given")));
        assertEquals(Build.BRAND + "-" + Build.MODEL, call("getMobileInfo", null));
        // An empty oriUid gets "NOIP" followed by 32 lowercase hex digits.
        assertTrue(((String) call("getDeviceUUID", Map.of("oriUid", ""))).matches("NOIP[0-9a-f]{32}"));
    }

    @Test
    public void growthPostSendsAndReadsEncryptedBodies() throws Exception {
        Map<String, Object> arguments = new HashMap<>(Map.of("protocol", "http", "host", address, "path", "/post",
                "aesKey", KEY, "data", "hello"));
        assertEquals("echo hello", call("sendvGrowthHttpPost", arguments));
        arguments.put("path", "/fail");
        // A 500 from the server comes back as an empty string, not as a failure reply.
        assertEquals("", call("sendvGrowthHttpPost", arguments));
    }

    @Test
    public void growthMidSendsTheRequestAsDescribed() throws Exception {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("requestUri", "http://" + address + "/echo");
        arguments.put("urlParams", new HashMap<>(Map.of("q", "a b")));
        arguments.put("method", "PUT");
        arguments.put("headerParams", new HashMap<>(Map.of("X-Token", "t1")));
        arguments.put("bodyType", 1);
        arguments.put("body", Base64.encodeToString("binary".getBytes(), Base64.NO_WRAP));
        JSONObject answer = new JSONObject((String) call("processvGrowthMid", arguments));
        assertEquals(200, answer.getInt("statusCode"));
        // The header was sent as X-Server, but the JDK server's Headers normalise names to one
        // leading capital, so the answer holds X-server.
        assertEquals("test", answer.getJSONObject("headers").getString("X-server"));
        // The server saw the PUT, the form-encoded query with its space as +, the header, and the
        // Base64 body decoded back to its raw bytes.
        assertEquals("PUT q=a+b t1 binary", answer.getString("body"));

        // No method, parameters, headers or body: the echo after the redirect shows a GET with
        // none of them, and isBinaryResult makes the answer's body Base64.
        Map<String, Object> moved = new HashMap<>(Map.of("requestUri", "http://" + address + "/moved",
                "isBinaryResult", true, "autoRedirect", true));
        answer = new JSONObject((String) call("processvGrowthMid", moved));
        assertEquals("GET null null ", new String(Base64.decode(answer.getString("body"), Base64.DEFAULT)));
        moved.put("autoRedirect", false);
        assertEquals(302, new JSONObject((String) call("processvGrowthMid", moved)).getInt("statusCode"));

        moved.put("requestUri", "http://" + address + "/fail");
        answer = new JSONObject((String) call("processvGrowthMid", moved));
        assertEquals(500, answer.getInt("statusCode"));
        // Unlike the growth post, a 500 still gives a full answer, its body Base64 because
        // isBinaryResult is still set.
        assertEquals(Base64.encodeToString("failed".getBytes(), Base64.NO_WRAP), answer.getString("body"));
        moved.put("requestUri", "no-scheme");
        // A URI without a scheme gives an empty string rather than a failure.
        assertEquals("", call("processvGrowthMid", moved));
    }
}
