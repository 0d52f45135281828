package com.galronor.workout.music.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galronor.workout.music.TestApp;

import java.util.List;
import java.util.stream.Collectors;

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
    public void startRefreshesTheListsOnceAndReportsTheOutcomeAndSeconds() throws Exception {
        TestApp.runUntil(() -> TestApp.logged("&ec=SyncTime"));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> hits = ShadowLog.getLogs().stream().map(log -> log.msg)
                .filter(msg -> msg.contains("&ec=SyncTime")).collect(Collectors.toList());
        assertEquals(1, hits.size());
        assertTrue(hits.get(0), hits.get(0).contains("&ea=success") && hits.get(0).contains("&el=0"));
    }
}
