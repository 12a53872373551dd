package com.evdanix.module_phonics;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.evdanix.module_library.db.StarkidsDatabase;
import com.evdanix.module_library.db.entity.PhonicsResource;
import com.evdanix.module_library.retrofit.rxjava.RxRequestFactory;
import com.evdanix.module_phonics.bean.PhonicsResourceData;
import com.evdanix.module_phonics.controller.PhonicsResourceManager;
import com.evdanix.module_phonics.controller.PhonicsSpeechEvaluatorController;
import com.evdanix.module_phonics.entrance.service.PlanetContentService;
import com.evdanix.module_phonics.letter_more.view.ForeignTeacherActivity;
import com.evdanix.module_phonics.word.view.PlayEnterActivity;
import com.evdanix.module_phonics.word.view.WordLearnActivity;
import com.evdanix.module_phonics.word.view.WordPlayCollectActivity;
import com.evdanix.module_phonics.word.view.WordPlayFollowActivity;
import com.evdanix.module_phonics.word.view.WordReadActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Executors;

import static com.evdanix.module_library.RecordingTestKit.microphone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The level-1 word games, opened as the planet content page's level-1 controller opens them: the
 * ball's resources stored in Room and downloaded, the extras its skipTo puts.
 */
@RunWith(RobolectricTestRunner.class)
public class PhonicsWordTest extends PhonicsServerTest {

    /** The device runs the views' slide-in animations (the microphone's) as it draws them. */
    @Before
    public void runViewAnimations() {
        ShadowView.setUseRealViewAnimations(true);
    }

    @After
    public void stopViewAnimations() {
        ShadowView.setUseRealViewAnimations(false);
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        return Robolectric.buildActivity(screen, intent.setClass(host, screen)).setup().get();
    }

    private static View dialog(Activity activity, String name) {
        return activity.getWindow().getDecorView().findViewWithTag("com.evdanix.module_phonics.dialog.settlement_dialog." + name);
    }

    @Test
    public void wordsReadAloudAreScoredAndTheTeacherFollows() throws Exception {
        login("13900001521");
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        String from = openBall(1, "s");
        WordReadActivity read = open(WordReadActivity.class, new Intent().putExtra("from", from).putExtra("Level", 1));
        View record = read.findViewById(R.id.word_read_microphone).findViewById(R.id.kp_record);
        // "s" has two words (sister, fish): each is said once, loud enough to pass
        for (int word = 0; word < 2; word++) {
            // the microphone shows its finger once the guides were played
            await(() -> read.findViewById(R.id.word_read_microphone).findViewById(R.id.kp_finger).getVisibility() == View.VISIBLE);
            PhonicsSpeechEvaluatorController speech = read.getSpeechEvaluatorController();
            microphone(5000, 2500);
            await(() -> {
                record.performClick();
                return speech.isEvaluating();
            });
            int passed = word + 1;
            await(() -> speech.passedCount() == passed);
        }
        // its reading time goes into the bands of spoken scores, which give a few seconds one star
        await(() -> dialog(read, "ScoreStarSettlementDialog") != null);
        assertEquals(1, (int) server.phonicsStars("13900001521", 1008));
        dialog(read, "ScoreStarSettlementDialog").findViewById(R.id.phs_settlement_next).performClick();
        Intent teacher = shadowOf(read).getNextStartedActivity();
        assertEquals(ForeignTeacherActivity.class.getName(), teacher.getComponent().getClassName());
        assertEquals("practice", teacher.getStringExtra("template"));
    }

    /** The screen the game started last, opened the way it was started. */
    private Activity next(Activity from, Class<? extends Activity> expected) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return open(expected, started);
    }

    /** The play's star dialog, once shown: its next button. */
    private static void settle(Activity game) {
        await(() -> dialog(game, "PlayStarSettlementDialog") != null);
        dialog(game, "PlayStarSettlementDialog").findViewById(R.id.phs_settlement_next).performClick();
    }

    @Test
    @Config(qualifiers = "land")
    public void learnedWordsLeadToTheCollectingGame() throws Exception {
        login("13900001522");
        String from = openBall(1, "s");
        WordLearnActivity learn = open(WordLearnActivity.class, new Intent().putExtra("from", from).putExtra("Level", 1));
        learn.setClickAccessPeriod(0);
        View light = learn.findViewById(R.id.word_read_letter_light);
        View nextWord = learn.findViewById(R.id.word_next);
        // each word: the letter flies in and lights up, a tap puts it into the word's gap
        for (int word = 0; word < 2; word++) {
                await(() -> light.getVisibility() == View.VISIBLE);
            learn.findViewById(R.id.word_read_letter).performClick();
            await(() -> nextWord.getVisibility() == View.VISIBLE);
            nextWord.performClick();
        }
        settle(learn);
        assertNotNull(server.phonicsStars("13900001522", 1006));
        // the word game of the ball is the collecting one
        Activity enter = next(learn, PlayEnterActivity.class);
        await(() -> shadowOf(enter).peekNextStartedActivity() != null);
        WordPlayCollectActivity game = (WordPlayCollectActivity) next(enter, WordPlayCollectActivity.class);
        // its first word shows with two wrong ones beside it
        await(() -> ((android.widget.TextView) game.findViewById(R.id.word_play_word_panel1)).getText().length() > 0);
    }

    @Test
    public void followingGameEndsAtHomeAndGoesOnToReading() throws Exception {
        login("13900001523");
        // the second ball opens once the child finished every game of the first
        for (int step = 0; step < 11; step++) call(phonics().submitStudyInfo(1000 + step, 60, 0, 3, 0, 0, ""));
        String from = openBall(1, "a");
        PlayEnterActivity enter = open(PlayEnterActivity.class, new Intent().putExtra("from", from).putExtra("Level", 1).putExtra("playType", 1));
        await(() -> shadowOf(enter).peekNextStartedActivity() != null);
        WordPlayFollowActivity game = (WordPlayFollowActivity) next(enter, WordPlayFollowActivity.class);
        int[] animals = {R.id.word_play_child1, R.id.word_play_child2, R.id.word_play_child3};
        // three words of "a" (dad, baby, cat): the animal holding the word said follows when tapped
        for (int word = 0; word < 3; word++) {
            int said = word;
            await(() -> {
                for (int id : animals) game.findViewById(id).performClick();
                return game.getCurWord() > said;
            });
        }
        settle(game);
        // the parents who led the children home show
        assertNotNull(game.<LottieAnimationView>findViewById(R.id.word_play_parents).getComposition());
        assertNotNull(server.phonicsStars("13900001523", 1107));
        next(game, WordReadActivity.class);
    }
}
