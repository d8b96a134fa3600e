/*
 * Base for Robolectric tests that run the app against a MockWebServer. Before each test, its
 * dispatcher decodes every POSTed form, names it "module/cmd" from the path and the cmd field, and
 * records it. It replies with the JSON registered through answer(), or with 404 when none is
 * registered. The server URL goes into the "forchildren.server" system property, which is cleared
 * after the test. settle and waitFor pump the main looper while real background threads finish, so
 * tests can assert on results posted back.
 */
package com.jalsaza.forchildren;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Runs the app against a MockWebServer that answers each "module/cmd" with the JSON a test gives,
 * and records the form fields of every call.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected MockWebServer server;
    protected SharedPreferences prefs;
    /**
     * Concurrent map, because the dispatcher thread reads it while the test thread writes.
     */
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * A plain list guarded by synchronizing on itself, both in dispatch and in sent.
     */
    private final List<Map<String, String>> calls = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                Map<String, String> form = parseForm(request.getBody().readUtf8());
                String[] path = request.getPath().split("/");
                // /<server key>/api/<module>/
                String call = path.length > 3 ? path[3] + "/" + form.get("cmd") : request.getPath();
                // Added into the same map as the form, so a posted field named "call" or "server"
                // is overwritten.
                form.put("call", call);
                form.put("server", path.length > 1 ? path[1] : "");
                synchronized (calls) {
                    calls.add(form);
                }
                String answer = answers.get(call);
                // An unanswered call gets 404, which LoginTask, for one, reports as a connection
                // failure.
                if (answer == null) {
                    return new MockResponse().setResponseCode(404);
                }
                return new MockResponse().setBody(answer);
            }
        });
        server.start();
        // Set before any activity or application code under test reads the server domain.
        System.setProperty("forchildren.server", server.url("/").toString());
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("forchildren_preferences", Context.MODE_PRIVATE);
        // Picasso gets its context from this provider, so it has to be registered before screens
        // load images.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.jalsaza.forchildren.com.squareup.picasso");
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
        System.clearProperty("forchildren.server");
    }

    /** Answers "module/cmd" (e.g. "document/search") with this JSON. */
    protected void answer(String call, String json) {
        answers.put(call, json);
    }

    /** The form fields of each "module/cmd" call made so far. */
    protected List<Map<String, String>> sent(String call) {
        // Returns matching forms in the order the calls arrived.
        List<Map<String, String>> result = new ArrayList<>();
        synchronized (calls) {
            for (Map<String, String> form : calls) {
                if (call.equals(form.get("call"))) {
                    result.add(form);
                }
            }
        }
        return result;
    }

    /** Lets background calls finish and their results reach the main thread. */
    protected void settle() throws InterruptedException {
        // Ten rounds of 100 ms looper time plus 50 ms real sleep, about half a second of wall
        // time, with no condition checked.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 50 ms sleep, about ten seconds; the condition is tested before each
        // round and once more at the end.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached");
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        try {
            // For example, "cmd=login&email=a%40b" gives cmd=login and email=a@b. Pairs with no
            // '=' or an empty name are skipped, a repeated name keeps its last value, and
            // URLDecoder also turns '+' into a space.
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return form;
    }
}
