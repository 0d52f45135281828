package com.galronor.workout.music.core;

import com.galronor.workout.music.Track;
import com.galronor.workout.music.service.MediaPlayerService;

public class CacheKeyGenerator implements com.a.a.a.c_2 {
	// The cache file is named after the currently selected track, not the url.
	@Override
	public String a(String url) {
		// Ignores the url and names the file by the selected track. The service indexes must
		// therefore point into tracksByTab, or the lookup throws.
		Track track = AppState.tracksByTab.get(MediaPlayerService.tabIndex).get(MediaPlayerService.audioIndex);
		return track.id + ".mp3";
	}
}
