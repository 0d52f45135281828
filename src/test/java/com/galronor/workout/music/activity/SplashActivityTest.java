/*
 * Tests SplashActivity's two paths. On a first launch a three-page guide is shown; each tap
 * advances a page, and on the last page a tap inside the policy area opens the policy page, while
 * a tap elsewhere stores splashGuide and leads to AudioListActivity. When splashGuide is already
 * stored, the guide stays hidden and the main screen opens after at least one second. Taps are
 * dispatched to the activity as down and up events, followed by a drawn frame.
 */
package com.galronor.workout.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.galronor.workout.music.R;
import com.galronor.workout.music.TestApp;
import com.galronor.workout.music.core.SharedPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        TestApp.reset();
    }

    /**
     * Both events go through the activity's dispatch, so its own touch handling sees them rather
     * than a single view's listener.
     */
    private static void tap(SplashActivity activity, float x, float y) {
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestApp.frame(activity);
    }

    /** Taps through the first two guide pages and returns the pager, on the last one. */
    private static ViewPager toLastPage(SplashActivity activity) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(3, pager.getAdapter().getCount());
        // A tap at (10, 10) is far from the policy area, so it only turns the page.
        tap(activity, 10, 10);
        assertEquals(1, pager.getCurrentItem());
        tap(activity, 10, 10);
        assertEquals(2, pager.getCurrentItem());
        return pager;
    }

    @Test
    public void firstLaunchTapsThroughTheGuideToTheMainScreen() throws Exception {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewPager pager = toLastPage(activity);
        // Just outside the policy area: its right edge is not part of it.
        tap(activity, pager.getWidth() / 3 * 2, pager.getHeight() * 0.9f);
        assertTrue(SharedPrefs.contains("splashGuide"));
        // The move to the main screen does not happen during the tap itself, so the looper and
        // background threads are run until an activity is started.
        TestApp.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(AudioListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lastPageTapInThePolicyAreaOpensThePolicy() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewPager pager = toLastPage(activity);
        // The area's top left corner belongs to it.
        tap(activity, pager.getWidth() / 3, pager.getHeight() * 0.87f);
        Intent policy = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https://policy.example/privacy-policy.html", policy.getDataString());
        // The policy tap leaves the guide unfinished, so splashGuide stays unset and the guide
        // shows again on the next launch.
        assertFalse(SharedPrefs.contains("splashGuide"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void laterLaunchOpensTheMainScreenAfterOneSecond() throws Exception {
        SharedPrefs.put("splashGuide", true);
        long start = System.currentTimeMillis();
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.viewpager).getVisibility());
        // Nothing is started right after setup; the delay must pass first.
        assertNull(shadowOf(app).peekNextStartedActivity());
        TestApp.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        // runUntil sleeps on the real clock, so the one-second wait is checked in real elapsed
        // time.
        assertTrue(System.currentTimeMillis() - start >= 1000);
        assertEquals(AudioListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
