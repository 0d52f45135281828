/*
 * Tests the app's start-up under Robolectric, which has already run this Application's onCreate
 * once before each test begins; tearDown puts the static state back afterwards. The first test
 * checks the launcher-shortcut broadcast and what a second start reads from stored preferences.
 * The referrer tests install a Play Store package with a service, bind a stub that answers a
 * chosen referrer, start the app again through app.onCreate and run the main looper, then check
 * the logged label and the stored isOrganic flag. The other tests cover the binder proxy's round
 * trip and the install-referrer broadcast.
 */
package com.galronor.workout.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.galronor.workout.music.activity.SplashActivity;
import com.galronor.workout.music.core.AppState;
import com.galronor.workout.music.core.SharedPrefs;
import com.google.android.b.a.a_2;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {
    /**
     * The action and component are the key for the bound stub: startWithReferrer registers it for
     * an intent carrying both, so a bind with any other action or component gets no stub.
     */
    private static final String REFERRER_ACTION = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";
    private static final ComponentName REFERRER_SERVICE =
            new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
    /**
     * The cast is to the app's own Application class in this package, not android.app.Application,
     * so that onCreate can be called again to stand for a new start.
     */
    private final Application app = (Application) RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // Without this, play state, tab lists and the request queue from one test would carry into
        // the next one.
        TestApp.reset();
    }

    /**
     * Only INSTALL_SHORTCUT broadcasts are counted, so other broadcasts sent at start do not
     * change the result.
     */
    private long shortcuts() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())).count();
    }

    @Test
    public void startSendsTheShortcutOnceAndReadsTheStoredState() {
        // Index 0 relies on the shortcut being the first broadcast from the start that Robolectric
        // already ran.
        Intent shortcut = shadowOf(app).getBroadcastIntents().get(0);
        assertTrue(shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME).endsWith("Workout Music"));
        Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals(app.getResources().getResourceName(R.drawable.ic_launcher), icon.resourceName);
        Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(1, shortcuts());

        // These values are stored before the second start so it has to read them: isVIP true must
        // come back as AppState.isPlaying, curAudioID 3 as currentAudioId, and the shortcut count
        // must stay at 1.
        SharedPrefs.put("isVIP", true);
        SharedPrefs.put("curAudioID", 3);
        app.onCreate();
        assertEquals(1, shortcuts());
        assertTrue(AppState.isPlaying);
        assertEquals(3, AppState.currentAudioId);
        assertEquals(Arrays.asList("Warm up", "Run"), AppState.tabNames);
    }

    /** Starts the app again before the referrer is known, with the Play Store's service giving that one. */
    private void startWithReferrer(String referrer) {
        // Removing isOrganic makes the next start treat the referrer as unknown and ask the
        // service again.
        app.getSharedPreferences("com.galronor.workout.music", 0).edit().remove("isOrganic").commit();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(REFERRER_ACTION).setComponent(REFERRER_SERVICE), REFERRER_SERVICE,
                new a_2.Stub() {
                    @Override
                    public Bundle getInstallReferrer(Bundle bundle) {
                        Bundle details = new Bundle();
                        details.putString("install_referrer", referrer);
                        return details;
                    }

                    @Override
                    public IBinder asBinder() {
                        return this;
                    }
                });
        app.onCreate();
        // The service connection's callbacks are posted to the main looper, so the label is logged
        // and stored only once it runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertReferrer(String uid, boolean organic) {
        // The trailing comma stops a match on a longer label that starts with uid.
        assertTrue(uid, TestApp.logged("&ea=" + uid + ","));
        // The default is the opposite of the expected value, so a missing key fails either way.
        assertEquals(organic, SharedPrefs.get("isOrganic", !organic));
    }

    @Test
    public void referrerIsClassifiedOnceThroughThePlayStoreService() {
        // Without the Play Store's referrer service, the client answers 2.
        assertReferrer("FEATURE_NOT_SUPPORTED", false);

        // Installing the store package and registering the service and its filter lets the bind
        // intent resolve; until then the client reports the feature as unsupported.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionCode = 80837300;
        shadowOf(app.getPackageManager()).installPackage(store);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(REFERRER_SERVICE);
        shadowOf(app.getPackageManager()).addIntentFilterForService(REFERRER_SERVICE, new IntentFilter(REFERRER_ACTION));

        // Traced labels: an organic medium gives "organic"; site 12345xx with sub-site 67890yy
        // gives "12345_67890", letters dropped; a site with no sub-site gives "123_"; a
        // campaigntype key gives "adwords" despite the site ids; an empty referrer gives
        // "nullReferrer".
        startWithReferrer("utm_source=google-play&utm_medium=organic");
        assertReferrer("organic", true);
        startWithReferrer("c=1&af_siteid=12345xx&af_sub_siteid=67890yy");
        assertReferrer("12345_67890", false);
        startWithReferrer("c=1&af_siteid=123");
        assertReferrer("123_", false);
        startWithReferrer("campaigntype=x&af_siteid=12345&af_sub_siteid=67890");
        assertReferrer("adwords", false);
        startWithReferrer("");
        assertReferrer("nullReferrer", false);

        // With the bind refused, the label is SERVICE_UNAVAILABLE and the flag is stored false,
        // even though this referrer would count as organic.
        shadowOf(app).declareActionUnbindable(REFERRER_ACTION);
        startWithReferrer("utm_medium=organic");
        assertReferrer("SERVICE_UNAVAILABLE", false);
        // Once stored, later starts do not ask again.
        long hits = ShadowLog.getLogs().stream().filter(log -> log.msg.contains("referrer3")).count();
        app.onCreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(hits, ShadowLog.getLogs().stream().filter(log -> log.msg.contains("referrer3")).count());
    }

    @Test
    public void referrerBinderCarriesBundlesAndNullsFromTheProxyToTheStub() throws Exception {
        a_2 proxy = a_2.Stub.asInterface(new a_2.Stub() {
            @Override
            public Bundle getInstallReferrer(Bundle bundle) {
                // The stub copies the request back, so a value that survives the round trip shows
                // the Bundle was carried both ways; null maps to null.
                return bundle == null ? null : new Bundle(bundle);
            }

            @Override
            public IBinder asBinder() {
                return this;
            }
        });
        Bundle request = new Bundle();
        request.putString("package_name", "p");
        assertEquals("p", proxy.getInstallReferrer(request).getString("package_name"));
        assertNull(proxy.getInstallReferrer(null));
        assertNull(a_2.Stub.asInterface((IBinder) null));
    }

    @Test
    public void installReferrerBroadcastReachesTheAttributionReceiver() {
        // Setting the package keeps the broadcast to this app, whose receiver logs the referrer it
        // gets.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=test"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestApp.logged("referrer utm_source=test"));
    }
}
