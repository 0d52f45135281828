/*
 * Checks how ConfigLoader builds the tab and track lists. The remote config is served from a local
 * HttpServer, loadConfig runs, and then the callback result, AppState, the MediaPlayerService
 * indexes and the copy kept in SharedPrefs are read back. The load helper first waits for the
 * start-up sync to log, so its own fetch does not race it, and it asserts that the callback ran
 * exactly once, on the main looper, with true. A failed remote falls back to the stored copy, and
 * a remote page without a list falls back to the bundled config.
 */
package com.galronor.workout.music.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.galronor.workout.music.TestApp;
import com.galronor.workout.music.Track;
import com.galronor.workout.music.service.MediaPlayerService;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigLoaderTest {
    /**
     * Two tabs; only the Tempo tab's first track is locked, new and has a bpm, and track id 9 sits
     * second in the Tempo tab, which the play-position test relies on.
     */
    private static final String REMOTE = "{\"audio_list\":["
            + "{\"tab\":\"Intervals\",\"list\":[{\"id\":3,\"title\":\"A\",\"img\":\"a.png\",\"audio\":\"a.mp3\",\"local\":0,\"locked\":0,\"new\":0}]},"
            + "{\"tab\":\"Tempo\",\"list\":[{\"id\":5,\"title\":\"B\",\"img\":\"b.png\",\"audio\":\"b.mp3\",\"local\":0,\"locked\":1,\"new\":1,\"bpm\":\"150\"},"
            + "{\"id\":9,\"title\":\"C\",\"img\":\"c.png\",\"audio\":\"c.mp3\",\"local\":0,\"locked\":0,\"new\":0}]}]}";
    /**
     * Stopped before a new one is served and again in tearDown.
     */
    private HttpServer server;
    /**
     * Callback outcomes in arrival order; load expects exactly one true per call, so a test that
     * loads twice must clear it in between.
     */
    private final List<Boolean> results = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.stop(0);
        }
        TestApp.reset();
    }

    /** Loads the config with the remote one served as given, and waits for the callback. */
    private void load(int status, String remote) throws Exception {
        // The start's own refresh (SyncManager) ends first.
        TestApp.runUntil(() -> TestApp.logged("SyncTime"));
        if (server != null) {
            server.stop(0);
        }
        server = TestApp.serve(status, remote);
        TestApp.fetchFrom(server);
        ConfigLoader.loadConfig(success -> {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            results.add(success);
        });
        TestApp.runUntil(() -> !results.isEmpty());
        // The sleep and idle give any second callback or late main-thread work time to arrive, so
        // the list check below would catch a duplicate call.
        Thread.sleep(200);
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(true), results);
    }

    @Test
    public void remoteConfigIsParsedStoredAndRestoresThePlayPosition() throws Exception {
        // Saved id 9 should map to tab 1, index 1 once the list is parsed, as the two index checks
        // show.
        SharedPrefs.put("curAudioID", 9);
        load(200, REMOTE);
        assertEquals(Arrays.asList("Intervals", "Tempo"), AppState.tabNames);
        Track track = AppState.tracksByTab.get(1).get(0);
        assertEquals("B", track.title);
        assertEquals("b.png", track.img);
        assertEquals("b.mp3", track.url);
        assertFalse(track.isLocal);
        assertTrue(track.isNew);
        assertEquals("150", track.bpm);
        // A track without bpm gets an empty string, not null.
        assertEquals("", AppState.tracksByTab.get(0).get(0).bpm);
        assertEquals(1, MediaPlayerService.tabIndex);
        assertEquals(1, MediaPlayerService.audioIndex);
        // The stored copy equals the config re-serialized through JSONObject, not the raw text as
        // served.
        assertEquals(new JSONObject(REMOTE).toString(), SharedPrefs.get("audioList2", ""));
    }

    @Test
    public void failedRemoteFallsBackToTheStoredCopy() throws Exception {
        SharedPrefs.put("audioList2", REMOTE);
        // Status 500 with an empty body; load still asserts a true callback, because the stored
        // copy is used.
        load(500, "");
        assertEquals(Arrays.asList("Intervals", "Tempo"), AppState.tabNames);
    }

    @Test
    public void remotePageWithoutListFallsBackToTheBundledConfig() throws Exception {
        // A tab with no list key counts as a bad page: the bundled tabs load and nothing is
        // written to the stored copy.
        load(200, "{\"audio_list\":[{\"tab\":\"Broken\"}]}");
        assertEquals(Arrays.asList("Warm up", "Run"), AppState.tabNames);
        assertFalse(SharedPrefs.contains("audioList2"));
    }

    @Test
    public void identicalConfigIsKeptAsItIs() throws Exception {
        load(200, REMOTE);
        Track first = AppState.tracksByTab.get(0).get(0);
        first.state = Track.PlayState.PLAYING;
        // Clears the first call's true so the second load's check sees only its own result.
        results.clear();
        load(200, REMOTE);
        // Same config again: the track objects are kept, so state set on them, such as PLAYING,
        // survives a reload.
        assertSame(first, AppState.tracksByTab.get(0).get(0));
        assertEquals(Track.PlayState.PLAYING, first.state);
    }
}
