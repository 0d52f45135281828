/*
 * Runs process-wide startup in onCreate. It stores the application context for static access, then
 * sets up crash reporting, SharedPrefs, attribution, analytics, the network queue, rewarded ads
 * and Facebook app events. It then restores saved values, loads the default config and starts
 * sync. SharedPrefs.init must run before createShortcut, fetchInstallReferrer and the preference
 * reads that follow it. createShortcut and fetchInstallReferrer each act once per install, guarded
 * by the "shortCut" and "isOrganic" preference keys. The referrer callback classifies the install
 * source, logs it with its latency and stores whether it was organic.
 */
package com.galronor.workout.music;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.multidex.MultiDexApplication;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.appsflyer.AppsFlyerLib;
import com.baidu.crabsdk.CrabSDK;
import com.facebook.appevents.AppEventsLogger;
import com.galronor.workout.music.activity.SplashActivity;
import com.galronor.workout.music.network.JsonFetcher;
import com.galronor.workout.music.core.Analytics;
import com.galronor.workout.music.core.AppState;
import com.galronor.workout.music.core.ConfigLoader;
import com.galronor.workout.music.core.Logger;
import com.galronor.workout.music.core.RewardedAdManager;
import com.galronor.workout.music.core.SharedPrefs;
import com.galronor.workout.music.sync.SyncManager;

public class Application extends MultiDexApplication {

    /**
     * Set in onCreate, so getAppContext returns null if it is called before the application is
     * created.
     */
    private static Context appContext;
    private Analytics eventLogger;

    private InstallReferrerClient referrerClient;

    public static Context getAppContext() {
        return appContext;
    }

    private void fetchInstallReferrer() {
        if (SharedPrefs.contains("isOrganic")) {
            Boolean isOrganic = (Boolean) SharedPrefs.get("isOrganic", false);
            isOrganic.booleanValue();
        } else {
            // The referrer arrives asynchronously in the listener below, so nothing after this
            // call in onCreate waits for it.
            final long startTime = System.currentTimeMillis();
            referrerClient = InstallReferrerClient.newBuilder(this).build();
            referrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    // Milliseconds from starting the connection to this callback, sent with every
                    // logged result.
                    long elapse = System.currentTimeMillis() - startTime;
                    String name = "Non-organic";
                    String uid;
                    switch (responseCode) {
                        case 0:
                            try {
                                String referrer = referrerClient.getInstallReferrer().getInstallReferrer();
                                if (referrer == null || referrer.length() <= 0) {
                                    uid = "nullReferrer";
                                } else {
                                    // Matches only at the very start of the referrer string.
                                    if (referrer.startsWith("campaigntype=")) {
                                        uid = "adwords";
                                    } else if (referrer.indexOf("af_siteid=") > 0) {
                                        // Takes up to 5 characters after "af_siteid=". For example,
                                        // "x&af_siteid=12345&..." gives "12345".
                                        String site = referrer.substring(referrer.indexOf("af_siteid=")+10,
                                                                         Math.min(referrer.indexOf("af_siteid=")+15, referrer.length()));
                                        // Takes up to 5 characters after "af_sub_siteid=", or
                                        // none when that key is absent.
                                        int subStart = referrer.indexOf("af_sub_siteid=");
                                        String subSite = subStart < 0 ? "" : referrer.substring(subStart+14,
                                                                            Math.min(subStart+19, referrer.length()));
                                        // The sub-site part may be empty, e.g. a referrer without
                                        // af_sub_siteid gives "12345_".
                                        uid = site+"_"+subSite;
                                    } else if (referrer.indexOf("utm_medium=organic") > 0) {
                                        // Only this branch sets name to Organic. It needs the key
                                        // after index 0, e.g. "utm_source=x&utm_medium=organic",
                                        // because indexOf > 0 does not count a match at index 0.
                                        uid = "organic";
                                        name = "Organic";
                                    } else {
                                        // other log referrer
                                        uid = referrer;
                                    }
                                }
                                Analytics.logReferrer(uid, elapse);
                            }
                            catch (RemoteException e) {
                                // Logged when reading the referrer from the connected service
                                // throws.
                                Analytics.logReferrer("nullReferrer2", elapse);
                                e.printStackTrace();
                            }

                            // Reached only for code 0; the other cases break without calling
                            // endConnection.
                            referrerClient.endConnection();
                            break;
                        case 2:
                            uid = "FEATURE_NOT_SUPPORTED";
                            Analytics.logReferrer(uid, elapse);
                            break;
                        case 1:
                            uid = "SERVICE_UNAVAILABLE";
                            Analytics.logReferrer(uid, elapse);
                            break;
                        default:
                            break;
                    }

                    // Stored for every response code, so later launches take the cached branch and
                    // never query again. Every path except the organic branch stores false.
                    SharedPrefs.put("isOrganic", name.equals("Organic"));
                }

                // Stores nothing, so if setup never finished, the next launch queries the referrer
                // again.
                @Override
                public void onInstallReferrerServiceDisconnected() {

                }
            });
        }
    }

    private void createShortcut() {
        Logger.logCaller();
        // The flag is written right after the broadcast, whatever the launcher does with it, so
        // the request is sent at most once while preferences persist.
        if (!SharedPrefs.contains("shortCut")) {
            Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            // Không cho phép tạo lặp
            shortcutintent.putExtra("duplicate", false);
            String APP_TITLE = "Hit Your Run - Workout Music";
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, APP_TITLE);
            Parcelable icon = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher);
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // The shortcut opens SplashActivity through a MAIN/LAUNCHER intent, like the app icon.
            intent.setClass(this, SplashActivity.class);
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            sendBroadcast(shortcutintent);
            SharedPrefs.put("shortCut", true);
        }
    }

    private void startAppsFlyerTracking() {
        AppsFlyerLib.getInstance().startTracking(this, "YOUR_APPSFLYER_DEV_KEY");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        CrabSDK.init(this, "YOUR_CRABSDK_APP_KEY");
        CrabSDK.openNativeCrashHandler();
        CrabSDK.setChannel("GooglePlay");
        // Must come before any SharedPrefs call below, including those in createShortcut and
        // fetchInstallReferrer.
        SharedPrefs.init(getApplicationContext());

        startAppsFlyerTracking();

        eventLogger = new Analytics(this);
        Analytics.logRunApp();

        // Depends on appContext having been set above.
        JsonFetcher.initQueue(Application.getAppContext());

        createShortcut();
        RewardedAdManager.init(getApplicationContext());

        AppEventsLogger.activateApp(this);

        AppState.isPlaying = (Boolean) SharedPrefs.get("isVIP", false);

        fetchInstallReferrer();
        // A failed default config load is only logged; startup continues.
        if (!ConfigLoader.loadDefaultConfig()) {
            Analytics.logError("loadDefCfgFail", "");
        }

        // -1 when no audio id was saved.
        AppState.currentAudioId = (Integer) SharedPrefs.get("curAudioID", -1);

        SyncManager.start(appContext);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }
}
