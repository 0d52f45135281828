package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK's app activation (no server here): keeps the application context
 * for com.facebook.g.f() and writes the activation to logcat.
 */
public class g {
    public static void a(Application application) {
        com.facebook.g.setApplicationContext(application);
        Log.i(AppEventsLogger.TAG, "activate " + application.getPackageName());
    }
}
