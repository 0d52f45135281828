/*
 * Checks that the refresh which starts with the app logs a SyncTime event with action success and
 * label 0, waiting for it with TestApp.runUntil rather than starting the sync itself.
 */
package com.galronor.workout.music.sync;

import static org.junit.Assert.assertTrue;

import com.galronor.workout.music.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {

    @After
    public void tearDown() throws Exception {
        TestApp.reset();
    }

    @Test
    public void startRefreshesTheListsAndReportsTheOutcomeAndSeconds() throws Exception {
        TestApp.runUntil(() -> TestApp.logged("&ec=SyncTime"));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("&ec=SyncTime")
                && log.msg.contains("&ea=success") && log.msg.contains("&el=0")));
    }
}
