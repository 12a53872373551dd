package com.evdanix.module_phonics;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.evdanix.module_library.RecordingTestKit;
import com.evdanix.module_library.application.JumpFail;
import com.evdanix.module_phonics.base.PhonicsApiService;
import com.evdanix.module_phonics.picture_park.bean.MonsterOption;
import com.evdanix.module_phonics.picture_park.view.PictureParkLearnActivity;
import com.evdanix.module_phonics.picture_park.view.PictureParkPlayActivity;
import com.evdanix.module_phonics.picture_park.view.PictureParkPracticeActivity;
import com.evdanix.module_phonics.picture_park.view.PictureParkSpellActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The games of a level-1 picture park (ball "1" of planet 1, stored as "1,1"), opened as the
 * planet content screen's level-1 controller opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureParkGamesTest extends PhonicsServerTest {
    private static final String FROM = "1,1";

    /** A child of a bought level whose letter balls are done, at the picture park: its resources stored and downloaded. */
    private JumpFail enterPark(String phone) throws Exception {
        login(phone);
        server.markPhonicsPaid(phone, 1);
        for (int id = 1000; id < 1403; id += id % 100 == 10 ? 90 : 1) {
            call(phonics().submitStudyInfo(id, 30, 1, 2, 0, 0, ""));
        }
        openBall(1, "1"); // kept under FROM
        // the games' animations draw a frame each 16 ms of the clock the test moves on
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        return Robolectric.buildActivity(JumpFail.class).setup().get();
    }

    private static <T extends Activity> T open(Class<T> screen, Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static View dialog(Activity activity, String name) {
        return activity.getWindow().getDecorView().findViewWithTag("com.evdanix.module_phonics.dialog.settlement_dialog." + name);
    }

    /** Waits for VIEW to be shown and taps it. */
    private static void tap(View view) {
        await(view::isShown);
        view.performClick();
    }

    @Test
    public void learnIsSubmittedThenPracticeCollectsEveryCard() throws Exception {
        JumpFail planet = enterPark("13900001601");
        PictureParkLearnActivity.Companion.skipTo(planet, 1, FROM);
        PictureParkLearnActivity learn = open(PictureParkLearnActivity.class, planet);
        // the letter card flies in from the upper right in three steps, on a straight line to its place
        View card = learn.findViewById(R.id.left_letter);
        boolean[] flew = new boolean[1];
        await(() -> {
            assertEquals(-card.getTranslationX(), card.getTranslationY(), 0.5f);
            flew[0] |= card.getTranslationX() > 0;
            return learn.findViewById(R.id.air_ship_btn).isShown();
        });
        assertTrue(flew[0]);
        // the airship shines twice; each tap on it brings the next letters
        tap(learn.findViewById(R.id.air_ship_btn));
        tap(learn.findViewById(R.id.air_ship_btn));
        await(() -> dialog(learn, "PlayStarSettlementDialog") != null);
        assertEquals(1, (int) server.phonicsStars("13900001601", 1500));
        dialog(learn, "PlayStarSettlementDialog").findViewById(R.id.phs_settlement_next).performClick();

        PictureParkPracticeActivity practice = open(PictureParkPracticeActivity.class, learn);
        practice.setClickAccessPeriod(0);
        int[] letters = {R.id.letter1, R.id.letter2, R.id.letter3};
        int[] circles = {R.id.letter_circle1, R.id.letter_circle2, R.id.letter_circle3};
        String[] rights = {"s", "a", "t", "m"};
        for (int k = 0; k < 4; k++) {
            String right = rights[k];
            View collected = practice.findViewById(new int[] {R.id.container_card1, R.id.container_card2, R.id.container_card3, R.id.container_card4}[k]);
            // the right letter is tapped (a tap before the prompt counts for nothing) until its card is collected
            await(() -> {
                for (int i = 0; i < 3; i++) {
                    TextView letter = practice.findViewById(letters[i]);
                    if (letter.isShown() && letter.getText().toString().equals(right)) practice.findViewById(circles[i]).performClick();
                }
                return collected.getVisibility() == View.VISIBLE;
            });
        }
        // a finished play shows its star
        await(() -> dialog(practice, "EncouragementSettlementDialog") != null || dialog(practice, "PlayStarSettlementDialog") != null);
        assertNotNull(dialog(practice, "PlayStarSettlementDialog"));
        assertEquals(1, (int) server.phonicsStars("13900001601", 1501));
    }

    @Test
    public void playHitsTheMonsterOfEachWord() throws Exception {
        JumpFail planet = enterPark("13900001602");
        PictureParkPlayActivity.Companion.start(planet, FROM, 1);
        PictureParkPlayActivity play = open(PictureParkPlayActivity.class, planet);
        play.setClickAccessPeriod(0);
        await(() -> play.getMTotalPage() > 0);
        int rounds = play.getMTotalPage();
        int[] monsters = {R.id.monster1, R.id.monster2, R.id.monster3, R.id.monster4};
        boolean shuffled = false;
        for (int round = 1; round <= rounds; round++) {
            int r = round;
            await(() -> play.getMState() == r && play.findViewById(R.id.monster4).hasOnClickListeners());
            // the monsters carry the round's options in a shuffled order; the word said is the round's first
            List<? extends Long> options = play.getMData().rounds.get(r - 1);
            List<Long> standing = play.getMOptions().stream().map(MonsterOption::getId).collect(Collectors.toList());
            shuffled |= !standing.equals(options);
            int right = standing.indexOf(options.get(0));
            // a wrong monster shakes; the monster of the word said is shot and flies back
            play.findViewById(monsters[(right + 1) % 4]).performClick();
            play.findViewById(monsters[right]).performClick();
        }
        assertTrue(shuffled);
        await(() -> dialog(play, "EncouragementSettlementDialog") != null || dialog(play, "PlayStarSettlementDialog") != null);
        assertNotNull(dialog(play, "PlayStarSettlementDialog"));
        assertEquals(1, (int) server.phonicsStars("13900001602", 1503));
    }

    @Test
    public void spellReadsEachCardIntoTheCardBag() throws Exception {
        JumpFail planet = enterPark("13900001603");
        PictureParkSpellActivity.Companion.skipTo(planet, FROM, 1);
        PictureParkSpellActivity spell = open(PictureParkSpellActivity.class, planet);
        // the cards are shown, read, flipped and shuffled before they can be picked
        await(() -> spell.findViewById(R.id.word_card_one).hasOnClickListeners());
        LottieAnimationView bag = spell.findViewById(R.id.card_bag);
        for (int id : new int[] {R.id.word_card_one, R.id.word_card_two, R.id.word_card_four, R.id.word_card_five}) {
            View card = spell.findViewById(id);
            // the child will read the word aloud, then fall silent
            RecordingTestKit.microphone(8000, 1500);
            // picked (a pick while the last card goes to the bag counts for nothing) and shown until the child is to read it
            await(() -> {
                card.performClick();
                return spell.getSpeechEvaluatorController().isEvaluating();
            });
            // the word is scored and the card goes to the bag
            RecordingTestKit.await(() -> card.getVisibility() == View.INVISIBLE);
            // into the bag, which shows
            assertTrue(bag.isShown() && bag.getComposition() != null);
        }
        await(() -> server.phonicsStars("13900001603", 1502) != null);
        awaitCardsInBag(1, 4);
    }
}
