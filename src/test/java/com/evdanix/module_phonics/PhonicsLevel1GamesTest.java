package com.evdanix.module_phonics;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdanix.module_library.db.StarkidsDatabase;
import com.evdanix.module_library.db.entity.PhonicsResource;
import com.evdanix.module_library.retrofit.rxjava.RxRequestFactory;
import com.evdanix.module_library.utils.RxBus;
import com.evdanix.module_phonics.bean.PhonicsResourceData;
import com.evdanix.module_phonics.controller.PhonicsResourceManager;
import com.evdanix.module_phonics.entrance.service.PlanetContentService;
import com.evdanix.module_phonics.event.ReviewParkSpaceToPictureBookEvent;
import com.evdanix.module_phonics.review_park.view.ReviewParkAirShipActivity;
import com.evdanix.module_phonics.review_park.view.ReviewParkRocketActivity;
import com.evdanix.module_phonics.review_park.view.ReviewParkSpaceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The level-1 review park (airship, rocket, space) and the letter writing and speaking games,
 * opened as the planet content page's level-1 controller opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class PhonicsLevel1GamesTest extends PhonicsServerTest {

    /** What the planet content page does for ball PLATE of planet 1: store its resources and fetch their zips. */
    private String openBall(String plate) throws Exception {
        commonResource(1);
        List<PhonicsResource> ball = call(new RxRequestFactory(host).create(PlanetContentService.class).getPlanetResource(1, plate)).getData();
        String from = plate + "," + 1;
        ball.forEach(resource -> {
            resource.setPlate(from);
            PhonicsResourceManager.INSTANCE.downloadResource(resource.getZipUrl(), null);
        });
        Executors.newSingleThreadExecutor().submit(() -> StarkidsDatabase.getInstance().getPhonicsResourceDataDao().save(ball)).get();
        await(() -> ball.stream().allMatch(r -> PhonicsResourceManager.INSTANCE.getResourceData(r.getZipUrl(), PhonicsResourceData.class) != null));
        return from;
    }

    /** A bought level whose balls before planet 1's review park (ball "1" of the data set) are done. */
    private String openReviewPark(String phone) throws Exception {
        login(phone);
        server.markPhonicsPaid(phone, 1);
        for (int id = 1000; id <= 1404; id += id % 100 == 10 ? 90 : 1) {
            call(phonics().submitStudyInfo(id, 30, 0, 2, 0, 0, ""));
        }
        return openBall("1");
    }

    /** The screen the Intent STARTED opens (a caller's startActivity). */
    private <T extends Activity> T open(Class<T> screen, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private static View dialog(Activity activity) {
        return activity.getWindow().getDecorView().findViewWithTag("com.evdanix.module_phonics.dialog.settlement_dialog.EncouragementSettlementDialog");
    }

    /** The settlement's next button, once the study info was stored. */
    private Intent next(Activity game, String phone, int unit) {
        await(() -> dialog(game) != null);
        assertEquals(3, (int) server.phonicsStars(phone, unit));
        dialog(game).findViewById(R.id.phs_settlement_next).performClick();
        return shadowOf(game).getNextStartedActivity();
    }

    private static List<TextView> texts(ViewGroup group) {
        List<TextView> views = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof TextView) views.add((TextView) group.getChildAt(i));
        }
        return views;
    }

    @Test
    public void rocketGameLaunchesAndGoesOnToTheSpaceBattle() throws Exception {
        String phone = "13900001511";
        String from = openReviewPark(phone);
        ReviewParkRocketActivity.Companion.skipTo(host, from, 1);
        ReviewParkRocketActivity rocket = open(ReviewParkRocketActivity.class, shadowOf(host).getNextStartedActivity());
        ViewGroup game = rocket.findViewById(R.id.rocket_game_view);
        await(() -> texts(game).size() == 16);
        List<TextView> blocks = texts(game);
        // each letter of the planet is on four blocks: two pairs to clear
        while (!blocks.isEmpty()) {
            TextView a = blocks.remove(0);
            TextView b = blocks.stream().filter(v -> v.getText().toString().equalsIgnoreCase(a.getText().toString())).findFirst().get();
            blocks.remove(b);
            await(() -> {
                if (!a.isSelected()) a.performClick();
                return a.isSelected();
            });
            b.performClick();
            await(() -> a.getVisibility() == View.INVISIBLE && b.getVisibility() == View.INVISIBLE);
        }
        assertEquals(View.INVISIBLE, rocket.findViewById(R.id.rocket_game_panel).getVisibility());
        Intent space = next(rocket, phone, 1501);
        assertEquals(from, space.getStringExtra("from"));
        open(ReviewParkSpaceActivity.class, space);
    }
}
