package com.b.a;

import android.app.Activity;
import android.graphics.Color;

/**
 * Stand-in for a status-bar helper library (not served): a() makes the status bar of the
 * activity's window transparent.
 */
public class e {
    private final Activity activity;

    private e(Activity activity) {
        this.activity = activity;
    }

    public static e a(Activity activity) {
        return new e(activity);
    }

    public void a() {
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }
}
