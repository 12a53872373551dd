package com.evdanix.module_phonics;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieComposition;
import com.evdanix.module_library.application.JumpFail;
import com.evdanix.module_library.widget.StarKidsConstraintLayout;
import com.evdanix.module_phonics.dialog.PhonicsBackDialog;
import com.evdanix.module_phonics.dialog.PhonicsLoadingDialog;
import com.evdanix.module_phonics.have_a_exam_level2.view.ReadActivity;
import com.evdanix.module_phonics.have_a_spell_level2.bean.LetterInfo;
import com.evdanix.module_phonics.have_a_spell_level2.bean.Level2SpellData;
import com.evdanix.module_phonics.have_a_spell_level2.view.Level2HaveSpellActivity;
import com.evdanix.module_phonics.have_a_spell_level2.view.Level2PracticeActivity;
import com.evdanix.module_phonics.picture_park.view.PictureParkLearnActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The level-2 spelling games of letter ball "a1" (planet 8, stored as "a1,8"), opened as the level-2 planet controller opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class Level2SpellTest extends PhonicsServerTest {
    private static final String FROM = "a1,8";

    /** Logs in and stores the level's common resource and the ball's resources as the planet content screen does. */
    private void enterPlanet(String phone) throws Exception {
        login(phone);
        commonResource(2);
        openBall(8, "a1");
        // the games' looping animations (the airship, the star dialog) draw a frame each 16 ms of the clock the test moves on
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    /** The screen of class C that PAGE started. */
    private <T extends Activity> T next(Activity page, Class<T> c) {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(page).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(c, next[0]).setup().get();
    }

    /** Taps V once the page TAKES_TAPS, again each second until it took the tap (the page takes one tap a second, by the clock). */
    private static void tap(BooleanSupplier takesTaps, View v) {
        await(takesTaps);
        await(() -> {
            v.performClick();
            return !takesTaps.getAsBoolean();
        });
    }

    /** The spelling game's word parts and the circles a tap takes them by. */
    private static final int[] PARTS = {R.id.letter1, R.id.letter2, R.id.letter3, R.id.letter4, R.id.letter5, R.id.letter6};
    private static final int[] CIRCLES = {R.id.letter_circle1, R.id.letter_circle2, R.id.letter_circle3, R.id.letter_circle4, R.id.letter_circle5, R.id.letter_circle6};

    /** PHONE's spelling game of the planet, open and taking taps. */
    private Level2HaveSpellActivity openSpell(String phone) throws Exception {
        enterPlanet(phone);
        JumpFail planet = Robolectric.buildActivity(JumpFail.class).setup().get();
        Level2HaveSpellActivity.Companion.start(planet, FROM, 2);
        Level2HaveSpellActivity spell = next(planet, Level2HaveSpellActivity.class);
        await(spell::isScreenClickable);
        return spell;
    }

    /** Taps WORD's two right parts, so its card flies to the card slots. */
    private static void spellWord(Level2HaveSpellActivity spell, Level2SpellData word) {
        for (int i = 0; i < 6; i++) {
            String right = i < 3 ? word.getLeftCorrectWord() : word.getRightCorrectWordFamily();
            if (right.contentEquals(spell.<TextView>findViewById(PARTS[i]).getText())) tap(spell::isScreenClickable, spell.findViewById(CIRCLES[i]));
        }
    }

    /** The result dialog of PAGE, once shown: the play's star or encouragement. */
    private static View settlement(Activity page, String dialog) {
        return page.getWindow().getDecorView().findViewWithTag("com.evdanix.module_phonics.dialog.settlement_dialog." + dialog);
    }

    @Test
    public void learnPlayedToItsEndOpensThePractice() throws Exception {
        enterPlanet("13900000264");
        JumpFail planet = Robolectric.buildActivity(JumpFail.class).setup().get();
        PictureParkLearnActivity.Companion.skipTo(planet, 2, FROM);
        PictureParkLearnActivity learn = next(planet, PictureParkLearnActivity.class);
        // each turn of the airship it shines twice for a tap, until the ball's words are learnt
        View ship = learn.findViewById(R.id.air_ship_btn);
        View decor = learn.getWindow().getDecorView();
        await(() -> {
            if (ship.isShown()) ship.performClick();
            return decor.findViewById(R.id.phs_settlement_next) != null;
        });
        assertNotNull(settlement(learn, "PlayStarSettlementDialog"));
        assertEquals(1, (int) server.phonicsStars("13900000264", 8000));
        decor.findViewById(R.id.phs_settlement_next).performClick();
        Intent practice = shadowOf(learn).getNextStartedActivity();
        assertEquals(Level2PracticeActivity.class.getName(), practice.getComponent().getClassName());
        assertEquals(FROM, practice.getStringExtra("from"));
        assertEquals(2, practice.getIntExtra("Level", 0));
    }

    /** The picture on the airship's image asset ID, once one was put there. */
    private static Bitmap shipPicture(Level2PracticeActivity practice, String id) {
        LottieComposition ship = practice.getShipLottieViewFrom().getComposition();
        return ship == null ? null : ship.getImages().get(id).getBitmap();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void practicePlayedToItsEndFadesTheWrongFamiliesAndFliesTheRightOnesToTheAirship() throws Exception {
        enterPlanet("13900000261");
        JumpFail planet = Robolectric.buildActivity(JumpFail.class).setup().get();
        // a first visit, left with the back dialog (both its buttons read whole)
        Level2PracticeActivity.Companion.skipTo(planet, FROM, 2);
        Level2PracticeActivity left = next(planet, Level2PracticeActivity.class);
        View decor = left.getWindow().getDecorView();
        // the back button asks once the loading dialog has gone
        await(() -> shipPicture(left, "image_8") != null && decor.findViewWithTag(PhonicsLoadingDialog.class.getName()) == null);
        left.findViewById(R.id.img_back).performClick();
        View back = decor.findViewWithTag(PhonicsBackDialog.class.getName());
        await(() -> back.findViewById(R.id.phs_back_continue).isShown());
        assertEquals(1, back.<TextView>findViewById(R.id.phs_back_exit).getLineCount());
        assertEquals(1, back.<TextView>findViewById(R.id.phs_back_continue).getLineCount());
        back.findViewById(R.id.phs_back_exit).performClick();
        assertTrue(left.isFinishing());
        // opened again, the round's picture comes onto the airship
        Level2PracticeActivity.Companion.skipTo(planet, FROM, 2);
        Level2PracticeActivity practice = next(planet, Level2PracticeActivity.class);
        StarKidsConstraintLayout root = practice.findViewById(R.id.root_constraintLayout);
        await(() -> practice.mLetterInformationList != null && shipPicture(practice, "image_8") != null);
        // on a first game the guide shows, after the guide voice, until the child taps the screen
        await(() -> root.clickEnable || root.hasOnClickListeners());
        root.performClick();
        // a wrong family fades away and does not count
        View wrong = practice.mLetterInformationList.get(0).getView();
        tap(() -> root.clickEnable, wrong);
        await(() -> wrong.getVisibility() == View.INVISIBLE);
        // two rounds (the second with other families on the shuffled letters): each right family flies to the airship
        for (int round = 0; round < 2; round++) {
            List<LetterInfo> letters = practice.mLetterInformationList;
            assertEquals(round == 0 ? "ad" : "aby", letters.get(2).getText());
            for (LetterInfo l : letters) {
                if (!l.isWrong()) tap(() -> root.clickEnable, l.getView());
            }
            await(() -> settlement(practice, "PlayStarSettlementDialog") != null || settlement(practice, "EncouragementSettlementDialog") != null
                    || practice.mLetterInformationList != letters);
        }
        // the second round's picture came back on the airship
        assertNotNull(shipPicture(practice, "image_0"));
        // the result is stored and shows its star; next opens the ball's spelling game
        assertNotNull(settlement(practice, "PlayStarSettlementDialog"));
        assertEquals(1, (int) server.phonicsStars("13900000261", practice.getLetterSoundBean().getUnitId()));
        practice.getWindow().getDecorView().findViewById(R.id.phs_settlement_next).performClick();
        Intent spell = shadowOf(practice).getNextStartedActivity();
        assertEquals(Level2HaveSpellActivity.class.getName(), spell.getComponent().getClassName());
        assertEquals(FROM, spell.getStringExtra("from"));
    }

    @Test
    public void spellPlayedToItsEndOpensTheExam() throws Exception {
        Level2HaveSpellActivity spell = openSpell("13900000262");
        // a wrong first part shakes and fades away; the word waits for its right parts
        String first = spell.mData.round.get(0).getLeftCorrectWord();
        int wrong = first.contentEquals(spell.<TextView>findViewById(PARTS[0]).getText()) ? 1 : 0;
        tap(spell::isScreenClickable, spell.findViewById(CIRCLES[wrong]));
        await(() -> spell.findViewById(PARTS[wrong]).getAlpha() == 0f && spell.isScreenClickable());
        assertEquals(0, spell.getCorrectTimes());
        // each word: its two right parts, then its card flies to the card slots
        for (int round = 0; round < spell.mData.round.size(); round++) {
            spellWord(spell, spell.mData.round.get(round));
            int collected = round + 1;
            await(() -> spell.getCorrectTimes() == collected);
        }
        // the result is stored, then the level's exam opens
        View decor = spell.getWindow().getDecorView();
        await(() -> decor.findViewById(R.id.phs_settlement_next) != null);
        assertTrue(server.phonicsStars("13900000262", spell.mData.getUnitId()) > 0);
        decor.findViewById(R.id.phs_settlement_next).performClick();
        Intent exam = shadowOf(spell).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), exam.getComponent().getClassName());
        assertEquals(FROM, exam.getStringExtra("from"));
        assertTrue(spell.isFinishing());
    }

    @Test
    public void spellCollectedCardTappedFlipsBackAndTheGameGoesOn() throws Exception {
        Level2HaveSpellActivity spell = openSpell("13900000266");
        // the first word's two right parts: its card flies to the first slot
        spellWord(spell, spell.mData.round.get(0));
        await(() -> spell.getCorrectTimes() == 1);
        // the collected card, tapped, shows big, flips back to its slot, and the game takes taps again
        View slot = spell.findViewById(R.id.container_card1);
        tap(spell::isScreenClickable, slot);
        await(spell::isScreenClickable);
        assertEquals(View.GONE, spell.findViewById(R.id.show_shadow).getVisibility());
        assertEquals(View.VISIBLE, slot.getVisibility());
        // the second word's left part is taken
        String left = spell.mData.round.get(1).getLeftCorrectWord();
        int i = 0;
        while (!left.contentEquals(spell.<TextView>findViewById(PARTS[i]).getText())) i++;
        View part = spell.findViewById(PARTS[i]);
        tap(spell::isScreenClickable, spell.findViewById(CIRCLES[i]));
        await(() -> part.getAlpha() == 0f && spell.isScreenClickable());
    }
}
