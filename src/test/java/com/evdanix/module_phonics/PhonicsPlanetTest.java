package com.evdanix.module_phonics;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evdanix.module_library.config.StoragePaths;
import com.evdanix.module_library.db.StarkidsDatabase;
import com.evdanix.module_library.eyeProtectionMode.EyeProtectionActivity;
import com.evdanix.module_library.eyeProtectionMode.EyeProtectionManager;
import com.evdanix.module_library.media.controller.PlayerControllerUI;
import com.evdanix.module_library.storage.PreferenceStoreCache;
import com.evdanix.module_library.utils.ActivityIntents;
import com.evdanix.module_library.widget.VideoDialog;
import com.evdanix.module_phonics.entrance.view.PlanetListActivity;
import com.evdanix.module_phonics.entrance.view.custom.PlanetItemView;
import com.evdanix.module_phonics.entrance.view.custom.PlanetViewMask;
import com.evdanix.module_phonics.picture_park.view.read.ResultEventPoster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The level, planet list and planet content screens, opened as their callers open them (by class
 * name, as MainActivity's route and ActivityIntents do).
 */
@RunWith(RobolectricTestRunner.class)
public class PhonicsPlanetTest extends PhonicsServerTest {
    private static final String VIEW = "com.evdanix.module_phonics.entrance.view.";

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** The screen ACTIVITY started last, once it has started one. */
    private static Intent next(Activity activity) {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The cover of level page INDEX of the level pager. */
    private static View cover(ViewGroup pager, int index) {
        View[] cover = new View[1];
        await(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (Integer.valueOf(index).equals(pager.getChildAt(i).getTag())) cover[0] = pager.getChildAt(i).findViewById(R.id.level_cover);
            }
            return cover[0] != null;
        });
        return cover[0];
    }

    private static boolean shows(Activity activity, String dialog) {
        return activity.getWindow().getDecorView().findViewWithTag(dialog) != null;
    }

    @Test
    public void levelOpensItsPlanetsOnlyOnceBought() throws Exception {
        String phone = "13900000145";
        login(phone);
        // the level's common resource is here (a tap while the page still fetches it waits on that download)
        commonResource(1);
        Intent home = new Intent().setClassName(host, VIEW + "PhonicsLevelActivity");
        Activity level = start(home);
        // the tap reads the purchase as the server has answered it (until then it counts as bought)
        await(() -> !org.robolectric.util.ReflectionHelpers.<Boolean>getField(level, "buyFormalLevel"));
        cover(level.findViewById(R.id.phonics_level_pager), 0).performClick();
        await(() -> shows(level, VIEW + "custom.ToExperienceCourseDialog"));

        server.markPhonicsPaid(phone, 1);
        // the planets ask for the microphone and storage first
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity bought = start(home);
        // the common resource is here, so the planets open at once
        cover(bought.findViewById(R.id.phonics_level_pager), 0).performClick();
        Intent planets = next(bought);
        assertEquals(VIEW + "PlanetListActivity", planets.getComponent().getClassName());
        assertEquals(1, planets.getIntExtra("Level", 0));
    }

    @Test
    public void planetListLightsTheOpenBallAndSellsTheRest() throws Exception {
        login("13900000146");
        ActivityIntents.PlanetListLauncher.launch(host, 1, false);
        Activity list = start(next(host));
        LinearLayout planets = list.findViewById(R.id.list_container);
        PlanetViewMask first = ((PlanetItemView) planets.getChildAt(0)).getMask();
        await(() -> first.getSplashIndex() == 0);
        assertEquals(Integer.MAX_VALUE, ((PlanetItemView) planets.getChildAt(1)).getMask().getSplashIndex());
        // a ball past the open one on an account that has not bought the level
        first.getOnAreaClickCallback().invoke(2);
        await(() -> shows(list, VIEW + "custom.BuyPhonicsCourseDialog"));
        // the planets take one tap per two seconds
        Thread.sleep(2100);
        first.getOnAreaClickCallback().invoke(0);
        Intent content = next(list);
        assertEquals(VIEW + "PlanetContentActivity", content.getComponent().getClassName());
        assertEquals(0, content.getIntExtra("wordIndex", -1));
    }

    @Test
    public void completedPlanetPlaysItsTransitionThenTheNextPlanetsBallOpens() throws Exception {
        String phone = "13900000151";
        login(phone);
        server.markPhonicsPaid(phone, 1);
        // every game of planet 1 is done but the picture book's read, its last (balls s a t m: 11 steps, review park 3, picture park 5)
        reportBallsDone(1, new int[] {11, 11, 11, 11, 3, 4}, 6);
        ActivityIntents.PlanetListLauncher.launch(host, 1, false);
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        ActivityController<PlanetListActivity> list = Robolectric.buildActivity(PlanetListActivity.class, next(host)).setup();
        LinearLayout planets = list.get().findViewById(R.id.list_container);
        await(() -> ((PlanetItemView) planets.getChildAt(0)).getMask().getSplashIndex() == 5);
        // the read is sent as its record dialog sends it, and the list is back on top
        call(phonics().submitStudyInfo(1504, 0, 0, 1, 1, 0, ""));
        ResultEventPoster.INSTANCE.invoke(1);
        list.pause().resume();
        View transition = list.get().findViewById(R.id.phs_planet_trans);
        await(() -> transition.getVisibility() == View.VISIBLE);
        await(() -> transition.getVisibility() == View.GONE);
        PlanetViewMask second = ((PlanetItemView) planets.getChildAt(1)).getMask();
        await(() -> second.getSplashIndex() == 0);
        second.getOnAreaClickCallback().invoke(0);
        Intent content = next(list.get());
        assertEquals(VIEW + "PlanetContentActivity", content.getComponent().getClassName());
        assertEquals(1, content.getIntExtra("fromPlanet", -1));
    }

    /** The video the planet list plays in its VideoDialog, once the player plays it. */
    private static String video(Activity list) {
        View[] dialog = new View[1];
        await(() -> (dialog[0] = list.getWindow().getDecorView().findViewWithTag(VideoDialog.class.getName())) != null);
        PlayerControllerUI player = dialog[0].findViewById(com.evdanix.module_library.R.id.look_video_player);
        await(() -> player.getVisibility() == View.VISIBLE && player.getVideoCurrentMillions() > 0);
        return player.getController().getPlayer().getUrl().get(0);
    }

    @Test
    public void planetListPlaysTheGuideVideoOnceAndTheLetterSongOnTap() throws Exception {
        login("13900000150");
        // the level page has stored the level's common resource
        commonResource(1);
        // a first visit (the preferences are kept by this process between tests; an earlier visit cleared the flag)
        PreferenceStoreCache.get("").put("phonics_guide_movie", true).apply();
        ActivityIntents.PlanetListLauncher.launch(host, 1, false);
        Intent intent = next(host);
        // the list's looping animations draw a frame each 16 ms of the clock the test moves on (the video plays on that clock)
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Activity list = start(intent);
        assertEquals(server.baseUrl() + "files/media/phonics_begin_1.mp4", video(list));
        // no rest for the eyes while it plays; once it has ended, there is
        ((EyeProtectionManager.EyeProtectionListener) list).onEyeProtectTime();
        assertNull(shadowOf(list).getNextStartedActivity());
        await(() -> !shows(list, VideoDialog.class.getName()));
        ((EyeProtectionManager.EyeProtectionListener) list).onEyeProtectTime();
        assertEquals(EyeProtectionActivity.class.getName(), next(list).getComponent().getClassName());

        // a second visit has no guide video; the song button plays the letter song
        Activity again = start(intent);
        PlanetViewMask first = ((PlanetItemView) ((LinearLayout) again.findViewById(R.id.list_container)).getChildAt(0)).getMask();
        await(() -> first.getSplashIndex() == 0);
        assertFalse(shows(again, VideoDialog.class.getName()));
        again.findViewById(R.id.planet_letter_song).performClick();
        assertEquals(server.baseUrl() + "files/media/phonics_letters_1.mp4", video(again));
    }

    private Activity planetContent(int wordIndex) throws Exception {
        return start(new Intent().setClassName(host, VIEW + "PlanetContentActivity")
                .putExtra("level", 1).putExtra("fromPlanet", 0).putExtra("wordIndex", wordIndex));
    }

    private static View firstModel(Activity content) {
        View[] model = new View[1];
        await(() -> (model[0] = content.findViewById(R.id.planet_model_first)) != null && model[0].isAttachedToWindow());
        return model[0];
    }

    @Test
    public void ballContentStoresItsResourcesAndOpensItsGame() throws Exception {
        login("13900000147");
        Activity content = planetContent(0);
        // the ball's resources: Room rows under "s,1" and the zips of the file host
        await(() -> {
            try {
                return Executors.newSingleThreadExecutor().submit(() -> StarkidsDatabase.getInstance()
                        .getPhonicsResourceDataDao().getRecord("s,1", 2, "learn")).get() != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        await(() -> new File(StoragePaths.phonicsResourceDir, "phonics_1000.zip").length() > 0);
        firstModel(content).performClick();
        Intent game = next(content);
        assertEquals("com.evdanix.module_phonics.letter_common.view.LetterCommonLearnActivity", game.getComponent().getClassName());
        assertEquals("s,1", game.getStringExtra("from"));
    }

    @Test
    public void ballNotBoughtSellsTheCourse() throws Exception {
        login("13900000148");
        Activity content = planetContent(2);
        View model = firstModel(content);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        model.performClick();
        await(() -> shows(content, VIEW + "custom.BuyPhonicsCourseDialog"));
    }

    @Test
    public void ballNotReachedSaysUnlockInOrder() throws Exception {
        String phone = "13900000149";
        login(phone);
        server.markPhonicsPaid(phone, 1);
        Activity content = planetContent(2);
        View model = firstModel(content);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        model.performClick();
        await(() -> ShadowToast.getLatestToast() != null && content.getString(R.string.phs_unlock_course_tip).equals(((android.widget.TextView)
                ShadowToast.getLatestToast().getView().findViewById(com.evdanix.module_library.R.id.text_pop_content)).getText().toString()));
    }
}
