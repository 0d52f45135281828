package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a Google Analytics tracker (no server here): writes each hit, with the values set
 * on the tracker, to logcat.
 */
public class Tracker {
    private static final String TAG = "GoogleAnalytics";
    private final Map<String, String> values = new HashMap<>();

    Tracker(String trackingId) {
        values.put("&tid", trackingId);
    }

    public void set(String key, String value) {
        values.put(key, value);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(values);
        sent.putAll(hit);
        Log.i(TAG, "hit " + sent);
    }

    public void enableExceptionReporting(boolean enabled) {
        Log.i(TAG, "exceptionReporting " + enabled);
    }

    public void enableAutoActivityTracking(boolean enabled) {
        Log.i(TAG, "autoActivityTracking " + enabled);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        Log.i(TAG, "advertisingIdCollection " + enabled);
    }
}
