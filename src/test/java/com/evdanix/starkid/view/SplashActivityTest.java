/*
 * Exercises the launcher screen with no token, cleared service parameters and the first-start flag
 * set. launch resolves the launcher activity from the manifest as the system would. Consent is
 * given or refused through the privacy overlay, and endVideo fires the splash video's completion
 * so the screen moves on. Module setup is detected by an INFO log under tag DEV, and the tests
 * check that it happens only after consent or on a later start.
 */
package com.evdanix.starkid.view;

import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.evdanix.launcher.ServerSetting;
import com.evdanix.module_library.application.JumpFail;
import com.evdanix.module_library.application.ServiceParams;
import com.evdanix.module_library.jpush.bean.PushBean;
import com.evdanix.module_library.storage.PreferenceStoreCache;
import com.evdanix.module_library.utils.UserInfoStore;
import com.evdanix.starkid.R;
import com.evdanix.starkid.view.customView.PrivacyView;
import com.evdanix.starkid.view.customView.SplashVideoView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

import static com.evdanix.starkid.view.ShellSteps.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = ServerSetting.start();
        UserInfoStore.saveToken("");
        ServiceParams.clear();
        // firstStartFlag true makes the consent overlay appear; fileServiceUrl is emptied in the
        // same stored config.
        PreferenceStoreCache.get("sp_config_data").put("firstStartFlag", true).put("fileServiceUrl", "").apply();
    }

    /** The manifest's launcher, started as the system starts it. */
    private static SplashActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    private static SplashActivity launch(Intent main) {
        main.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first activity matching MAIN/LAUNCHER in this package. get(0) throws if none
        // matches, and the assert fails if the launcher is not SplashActivity.
        String name = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
        assertEquals(SplashActivity.class.getName(), name);
        // The activity is built from that same intent made explicit, so extras such as a push bean
        // reach it.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, main.setClassName(RuntimeEnvironment.getApplication(), name));
        return controller.setup().get();
    }

    private static boolean moduleInitLogged() {
        // Module setup is visible only through this log line, so the check depends on its exact
        // tag, level and message.
        return ShadowLog.getLogsForTag("DEV").stream().anyMatch(log -> log.type == Log.INFO && "MainCourseApplication".equals(log.msg));
    }

    private static View privacyView(SplashActivity activity) {
        return activity.findViewById(android.R.id.content).findViewWithTag(PrivacyView.class.getName());
    }

    private static void endVideo(SplashActivity activity) {
        SplashVideoView video = activity.findViewById(R.id.splash_video);
        // Calls the completion listener the video view registered, passing a null player, then
        // idles so the work it posts runs.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstStartAsksConsentAndAgreeRunsSetupLoadsParametersAndOpensHome() {
        SplashActivity activity = launch();
        assertTrue(privacyView(activity).isShown());
        assertFalse(moduleInitLogged());

        activity.findViewById(R.id.app_feedbackimageview2).performClick();
        // Parameters arrive asynchronously, so they are polled for; the base-URL prefix ties the
        // file service URL to this test's server.
        await(() -> ServiceParams.getParams().getFileServiceUrl().startsWith(server.baseUrl()));
        assertTrue(moduleInitLogged());
        assertNull(privacyView(activity));
        assertFalse(PreferenceStoreCache.get("sp_config_data").getBoolean("firstStartFlag", true));

        endVideo(activity);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusingClosesTheAppAndAsksAgainNextTime() {
        SplashActivity activity = launch();
        // Refuse. After the video ends, no screen is started, setup has not run, and
        // firstStartFlag, read with a default of false, must still be stored as true.
        activity.findViewById(R.id.app_feedbackimageview1).performClick();
        endVideo(activity);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(moduleInitLogged());
        assertTrue(PreferenceStoreCache.get("sp_config_data").getBoolean("firstStartFlag", false));
    }

    /** A later start, logged in, from a push tapped while the app was closed (PushReceiver's launch intent). */
    @Test
    public void laterStartSkipsConsentLoadsUserInfoAndHandsThePushToHome() {
        PreferenceStoreCache.get("sp_config_data").put("firstStartFlag", false).apply();
        // Logs in before launch, so the splash screen finds a token; its user-info load shows as
        // the stored mobile becoming this number.
        ShellSteps.login(server, Robolectric.buildActivity(JumpFail.class).setup().get(), "13900000701");
        PushBean push = new Gson().fromJson("{\"messageId\":\"3\",\"messageType\":\"1\"}", PushBean.class);
        // The bean rides on the launcher intent; home must receive the same message id.
        SplashActivity activity = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).putExtra(PushBean.PUSH_BEAN, push));
        assertNull(privacyView(activity));
        await(() -> "13900000701".equals(UserInfoStore.getMobile()));
        assertTrue(moduleInitLogged());
        endVideo(activity);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("3", ((PushBean) home.getParcelableExtra(PushBean.PUSH_BEAN)).getMessageId());
    }
}
