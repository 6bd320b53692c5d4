/*
 * Runs each library test in its own CApplication subclass and answers the library's batch requests
 * from a local HTTP server. Before each test the server starts on a free port and BatchRequest's
 * base URL is pointed at it. Each POST to /complex has its d= field URL-decoded and parsed into
 * batches, and is answered with the next string from answers. Tests queue answers before sending,
 * read the sent makers with sentMaker, and wait with await, which keeps the main looper running so
 * that callbacks posted there are delivered.
 */
package lib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.request.BatchRequest;
import obj.CApplication;

/**
 * Runs the library in its own application and answers its batches from a local HTTP server: each
 * test queues the answers and reads the batches the library sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LibTestBase.App.class)
public abstract class LibTestBase {
    /** The library's application; the app's logout (isEnabled) is counted. */
    public static class App extends CApplication {
        public int logouts;

        @Override
        public boolean isEnabled() {
            logouts++;
            return true;
        }
    }

    /**
     * Both collections are thread-safe because the server's handler thread adds batches and polls
     * answers while the test thread queues answers and reads batches.
     */
    protected final List<JSONObject> batches = new CopyOnWriteArrayList<>();
    protected final Queue<String> answers = new ConcurrentLinkedQueue<>();
    private HttpServer server;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/complex", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            try {
                // The JSON starts after the first d= in the form body; if there is none, indexOf
                // gives -1 and the substring starts at index 1.
                batches.add(new JSONObject(URLDecoder.decode(body.substring(body.indexOf("d=") + 2), "utf-8")));
            } catch (JSONException e) {
                throw new IOException(e);
            }
            // With no answer queued, poll gives null and the reply body is the text null.
            byte[] out = String.valueOf(answers.poll()).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        BatchRequest.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        BatchRequest.setKey("");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** One answer element: the server's state, message and data rows. */
    protected static String answer(int state, String msg, JSONArray data) throws JSONException {
        return new JSONArray().put(new JSONObject().put("stamp", 0).put("state", state).put("action", "execute")
                .put("msg", msg).put("show", false).put("data", data)).toString();
    }

    /** The first maker of the i-th batch sent. */
    protected JSONObject sentMaker(int i) throws JSONException {
        return new JSONArray(batches.get(i).getString("complex")).getJSONObject(0);
    }

    protected static void await(BooleanSupplier done) throws InterruptedException {
        // Runs at most 500 rounds of idling the main looper and sleeping 10 ms, about five seconds
        // in all, and ends early once done holds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // After one last idle, the test fails with "timed out" if done never held.
        assertTrue("timed out", done.getAsBoolean());
    }
}
