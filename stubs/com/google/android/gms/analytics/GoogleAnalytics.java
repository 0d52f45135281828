package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics (no server here): hands out trackers that write to logcat.
 */
public class GoogleAnalytics {
    private static final GoogleAnalytics instance = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context) {
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
