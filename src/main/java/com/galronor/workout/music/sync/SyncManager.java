package com.galronor.workout.music.sync;

import android.content.Context;

import com.galronor.workout.music.core.Analytics;
import com.galronor.workout.music.core.ConfigLoader;

/**
 * Refreshes the track lists once per start, in the background: the remote config, then the
 * stored copy, then the bundled one. The outcome and the seconds it took go to logSyncTime.
 */
public class SyncManager {

	public static void start(Context context) {
		// Taken before the fetch starts, so the logged time covers the whole fetch.
		final long startTime = System.currentTimeMillis();
		ConfigLoader.fetchConfig(new ConfigLoader.ConfigCallback() {
			@Override
			public void onConfigLoaded(boolean success) {
				// Integer division of whole milliseconds: 1999 ms is logged as "1", and anything
				// under a second as "0".
				Analytics.logSyncTime(success ? "success" : "fail", "" + (System.currentTimeMillis() - startTime) / 1000);
			}
		});
	}
}
