/*
 * Follows an account with a paid level from the home screen into the partner plan WebView. It
 * plays the web page's part by calling the JavaScript bridge's methods through reflection. It
 * checks the loaded URL, the HTML served for the token, the poster shown after one bridge message
 * and the picture upload after another. It also checks that generateSignature returns the signing
 * secret only for the partner page's URL.
 */
package com.evdanix.starkid.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evdanix.launcher.ServerSetting;
import com.evdanix.module_library.application.AppConfigs;
import com.evdanix.module_library.application.JumpFail;
import com.evdanix.module_library.config.ApiCredentials;
import com.evdanix.module_library.utils.UserInfoStore;
import com.evdanix.starkid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import stubserver.StubServer;

import static com.evdanix.starkid.view.ShellSteps.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PartnerPlanActivityTest {
    private static final String PHONE = "13900000704";

    /** What the page posts through window.androidCallback. */
    private static void post(View web, String json) throws Exception {
        // Robolectric's WebView shadow keeps the object registered as androidCallback.
        // setAccessible lets reflection call postMessage whatever its declared visibility, and
        // idling runs any main-thread work it posts.
        Object bridge = shadowOf((android.webkit.WebView) web).getJavascriptInterface("androidCallback");
        Method postMessage = bridge.getClass().getDeclaredMethod("postMessage", String.class);
        postMessage.setAccessible(true);
        postMessage.invoke(bridge, json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the page gets from window.androidCallback.generateSignature() once URL has started loading. */
    private static Object signatureFor(View web, String url) throws Exception {
        android.webkit.WebView view = (android.webkit.WebView) web;
        // onPageStarted is fired by hand with url, so the bridge's answer below reflects that URL
        // as the current page.
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        Object bridge = shadowOf(view).getJavascriptInterface("androidCallback");
        Method generateSignature = bridge.getClass().getDeclaredMethod("generateSignature");
        generateSignature.setAccessible(true);
        return generateSignature.invoke(bridge);
    }

    private static String page(String query) throws Exception {
        // Reads the page straight from the web base URL, independent of the WebView, so it shows
        // what the server holds for this query.
        try (InputStream in = new URL(AppConfigs.getWebUrl() + "PartnerPlan?" + query).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void paidPartnerOpensCommissionPageShowsPosterAndUploadsPicture() throws Exception {
        StubServer server = ServerSetting.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Activity start = Robolectric.buildActivity(JumpFail.class).setup().get();
        ShellSteps.loadParameters(start);
        ShellSteps.login(server, start, PHONE);
        // With a level marked paid, the home screen shows the partner button and sends
        // toCommission as true.
        server.markLevelPaid(PHONE, 1);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().pause().resume().get();
        // Visibility is polled, because the button appears only after the home screen's data
        // arrives.
        await(() -> home.findViewById(R.id.app_partner_plan).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.app_partner_plan).performClick();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertTrue(open.getBooleanExtra("toCommission", false));

        PartnerPlanActivity activity = Robolectric.buildActivity(PartnerPlanActivity.class, open).setup().get();
        View web = activity.findViewById(R.id.partner_web);
        // startsWith leaves room for further query parameters after toCommission=1.
        assertTrue(shadowOf((android.webkit.WebView) web).getLastLoadedUrl().startsWith(AppConfigs.getWebUrl() + "PartnerPlan?toCommission=1"));
        assertTrue(page("toCommission=1&token=" + UserInfoStore.getToken()).contains("id='commission'"));

        // Message code 90 makes the screen show the poster layout, with an invite code beginning
        // with SK.
        post(web, "{\"code\":90}");
        await(() -> activity.findViewById(R.id.partner_poster_layout).getVisibility() == View.VISIBLE);
        assertTrue(((TextView) activity.findViewById(R.id.partner_invite_code)).getText().toString().startsWith("SK"));

        // Code 91 makes the screen start another activity. The test answers that queued Intent
        // with RESULT_OK and a file URI.
        post(web, "{\"code\":91}");
        File picture = File.createTempFile("partner", ".png");
        // Gives the temporary file some bytes so it is not empty; the page check below does not
        // look at them.
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        // A second of virtual time lets the upload go out before the page is polled for the text
        // that confirms it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> {
            try {
                return page("token=" + UserInfoStore.getToken()).contains("申请图片已提交");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // The signing key goes to the partner page only, not to a page from elsewhere.
        String loaded = shadowOf((android.webkit.WebView) web).getLastLoadedUrl();
        // The exact URL the WebView loaded gets the secret; a URL on another host gets null.
        assertEquals(ApiCredentials.signingSecret, signatureFor(web, loaded));
        assertNull(signatureFor(web, "https://example.com/x"));
    }
}
