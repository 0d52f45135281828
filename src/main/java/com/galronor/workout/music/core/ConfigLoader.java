/*
 * Fills AppState with the tab names and track lists read from a JSON config and reports the
 * outcome through ConfigCallback. loadConfig first restores the saved track id from SharedPrefs,
 * then fetchConfig runs the source fallback off the main thread. parseConfig is the single place
 * that rebuilds AppState.tabNames and tracksByTab and moves MediaPlayerService.tabIndex and
 * audioIndex onto the saved track. It remembers the last JSON text it accepted and skips
 * re-parsing an identical copy. SharedPrefs.init must run before loadConfig, since both the saved
 * id and the stored config copy come from it.
 */
package com.galronor.workout.music.core;

import com.galronor.workout.music.Application;
import com.galronor.workout.music.Track;
import com.galronor.workout.music.network.JsonFetcher;
import com.galronor.workout.music.service.MediaPlayerService;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigLoader {
	public static void loadConfig(ConfigCallback callback) {
        // With no saved id the value becomes -1, replacing AppState's default of 1; parseConfig
        // compares every track id against it, so it must be set before fetchConfig.
        AppState.currentAudioId = (int) SharedPrefs.get("curAudioID", -1);
        fetchConfig(callback);
	}

	/**
	 * Returns false on any exception, such as a missing asset or malformed JSON, and also when
	 * parseConfig rejects the content.
	 */
	public static boolean loadDefaultConfig() {
		boolean success = false;
		try {
			InputStream stream = Application.getAppContext().getAssets().open("config.json");
			int size = stream.available();
			byte[] buffer = new byte[size];
			stream.read(buffer);
			stream.close();

			JSONObject jsonObject = new JSONObject(new String(buffer, "UTF-8"));
			success = parseConfig(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

    // Tries the remote config first, then the stored copy, then the bundled asset.
    public static void fetchConfig(ConfigCallback callback) {
        // The loading runs on the scheduler passed to subscribeOn(), and the result arrives on the
        // one passed to observeOn(). Every path ends in exactly one onConfigLoaded call, with false
        // on an exception.
        Observable.just("https://config.example/config_hit_your_run.json")
                .flatMap(new Function<String, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(String s) {
                        // Any failure here falls through to the stored copy; that covers an
                        // exception from fetchJson, called with 3000, as well as a rejected
                        // config.
                        try {
                            JSONObject jsonObject = JsonFetcher.fetchJson(s, 3000);
                            if (parseConfig(jsonObject)) {
                                // The remote JSON is stored only after parseConfig accepts it, so
                                // the stored copy is one that parsed before.
                                SharedPrefs.put("audioList2", jsonObject.toString());
                                Analytics.logLoadConfig("remote", null);
                                Logger.logInfo("load cfg remote");
                                return Observable.just(true);
                            }
                        } catch (Exception e) {
                            Logger.logError(e.toString());
                        }
                        // The "{}" default has no "audio_list". parseConfig's getJSONArray throws
                        // inside its own try and it returns false, so a first run moves on to the
                        // bundled asset.
                        String cachedConfig = (String) SharedPrefs.get("audioList2", "{}");
                        try {
                            JSONObject jsonObject = new JSONObject(cachedConfig);
                            if (parseConfig(jsonObject)) {
                                Logger.logInfo("load cfg cached");
                                Analytics.logLoadConfig("cached", null);
                                return Observable.just(true);
                            }
                        } catch (JSONException e) {
                            Logger.logError(e.toString());
                        }

                        // The asset result is emitted as is, so false reaches the callback when
                        // all three sources fail.
                        boolean ok = loadDefaultConfig();
                        Logger.logInfo("load cfg default " + ok);
                        Analytics.logLoadConfig("default", "" + ok);
                        return Observable.just(ok);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        callback.onConfigLoaded(aBoolean);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.logError("configUtil: " + throwable);
                        Analytics.logError("configUtil", "exception:" + throwable);
                        callback.onConfigLoaded(false);
                    }
                });
    }

	/**
	 * Text of the last JSON that parseConfig accepted; it is reset when a parse fails.
	 */
	private static String lastConfigJson = "";

	private static boolean parseConfig(JSONObject jsonObject) {
		// Text identical to the last accepted config returns true without touching AppState, e.g.
		// when fetchConfig runs again and the remote copy hasn't changed.
		if (jsonObject.toString().equals(lastConfigJson)) {
			Logger.logInfo("use cached cfg");
			return true;
		}
		// This is recorded before parsing and cleared again when the parse fails, so only JSON that
		// parsed counts as cached.
		lastConfigJson = jsonObject.toString();

		// Both lists are emptied before parsing, so after a failure they hold only the tabs read
		// before the error.
		AppState.tabNames.clear();
		AppState.tracksByTab.clear();

		try {
			// Each page needs "tab" and "list". Each track needs an int "id", the strings "title",
			// "img" and "audio", and the int flags "local", "locked" and "new". "bpm" is optional
			// and defaults to empty, and a missing required field aborts the whole parse.
			JSONArray pages = jsonObject.getJSONArray("audio_list");
			for (int i = 0; i < pages.length(); ++i) {
				JSONObject page = pages.getJSONObject(i);
				String tabName = page.getString("tab");
				AppState.tabNames.add(tabName);

				ArrayList<Track> tracks = new ArrayList<>();
				JSONArray audios = page.getJSONArray("list");
				for (int j = 0; j < audios.length(); ++j) {
					JSONObject audio = audios.getJSONObject(j);
					int trackId = audio.getInt("id");
					String title = audio.getString("title");
					String imgUrl = audio.getString("img");
					String url = audio.getString("audio");
					// Only the value 1 sets a flag; 0, 2 or any other int leaves it false.
					boolean local = audio.getInt("local") == 1;
					boolean locked = audio.getInt("locked") == 1;
					boolean isNew = audio.getInt("new") == 1;
					String bpm = audio.optString("bpm", "");
					Track track = new Track(trackId, title, imgUrl, url, local, locked, isNew, bpm);
					tracks.add(track);
					// The indexes point at the entry just added, so the third tab's second track
					// gives tabIndex 2 and audioIndex 1. If the id occurs more than once the last
					// match wins; with no match both indexes keep their earlier values.
					if (trackId == AppState.currentAudioId) {
						MediaPlayerService.tabIndex = AppState.tabNames.size() - 1;
						MediaPlayerService.audioIndex = tracks.size() - 1;
					}
				}

				AppState.tracksByTab.add(tracks);
			}
			// A valid config with no tabs counts as failure, while tabs with empty lists are
			// accepted.
			if (AppState.tracksByTab.size() > 0) {
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		lastConfigJson = "";
		return false;
	}

	public interface ConfigCallback {
		void onConfigLoaded(boolean success);
	}
}
