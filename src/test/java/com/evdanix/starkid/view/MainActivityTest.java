/*
 * Drives the home screen under Robolectric in a 960x540 landscape configuration, against the
 * server that setUp starts through ServerSetting. Helpers build on each other: homeController
 * loads server parameters and logs a phone number in with the same requests the app uses, then
 * builds MainActivity. click waits out the screens' real-time click guards, and next collects
 * exactly one started Intent. Dialogs are found by a tag equal to their class name. route turns
 * router tags into the class names the app puts in its Intents.
 */
package com.evdanix.starkid.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdanix.launcher.ServerSetting;
import com.evdanix.module_library.application.JumpFail;
import com.evdanix.module_library.application.RouterT;
import com.evdanix.module_library.storage.PreferenceStoreCache;
import com.evdanix.module_library.utils.UserInfoStore;
import com.evdanix.starkid.R;
import com.evdanix.starkid.view.customView.CouponView;
import com.evdanix.starkid.view.customView.MainCourseLevelDialog;
import com.evdanix.module_library.share.ShareDialog;
import com.evdanix.module_library.widget.ArithmeticDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import stubserver.StubServer;

import static com.evdanix.starkid.view.ShellSteps.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * Kept so homeController can pass it to ShellSteps.login, which reads from it the SMS code the
     * server issued for the phone.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = ServerSetting.start();
        // Starts each test with voice_status at 0, so buttonsOpenTheirScreens can see one tap on
        // the music button store 1.
        PreferenceStoreCache.get("share_app_data").put("voice_status", 0).apply();
        // Grants storage and camera up front, so screens that check these permissions find them
        // already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Home as SplashActivity opens it, after PHONE logged in. */
    private ActivityController<MainActivity> homeController(String phone) {
        Activity start = Robolectric.buildActivity(JumpFail.class).setup().get();
        ShellSteps.loadParameters(start);
        ShellSteps.login(server, start, phone);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        // A second of virtual time lets the home screen's posted work and first responses run
        // before tests look at its views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return controller;
    }

    private MainActivity home(String phone) {
        return homeController(phone).get();
    }

    /**
     * Overlays are looked up in the content view by a tag holding their fully qualified class
     * name. The result is null while none is attached, which is why callers poll it through await.
     */
    private static <T extends View> T dialog(Activity activity, Class<?> type) {
        return activity.findViewById(android.R.id.content).findViewWithTag(type.getName());
    }

    /** Clicks V once the screens' click guards, which count real time, let it through. */
    private static void click(View v) {
        // Both clocks are advanced. idleFor moves Robolectric's virtual clock past 1.1 s, and the
        // real sleep below covers guards that read wall time, so a second tap on the same screen
        // is not swallowed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        try {
            Thread.sleep(1050);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of being ignored, so a cut-short wait cannot
            // pass silently.
            throw new AssertionError(e);
        }
        v.performClick();
    }

    /** The next screen ACTIVITY opens, as the Intent it built. */
    private static Intent next(Activity activity) {
        // Polls until one Intent is queued, then idles 300 ms more, so that a late second start
        // would also be queued and caught by the assertNull below.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent first = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity consumes the queue, so this checks that exactly one screen was
        // started and leaves nothing for the next step.
        assertNull(shadowOf(activity).getNextStartedActivity());
        return first;
    }

    private static String route(String tag) {
        // Compares against the class the router maps the tag to, the same class the app places in
        // the Intent component.
        return RouterT.getClassByTag(tag).getName();
    }

    @Test
    public void loggedInHomeShowsCouponsUnreadBadgeAndUserInfo() {
        ActivityController<MainActivity> controller = homeController("13800000000");
        MainActivity activity = controller.get();
        // Polls because the coupon overlay is attached only after the server's answer arrives. The
        // test expects two rows for this account.
        await(() -> dialog(activity, CouponView.class) != null);
        RecyclerView coupons = dialog(activity, CouponView.class).findViewById(R.id.recycleview);
        assertEquals(2, coupons.getAdapter().getItemCount());
        // Compares the resource id the parent-center icon's drawable was created from, waiting for
        // the with-message variant.
        await(() -> shadowOf(((android.widget.ImageView) activity.findViewById(R.id.to_parent_center)).getDrawable())
                .getCreatedFromResId() == R.drawable.lib_base_parent_with_message);

        // The name is read only after a pause and resume cycle, and it shows as the baby's name
        // followed by the app_star_baby string.
        controller.pause().resume();
        TextView name = activity.findViewById(R.id.app_baby_name);
        await(() -> name.getText().toString().equals("Lily" + activity.getString(R.string.app_star_baby)));
    }

    @Test
    public void planetsOpenMainCourseFreeZoneAndPhonics() {
        MainActivity activity = home("13900000702");
        // The first planet opens a level dialog rather than a screen. Picking level 3 starts
        // UnitMainActivity with level_id 3.
        click(planet(activity, 0));
        MainCourseLevelDialog levels = dialog(activity, MainCourseLevelDialog.class);
        click(levels.findViewById(R.id.main_course_level3));
        Intent unit = next(activity);
        assertEquals(route("UnitMainActivity"), unit.getComponent().getClassName());
        assertEquals(3, unit.getIntExtra("level_id", 0));

        // A planet behind comes to the front on the first tap and opens on the second.
        click(planet(activity, 1));
        click(planet(activity, 1));
        assertEquals(FreeCourseEntrance.class.getName(), next(activity).getComponent().getClassName());
        click(planet(activity, 2));
        click(planet(activity, 2));
        assertEquals(route("PhonicsLevelActivity"), next(activity).getComponent().getClassName());
    }

    @Test
    public void buttonsOpenTheirScreens() {
        MainActivity activity = home("13900000703");
        click(activity.findViewById(R.id.to_parent_center));
        ArithmeticDialog gate = dialog(activity, ArithmeticDialog.class);
        // Splitting the question on runs of non-digits yields its numbers, and the product of the
        // first two is typed in. For example, a question holding 7 and 8 gives 56.
        String[] factors = ((TextView) gate.findViewById(R.id.app_typefacetextview)).getText().toString().split("\\D+");
        ((EditText) gate.findViewById(R.id.app_edittext)).setText(String.valueOf(Integer.parseInt(factors[0]) * Integer.parseInt(factors[1])));
        gate.findViewById(R.id.app_imageview7).performClick();
        assertEquals(route("ParentCenterMainActivity"), next(activity).getComponent().getClassName());

        click(activity.findViewById(R.id.to_course_buy));
        assertEquals("key_to_major", next(activity).getStringExtra("target"));
        click(activity.findViewById(R.id.app_star_exchange_button));
        Intent purchase = next(activity);
        assertEquals(route("CoursePurchaseActivity"), purchase.getComponent().getClassName());
        assertEquals("key_to_star_exchange", purchase.getStringExtra("target"));
        click(activity.findViewById(R.id.profile_image));
        assertEquals("center", next(activity).getStringExtra("key_login_or_center"));
        click(activity.findViewById(R.id.experience_course_iv));
        assertEquals(route("UnionExperienceEntranceActivity"), next(activity).getComponent().getClassName());
        click(activity.findViewById(R.id.to_scan_code));
        assertEquals(route("CodeScanActivity"), next(activity).getComponent().getClassName());
        click(activity.findViewById(R.id.app_partner_plan));
        Intent partner = next(activity);
        assertEquals(PartnerPlanActivity.class.getName(), partner.getComponent().getClassName());
        // A default of true means a missing extra fails too, so this proves toCommission is
        // present and false for this account.
        assertFalse(partner.getBooleanExtra("toCommission", true));

        click(activity.findViewById(R.id.play_back_music));
        // voice_status was 0 after setUp; one tap on the music button stores 1.
        assertEquals(1, PreferenceStoreCache.get("share_app_data").getInt("voice_status", 0));
        click(activity.findViewById(R.id.app_share));
        await(() -> dialog(activity, ShareDialog.class) != null);
    }

    @Test
    public void loggedOutHomeOpensTheRegisterPageOncePerVersion() {
        // An empty token makes the home screen act as logged out, and a stored version code of 0
        // makes the register page due.
        UserInfoStore.saveToken("");
        PreferenceStoreCache.get("share_app_data").put("TO_REGISTER_PAGE_VERSION_CODE", 0).apply();
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(route("LoginRegisterActivity"), next(first).getComponent().getClassName());
        // A second home screen, built after the first has recorded the current version, must start
        // nothing.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling first lets any posted start be queued before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /** The planet the galaxy numbers INDEX (0 main course, 1 free zone, 2 phonics); the front one is drawn last. */
    private static View planet(MainActivity activity, int index) {
        ViewGroup galaxy = activity.findViewById(R.id.galaxy_view_group);
        for (int i = 0; i < galaxy.getChildCount(); i++) {
            // Each galaxy child holds a planet_phonics_bg view whose tag is the planet's Integer
            // index.
            View planet = galaxy.getChildAt(i).findViewById(R.id.planet_phonics_bg);
            // equals on an Integer compares values, so a null tag or a tag of another type never
            // matches.
            if (Integer.valueOf(index).equals(planet.getTag())) return planet;
        }
        // Reached only when no child carries the requested index.
        throw new AssertionError("no planet " + index);
    }
}
