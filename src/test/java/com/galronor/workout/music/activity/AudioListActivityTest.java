/*
 * Tests AudioListActivity's side menu: the cache-size readout, cache cleaning, the rate-us dialog
 * with its store and feedback outcomes, the feedback and share choosers, and the day count logged
 * at each start. Each test builds the activity through setup; taps on the screen are followed by
 * TestApp.frame so animations run and a frame is drawn, while dialog taps run their handlers at
 * once. Dialogs are read from ShadowDialog and started intents from the shadow application's
 * queue, which each read consumes.
 */
package com.galronor.workout.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galronor.workout.music.R;
import com.galronor.workout.music.TestApp;
import com.galronor.workout.music.core.AudioCache;
import com.galronor.workout.music.core.SharedPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AudioListActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AudioListActivity activity;

    @After
    public void tearDown() throws Exception {
        TestApp.reset();
    }

    /**
     * Each call builds a new activity, so a second call sees the preferences as changed since the
     * first.
     */
    private void open() {
        activity = Robolectric.buildActivity(AudioListActivity.class).setup().get();
    }

    /**
     * The drawer and menu updates only show after the looper advances and a frame is drawn, which
     * frame does.
     */
    private void tap(int id) {
        activity.findViewById(id).performClick();
        TestApp.frame(activity);
    }

    private static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    /**
     * Pops the next started activity, checks it is a chooser and returns the intent it wraps.
     */
    private Intent chosen() {
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void menuShowsTheCacheSizeEachTimeAndBackClosesItFirst() throws Exception {
        open();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        TextView size = activity.findViewById(R.id.cache_size);
        tap(R.id.main_menu);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // An empty cache reads as zero bytes.
        assertEquals("0.00B", size.getText().toString());
        File cache = AudioCache.getCacheDir(app);
        new File(cache, "sub").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(cache, "sub/1.mp3"))) {
            // 1536 bytes is 1.5 × 1024, so the readout below uses 1024-byte kilobytes with two
            // decimals; the file sits in a subfolder, so the size is summed through folders.
            out.write(new byte[1536]);
        }
        // Opening the menu again must recompute the size rather than keep the earlier value.
        tap(R.id.main_menu);
        assertEquals("1.50 KB", size.getText().toString());

        // With the drawer open, back only closes it: no rate dialog appears and the activity does
        // not finish.
        activity.onBackPressed();
        TestApp.frame(activity);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cleanCacheDeletesEveryFileAndKeepsTheFolders() throws Exception {
        open();
        File sub = new File(AudioCache.getCacheDir(app), "sub");
        sub.mkdirs();
        new FileOutputStream(new File(sub, "1.mp3")).close();
        tap(R.id.menu_clean_cache);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Declining closes the dialog and deletes nothing, so the one file is still listed.
        tap(dialog, R.id.later_thanks);
        assertFalse(dialog.isShowing());
        assertEquals(1, sub.list().length);

        tap(R.id.menu_clean_cache);
        dialog = ShadowDialog.getLatestDialog();
        // Confirming deletes the files but keeps the subfolder, and logs a CacheSize event.
        tap(dialog, R.id.clean_cache_btn);
        assertFalse(dialog.isShowing());
        assertTrue(sub.isDirectory());
        assertEquals(0, sub.list().length);
        assertTrue(TestApp.logged("&ea=CacheSize"));
    }

    @Test
    public void fiveStarsOpenTheStoreAndFewerTheFeedbackMail() {
        open();
        tap(R.id.menu_rate_us);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The rate button stays disabled until a rating is set.
        assertFalse(dialog.findViewById(R.id.rate_us_btn).isEnabled());
        ((RatingBar) dialog.findViewById(R.id.rating)).setRating(5f);
        tap(dialog, R.id.rate_us_btn);
        assertEquals("market://details?id=com.galronor.workout.music", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(SharedPrefs.contains("settingRated"));

        tap(R.id.menu_rate_us);
        dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.rating)).setRating(3.5f);
        assertEquals(activity.getString(R.string.rateus_btn_feedback), ((TextView) dialog.findViewById(R.id.rate_us_btn)).getText());
        tap(dialog, R.id.rate_us_btn);
        String text = chosen().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.endsWith("☆☆☆\n\n") && !text.endsWith("☆☆☆☆\n\n"));
    }

    @Test
    public void storePageFallsBackToTheWebWhenNothingHandlesMarket() {
        open();
        // With checkActivities on, starting an intent that nothing resolves throws; only the web
        // page is given a handler, so the market intent fails and the code falls back to the web
        // address.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(
                "http://play.google.com/store/apps/details?id=com.galronor.workout.music"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, new android.content.pm.ResolveInfo());
        tap(R.id.menu_rate_us);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.rating)).setRating(5f);
        tap(dialog, R.id.rate_us_btn);
        assertEquals(web.getDataString(), shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateUsShowsAtLaunchOncePerDayAfterAPurchaseAndAtTheFirstBack() {
        // No purchase stored, so no dialog at launch.
        open();
        assertNull(ShadowDialog.getLatestDialog());
        SharedPrefs.put("firstPurchase", true);
        open();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The day of year shown is stored, so a later launch on the same day shows no dialog.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), SharedPrefs.get("rateUsShowDay", 0));
        ShadowDialog.getLatestDialog().dismiss();
        // Clearing ShadowDialog makes the null check below refer only to the next open.
        ShadowDialog.reset();
        open();
        assertNull(ShadowDialog.getLatestDialog());

        // The first back shows the rate dialog and keeps the activity; the second back finishes
        // it.
        activity.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void feedbackAndShareOpenTheirChoosers() {
        open();
        tap(R.id.menu_feedback);
        Intent mail = chosen();
        assertEquals("mailto:support@app.example", mail.getDataString());
        // The feedback text is the feedback_msg string filled with the app's version name.
        assertEquals(activity.getString(R.string.feedback_msg, "1.0.28"), mail.getStringExtra(Intent.EXTRA_TEXT));

        tap(R.id.menu_share);
        Intent share = chosen();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(activity.getString(R.string.share_info) + "https://"));
    }

    @Test
    public void eachStartLogsTheDaysSinceTheFirstOpen() {
        open();
        assertTrue(TestApp.logged("event day0 {days=0}"));
        assertTrue(TestApp.logged("event day0 Bundle"));
        long firstOpen = (long) SharedPrefs.get("firstOpenTime", 0L);
        assertTrue(firstOpen > 0);
        // Moving the first-open time back 216000000 ms, which is 60 hours or 2.5 days, must log
        // day2, so the partial day is dropped.
        SharedPrefs.put("firstOpenTime", firstOpen - 216000000L);
        open();
        assertTrue(TestApp.logged("event day2 {days=2}"));
    }
}
