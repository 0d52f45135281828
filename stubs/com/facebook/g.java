package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's settings (no server here): holds the application context that
 * com.facebook.appevents.g.a(Application) was given.
 */
public class g {
    static Context applicationContext;

    public static Context f() {
        return applicationContext;
    }

    public static void setApplicationContext(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
