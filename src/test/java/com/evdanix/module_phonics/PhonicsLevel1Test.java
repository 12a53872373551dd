/*
 * Opens the level-1 letter games as the planet content page opens them and checks what each one
 * submits, where its settlement leads, and how its back button and animations behave. Most tests
 * log in, open ball "s" of level 1 to get the "from" value, and then build a game with the extras
 * that page's controller sets. open() fills in the component, so tests can pass bare intents. The
 * longest test plays a whole ball from the planet content page and uses the helper methods to find
 * the highlighted model, tap it and play the learn and letter games. It ends by checking that the
 * planet list and the next ball pick up the progress.
 */
package com.evdanix.module_phonics;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.evdanix.module_library.db.StarkidsDatabase;
import com.evdanix.module_library.db.entity.PhonicsResource;
import com.evdanix.module_library.media.controller.PlayerControllerUI;
import com.evdanix.module_library.retrofit.rxjava.RxRequestFactory;
import com.evdanix.module_library.utils.ActivityIntents;
import com.evdanix.module_library.widget.StarKidsConstraintLayout;
import com.evdanix.module_phonics.bean.PhonicsResourceData;
import com.evdanix.module_phonics.controller.PhonicsResourceManager;
import com.evdanix.module_phonics.dialog.PhonicsBackDialog;
import com.evdanix.module_phonics.dialog.PhonicsLoadingDialog;
import com.evdanix.module_phonics.entrance.service.PlanetContentService;
import com.evdanix.module_phonics.entrance.view.PlanetContentActivity;
import com.evdanix.module_phonics.entrance.view.PlanetContentFragment;
import com.evdanix.module_phonics.entrance.view.PlanetListActivity;
import com.evdanix.module_phonics.entrance.view.custom.PlanetItemView;
import com.evdanix.module_phonics.entrance.view.custom.PlanetViewMask;
import com.evdanix.module_phonics.letter_common.view.LetterCommonLearnActivity;
import com.evdanix.module_phonics.letter_more.view.ForeignTeacherActivity;
import com.evdanix.module_phonics.letter_phonetic.view.LetterPhoneticPlayActivity;
import com.evdanix.module_phonics.letter_sound.bean.LetterInfo;
import com.evdanix.module_phonics.letter_sound.view.LetterSoundPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import java.util.List;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The level-1 games, opened as the planet content page opens them: its ball's resources stored in
 * Room and downloaded, the extras its level-1 controller puts.
 */
@RunWith(RobolectricTestRunner.class)
public class PhonicsLevel1Test extends PhonicsServerTest {

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // the games' looping animations draw a frame each 16 ms of the clock the test moves on
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // setClass changes the caller's intent in place, so the same intent object ends up aimed
        // at the screen built here.
        return Robolectric.buildActivity(screen, intent.setClass(host, screen)).setup().get();
    }

    private static View dialog(Activity activity, String name) {
        // Settlement dialogs are tagged with their full class name; only the simple name is passed
        // in.
        return activity.getWindow().getDecorView().findViewWithTag("com.evdanix.module_phonics.dialog.settlement_dialog." + name);
    }

    @Test
    public void letterLearnIsSubmittedAndGoesOnToTheLetterGame() throws Exception {
        login("13900001501");
        String from = openBall(1, "s");
        LetterCommonLearnActivity learn = open(LetterCommonLearnActivity.class, new Intent()
                .putExtra("from", from).putExtra("fromModel", 2).putExtra("Level", 1));
        // Every test that taps this screen first sets its click access period to 0.
        learn.setClickAccessPeriod(0);
        View big = learn.findViewById(R.id.big_letter_mask_view);
        await(() -> big.getVisibility() == View.VISIBLE);
        // Tapping the big letter must show the next button straight away, with no wait.
        big.performClick();
        View next = learn.findViewById(R.id.next_image_view);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        await(() -> dialog(learn, "PlayStarSettlementDialog") != null);
        // The letter learn (fromModel 2) is stored under unit 1000 with one star.
        assertEquals(1, (int) server.phonicsStars("13900001501", 1000));
        dialog(learn, "PlayStarSettlementDialog").findViewById(R.id.phs_settlement_next).performClick();
        Intent started = shadowOf(learn).getNextStartedActivity();
        assertEquals(LetterSoundPlayActivity.class.getName(), started.getComponent().getClassName());
        // The next screen is the letter game, and it must keep the same "from".
        assertEquals(from, started.getStringExtra("from"));
    }

    @Test
    public void letterLearnGuidesOnlyTheFirstVisit() throws Exception {
        login("13900001505");
        String from = openBall(1, "s");
        // The same intent is reused for both visits; the second visit sees whatever the first one
        // stored.
        Intent intent = new Intent().putExtra("from", from).putExtra("fromModel", 2).putExtra("Level", 1);
        ShadowChoreographer.setPaused(true);
        for (boolean first : new boolean[] {true, false}) {
            // Two separate controllers are built so the second visit is a fresh activity, with the
            // first fully destroyed in between.
            org.robolectric.android.controller.ActivityController<LetterCommonLearnActivity> page =
                    Robolectric.buildActivity(LetterCommonLearnActivity.class, intent.setClass(host, LetterCommonLearnActivity.class)).setup();
            View big = page.get().findViewById(R.id.big_letter_mask_view);
            await(() -> big.getVisibility() == View.VISIBLE);
            // the first time the guide is shown and the screen waits for a tap on it
            assertEquals(first, page.get().findViewById(R.id.instruction_view).getVisibility() == View.VISIBLE);
            // While the guide waits for its tap, the root layout takes no other clicks; on the
            // second visit it is enabled.
            assertEquals(!first, ((StarKidsConstraintLayout) page.get().findViewById(R.id.root_constraintLayout)).clickEnable);
            page.pause().stop().destroy();
        }
    }

    @Test
    public void letterSoundLearnGoesOnToTheLetterSoundGame() throws Exception {
        login("13900001502");
        String from = openBall(1, "s");
        LetterCommonLearnActivity learn = open(LetterCommonLearnActivity.class, new Intent()
                .putExtra("from", from).putExtra("fromModel", 1).putExtra("Level", 1));
        learn.setClickAccessPeriod(0);
        View small = learn.findViewById(R.id.small_letter_mask_view);
        await(() -> small.getVisibility() == View.VISIBLE);
        small.performClick();
        learn.findViewById(R.id.next_image_view).performClick();
        await(() -> dialog(learn, "PlayStarSettlementDialog") != null);
        // Only the presence of a record for unit 1003 is checked, not its star count.
        assertNotNull(server.phonicsStars("13900001502", 1003));
        dialog(learn, "PlayStarSettlementDialog").findViewById(R.id.phs_settlement_next).performClick();
        Intent started = shadowOf(learn).getNextStartedActivity();
        assertEquals(LetterPhoneticPlayActivity.class.getName(), started.getComponent().getClassName());
        // the phoneme game plays its own resource (play, content 1): its right letters take their sound along
        LetterPhoneticPlayActivity game = open(LetterPhoneticPlayActivity.class, started);
        // A click listener on placeholder 3 shows that the phoneme game has loaded its letters.
        await(() -> game.findViewById(R.id.phs_letter_place_holder_3).hasOnClickListeners());
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land") // the game's layout places its letters only on a landscape screen
    public void letterGameEndsWhenEveryRightLetterIsInTheShip() throws Exception {
        login("13900001503");
        String from = openBall(1, "s");
        LetterSoundPlayActivity game = open(LetterSoundPlayActivity.class, new Intent().putExtra("from", from).putExtra("Level", 1));
        game.setClickAccessPeriod(0);
        View wrong = game.findViewById(R.id.phs_letter_place_holder_1);
        await(wrong::hasOnClickListeners);
        // Placeholders 1 and 2 hold wrong letters: tapping placeholder 1 hides it, and placeholder
        // 2 is left untapped until the end.
        wrong.performClick();
        await(() -> wrong.getVisibility() == View.INVISIBLE);
        // Placeholders 3 to 8 are the six right letters; each one tapped flies into the ship.
        for (int id : new int[] {R.id.phs_letter_place_holder_3, R.id.phs_letter_place_holder_4, R.id.phs_letter_place_holder_5,
                R.id.phs_letter_place_holder_6, R.id.phs_letter_place_holder_7, R.id.phs_letter_place_holder_8}) {
            View right = game.findViewById(id);
            right.performClick();
            await(() -> right.getVisibility() == View.INVISIBLE);
            // it flew to the ship's target, centred on it
            View target = game.findViewById(R.id.target_view);
            // The expected position uses whole-pixel integer division of the width, so an odd
            // width such as 41 halves to 20 while true centring gives 20.5; the 0.5 tolerance
            // covers that difference.
            assertEquals(target.getX() - right.getWidth() / 2, right.getX(), 0.5f);
            assertEquals(target.getY() - right.getHeight() / 2, right.getY(), 0.5f);
        }
        // the wrong letter left fades, the ship flies out with the letters and the game closes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(game::isFinishing);
        // The untapped wrong letter must have faded fully out.
        assertEquals(0f, game.findViewById(R.id.phs_letter_place_holder_2).getAlpha(), 0f);
    }

    @Test
    public void shipStopsFloatingWhenTheLetterGameIsLeftMidRound() throws Exception {
        login("13900001531");
        String from = openBall(1, "s");
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        ActivityController<LetterSoundPlayActivity> game = Robolectric.buildActivity(LetterSoundPlayActivity.class,
                new Intent(host, LetterSoundPlayActivity.class).putExtra("from", from).putExtra("Level", 1)).setup();
        View ship = game.get().findViewById(R.id.ship_lottie_view);
        float start = ship.getTranslationY();
        // The ship floats on its own, so its translation changes once frames are drawn.
        await(() -> ship.getTranslationY() != start);
        game.pause().stop().destroy();
        float left = ship.getTranslationY();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the game is destroyed, a further second of looper time must not move the ship.
        assertEquals(left, ship.getTranslationY(), 0f);
    }

    /** Taps the first model of lesson LESSON (1: letter, 2: letter sound) of the planet content once it is open; the screen it starts. */
    private Intent tapFirstModel(PlanetContentActivity content, int lesson) {
        // The lambda needs an effectively final variable, so the found view is passed out through
        // a one-element array.
        View[] model = new View[1];
        await(() -> {
            for (Fragment f : content.getSupportFragmentManager().getFragments()) {
                // A model counts only once the fragment for that lesson ("state" argument) has its
                // first freeze overlay GONE, meaning the model is unlocked.
                if (f instanceof PlanetContentFragment && f.getArguments().getInt("state") == lesson && f.getView() != null
                        && f.getView().findViewById(R.id.planet_freeze_first).getVisibility() == View.GONE) model[0] = f.getView().findViewById(R.id.planet_model_first);
            }
            return model[0] != null && model[0].isAttachedToWindow();
        });
        model[0].performClick();
        Intent[] next = new Intent[1];
        // The started intent is polled for, since the tap may start the next screen only after a
        // later looper turn.
        await(() -> (next[0] = shadowOf(content).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The letter learn played (its letter MASK tapped, then next) to its settlement's next: the screen it starts. */
    private Intent learnLetter(Intent started, int mask) {
        // The intent started from the planet content page already carries the controller's extras,
        // so it is opened unchanged.
        LetterCommonLearnActivity learn = open(LetterCommonLearnActivity.class, started);
        learn.setClickAccessPeriod(0);
        View letter = learn.findViewById(mask);
        await(() -> letter.getVisibility() == View.VISIBLE);
        letter.performClick();
        learn.findViewById(R.id.next_image_view).performClick();
        await(() -> dialog(learn, "PlayStarSettlementDialog") != null);
        dialog(learn, "PlayStarSettlementDialog").findViewById(R.id.phs_settlement_next).performClick();
        return shadowOf(learn).getNextStartedActivity();
    }

    /** Waits until the planet content highlights model MODEL (0-2, grown 1.5 times) of lesson LESSON, and no other. */
    private static void highlights(PlanetContentActivity content, int lesson, int model) {
        int[] ids = {R.id.planet_model_first, R.id.planet_model_second, R.id.planet_model_third};
        await(() -> {
            String shown = "";
            for (Fragment f : content.getSupportFragmentManager().getFragments()) {
                if (!(f instanceof PlanetContentFragment) || f.getView() == null) continue;
                // Each model whose scale exceeds 1 adds "lesson:index " to the string; for lesson
                // 1 and model 2, only "1:2 " matches, so a second highlighted model or none keeps
                // the wait going.
                for (int i = 0; i < 3; i++) if (f.getView().findViewById(ids[i]).getScaleX() > 1) shown += f.getArguments().getInt("state") + ":" + i + " ";
            }
            return shown.equals(lesson + ":" + model + " ");
        });
    }

    /** Every right letter of the letter-picking game put in the ship, until the game closes (it reports nothing). */
    private void playLetterGame(LetterSoundPlayActivity game) {
        game.setClickAccessPeriod(0);
        await(() -> game.findViewById(R.id.phs_letter_place_holder_1).hasOnClickListeners());
        // The game's own letter list tells right letters from wrong ones, so this helper works for
        // any letter set.
        for (LetterInfo letter : game.getMLetterInformationList()) {
            if (letter.isError()) continue;
            letter.getView().performClick();
            await(() -> letter.getView().getVisibility() == View.INVISIBLE);
        }
        // The game closes by itself once the last right letter is in.
        await(game::isFinishing);
    }

    @Test
    public void ballIsPlayedThroughItsLetterGamesAndTheNextBallOpens() throws Exception {
        String phone = "13900001506";
        login(phone);
        server.markPhonicsPaid(phone, 1);
        openBall(1, "s");
        // wordIndex 0 selects the planet's first ball; the same extras with wordIndex 1 open the
        // next ball at the end.
        ActivityController<PlanetContentActivity> content = Robolectric.buildActivity(PlanetContentActivity.class,
                new Intent(host, PlanetContentActivity.class).putExtra("level", 1).putExtra("fromPlanet", 0).putExtra("wordIndex", 0)).setup();
        // a fresh ball highlights its first game, the letter learn; its settlement opens the letter game, which ends without a report
        highlights(content.get(), 1, 0);
        Intent game = learnLetter(tapFirstModel(content.get(), 1), R.id.big_letter_mask_view);
        playLetterGame(open(LetterSoundPlayActivity.class, game));
        // back on the planet content, the letter writing is due, then the next lesson opens
        content.pause().resume();
        highlights(content.get(), 1, 2);
        // The writing game is reported directly under unit 1002 rather than played.
        call(phonics().submitStudyInfo(1002, 30, 1, 3, 0, 0, ""));
        content.pause().resume();
        highlights(content.get(), 2, 0);
        // LetterPhoneticPlayActivity is passed where a LetterSoundPlayActivity is expected, so it
        // must be a subclass and plays the same way.
        playLetterGame(open(LetterPhoneticPlayActivity.class, learnLetter(tapFirstModel(content.get(), 2), R.id.small_letter_mask_view)));
        // the other games of the ball report their stars (letter say, the word games, the teacher's videos), each highlighting the next
        int[][] next = {{1005, 2, 2}, {1006, 3, 0}, {1007, 3, 1}, {1008, 3, 2}, {1009, 4, 0}, {1010, 4, 1}};
        for (int i = 0; i < next.length; i++) {
            content.pause().resume();
            highlights(content.get(), next[i][1], next[i][2]);
            call(phonics().submitStudyInfo(next[i][0], 30, 1, 3, 0, 0, ""));
        }
        ActivityIntents.PlanetListLauncher.launch(host, 1, false);
        Activity list = open(PlanetListActivity.class, shadowOf(host).getNextStartedActivity());
        PlanetViewMask planet = ((PlanetItemView) ((LinearLayout) list.findViewById(R.id.list_container)).getChildAt(0)).getMask();
        // Splash index 1 on the first planet's mask shows that one ball of that planet is now
        // done.
        await(() -> planet.getSplashIndex() == 1);
        // the next ball opens at its first game
        highlights(Robolectric.buildActivity(PlanetContentActivity.class, new Intent(host, PlanetContentActivity.class)
                .putExtra("level", 1).putExtra("fromPlanet", 0).putExtra("wordIndex", 1)).setup().get(), 1, 0);
    }

    @Test
    public void foreignTeacherVideoIsRecordedWhenLeft() throws Exception {
        login("13900001504");
        String from = openBall(1, "s");
        ForeignTeacherActivity teacher = open(ForeignTeacherActivity.class, new Intent()
                .putExtra("from", from).putExtra("template", "practice"));
        PlayerControllerUI player = teacher.findViewById(R.id.class_player);
        // A positive total length means the video loaded; no view tagged "tag_error" means the
        // player shows no error.
        await(() -> player.getController().getPlayer().getVideoTotalMillions() > 0);
        assertNull(player.findViewWithTag("tag_error"));
        teacher.findViewById(R.id.video_back).performClick();
        await(teacher::isFinishing);
        // Leaving the video must still store unit 1009, with zero stars.
        assertEquals(0, (int) server.phonicsStars("13900001504", 1009));
    }

    @Test
    public void backButtonAsksBeforeLeavingTheGameAndLeavesTheLearnPage() throws Exception {
        login("13900001530");
        String from = openBall(1, "s");
        LetterSoundPlayActivity game = open(LetterSoundPlayActivity.class, new Intent().putExtra("from", from).putExtra("Level", 1));
        View decor = game.getWindow().getDecorView();
        // The back button is tapped only after the loading dialog, tagged by its class name, has
        // gone.
        await(() -> decor.findViewWithTag(PhonicsLoadingDialog.class.getName()) == null);
        game.findViewById(R.id.img_back).performClick();
        // In the game, back first opens the back dialog, and only its exit button finishes the
        // screen.
        decor.findViewWithTag(PhonicsBackDialog.class.getName()).findViewById(R.id.phs_back_exit).performClick();
        assertTrue(game.isFinishing());
        // the learn page asks nothing: its button leaves as its back key does
        LetterCommonLearnActivity learn = open(LetterCommonLearnActivity.class, new Intent()
                .putExtra("from", from).putExtra("fromModel", 2).putExtra("Level", 1));
        await(() -> learn.getWindow().getDecorView().findViewWithTag(PhonicsLoadingDialog.class.getName()) == null);
        // On the learn page, the back button finishes the screen at once, with no dialog.
        learn.findViewById(R.id.img_back).performClick();
        assertTrue(learn.isFinishing());
    }
}
