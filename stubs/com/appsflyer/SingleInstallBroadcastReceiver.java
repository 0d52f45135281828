package com.appsflyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for AppsFlyer's install-referrer receiver (no server here): writes the referrer that the
 * broadcast carries to logcat.
 */
public class SingleInstallBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(AppsFlyerLib.TAG, "referrer " + intent.getStringExtra("referrer"));
    }
}
