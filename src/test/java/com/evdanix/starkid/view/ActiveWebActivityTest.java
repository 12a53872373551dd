/*
 * Checks that the web activity loads the URL it is given and closes on a bridge message. The test
 * starts the stub server and opens the activity on the server's privacy page. It then confirms
 * that the page is served as HTML. Finally it calls the JavaScript bridge directly with two codes,
 * where only code 30 finishes the activity.
 */
package com.evdanix.starkid.view;

import android.content.Intent;
import android.webkit.WebView;

import com.evdanix.launcher.ServerSetting;
import com.evdanix.module_library.application.AppConfigs;
import com.evdanix.starkid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActiveWebActivityTest {

    @Test
    public void showsTheServersPageAndClosesOnCode30() throws Exception {
        // Starting the server first makes AppConfigs.getWebUrl point at pages the stub server
        // serves.
        ServerSetting.start();
        String url = AppConfigs.getWebUrl() + "ClausePrivacy";
        ActiveWebActivity activity = Robolectric.buildActivity(ActiveWebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ActiveWebActivity.class).putExtra("url", url)).setup().get();
        WebView web = activity.findViewById(R.id.webView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The Robolectric WebView does not fetch pages, so the page is fetched directly to prove
        // the server returns complete HTML.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("</html>"));
        }

        // The bridge is the object the activity registered under "androidCallback", so calling it
        // stands in for the page's JavaScript.
        ActiveWebActivity.JsBridge bridge = (ActiveWebActivity.JsBridge) shadowOf(web).getJavascriptInterface("androidCallback");
        bridge.postMessage("{\"code\":31}");
        // Code 31 must leave the activity open, which shows the close reacts to code 30 alone.
        assertFalse(activity.isFinishing());
        bridge.postMessage("{\"code\":30}");
        assertTrue(activity.isFinishing());
    }
}
