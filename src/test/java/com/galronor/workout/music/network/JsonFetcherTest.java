/*
 * Tests JsonFetcher and its request classes against a local HttpServer that TestApp.fetchFrom
 * points the fetch at. A JSON body comes back, the session cookie is sent back, a non-JSON body or
 * an error status fails with RequestError, and a short timeout ends a slow call. The fetch blocks,
 * so it runs on a worker thread while TestApp.runUntil turns the main looper that delivers the
 * answer.
 */
package com.galronor.workout.music.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.galronor.workout.music.TestApp;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonFetcherTest {
    private HttpServer server;

    @After
    public void tearDown() throws Exception {
        // Each test must assign server, because it is stopped here without a null check.
        server.stop(0);
        TestApp.reset();
    }

    /** Fetches off the main thread, as the app does, while the main looper delivers the answer. */
    private JSONObject fetch(int timeout) throws Exception {
        TestApp.fetchFrom(server);
        // The request reaches the local server set by fetchFrom above, not the host named in the
        // url.
        FutureTask<JSONObject> task = new FutureTask<>(() -> JsonFetcher.fetchJson("https://config.example/c.json", timeout));
        new Thread(task).start();
        TestApp.runUntil(task::isDone);
        try {
            return task.get();
        } catch (ExecutionException e) {
            // Removes only the FutureTask's wrapper, so an ExecutionException thrown by fetchJson
            // itself reaches the caller; failure() then unwraps that one to its cause.
            throw (Exception) e.getCause();
        }
    }

    /** The error that a fetch which should fail ends in. */
    private Throwable failure() throws Exception {
        try {
            fetch(3000);
        } catch (ExecutionException e) {
            return e.getCause();
        }
        // Reached only if the fetch returned normally.
        throw new AssertionError("the fetch did not fail");
    }

    @Test
    public void jsonBodyComesBackAndTheSessionCookieGoesBack() throws Exception {
        server = TestApp.serve(200, "{\"a\":1}");
        assertEquals(1, fetch(3000).getInt("a"));
        // After a second request, the cookie recorded by the test server is the session cookie set
        // by the first response.
        fetch(3000);
        assertEquals("JSESSIONID=abc123", TestApp.cookie);
        // An emptied cookie clears the session.
        new CookieJsonRequest(0, "", null, null).storeSessionCookie(Collections.singletonMap("Set-Cookie", "JSESSIONID=; Path=/"));
        fetch(3000);
        assertNull(TestApp.cookie);
    }

    @Test
    public void bodyThatIsNotJsonIsAnError() throws Exception {
        server = TestApp.serve(200, "<html></html>");
        assertTrue(failure() instanceof RequestError);
    }

    @Test
    public void slowServerTimesOut() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.close();
        });
        server.start();
        long start = System.currentTimeMillis();
        try {
            fetch(300);
            fail();
        } catch (ExecutionException | TimeoutException e) {
            assertTrue(System.currentTimeMillis() - start < 1500);
        }
    }

    @Test
    public void errorsAreNamedByRequestError() throws Exception {
        server = TestApp.serve(500, "");
        Throwable error = failure();
        assertTrue(error instanceof RequestError);
        // An HTTP error names its status and a cost number, as in "errCode 500, cost 12".
        assertTrue(error.toString().matches("errCode 500, cost \\d+"));
        // Errors without a response use the error class name, or the message when one is given,
        // with a cost of 0.
        assertEquals("TimeoutError, cost 0", new RequestError(new TimeoutError()).toString());
        assertEquals("NoConnectionError, cost 0", new RequestError(new NoConnectionError()).toString());
        assertEquals("refused, cost 0", new RequestError(new VolleyError("refused")).toString());
    }
}
