/*
 * Each method only logs; unlike the real SDK, it installs no crash handler and reports nothing.
 */
package com.baidu.crabsdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;

/**
 * Stand-in for the Baidu crash-reporting SDK (no server here): writes what it receives to logcat.
 */
public class CrabSDK {
    private static final String TAG = "CrabSDK";

    public static void init(Context context, String appKey) {
        Log.i(TAG, "init " + context.getPackageName());
    }

    public static void openNativeCrashHandler() {
        Log.i(TAG, "openNativeCrashHandler");
    }

    public static void setChannel(String channel) {
        Log.i(TAG, "channel " + channel);
    }

    public static void behaviorRecordEvent(MotionEvent event, Activity activity) {
        Log.v(TAG, activity.getLocalClassName() + " " + MotionEvent.actionToString(event.getAction()));
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause " + activity.getLocalClassName());
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume " + activity.getLocalClassName());
    }
}
