package com.evdanix.module_phonics;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.evdanix.launcher.HostServices;
import com.evdanix.module_library.RecordingTestKit;
import com.evdanix.module_library.application.JumpFail;
import com.evdanix.module_phonics.have_a_exam_level2.view.ReadActivity;
import com.evdanix.module_phonics.sub_study_info.view.SubStudyInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The level-2 card-reading exam of letter ball "a1" (planet 8), opened as the spelling game's CardFlyAnimation opens it. */
@RunWith(RobolectricTestRunner.class)
public class Level2ExamTest extends PhonicsServerTest {
    private static final String FROM = "a1,8";

    @After
    public void clearMicrophone() {
        ShadowAudioRecord.clearSource();
    }

    /** Logs in and stores the level's common resource and the ball's resources as the planet content screen does. */
    private void enterPlanet(String phone) throws Exception {
        login(phone);
        commonResource(2);
        openBall(8, "a1");
    }

    /** PHONE's exam, opened as the spelling game opens it, once its speech evaluation is ready. */
    private ReadActivity openExam(String phone) throws Exception {
        enterPlanet(phone);
        JumpFail spell = Robolectric.buildActivity(JumpFail.class).setup().get();
        ReadActivity.Companion.start(spell, FROM, 2);
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(spell).getNextStartedActivity()) != null);
        ReadActivity read = Robolectric.buildActivity(ReadActivity.class, next[0]).setup().get();
        await(() -> read.getSpeechEvaluatorController() != null);
        return read;
    }

    /** Taps the microphone until READ evaluates a take (it takes the tap once the guide and the card's word have played). */
    private static void record(ReadActivity read) {
        await(() -> {
            read.findViewById(R.id.kp_record).performClick();
            return read.getSpeechEvaluatorController().isEvaluating();
        });
    }

    @Test
    public void cardsReadAloudAreScoredCollectedAndTheResultShows() throws Exception {
        ReadActivity read = openExam("13900000263");
        Intent[] next = new Intent[1];
        int cards = read.getWordCardInfoList().size();
        // the child keeps silent on the first card: once its score has shown, the card is to be read again
        RecordingTestKit.microphone(6000, 0);
        record(read);
        // the mark, the guide and the card's word played again last 3 s each
        HostServices.soundsLast(3000);
        View score = read.findViewById(R.id.score_lottie);
        await(() -> !read.getSpeechEvaluatorController().isEvaluating() && score.getVisibility() != View.VISIBLE);
        assertEquals(0, read.getCurrentEvaluateCardIndex());
        // a tap while the word plays again (from 3 s to 6 s) records nothing; once the word has ended it records
        View microphone = read.findViewById(R.id.kp_record);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        microphone.performClick();
        assertFalse("a tap recorded while the word played", read.getSpeechEvaluatorController().isEvaluating());
        RecordingTestKit.microphone(6000, 1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        microphone.performClick();
        assertTrue("a tap after the word recorded nothing", read.getSpeechEvaluatorController().isEvaluating());
        HostServices.soundsLast(100);
        for (int i = 0; i < cards; i++) {
            int card = i;
            RecordingTestKit.microphone(6000, 1500);
            // the child taps the microphone once the guide and the card's word have played (again, for a retry)
            record(read);
            await(() -> card == cards - 1 || read.getCurrentEvaluateCardIndex() > card);
        }
        await(() -> (next[0] = shadowOf(read).getNextStartedActivity()) != null);
        assertEquals(SubStudyInfoActivity.class.getName(), next[0].getComponent().getClassName());
        // every card read aloud in the end: full stars
        assertEquals(3, next[0].getIntExtra("star", 0));
        awaitCardsInBag(2, cards);
        Activity result = Robolectric.buildActivity(SubStudyInfoActivity.class, next[0]).setup().get();
        assertTrue(result.findViewById(R.id.sub_study_next).isShown());
    }

    @Test
    public void cardsLeftSilentEarnFewerStarsThanCardsReadAloud() throws Exception {
        ReadActivity read = openExam("13900000265");
        Intent[] next = new Intent[1];
        // each card is left silent twice, after which it counts with its score of 0
        RecordingTestKit.microphone(6000, 0);
        View score = read.findViewById(R.id.score_lottie);
        for (int i = 0; i < 2 * read.getWordCardInfoList().size(); i++) {
            record(read);
            await(() -> !read.getSpeechEvaluatorController().isEvaluating() && score.getVisibility() != View.VISIBLE);
        }
        await(() -> (next[0] = shadowOf(read).getNextStartedActivity()) != null);
        assertEquals(1, next[0].getIntExtra("star", 0));
    }
}
