package com.evdanix.module_user;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evdanix.module_library.R;
import com.evdanix.module_library.application.ApplicationProxy;
import com.evdanix.module_library.application.JumpFail;
import com.evdanix.module_library.application.RouterT;
import com.evdanix.module_library.bean.UserInfo;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_library.retrofit.net.NetError;
import com.evdanix.module_library.retrofit.rxjava.RxRequestFactory;
import com.evdanix.module_library.utils.UserInfoStore;
import com.evdanix.module_user.login.api.LoginApi;
import com.evdanix.module_user.login.presenter.LoginManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drives the app's screens the way a user and their callers do (tests run in w960dp-h540dp-land). */
public final class Screens {

    private Screens() {
    }

    /**
     * Robolectric keeps the app's static state between tests: this puts back what a new process
     * has (no login, no running SMS countdown).
     */
    public static void freshProcess() {
        if (LoginManager.getInstance().getTimer() != null) {
            LoginManager.getInstance().getTimer().dispose();
        }
        LoginManager.getInstance().setCountdown(0L);
        UserInfoStore.saveToken("");
        UserInfoStore.saveUserInfo(UserInfo.createEmptyUserInfo());
    }

    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Starts the activity the intent names, as the system would for startActivity. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next screen FROM started (waiting for it while requests finish). */
    public static Intent next(Activity from) {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    public static <T extends Activity> T follow(Activity from) {
        return open(next(from));
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("not clickable", view.isShown());
        view.performClick();
        idle();
    }

    public static void type(Activity activity, int id, String text) {
        type(activity.getWindow().getDecorView(), id, text);
    }

    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** A finger drags from right to left across the view. */
    public static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() * 0.9f, y, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, view.getWidth() * (0.9f - i * 0.2f), y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, view.getWidth() * 0.1f, y, 0));
        idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether a shown view of the activity (its dialogs included) has exactly this text. */
    public static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The soft keyboard opens and closes again: the visible window shrinks and grows back. */
    public static void keyboardUpAndDown(Activity activity) {
        for (String qualifiers : new String[]{"w960dp-h300dp-land", "w960dp-h540dp-land"}) {
            RuntimeEnvironment.setQualifiers(qualifiers);
            activity.getWindow().getDecorView().requestLayout();
            idle();
        }
    }

    /** Text of the app's latest toast (ToastUtils), content only. */
    public static String toast() {
        return ShadowToast.getLatestToast() == null ? "" : String.valueOf(((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.text_pop_content)).getText());
    }

    /** One call through the app's Retrofit interface S; null when the server refuses it. */
    public static <S, T> T call(Class<S> service, java.util.function.Function<S, io.reactivex.Observable<T>> call) {
        RxRequestFactory requests = new RxRequestFactory(Robolectric.buildActivity(JumpFail.class).setup().get());
        AtomicReference<Object> answer = new AtomicReference<>();
        requests.add(call.apply(requests.create(service)), answer::set).setShowLoading(false).subscribe(answer::set);
        await(() -> answer.get() != null);
        @SuppressWarnings("unchecked") T result = answer.get() instanceof NetError ? null : (T) answer.get();
        return result;
    }

    private static <T> T call(java.util.function.Function<LoginApi, io.reactivex.Observable<T>> call) {
        return call(LoginApi.class, call);
    }

    /** Logs PHONE in with an SMS code, as LoginValidateFragment does (LoginManager); answers the user. */
    public static UserInfo loginWithCode(StubServer server, String phone) {
        call(api -> api.fetchValidateCode(phone, 1));
        return call(api -> LoginManager.getInstance().bindAccount(api, phone, server.lastSmsCode(phone)));
    }

    /** Logs PHONE in with its password, as LoginPwFragment does (LoginManager). */
    public static UserInfo loginWithPassword(String phone, String password) {
        return call(api -> LoginManager.getInstance().loginByPassword(api, phone, password));
    }

    /** The logged-in user as the server has it now (null when the server refuses). */
    public static UserInfo userOnServer() {
        Result<UserInfo> result = call(LoginApi::fetchUserInfo);
        return result == null ? null : result.getData();
    }

    public static Intent route(String tag) {
        return new Intent(ApplicationProxy.getAppInstance(), RouterT.getClassByTag(tag));
    }
}
