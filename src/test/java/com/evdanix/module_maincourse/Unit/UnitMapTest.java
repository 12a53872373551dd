package com.evdanix.module_maincourse.Unit;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdanix.launcher.HostServices;
import com.evdanix.launcher.ServerSetting;
import com.evdanix.module_library.RecordingTestKit;
import com.evdanix.module_library.application.RouterT;
import com.evdanix.module_maincourse.R;
import com.evdanix.module_maincourse.Unit.UnitMain.UnitMainActivity;
import com.evdanix.module_maincourse.Unit.UnitSelect.view.UnitModeSelectActivity;
import com.evdanix.module_maincourse.Unit.PictureAndCardSelect.PictureAndCardSelectActivity;
import com.evdanix.module_maincourse.Unit.WatchCartoons.view.WatchCartoonsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

import static com.evdanix.module_maincourse.Unit.UnitScreensTest.await;
import static com.evdanix.module_maincourse.Unit.UnitScreensTest.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The unit map of a level, opened as the main-course level dialog opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class UnitMapTest {

    @Test
    public void unitsOpenByTheirStatusAndLearnMoreOpensTheSelection() throws Exception {
        StubServer server = ServerSetting.start();
        HostServices.install(RuntimeEnvironment.getApplication());
        String phone = "137" + String.format("%08d", System.nanoTime() / 1000 % 100_000_000);
        RecordingTestKit.login(server, phone);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouterT.getClassByTag("UnitMainActivity"));
        intent.putExtra("level_id", 1);
        ActivityController<UnitMainActivity> controller = Robolectric.buildActivity(UnitMainActivity.class, intent).setup();
        UnitMainActivity map = controller.get();
        RecyclerView units = map.findViewById(R.id.recycler_unit);
        await(() -> units.findViewById(R.id.img_is_learn) != null);

        // Unbought: the first unit shows its cartoon, the next one offers the level.
        tap(units, 0);
        assertEquals(WatchCartoonsActivity.class.getName(), next(map).getComponent().getClassName());
        tap(units, 1);
        await(() -> map.findViewById(com.evdanix.module_library.R.id.txt_submit) != null);

        server.markLevelPaid(phone, 1);
        controller.pause().resume();
        // The units reload on resume; the first tap after that opens the menu.
        AtomicReference<Intent> menu = new AtomicReference<>();
        await(() -> {
            tap(units, 0);
            menu.set(shadowOf(map).getNextStartedActivity());
            return menu.get() != null;
        });
        assertEquals(UnitModeSelectActivity.class.getName(), menu.get().getComponent().getClassName());
        // the next unit opens once this one's cartoon was watched
        tap(units, 1);
        await(() -> ShadowToast.getLatestToast() != null && ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(com.evdanix.module_library.R.id.text_pop_content)).getText().toString().contains("Unit 1"));

        map.findViewById(R.id.entry_study_more).performClick();
        assertEquals(PictureAndCardSelectActivity.class.getName(), next(map).getComponent().getClassName());
    }

    /** Taps the bell of the unit at this index (a header may stand before the units), a second after the last tap (the map takes one tap a second, by the wall clock). */
    private static void tap(RecyclerView units, int index) {
        try { Thread.sleep(1000); } catch (InterruptedException e) { throw new AssertionError(e); }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < units.getChildCount(); i++) {
            View bell = units.getChildAt(i).findViewById(R.id.img_is_learn);
            if (bell != null && index-- == 0) bell.performClick();
        }
    }
}
