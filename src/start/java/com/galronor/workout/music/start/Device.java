package com.galronor.workout.music.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.android.vending.billing.PlayStoreBilling;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The device's part under Robolectric: Play services and the Play Store (with its billing
 * stand-in) installed, and a media player that knows each data source it is given, as a device's
 * decoder would.
 */
public final class Device {
    /** The length that the media player reports for each track. */
    public static final int TRACK_MS = 3 * 60 * 1000;

    private Device() {
    }

    public static PlayStoreBilling install(Application app) {
        // Every data source reports 180000 ms, and preparing it takes 100 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 100));
        // Without both packages the app binds to nothing and asks for Google Play to be installed.
        for (String name : new String[] {"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        PlayStoreBilling billing = new PlayStoreBilling();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
                billing);
        return billing;
    }
}
