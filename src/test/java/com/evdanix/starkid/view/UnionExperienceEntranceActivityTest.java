/*
 * Builds on PhonicsServerTest's login, await and downloadIfFailed. It opens the trial entrance
 * from the home screen and checks that an account with no purchases sees both trials. The phonics
 * trial must start the planet list for level 1 in experience mode, both before the level's common
 * resource is on the device and after. commonResourceHere polls the database record and the
 * resource manager, and calls downloadIfFailed while the files are not yet usable.
 */
package com.evdanix.starkid.view;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.evdanix.module_library.application.RouterT;
import com.evdanix.module_library.db.StarkidsDatabase;
import com.evdanix.module_library.db.entity.CommonResource;
import com.evdanix.module_phonics.PhonicsServerTest;
import com.evdanix.module_phonics.controller.PhonicsResourceManager;
import com.evdanix.starkid.R;
import com.evdanix.starkid.model.UnionExperienceEntranceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Executors;

import kotlin.Unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class UnionExperienceEntranceActivityTest extends PhonicsServerTest {

    /** Clicks V once the screens' click guards, which count real time, let it through. */
    private static void click(View v) throws InterruptedException {
        // Only a real sleep here, with no looper idling, unlike the home screen tests' helper.
        Thread.sleep(1050);
        v.performClick();
    }

    private static boolean commonResourceHere(int level) throws Exception {
        // The DAO read runs on another thread, and get() blocks for its result. A new executor is
        // made on each call.
        CommonResource record = Executors.newSingleThreadExecutor()
                .submit(() -> StarkidsDatabase.getInstance().getCommonResourceDataDao().getRecord(level)).get();
        // With no record, the screen has not yet stored the level's resources.
        if (record == null) return false;
        // The resource counts as present once the manager resolves it from the record's zip URL.
        // Otherwise downloadIfFailed is called with that URL, and the poll tries again.
        if (PhonicsResourceManager.INSTANCE.getCommonResourceData(record.getZipUrl(), level) != null) return true;
        downloadIfFailed(record.getZipUrl());
        return false;
    }

    @Test
    public void freeTrialOpensPhonicsLevelOneOnTheFirstTap() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        login("13900000171");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(home.findViewById(R.id.experience_course_iv));
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(UnionExperienceEntranceActivity.class.getName(), intent.getComponent().getClassName());

        UnionExperienceEntranceActivity entrance = Robolectric.buildActivity(UnionExperienceEntranceActivity.class, intent).setup().get();
        // an account that has bought nothing is offered both trials
        View phonics = entrance.findViewById(R.id.phonics_experience);
        assertEquals(View.VISIBLE, phonics.getVisibility());
        assertEquals(View.VISIBLE, entrance.findViewById(R.id.main_course_experience).getVisibility());
        // a first tap, before the level's common resource is on the device: it is downloaded, then the level opens
        phonics.performClick();
        planetListOfTheTrialOpens(entrance);
        // the screen stored and downloaded the common resources: a tap now opens the level at once
        await(() -> {
            try {
                return commonResourceHere(1);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        click(phonics);
        planetListOfTheTrialOpens(entrance);
        // the level's common resource, as the screen's model hands it on from the server's list (a level an entry)
        UnionExperienceEntranceModel model = ReflectionHelpers.getField(entrance, "model");
        CommonResource[] level1 = new CommonResource[1];
        model.getCommonResources(1, resource -> {
            level1[0] = resource;
            return Unit.INSTANCE;
        });
        await(() -> level1[0] != null);
        assertEquals(1, level1[0].getId());
    }

    private static void planetListOfTheTrialOpens(UnionExperienceEntranceActivity entrance) {
        await(() -> shadowOf(entrance).peekNextStartedActivity() != null);
        Intent planets = shadowOf(entrance).getNextStartedActivity();
        assertEquals(RouterT.getClassByTag("PlanetListActivity").getName(), planets.getComponent().getClassName());
        // Defaults of 0 and false make missing extras fail these checks.
        assertEquals(1, planets.getIntExtra("Level", 0));
        assertTrue(planets.getBooleanExtra("is_experience", false));
    }
}
