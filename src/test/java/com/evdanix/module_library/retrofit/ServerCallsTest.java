/*
 * Runs the app's Retrofit and RxJava request path against the server returned by
 * ServerSetting.start(). Each test builds LoginApi calls, sends them through RxRequestFactory with
 * loading hidden, and spins the main looper until a result, an error or a bus post arrives.
 * codeLogin chains the steps: it requests an SMS code, reads the code the server recorded for the
 * phone, logs in with it, waits for UserInfoBus to carry that user, and then returns the token
 * kept in UserInfoStore. The tests check the ServiceParams URLs, the issued token, the server's
 * error message and its toast, and the 1004 result for an expired token.
 */
package com.evdanix.module_library.retrofit;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.evdanix.launcher.ServerSetting;
import com.evdanix.module_library.R;
import com.evdanix.module_library.application.JumpFail;
import com.evdanix.module_library.application.ServiceParams;
import com.evdanix.module_library.bean.UserInfo;
import com.evdanix.module_library.i.UserInfoBus;
import com.evdanix.module_library.retrofit.adapter.ServerException;
import com.evdanix.module_library.retrofit.net.NetError;
import com.evdanix.module_library.retrofit.rxjava.RxRequestFactory;
import com.evdanix.module_library.utils.UserInfoStore;
import com.evdanix.module_user.login.api.LoginApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import io.reactivex.functions.Consumer;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {
    /**
     * The same number requests the code, logs in, and is the key for reading back the server's
     * code and token.
     */
    private static final String PHONE = "13912345678";

    private StubServer server;
    private Activity activity;
    private LoginApi api;

    @Before
    public void setUp() {
        // A fresh server and activity for each test; api and every later request are bound to this
        // activity.
        server = ServerSetting.start();
        activity = Robolectric.buildActivity(JumpFail.class).setup().get();
        api = new RxRequestFactory(activity).create(LoginApi.class);
    }

    /**
     * Checks the condition before the deadline, so a condition that is already true returns at
     * once; otherwise it advances the paused main looper 20 ms per round and fails with "timed
     * out" after 10 s of wall clock.
     */
    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Each call gets a new factory with the loading indicator off; successes go to onResult and
     * failures arrive as NetError in onError.
     */
    private <T> void request(io.reactivex.Observable<T> call, Consumer<T> onResult, Consumer<NetError> onError) {
        new RxRequestFactory(activity).add(call, onResult).setShowLoading(false).subscribe(onError);
    }

    private String codeLogin() {
        AtomicReference<Object> sent = new AtomicReference<>();
        // Both outcomes are stored so the wait ends either way; the assertNotNull on the server's
        // last code is what exposes a failed request.
        request(api.fetchValidateCode(PHONE, 1), r -> sent.set(r), e -> sent.set(e));
        await(() -> sent.get() != null);
        String code = server.lastSmsCode(PHONE);
        assertNotNull(code);
        AtomicReference<UserInfo> posted = new AtomicReference<>();
        // Registered before the login is sent, and filtered on the mobile number, so only this
        // user's post ends the wait.
        UserInfoBus.getInstance().subscribe(activity, u -> {
            if (PHONE.equals(u.getMobile())) {
                posted.set(u);
            }
        });
        // Login errors are ignored here, so a failed login shows up only as the 10 s timeout; the
        // token is read from UserInfoStore after the user has been posted.
        request(api.codeLogin(code, PHONE, 1).compose(UserInfoStore.tokenTransformer(api.fetchUserInfo())),
                r -> UserInfoBus.getInstance().post(r.getData()), e -> { });
        await(() -> posted.get() != null);
        return UserInfoStore.getToken();
    }

    @Test
    public void commonParameterFillsServiceParams() {
        // The params arrive asynchronously, so the test polls until the file service URL begins
        // with this server's base URL.
        ServiceParams.getParamInBackground();
        await(() -> ServiceParams.getParams().getFileServiceUrl().startsWith(server.baseUrl()));
        assertEquals(server.baseUrl() + "web/", ServiceParams.getParams().getWebServiceUrl());
    }

    @Test
    public void codeLoginGivesTokenAndUserInfoIsPosted() {
        String token = codeLogin();
        // The token kept by UserInfoStore must equal the one the server issued for the phone.
        assertEquals(server.tokenOf(PHONE), token);
    }

    @Test
    public void wrongCodeShowsTheServerMessage() {
        AtomicReference<Object> sent = new AtomicReference<>();
        request(api.fetchValidateCode(PHONE, 1), r -> sent.set(r), e -> sent.set(e));
        await(() -> sent.get() != null);
        // Always differs from the real code: "000000", unless that is the real code, in which case
        // "111111".
        String wrong = server.lastSmsCode(PHONE).equals("000000") ? "111111" : "000000";
        AtomicReference<NetError> error = new AtomicReference<>();
        request(api.codeLogin(wrong, PHONE, 1), r -> { }, error::set);
        await(() -> error.get() != null);
        // A non-zero service code marks a server-side rejection; the throwable must be a
        // ServerException whose non-empty message is also the text of the latest toast.
        assertTrue(error.get().getServiceErrorCode() != 0);
        String message = ((ServerException) error.get().getThrowable()).getErrorMessage();
        assertFalse(message.isEmpty());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.text_pop_content);
        assertEquals(message, toast.getText().toString());
    }

    @Test
    public void expiredTokenGivesCode1004() {
        String token = codeLogin();
        // After expiry the next authenticated call must fail with service code 1004 and leave an
        // empty stored token.
        server.expireToken(token);
        AtomicReference<NetError> error = new AtomicReference<>();
        request(api.fetchUserInfo(), r -> { }, error::set);
        await(() -> error.get() != null);
        assertEquals(1004, error.get().getServiceErrorCode());
        assertEquals("", UserInfoStore.getToken());
    }
}
