/*
 * Supplies a cache object from the com.a.a library, built on first use with a CacheKeyGenerator
 * and the .audio-cache directory under the app's external "music" files folder. It also holds file
 * helpers: isCached looks for the file name the key generator produces, while directorySize and
 * clearDirectory walk any directory recursively.
 */
package com.galronor.workout.music.core;

import android.content.Context;

import com.facebook.FacebookSdk;
import com.galronor.workout.music.Application;
import com.galronor.workout.music.Track;

import java.io.File;

public class AudioCache {
	private static com.a.a.f audioCache;

	/**
	 * Created on the first call with the Application context and reused afterwards.
	 */
	public static com.a.a.f getCache() {
		if (audioCache == null) {
			// 1024 * 1024 * 1024L is 1,073,741,824; the L makes the product a long.
			audioCache = new com.a.a.f.a_2(Application.getAppContext())
					.a(new CacheKeyGenerator())
					.a(getCacheDir(Application.getAppContext()))
					.a(1024 * 1024 * 1024L)
					.a(20)
					.a();
		}
		return audioCache;
	}

	public static File getCacheDir(Context context) {
		return new File(context.getExternalFilesDir("music"), ".audio-cache");
	}

	public static void clearDirectory(String directory) {
		// A trailing separator is added if absent. The method deletes every file at any depth but
		// leaves the directories themselves, and does nothing when the path is missing or is a
		// plain file.
		if (!directory.endsWith(File.separator)) {
			directory += File.separator;
		}
		File dirFile = new File(directory);
		if (dirFile.exists() && dirFile.isDirectory()) {
			Analytics.logClearCache("clearCacheSuccess", "");
			File[] files = dirFile.listFiles();
			for (int i = 0; i < files.length; ++i) {
				if (files[i].isFile()) {
					new File(files[i].getAbsolutePath()).delete();
				} else if (files[i].isDirectory()) {
					clearDirectory(files[i].getAbsolutePath());
				}
			}
		}
	}

	public static boolean isCached(Track track) {
		// Matches the "<id>.mp3" name that CacheKeyGenerator returns, so track 42 is found as
		// .audio-cache/42.mp3.
		String cachePath = getCacheDir(FacebookSdk.getApplicationContext()) + "/" + track.id + ".mp3";
		if (new File(cachePath).exists()) {
			return true;
		}

		return false;
	}

	/**
	 * Sums file lengths in bytes through all subdirectories; a missing path or a plain file gives
	 * 0.
	 */
	public static long directorySize(String directory) {
		long size = 0;
		if (!directory.endsWith(File.separator)) {
			directory += File.separator;
		}
		File dirFile = new File(directory);
		if (dirFile.exists() && dirFile.isDirectory()) {
			File[] files = dirFile.listFiles();
			for (int i = 0; i < files.length; ++i) {
				if (files[i].isFile()) {
					File file = new File(files[i].getAbsolutePath());
					size += file.length();
				} else if (files[i].isDirectory()) {
					size += directorySize(files[i].getAbsolutePath());
				}
			}
		}

		return size;
	}
}
