/*
 * Tests the rest ("eye protection") mode, which is driven by the enabled flag and use-minutes
 * value stored in "sp_config_data". With a zero-minute limit, an opened screen starts
 * EyeProtectionActivity, whose music notification should name the server's song. The rest ends
 * only when the parent gate's multiplication is answered correctly. The screen being timed should
 * return to home when the screen above it closes, and a one-minute limit should not fire within a
 * second. setUp and tearDown reset the time count, the helper and the stored flag, so no test
 * depends on another's leftovers.
 */
package com.evdanix.module_library.eyeProtectionMode;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evdanix.launcher.HostServices;
import com.evdanix.launcher.ServerSetting;
import com.evdanix.module_library.R;
import com.evdanix.module_library.storage.PreferenceStoreCache;
import com.evdanix.starkid.view.FreeCourseEntrance;
import com.evdanix.starkid.view.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EyeProtectionTest {

    @Before
    public void setUp() throws Exception {
        ServerSetting.start();
        HostServices.install(RuntimeEnvironment.getApplication());
        // Screen time counted by earlier tests is dropped: each test starts a new count.
        EyeProtectionManager.exitMode();
    }

    @After
    public void tearDown() {
        // Switches the stored flag off again; otherwise the next test's screens would start with
        // protection enabled.
        PreferenceStoreCache.get("sp_config_data").put(EyeProtectionManager.KEY_ENABLED, false).apply();
        EyeProtectionManager.EyeProtectionHelper.release();
        EyeProtectionManager.exitMode();
    }

    /**
     * Polls the condition while moving the main looper's clock 50 ms per round, and fails after 10
     * s of real time; looper time and wall time run separately.
     */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Inflates the first posted notification's RemoteViews into a throwaway FrameLayout and reads
     * its text; only the first notification is read, and null means none has been posted yet.
     */
    private static String notificationText() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            View view = n.contentView.apply(app, new FrameLayout(app));
            return ((TextView) view.findViewById(R.id.notify_background_music_control_tv)).getText().toString();
        }
        return null;
    }

    @Test
    public void timeUpOpensTheRestScreenWhichPlaysTheServersSongs() {
        // Zero use minutes means the limit is already reached when the screen opens, so the rest
        // screen should start at once.
        PreferenceStoreCache.get("sp_config_data").put(EyeProtectionManager.KEY_ENABLED, true)
                .put(EyeProtectionManager.KEY_USE_MINUTES, 0).apply();
        FreeCourseEntrance entrance = Robolectric.buildActivity(FreeCourseEntrance.class).setup().get();
        // peek leaves the intent queued so getNextStartedActivity below can take it.
        await(() -> shadowOf(entrance).peekNextStartedActivity() != null);
        Intent next = shadowOf(entrance).getNextStartedActivity();
        assertEquals(EyeProtectionActivity.class.getName(), next.getComponent().getClassName());

        EyeProtectionActivity rest = Robolectric.buildActivity(EyeProtectionActivity.class, next).setup().get();
        assertTrue(EyeProtectionManager.isEyeProtectionActive());
        // The notification appears only some time after setup, so it is polled for rather than
        // read once.
        await(() -> notificationText() != null);
        assertEquals("Twinkle Twinkle Little Star", notificationText());
        assertTrue(rest.findViewById(R.id.play_button).isSelected());
    }

    private static String lastToast() {
        // The toast uses a custom view, so its message is read from the text view inside it.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_pop_content)).getText().toString();
    }

    @Test
    public void parentGateEndsTheRestOnlyForTheRightAnswer() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EyeProtectionActivity.class);
        EyeProtectionActivity rest = Robolectric.buildActivity(EyeProtectionActivity.class, intent).setup().get();
        assertTrue(EyeProtectionManager.isEyeProtectionActive());

        rest.findViewById(R.id.close_btn).performClick();
        TextView question = rest.findViewById(R.id.app_typefacetextview);
        assertNotNull("the close button opens the arithmetic gate", question);
        // Every run of non-digits becomes a space, so a question such as "3 × 4 = ?" becomes "3
        // 4", and the two factors multiply to 12.
        String[] factors = question.getText().toString().replaceAll("[^0-9]+", " ").trim().split(" ");
        int answer = Integer.parseInt(factors[0]) * Integer.parseInt(factors[1]);
        TextView input = rest.findViewById(R.id.app_edittext);

        // One more than the right answer, so the gate should reject it.
        input.setText(String.valueOf(answer + 1));
        rest.findViewById(R.id.app_imageview7).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(rest.getString(R.string.lib_eye_incorrect_answer_toast), lastToast());
        // After a wrong answer the gate stays open and the rest stays active.
        assertNotNull(rest.findViewById(R.id.app_typefacetextview));
        assertTrue(EyeProtectionManager.isEyeProtectionActive());

        // The confirm button takes one tap a second.
        Thread.sleep(1100);
        input.setText(String.valueOf(answer));
        rest.findViewById(R.id.app_imageview7).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(rest.getString(R.string.lib_eye_protection_end_toast), lastToast());
        assertFalse(EyeProtectionManager.isEyeProtectionActive());
    }

    /** The screen whose time EyeProtectionManager counts now (its own field: the count runs for minutes). */
    private static Object countedScreen() throws Exception {
        // Reads the private static field "listener" by reflection; get(null) works because the
        // field is static.
        Field listener = EyeProtectionManager.class.getDeclaredField("listener");
        listener.setAccessible(true);
        return listener.get(null);
    }

    @Test
    public void homeCountsOnWhenTheScreenAboveItCloses() throws Exception {
        PreferenceStoreCache.get("sp_config_data").put(EyeProtectionManager.KEY_ENABLED, true)
                .put(EyeProtectionManager.KEY_USE_MINUTES, 1).apply();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // Android's order when a screen opens above home and the child goes back from it
        home.pause();
        ActivityController<FreeCourseEntrance> above = Robolectric.buildActivity(FreeCourseEntrance.class).setup();
        home.stop();
        // While the screen above is in front, it is the one being timed.
        assertSame(above.get(), countedScreen());
        above.get().finish();
        above.pause();
        // Home resumes before the screen above is stopped and destroyed, so home has to take the
        // count back on resume.
        home.restart().resume();
        above.stop().destroy();
        assertSame(home.get(), countedScreen());
    }

    @Test
    public void restWaitsForTheSetUseTime() {
        PreferenceStoreCache.get("sp_config_data").put(EyeProtectionManager.KEY_ENABLED, true)
                .put(EyeProtectionManager.KEY_USE_MINUTES, 1).apply();
        FreeCourseEntrance entrance = Robolectric.buildActivity(FreeCourseEntrance.class).setup().get();
        // One second of looper time is far below the one-minute limit, so no rest screen should
        // start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(entrance).peekNextStartedActivity());
        assertFalse(EyeProtectionManager.EyeProtectionHelper.shouldProtect(false));
    }
}
