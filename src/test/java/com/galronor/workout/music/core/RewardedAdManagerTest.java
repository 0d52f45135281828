/*
 * Tests the retry schedule of RewardedAdManager, reading each ad load request from the log as
 * "loadAd " followed by the unit. A no-fill result walks through the units and restarts at the
 * first after ten minutes, while any other error retries the same unit after a minute. adIndex and
 * the listener are reached by reflection through TestApp, and the main looper is idled to move
 * time forward.
 */
package com.galronor.workout.music.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galronor.workout.music.TestApp;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RewardedAdManagerTest {

    @After
    public void tearDown() throws Exception {
        TestApp.reset();
    }

    /** The last digit of each ad unit that the AdMob stand-in was asked to load. */
    private static List<String> requests() {
        // Keeps only the final character of each message, so units are told apart by their last
        // digit; four loads in order give "1234".
        return ShadowLog.getLogs().stream().filter(log -> log.msg.startsWith("loadAd "))
                .map(log -> log.msg.substring(log.msg.length() - 1)).collect(Collectors.toList());
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static Object listener() throws Exception {
        return TestApp.get(TestApp.get(RewardedAdManager.class, "rewardedVideoAd"), "listener");
    }

    @Test
    public void noFillTriesTheNextUnitThenTheFirstAfterTenMinutes() throws Exception {
        Object listener = listener();
        RewardedAdManager.init(RuntimeEnvironment.getApplication());
        // init must keep the existing listener object rather than create a new one.
        assertSame(listener, listener());
        TestApp.set(RewardedAdManager.class, "adIndex", 0);
        RewardedAdManager.loadAd();
        idle(Duration.ofSeconds(1));
        // Within one second, starting at index 0, all four units were requested in turn, each
        // no-fill moving on to the next.
        assertEquals("1234", String.join("", requests()));
        idle(Duration.ofMinutes(9));
        // Nine minutes later, nothing new has been requested.
        assertEquals(4, requests().size());
        idle(Duration.ofMinutes(1));
        // At ten minutes the cycle restarts from the first unit.
        assertEquals("12341234", String.join("", requests()));
    }

    @Test
    public void otherErrorsRetryTheSameUnitAfterAMinute() throws Exception {
        TestApp.set(RewardedAdManager.class, "adIndex", 2);
        ((RewardedVideoAdListener) listener()).onRewardedVideoAdFailedToLoad(0);
        idle(Duration.ofSeconds(59));
        assertEquals(0, requests().size());
        // Nothing came at 59 s; at 61 s the one request is for the same unit.
        idle(Duration.ofSeconds(2));
        assertEquals("3", requests().get(0));
    }
}
