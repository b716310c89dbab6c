/*
 * Test harness around one MockWebServer. Construction starts it on port 8080, points
 * CommonService's WX_SERVER at its /sns/ path and empties FileProvider's cached roots. Tests then
 * queue answers, take the requests the app made, parse form bodies and run the main looper until
 * results appear.
 */
package com.melterio.music.dance;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.melterio.music.dance.network.service.CommonService;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The app's server for tests: a MockWebServer on the port of Constants.HOST_URL, with WeChat's
 * look-ups pointed at it too.
 */
public class TestServer {
    public final MockWebServer server = new MockWebServer();

    public TestServer() {
        try {
            // The port is fixed, so starting fails if another server still holds it; each test
            // must call shutdown.
            server.start(8080);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        CommonService.getInstance().WX_SERVER = server.url("/sns/").toString();
        // FileProvider keeps its roots in a static cache, but each test gets new app folders.
        try {
            java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Queues a {"code":..,"msg":..,"data":..} answer. */
    public void answer(int code, String msg, Object data) {
        Map<String, Object> body = new HashMap<>();
        body.put("code", code);
        body.put("msg", msg);
        body.put("data", data);
        // Answers are served in queue order, one per request.
        server.enqueue(new MockResponse().setBody(JSON.toJSONString(body)));
    }

    public RecordedRequest take() throws InterruptedException {
        // Waits up to 10 seconds, so a request that never arrives fails the test instead of
        // hanging it.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        if (request == null) throw new AssertionError("no request reached the server");
        return request;
    }

    /** The form fields of a form-encoded request. */
    public static Map<String, String> form(RecordedRequest request) {
        Map<String, String> map = new HashMap<>();
        // Reading consumes the body buffer, so a second call on the same request yields an empty
        // map.
        for (String pair : request.getBody().readUtf8().split("&")) {
            // Skips the lone empty piece that an empty body splits into.
            if (pair.isEmpty()) continue;
            // Limit 2 keeps any further '=' in the value, and a pair without one maps to an empty
            // string, so a=b=c&d gives a to b=c and d to an empty string.
            String[] kv = pair.split("=", 2);
            map.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
        }
        return map;
    }

    private static String decode(String s) {
        try {
            // URL decoding also turns '+' into a space.
            return URLDecoder.decode(s, StandardCharsets.UTF_8.name());
        } catch (java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper until the condition holds (answers arrive there from the io thread). */
    public static void await(BooleanSupplier condition) {
        // Ten-second deadline; the condition is checked after each idle, about every 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }
}
