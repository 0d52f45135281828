package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's settings (no server here): holds the application context that
 * AppEventsLogger.activateApp(Application) was given.
 */
public class FacebookSdk {
    static Context applicationContext;

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void setApplicationContext(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
