/*
 * Exercises the shared screen and request plumbing through EyeProtectionActivity and its model.
 * One part is the no-network view that appears when a request runs offline and retries on tap. The
 * other is the path where an expired token opens login, and the login result replays or drops the
 * queued request. Requests go through RxRequestFactory. The waits here advance only the main
 * looper's clock.
 */
package com.evdanix.module_library.decouple;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.evdanix.launcher.HostServices;
import com.evdanix.launcher.ServerSetting;
import com.evdanix.module_library.R;
import com.evdanix.module_library.application.RouterT;
import com.evdanix.module_library.bean.UserInfo;
import com.evdanix.module_library.eyeProtectionMode.EyeProtectionActivity;
import com.evdanix.module_library.eyeProtectionMode.EyeProtectionManager;
import com.evdanix.module_library.eyeProtectionMode.EyeProtectionModel;
import com.evdanix.module_library.retrofit.net.NoNetView;
import com.evdanix.module_library.retrofit.rxjava.RxRequestFactory;
import com.evdanix.module_library.retrofit.service.CommonService;
import com.evdanix.module_library.utils.UserInfoStore;
import com.evdanix.module_user.login.api.LoginApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class APresenterTest {
    /**
     * Assigned in setUp for each test; the token tests use it to expire a token on the server
     * side.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = ServerSetting.start();
        HostServices.install(RuntimeEnvironment.getApplication());
        // ErrorConsumer opens the login screen at most once a second: an expiry in the test
        // before would hold the next one back.
        Thread.sleep(1100);
    }

    @After
    public void tearDown() {
        EyeProtectionManager.EyeProtectionHelper.release();
    }

    /**
     * Each spin advances the main looper's clock by 20 ms without sleeping. Real time still bounds
     * the wait to 10 s, after which the test fails.
     */
    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static void setNetwork(boolean connected) {
        // The shadow connectivity manager then reports an active Wi-Fi network, connected or
        // disconnected to match the flag.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    private static View noNetView(EyeProtectionActivity activity) {
        // Found by its tag under the content frame; null means it is not shown.
        return activity.findViewById(android.R.id.content).findViewWithTag(NoNetView.TAG);
    }

    @Test
    public void screenOpensWithItsModelAndShowsNoNetViewWhoseTapRetries() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EyeProtectionActivity.class);
        ActivityController<EyeProtectionActivity> controller = Robolectric.buildActivity(EyeProtectionActivity.class, intent).create();
        EyeProtectionActivity activity = controller.get();
        // create() alone has already bound the model and inflated the layout.
        assertTrue(activity.model instanceof EyeProtectionModel);
        assertNotNull(activity.findViewById(R.id.eye_protection_container));

        // The songs request is out; the network drops before its answer arrives.
        setNetwork(false);
        // resume and visible come after the network drops, and the awaited NoNetView then appears
        // under the content frame.
        controller.start().resume().visible();
        await(() -> noNetView(activity) != null);

        setNetwork(true);
        // The tap on its rootView happens with the network back, and the view must then go away.
        noNetView(activity).findViewById(R.id.rootView).performClick();
        await(() -> noNetView(activity) == null);
    }

    @Test
    public void noNetViewOfAClosedScreenIsNotReusedByTheNextScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EyeProtectionActivity.class);
        ActivityController<EyeProtectionActivity> first = Robolectric.buildActivity(EyeProtectionActivity.class, intent).create();
        setNetwork(false);
        first.start().resume().visible();
        await(() -> noNetView(first.get()) != null);
        // the screen closes with its dialog still up; the next one is offline too
        first.pause().stop().destroy();
        // The network is on while the second screen is created and off again before it starts, in
        // the same order as the first test.
        setNetwork(true);
        ActivityController<EyeProtectionActivity> second = Robolectric.buildActivity(EyeProtectionActivity.class, intent).create();
        setNetwork(false);
        second.start().resume().visible();
        // The lookup is under the second screen's own content, so only a view attached to it
        // counts, and its tap must dismiss it.
        await(() -> noNetView(second.get()) != null);

        setNetwork(true);
        noNetView(second.get()).findViewById(R.id.rootView).performClick();
        await(() -> noNetView(second.get()) == null);
    }

    private String passwordLogin(Context screen) {
        // The token arrives in the success callback, and the await runs the looper until the
        // response is handled.
        AtomicReference<String> token = new AtomicReference<>();
        RxRequestFactory factory = new RxRequestFactory(screen);
        factory.add(factory.create(LoginApi.class).login("13800000000", "abc12345", 1), r -> token.set(r.getData()))
                .setShowLoading(false).subscribe();
        await(() -> token.get() != null);
        return token.get();
    }

    @Test
    public void expiredTokenSendsToLoginAndTheRequestRunsAgainAfterLogin() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EyeProtectionActivity.class);
        EyeProtectionActivity activity = Robolectric.buildActivity(EyeProtectionActivity.class, intent).setup().get();
        String token = passwordLogin(activity);
        UserInfoStore.saveToken(token);
        // The server now treats this stored token as expired.
        server.expireToken(token);

        RxRequestFactory factory = ((EyeProtectionModel) activity.model).requestFactory;
        AtomicReference<UserInfo> user = new AtomicReference<>();
        factory.add(factory.create(CommonService.class).getUserInfo(), r -> user.set(r.getData()))
                .setShowLoading(false).subscribe();
        ShadowActivity shadow = shadowOf(activity);
        await(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
        // Request code 100 and the LoginMainActivity class identify the login launch. The stored
        // token is already cleared and no user has arrived.
        assertEquals(100, login.requestCode);
        assertEquals(RouterT.getClassByTag("LoginMainActivity").getName(), login.intent.getComponent().getClassName());
        assertEquals("", UserInfoStore.getToken());
        assertNull(user.get());

        // The login screen stores a new token and answers 1000.
        UserInfoStore.saveToken(passwordLogin(activity));
        // Result code 1000 replays the queued getUserInfo with the new token, and the user
        // returned is the one whose phone logged in.
        shadow.receiveResult(login.intent, 1000, null);
        await(() -> user.get() != null);
        assertEquals("13800000000", user.get().getMobile());
    }

    @Test
    public void cancelledLoginDropsTheQueuedRequest() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EyeProtectionActivity.class);
        EyeProtectionActivity activity = Robolectric.buildActivity(EyeProtectionActivity.class, intent).setup().get();
        String token = passwordLogin(activity);
        UserInfoStore.saveToken(token);
        server.expireToken(token);
        RxRequestFactory factory = ((EyeProtectionModel) activity.model).requestFactory;
        AtomicReference<UserInfo> user = new AtomicReference<>();
        factory.add(factory.create(CommonService.class).getUserInfo(), r -> user.set(r.getData()))
                .setShowLoading(false).subscribe();
        ShadowActivity shadow = shadowOf(activity);
        await(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();

        // The cancelled result comes first. The later 1000 then brings no user, even after a
        // second of looper time.
        shadow.receiveResult(login.intent, android.app.Activity.RESULT_CANCELED, null);
        UserInfoStore.saveToken(passwordLogin(activity));
        shadow.receiveResult(login.intent, 1000, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(user.get());
    }
}
