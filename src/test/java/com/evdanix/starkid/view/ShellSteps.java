package com.evdanix.starkid.view;

import android.app.Activity;
import android.os.Looper;

import com.evdanix.module_library.application.ServiceParams;
import com.evdanix.module_library.retrofit.rxjava.RxRequestFactory;
import com.evdanix.module_library.retrofit.service.CommonService;
import com.evdanix.module_library.utils.UserInfoStore;
import com.evdanix.module_user.login.api.LoginApi;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the shell's tests share: waiting on the main looper, and a login as the login screen does it. */
final class ShellSteps {

    private ShellSteps() {
    }

    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The server parameters, loaded and kept as SplashActivity does at the start. */
    static void loadParameters(Activity activity) {
        AtomicReference<Object> answer = new AtomicReference<>();
        new RxRequestFactory(activity).add(new RxRequestFactory(activity).create(CommonService.class).getCommonParameter(), r -> {
            ServiceParams.setParams(r.getData());
            answer.set(r);
        }).setShowLoading(false).subscribe(answer::set);
        await(() -> answer.get() != null);
    }

    /** Logs PHONE in with the SMS code the stand-in server logs; the token is stored as the app stores it. */
    static void login(StubServer server, Activity activity, String phone) {
        LoginApi api = new RxRequestFactory(activity).create(LoginApi.class);
        AtomicReference<Object> answer = new AtomicReference<>();
        new RxRequestFactory(activity).add(api.fetchValidateCode(phone, 1), answer::set).setShowLoading(false).subscribe(answer::set);
        await(() -> answer.get() != null);
        answer.set(null);
        new RxRequestFactory(activity).add(api.codeLogin(server.lastSmsCode(phone), phone, 1), r -> {
            UserInfoStore.saveToken(r.getData());
            answer.set(r);
        }).setShowLoading(false).subscribe(answer::set);
        await(() -> answer.get() != null);
        assertTrue(UserInfoStore.isLoggedIn());
    }
}
