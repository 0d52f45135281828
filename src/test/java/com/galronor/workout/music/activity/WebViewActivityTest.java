/*
 * Drives the web page activity under Robolectric. After setup the WebView has loaded the start
 * page, and the cover view goes once the client reports the page finished. Each link the client is
 * asked about is kept from the WebView and sent to the system as a view intent, and product links
 * also log their product id. The back view finishes the activity, and TestApp.reset after each
 * test clears the shared state these checks read.
 */
package com.galronor.workout.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galronor.workout.music.R;
import com.galronor.workout.music.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @After
    public void tearDown() throws Exception {
        TestApp.reset();
    }

    @Test
    public void pageLoadsAndProductLinksOpenOutside() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.webview);
        assertEquals("http://apps.example/", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, "http://apps.example/");
        assertEquals(View.GONE, activity.findViewById(R.id.cover).getVisibility());

        String link = "https://store.example/gp/product/B012345678?tag=x";
        // true means the WebView does not load the link itself; the started activity checked below
        // carries it instead.
        assertTrue(client.shouldOverrideUrlLoading(web, link));
        assertTrue(TestApp.logged("&ea=B012345678"));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(link, opened.getDataString());
        // Both other urls still open outside; the second has a short id, which the check after the
        // loop still finds in the log.
        for (String other : new String[] {"https://a.example/", "https://s.example/gp/product/B01"}) {
            assertTrue(client.shouldOverrideUrlLoading(web, other));
            assertEquals(other, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        }
        assertTrue(TestApp.logged("pid=B01}"));

        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }
}
