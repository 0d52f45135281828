/*
 * Tests unlocking through in-app billing on AudioListActivity. Device.install installs the Play
 * packages and binds PlayStoreBilling for the billing intent; the activity's buy requests and the
 * results passed to onActivityResult decide whether isVIP is stored and play is allowed.
 * assertFailed checks a failure's log lines and clears the log, so several failures can be checked
 * in one test. The last test checks that each UnlockTipActivity button finishes it with its own
 * result code.
 */
package com.galronor.workout.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.PlayStoreBilling;
import com.galronor.workout.music.R;
import com.galronor.workout.music.TestApp;
import com.galronor.workout.music.core.AppState;
import com.galronor.workout.music.core.SharedPrefs;
import com.galronor.workout.music.start.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnlockActivityTest {
    /**
     * Purchase data in the billing JSON form; its productId is the one accepted as an unlock.
     */
    private static final String PURCHASE = "{\"productId\":\"hityourun\",\"purchaseToken\":\"t\"}";
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        TestApp.reset();
    }

    private AudioListActivity open() {
        AudioListActivity activity = Robolectric.buildActivity(AudioListActivity.class).setup().get();
        // The billing service connection answers through the main looper, so it is idled before
        // the test taps anything.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void assertFailed(String event) {
        assertTrue(event, TestApp.logged(event));
        assertTrue(TestApp.logged("event purchaseFail"));
        assertFalse(SharedPrefs.contains("isVIP"));
        assertFalse(AppState.isPlaying);
        // Clearing the log keeps an earlier failure's lines from satisfying the next check.
        ShadowLog.clear();
    }

    @Test
    public void unpaidPlayStoreRefusesTheBuyRequest() {
        Device.install(app);
        open().findViewById(R.id.menu_unlock).performClick();
        assertFailed("&ea=buy fail1");
    }

    @Test
    public void ownedPurchaseUnlocksAndRedrawsThePager() {
        PlayStoreBilling billing = Device.install(app);
        // The owned purchase is registered before the activity binds, so the unlock tap finds it
        // without a buy flow.
        billing.addOwnedPurchase(PURCHASE, "signature");
        AudioListActivity activity = open();
        View pager = activity.findViewById(R.id.viewpager);
        // Resetting the flag makes the later check see only the redraw caused by the unlock.
        shadowOf(pager).clearWasInvalidated();
        activity.findViewById(R.id.menu_unlock).performClick();
        assertEquals(true, SharedPrefs.get("isVIP", false));
        assertTrue(AppState.isPlaying);
        assertTrue(shadowOf(pager).wasInvalidated());
        // A new activity reads the stored isVIP and hides the unlock entry.
        assertEquals(View.GONE, open().findViewById(R.id.menu_unlock).getVisibility());
    }

    @Test
    public void buyFlowResultsDecideThePurchase() {
        Device.install(app);
        AudioListActivity activity = open();
        // Each result uses request code 10: no data logs nullIntent, RESPONSE_CODE 1 logs
        // purchaseCanceled, 2 logs GPConnectionTimeout, and data that is not JSON logs error; only
        // the valid purchase data unlocks.
        activity.onActivityResult(10, Activity.RESULT_OK, null);
        assertFailed("&ea=nullIntent");
        activity.onActivityResult(10, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        assertFailed("&ea=purchaseCanceled");
        activity.onActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 2));
        assertFailed("&ea=GPConnectionTimeout");
        activity.onActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "not json"));
        assertFailed("&ea=error");
        activity.onActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", PURCHASE));
        assertEquals(true, SharedPrefs.get("isVIP", false));
        assertTrue(AppState.isPlaying);
    }

    @Test
    public void withoutPlayServicesNothingIsBound() {
        // Without Device.install no Play packages exist, so nothing is bound and the unlock tap
        // only shows a toast.
        AudioListActivity activity = open();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        activity.findViewById(R.id.menu_unlock).performClick();
        assertEquals("please install google play first", ShadowToast.getTextOfLatestToast());
        assertFalse(AppState.isPlaying);
    }

    @Test
    public void tipScreenButtonsCloseOrAnswerWithTheAction() {
        // Each row pairs a button with the result it must set: close cancels, while the other two
        // answer 10 and 20 and hand back the intent that started the screen.
        int[][] buttons = {{R.id.close, Activity.RESULT_CANCELED}, {R.id.unlock_btn_trail, 10}, {R.id.unlock_btn_ad, 20}};
        for (int[] button : buttons) {
            // A new screen is built on each pass, since each click finishes the one before.
            UnlockTipActivity tip = Robolectric.buildActivity(UnlockTipActivity.class, new Intent("play")).setup().get();
            tip.findViewById(button[0]).performClick();
            assertTrue(tip.isFinishing());
            assertEquals(button[1], shadowOf(tip).getResultCode());
            if (button[1] != Activity.RESULT_CANCELED) {
                assertEquals("play", shadowOf(tip).getResultIntent().getAction());
            }
        }
    }
}
