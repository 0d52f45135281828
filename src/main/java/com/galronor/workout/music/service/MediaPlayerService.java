/*
 * Runs one MediaPlayer driven by "play" and "stop" intents, keeping the playing tab and row in
 * static fields that fragments read. A play request first stops any current track, picks a data
 * source, prepares asynchronously and marks the track LOADING. Once prepared, the player starts,
 * the track is marked PLAYING and a one-second countdown timer begins. Each tick writes the
 * remaining time into the Track and sends UPDATE_TIME to the registered listeners. Because the
 * player loops, the end of the timer is what stops playback.
 */
package com.galronor.workout.music.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.IBinder;

import com.a.a.f;
import com.galronor.workout.music.Track;
import com.galronor.workout.music.core.AppState;
import com.galronor.workout.music.core.Analytics;
import com.galronor.workout.music.core.AudioCache;
import com.galronor.workout.music.core.Logger;
import com.galronor.workout.music.core.SharedPrefs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MediaPlayerService extends Service {
    private static f proxyServer;
    /**
     * Tab and row of the current or last track, read by fragments to match events and taps.
     */
    public static int tabIndex;
    public static int audioIndex;

    private MediaPlayer player;
    /**
     * Set to true as soon as loading starts, before the player is prepared, so a stop during
     * loading still resets the player.
     */
    public static boolean isPlaying;
    private CountDownTimer timer;

    /**
     * Static so fragments can register without binding to the service; events go out on whichever
     * thread calls dispatchEvent.
     */
    private static final List<PlayerListener> listeners = new ArrayList<>();

    private void stopPlayback() {
        // Repeated stops do nothing, so the play handler can call this unconditionally.
        if(!isPlaying) {
            return;
        }

        isPlaying = false;

        if (player != null) {
            player.stop();
            // reset returns the player to its idle state, which setDataSource needs before the
            // next track.
            player.reset();
        }

        // The STOP state is stored before listeners are told, so their redraw already sees it.
        AppState.tracksByTab.get(tabIndex).get(audioIndex).state = Track.PlayState.STOP;
        dispatchEvent(PlaybackEvent.STOP);

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void playAudio(int tabIndex, int audioIndex) {
        MediaPlayerService.tabIndex = tabIndex;
        MediaPlayerService.audioIndex = audioIndex;

        final Track track = AppState.tracksByTab.get(MediaPlayerService.tabIndex).get(MediaPlayerService.audioIndex);

        player.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // When proxyServer.b(track.url) returns true, the file named by the track id in the
        // AudioCache directory is played; otherwise the string from proxyServer.a(track.url) is
        // used.
        proxyServer = AudioCache.getCache();

        try {
            if (track.isLocal) {
                // Local tracks read a slice of the app's assets through its offset and length.
                AssetFileDescriptor assetFD = getAssets().openFd("audio/"+track.url);
                player.setDataSource(assetFD.getFileDescriptor(), assetFD.getStartOffset(), assetFD.getLength());
                assetFD.close();
            } else if (proxyServer.b(track.url)) {
                String cacheDir = AudioCache.getCacheDir(getApplicationContext()).getPath();
                String uri = cacheDir + "/" + track.id + ".mp3";
                player.setDataSource(uri);
            } else {
                player.setDataSource(proxyServer.a(track.url));
            }
            player.prepareAsync();
        } catch (IOException e) {
            // Without a data source nothing prepares, so the track stays stopped.
            e.printStackTrace();
            return;
        }

        // Copied into finals because the listener and timer run later and need this track's
        // values.
        final boolean local = track.isLocal;
        final long startTime = System.currentTimeMillis();
        final String title = track.title;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Logger.logError("time " + mp.getDuration());
                String sec = String.format(Locale.getDefault(),  "%d", (System.currentTimeMillis() - startTime) / 1000);
                // Load time is logged only for streamed or cached tracks, as local ones come from
                // bundled assets.
                if (!local) {
                    Analytics.logLoadAudio(sec, AppState.tracksByTab.get(MediaPlayerService.tabIndex).get(MediaPlayerService.audioIndex).title);
                }

                player.start();

                // The extra 500 ms lets the first tick report the whole length. For example, a 180
                // 000 ms track gives a duration of 180 500 and a first tick near 180 s remaining.
                final long duration = (mp.getDuration() + 500);
                timer = new CountDownTimer(duration, 1000) {
                    public void onTick(long millisUntilFinished) {

                        // Hours, minutes and seconds: 3 725 000 ms remaining gives "01:02:05".
                        long hours = millisUntilFinished % (86400 * 1000) / (3600 * 1000);
                        long minutes = millisUntilFinished % (3600 * 1000) / (60 * 1000);
                        long seconds = millisUntilFinished % (60 * 1000) / 1000;
                        String text = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
                        // Seconds since start, used to log milestones at 1 s, 60 s, 600 s and
                        // halfway. For the 180 500 ms duration, half is 180500 / 2000 = 90 s, in
                        // integer division.
                        long passedSec = (duration - millisUntilFinished) / 1000;
                        String time = null;
                        if (passedSec == 1) {
                            time = "1sec";
                        } else if (passedSec == 60) {
                            time = "1min";
                        } else if (passedSec == 600) {
                            time = "10min";
                        } else if (passedSec == duration / 2000) {
                            time = "half";
                        }
                        if (time != null) {
                            Analytics.logPlay(time, title);
                        }

                        // Indexed through the static fields on every tick, so the countdown is
                        // written to whatever row they point at when the tick fires.
                        AppState.tracksByTab.get(MediaPlayerService.tabIndex).get(MediaPlayerService.audioIndex).countdown = text;
                        dispatchEvent(PlaybackEvent.UPDATE_TIME);
                    }

                    // Because the player loops, stopping here is what ends playback after one pass
                    // of the duration.
                    public void onFinish() {
                        Analytics.logPlay("done", title);
                        stopPlayback();
                    }
                };
                timer.start();

                AppState.tracksByTab.get(MediaPlayerService.tabIndex).get(MediaPlayerService.audioIndex).state = Track.PlayState.PLAYING;
                AppState.currentAudioId = AppState.tracksByTab.get(MediaPlayerService.tabIndex).get(MediaPlayerService.audioIndex).id;
                SharedPrefs.put("curAudioID", AppState.currentAudioId);
            }
        });

        // Looping is set before start, so audio never ends on its own before the timer finishes.
        player.setLooping(true);
        isPlaying = true;

        AppState.tracksByTab.get(MediaPlayerService.tabIndex).get(MediaPlayerService.audioIndex).state = Track.PlayState.LOADING;
        // UPDATE_TIME with LOADING lets the list show the spinner right away.
        dispatchEvent(PlaybackEvent.UPDATE_TIME);
    }

    public static void sendStopAction(Activity activity) {
        Intent intent = new Intent(activity, MediaPlayerService.class);
        intent.putExtra("action", "stop");
        activity.startService(intent);
    }

    public static void sendPlayAction(Activity activity, int tabIndex, int audioIndex) {
        Intent intent = new Intent(activity, MediaPlayerService.class);
        intent.putExtra("action", "play");
        intent.putExtra("tabIndex", tabIndex);
        intent.putExtra("audioIndex", audioIndex);
        activity.startService(intent);
    }

    private void dispatchEvent(PlaybackEvent event) {
        for (PlayerListener listener : listeners) {
            listener.onStateChanged(event);
        }
    }


    public static void addListener(PlayerListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public static void removeListener(PlayerListener listener) {
        // Fragments remove themselves in onDestroyView, so the static list does not keep dead
        // views.
        listeners.remove(listener);
    }

    public IBinder onBind(Intent arg0) {
        // Binding is not supported; all control goes through startService intents.
        return null;
    }

    public void onCreate() {
        super.onCreate();

        player = new MediaPlayer();
    }


    @Override
    public void onDestroy() {
        // stopPlayback sends STOP before the player is released.
        stopPlayback();
        player.stop();
        player.release();
        player=null;

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY restarts can deliver a null intent, which is ignored here.
        if(intent!=null) {
            if("play".equals(intent.getStringExtra("action"))) {
                // The current track is stopped first so the shared player is reset before it gets
                // a new data source.
                stopPlayback();
                int tabIndex = intent.getIntExtra("tabIndex", 0);
                // Missing extras fall back to tab 0 and row 0.
                int audioIndex = intent.getIntExtra("audioIndex", 0);
                playAudio(tabIndex, audioIndex);
            } else if("stop".equals(intent.getStringExtra("action"))) {
                stopPlayback();
            }
        }
        return START_STICKY;
    }

    public static enum PlaybackEvent {
        UPDATE_TIME, STOP
    }

    public static interface PlayerListener {
        void onStateChanged(PlaybackEvent event);
    }
}
