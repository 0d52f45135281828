package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Stand-in for the Facebook app-events logger (no server here): writes what it receives to logcat.
 * activateApp keeps the application context for FacebookSdk.getApplicationContext().
 */
public class AppEventsLogger {
    static final String TAG = "FacebookEvents";

    public static void activateApp(Application application) {
        FacebookSdk.setApplicationContext(application);
        Log.i(TAG, "activate " + application.getPackageName());
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i(TAG, "event " + eventName + " " + parameters);
    }

    public void logPurchase(BigDecimal amount, Currency currency) {
        Log.i(TAG, "purchase " + amount + " " + currency);
    }
}
