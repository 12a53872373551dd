package com.evdanix.module_phonics;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.evdanix.module_library.application.ApplicationProxy;
import com.evdanix.module_library.application.JumpFail;
import com.evdanix.module_library.db.StarkidsDatabase;
import com.evdanix.module_library.db.entity.PhonicsResource;
import com.evdanix.module_library.retrofit.RetrofitHelper;
import com.evdanix.module_phonics.bean.PhonicsResourceData;
import com.evdanix.module_phonics.controller.PhonicsResourceManager;
import com.evdanix.module_phonics.entrance.service.PlanetContentService;
import com.evdanix.module_phonics.have_a_spell_level2.bean.LetterInfo;
import com.evdanix.module_phonics.have_a_spell_level2.view.Level2PracticeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The level-2 spelling games of letter ball "a1" (planet 8, stored as "a1,8"), opened as the level-2 planet controller opens them. */
@RunWith(RobolectricTestRunner.class)
public class Level2SpellTest extends PhonicsServerTest {
    private static final String FROM = "a1,8";

    /** Logs in and stores the level's common resource and the ball's resources as the planet content screen does. */
    private void enterPlanet(String phone) {
        login(phone);
        commonResource(2);
        List<PhonicsResource> resources = RetrofitHelper.getInstance(ApplicationProxy.getAppInstance()).create(PlanetContentService.class)
                .getPlanetResource(8, "a1").subscribeOn(Schedulers.io()).blockingFirst().getData();
        for (PhonicsResource r : resources) r.setPlate(FROM);
        io.reactivex.Completable.fromAction(() -> StarkidsDatabase.getInstance().getPhonicsResourceDataDao().save(resources))
                .subscribeOn(Schedulers.io()).blockingAwait();
        // the planet content screen has the ball's zips downloaded as it lists them
        for (PhonicsResource r : resources) {
            await(() -> {
                if (PhonicsResourceManager.INSTANCE.getResourceData(r.getZipUrl(), PhonicsResourceData.class) != null) return true;
                PhonicsResourceManager.INSTANCE.downloadResource(r.getZipUrl(), null);
                return false;
            });
        }
    }

    /** The screen of class C that PAGE started. */
    private <T extends Activity> T next(Activity page, Class<T> c) {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(page).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(c, next[0]).setup().get();
    }

    /** A tap a second after the last one (the page takes one tap a second, by the clock). */
    private static void tap(View v) {
        long next = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > next);
        v.performClick();
    }

    @Test
    public void practiceFadesAWrongFamilyAndFliesTheRightOneToTheAirship() {
        enterPlanet("13900000261");
        JumpFail planet = Robolectric.buildActivity(JumpFail.class).setup().get();
        Level2PracticeActivity.Companion.skipTo(planet, FROM, 2);
        Level2PracticeActivity practice = next(planet, Level2PracticeActivity.class);
        await(() -> practice.mLetterInformationList != null);
        // the first time the guide shows until the child taps the screen
        practice.findViewById(R.id.root_constraintLayout).performClick();
        List<LetterInfo> letters = practice.mLetterInformationList;
        await(() -> letters.get(0).getView().hasOnClickListeners());
        // a wrong family fades away, a right one flies to the airship
        tap(letters.get(0).getView());
        await(() -> letters.get(0).getView().getVisibility() == View.INVISIBLE);
        LetterInfo right = letters.stream().filter(l -> !l.isWrong()).findFirst().get();
        tap(right.getView());
        await(() -> right.getView().getVisibility() == View.INVISIBLE);
        assertEquals("ad", right.getText());
        assertTrue(letters.get(1).getView().isShown());
    }
}
