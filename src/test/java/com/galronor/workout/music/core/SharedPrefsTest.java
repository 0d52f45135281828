/*
 * Checks that SharedPrefs.get returns a value by the type of its default: each stored type reads
 * back as itself, another object is stored as its text, a missing key gives the default, and a
 * default of an unsupported type gives null.
 */
package com.galronor.workout.music.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galronor.workout.music.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefsTest {

    @After
    public void tearDown() throws Exception {
        TestApp.reset();
    }

    @Test
    public void valuesComeBackByTheTypeOfTheDefault() {
        SharedPrefs.put("s", "x");
        SharedPrefs.put("i", 3);
        SharedPrefs.put("f", 1.5f);
        SharedPrefs.put("l", 7L);
        SharedPrefs.put("o", new StringBuilder("sb"));
        assertEquals("x", SharedPrefs.get("s", ""));
        assertEquals(3, SharedPrefs.get("i", 0));
        assertEquals(1.5f, SharedPrefs.get("f", 0f));
        assertEquals(7L, SharedPrefs.get("l", 0L));
        // The StringBuilder was stored as its text and reads back with a String default.
        assertEquals("sb", SharedPrefs.get("o", ""));
        assertEquals(true, SharedPrefs.get("missing", true));
        // An Object default yields null even though the key holds a string.
        assertNull(SharedPrefs.get("s", new Object()));
        assertTrue(SharedPrefs.contains("o"));
        assertFalse(SharedPrefs.contains("missing"));
    }
}
