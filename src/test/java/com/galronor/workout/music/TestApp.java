package com.galronor.workout.music;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.galronor.workout.music.core.AppState;
import com.galronor.workout.music.core.AudioCache;
import com.galronor.workout.music.core.ConfigLoader;
import com.galronor.workout.music.fragment.AudioListFragment;
import com.galronor.workout.music.network.JsonFetcher;
import com.galronor.workout.music.service.MediaPlayerService;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Helpers for the tests: the main looper, a loopback server, and a fresh process's static state. */
public final class TestApp {
    private TestApp() {
    }

    /** Runs the main looper, letting background threads work in between, until done holds. */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        // Ten seconds at most, then fails with "timed out" rather than hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The looper's clock advances 10 ms per round and real threads get 10 ms of sleep.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** Lets animations have their time, then draws a frame: Robolectric draws none itself. */
    public static void frame(Activity activity) {
        // A second of looper time lets animations and delayed posts finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View screen = activity.getWindow().getDecorView();
        // Drawing into a throwaway bitmap runs the draw passes that tests check for.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        // Runs what the draw posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether logcat holds a line with that text. */
    public static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
    }

    /** The Cookie header of the last request that serve answered. */
    public static String cookie;

    /** A loopback HTTP server answering each path with that status and body. */
    public static HttpServer serve(int status, String body) throws Exception {
        // Port 0 picks a free port; only loopback is listened on.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Read before the answer is sent, so it is set by the time the client has the
            // response.
            cookie = exchange.getRequestHeaders().getFirst("Cookie");
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Every answer sets a session cookie, so a later request shows whether the client
            // sends it back.
            exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=abc123; Path=/");
            // The length is in bytes, which differs from the string length when the body has
            // non-ASCII text.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    /** Points JsonFetcher's queue at the server: each https://host of the code goes to it. */
    public static void fetchFrom(HttpServer server) {
        String local = "http://127.0.0.1:" + server.getAddress().getPort();
        JsonFetcher.requestQueue = Volley.newRequestQueue(RuntimeEnvironment.getApplication(),
                new HurlStack(url -> url.replaceFirst("https://[^/]+", local)));
    }

    /** Puts back the static state that a new process starts with. */
    public static void reset() throws Exception {
        set(ConfigLoader.class, "lastConfigJson", "");
        set(AudioCache.class, "audioCache", null);
        set(AudioListFragment.class, "currentPosition", 0);
        set(AudioListFragment.class, "previousPosition", 0);
        ((List<?>) get(MediaPlayerService.class, "listeners")).clear();
        // Static state outlives a single test, so each test's tearDown puts it back.
        AppState.tabNames.clear();
        AppState.tracksByTab.clear();
        AppState.isPlaying = false;
        MediaPlayerService.isPlaying = false;
        MediaPlayerService.tabIndex = 0;
        MediaPlayerService.audioIndex = 0;
        JsonFetcher.requestQueue = null;
    }

    /** A field's value; owner is the class for a static field, else the object. */
    public static Object get(Object owner, String name) throws Exception {
        // A null receiver reads a static field.
        return field(owner, name).get(owner instanceof Class ? null : owner);
    }

    public static void set(Class<?> type, String name, Object value) throws Exception {
        // Static fields only: the receiver is null.
        field(type, name).set(null, value);
    }

    private static Field field(Object owner, String name) throws Exception {
        // Only fields declared on that exact class are found, not inherited ones; a renamed field
        // throws NoSuchFieldException.
        Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
