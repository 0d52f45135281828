/*
 * Passes each broadcast it receives, unchanged, to a new AppsFlyer SingleInstallBroadcastReceiver,
 * adding no handling of its own.
 */
package com.galronor.workout.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.appsflyer.SingleInstallBroadcastReceiver;

public class InstallReferrerReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        new SingleInstallBroadcastReceiver().onReceive(context, intent);
    }
}
