/*
 * Holds process-wide mutable state in static fields: the chosen track id, playback flags, and the
 * tab names with per-tab track lists that ConfigLoader rebuilds.
 */
package com.galronor.workout.music.core;

import java.util.ArrayList;
import java.util.List;

import com.galronor.workout.music.Track;

public class AppState {
	public static int currentAudioId = 1;
	public static boolean isPrepared;
	public static boolean isPlaying;
	public static boolean repeatEnabled = true;
	public static long lastPlayTime;
	public static List<String> tabNames = new ArrayList<>();
	public static ArrayList<ArrayList<Track>> tracksByTab = new ArrayList<>();
}
