/*
 * Exercises the track list screen end to end. AudioListActivity is built, its ViewPager holds one
 * RecyclerView per tab, and rows are read and clicked. Taps send intents to MediaPlayerService,
 * which the tap helper starts by hand as the system would, and the main looper is idled so play
 * state, countdown and row views update. Device.install runs before each test, and the
 * ShadowMediaPlayer create listener keeps the latest player so tests can read its data source. One
 * test serves audio and config over local HttpServers to check that played tracks are cached.
 */
package com.galronor.workout.music.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galronor.workout.music.R;
import com.galronor.workout.music.TestApp;
import com.galronor.workout.music.Track;
import com.galronor.workout.music.activity.AudioListActivity;
import com.galronor.workout.music.core.AppState;
import com.galronor.workout.music.core.AudioCache;
import com.galronor.workout.music.core.ConfigLoader;
import com.galronor.workout.music.core.SharedPrefs;
import com.galronor.workout.music.service.MediaPlayerService;
import com.galronor.workout.music.start.Device;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioListFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Index 0 serves the audio and index 1 the config in the remote test; both are stopped in
     * tearDown.
     */
    private final HttpServer[] servers = new HttpServer[2];
    /**
     * Built from the first intent the app sends and then reused, so every later intent reaches the
     * same service instance.
     */
    private ServiceController<MediaPlayerService> service;
    /**
     * Set by the create listener to the shadow of the most recent MediaPlayer, so it follows a new
     * player if the service makes one.
     */
    private ShadowMediaPlayer player;
    private ViewPager pager;

    @Before
    public void setUp() {
        Device.install(app);
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
    }

    @After
    public void tearDown() throws Exception {
        for (HttpServer server : servers) {
            if (server != null) {
                server.stop(0);
            }
        }
        TestApp.reset();
    }

    private void open() {
        pager = Robolectric.buildActivity(AudioListActivity.class).setup().get().findViewById(R.id.viewpager);
        // Lets the first 100 ms of posted work run so the lists are laid out and their rows exist.
        idle(100);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private View row(int tab, int position) {
        // Relies on the pager's child order matching tab order; a row that is not laid out gives
        // null, and the next line then throws.
        RecyclerView list = (RecyclerView) pager.getChildAt(tab);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int visibility(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    /** Taps the row, and starts the service with each intent the app sends it, as the system would. */
    private void tap(int tab, int position) {
        row(tab, position).performClick();
        // Drains every queued start intent, so a tap that sends several still delivers each of
        // them to the service, in order.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (service == null) {
                service = Robolectric.buildService(MediaPlayerService.class, intent).create();
            }
            // Every command gets flags 0 and start id 1.
            service.withIntent(intent).startCommand(0, 1);
        }
        // A short idle lets the service's posted updates reach the rows.
        idle(10);
    }

    @Test
    public void listsShowEachTabOfTheConfig() throws Exception {
        // The install time is set to now before the screen opens; the footer check below expects
        // "1 ".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis();
        File cacheDir = AudioCache.getCacheDir(app);
        cacheDir.mkdirs();
        // An empty 2.mp3 in the cache folder; afterwards the second row's download mark is
        // INVISIBLE while the first row's is VISIBLE.
        new FileOutputStream(new File(cacheDir, "2.mp3")).close();
        open();
        TabLayout tabs = ((View) pager.getParent()).findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Warm up", tabs.getTabAt(0).getText());
        assertEquals("Run", tabs.getTabAt(1).getText());

        View first = row(0, 0);
        assertEquals("Easy Start", text(first, R.id.ai_title));
        assertEquals("120", text(first, R.id.bpm_text));
        assertEquals(View.VISIBLE, visibility(first, R.id.bpm_layout));
        assertEquals(View.VISIBLE, visibility(first, R.id.ai_new));
        assertEquals(View.VISIBLE, visibility(first, R.id.cache_unDownload));
        // The image address is kept as a tag on the view, keyed by its own id, so the test reads
        // it without loading the image.
        assertEquals("file:///android_asset/img/track.png", first.findViewById(R.id.audio_bg).getTag(R.id.audio_bg));
        View second = row(0, 1);
        // A row without a bpm hides the bpm layout as INVISIBLE, keeping its space, while the new
        // mark goes GONE.
        assertEquals(View.INVISIBLE, visibility(second, R.id.bpm_layout));
        assertEquals(View.GONE, visibility(second, R.id.ai_new));
        assertEquals(View.INVISIBLE, visibility(second, R.id.cache_unDownload));
        assertEquals("Final Sprint", text(row(1, 1), R.id.ai_title));

        // Position 2 of the first tab is the footer that follows its two tracks.
        View footer = row(0, 2);
        assertEquals("1 ", text(footer, R.id.day_num));
        ImageView dayEnd = footer.findViewById(R.id.day_end);
        assertEquals(R.drawable.day_end, shadowOf(dayEnd.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tapsPlayStopAndSwitchTracks() {
        open();
        // Any change notice on the second tab's adapter fails the test, so taps in tab 0 must
        // refresh only that tab's rows.
        RecyclerView.AdapterDataObserver otherTab = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                throw new AssertionError("the other tab's rows changed");
            }
        };
        ((RecyclerView) pager.getChildAt(1)).getAdapter().registerAdapterDataObserver(otherTab);

        tap(0, 0);
        // Right after the tap the track is LOADING; it turns PLAYING only after the 1200 ms idle
        // below.
        assertEquals(Track.PlayState.LOADING, AppState.tracksByTab.get(0).get(0).state);
        assertEquals(View.VISIBLE, visibility(row(0, 0), R.id.ai_loading));
        idle(1200);
        assertEquals(Track.PlayState.PLAYING, AppState.tracksByTab.get(0).get(0).state);
        assertEquals(View.VISIBLE, visibility(row(0, 0), R.id.ai_time));
        assertEquals(View.INVISIBLE, visibility(row(0, 0), R.id.ai_title));
        // While playing, the title gives way to a countdown in hh:mm:ss, here just under three
        // minutes.
        assertTrue(text(row(0, 0), R.id.ai_time).matches("00:02:5\\d"));
        // The played track's id is saved as curAudioID, the key ConfigLoader reads to restore the
        // play position.
        assertEquals(1, SharedPrefs.get("curAudioID", -1));

        // Tapping another row stops the first track and plays the second.
        tap(0, 1);
        idle(200);
        assertEquals(Track.PlayState.STOP, AppState.tracksByTab.get(0).get(0).state);
        assertEquals(View.VISIBLE, visibility(row(0, 0), R.id.ai_title));
        assertEquals(Track.PlayState.PLAYING, AppState.tracksByTab.get(0).get(1).state);

        // Tapping the playing row again stops it, after which both tracks in the other tab are
        // also STOP.
        tap(0, 1);
        assertEquals(Track.PlayState.STOP, AppState.tracksByTab.get(0).get(1).state);
        assertFalse(MediaPlayerService.isPlaying);
        assertEquals(Arrays.asList(Track.PlayState.STOP, Track.PlayState.STOP),
                Arrays.asList(AppState.tracksByTab.get(1).get(0).state, AppState.tracksByTab.get(1).get(1).state));

        // A url that cannot be played makes the tap end in STOP, with the service not playing.
        AppState.tracksByTab.get(0).get(0).url = "missing.wav";
        tap(0, 0);
        assertEquals(Track.PlayState.STOP, AppState.tracksByTab.get(0).get(0).state);
        assertFalse(MediaPlayerService.isPlaying);
    }

    @Test
    public void countdownEndStopsPlayback() {
        open();
        tap(0, 0);
        // Idling past the track length plus two seconds lets the countdown reach zero.
        idle(Device.TRACK_MS + 2000);
        assertEquals(Track.PlayState.STOP, AppState.tracksByTab.get(0).get(0).state);
        assertFalse(MediaPlayerService.isPlaying);
        // After the end, the row shows its state view again.
        assertEquals(View.VISIBLE, visibility(row(0, 0), R.id.ai_state));
    }

    @Test
    public void remoteTrackPlaysFromTheCacheStandInAndIsCached() throws Exception {
        // The audio is served first, so its port can be written into the config served next.
        servers[0] = TestApp.serve(200, "ID3 audio bytes");
        String audio = "http://127.0.0.1:" + servers[0].getAddress().getPort() + "/run.mp3";
        servers[1] = TestApp.serve(200, "{\"audio_list\":[{\"tab\":\"Remote\",\"list\":[{\"id\":7,\"title\":\"R\","
                + "\"img\":\"r.png\",\"audio\":\"" + audio + "\",\"local\":0,\"locked\":0,\"new\":0}]}]}");
        TestApp.fetchFrom(servers[1]);
        boolean[] loaded = new boolean[1];
        ConfigLoader.loadConfig(success -> loaded[0] = success);
        // Waits for the config fetch before the screen opens, so the list shows the remote tab.
        TestApp.runUntil(() -> loaded[0]);
        open();
        Track track = AppState.tracksByTab.get(0).get(0);
        assertEquals(View.VISIBLE, visibility(row(0, 0), R.id.cache_unDownload));

        tap(0, 0);
        // Before the track is cached, the player is given the remote url itself.
        assertEquals(DataSource.toDataSource(audio), player.getDataSource());
        // The download runs on its own thread, so the test polls until the track counts as cached.
        TestApp.runUntil(() -> AudioCache.isCached(track));
        assertTrue(AudioCache.getCache().b(audio));
        // The file is named by the track id, 7, and holds the served bytes unchanged.
        assertEquals("ID3 audio bytes", new String(java.nio.file.Files.readAllBytes(
                new File(AudioCache.getCacheDir(app), "7.mp3").toPath())));

        // The first tap stops the playing track and the second plays it again, now from the cached
        // file.
        tap(0, 0);
        tap(0, 0);
        assertEquals(DataSource.toDataSource(AudioCache.getCacheDir(app).getPath() + "/7.mp3"), player.getDataSource());
    }
}
