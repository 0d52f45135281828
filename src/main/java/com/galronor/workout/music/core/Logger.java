/*
 * Writes Android log lines under one fixed tag at info or error level, and appends the frame at
 * index 3 of the current thread's stack trace to each message. That index counts from the top of
 * the trace, so it shifts if a Logger method is reached through another helper.
 */
package com.galronor.workout.music.core;

import android.util.Log;

public class Logger {
	private Logger() {
	}

	private static final String LOG_TAG = "Hit Your Run - Workout Music";

	public static void logCaller() {
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		assert (trace.length >= 4);
		Log.i(LOG_TAG, " at " + trace[3].toString());
	}

	public static void logInfo(String msg) {
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		assert (trace.length >= 4);
		Log.i(LOG_TAG, msg + " at " + trace[3].toString());
	}

	public static void logErrorWith(String tag, String msg) {
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		assert (trace.length >= 4);
		Log.e(LOG_TAG, tag + " " + msg + " at " + trace[3].toString());
	}

	public static void logError(String msg) {
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		assert (trace.length >= 4);
		Log.e(LOG_TAG, msg + " at " + trace[3].toString());
	}
}
