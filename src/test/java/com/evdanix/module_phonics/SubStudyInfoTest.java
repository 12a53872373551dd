/*
 * Checks the result screen that SubStudyInfoActivity.Companion.start opens from a game screen,
 * here a plain JumpFail activity. Each test calls start, takes the Intent it queued from the
 * game's Robolectric shadow and builds the result screen from it. The first test passes a next
 * screen, a button label and extras, then checks the stars, the label and the Intent the next tap
 * starts. The second passes null for all three and checks that the tap starts nothing and only
 * finishes.
 */
package com.evdanix.module_phonics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.evdanix.module_library.application.JumpFail;
import com.evdanix.module_phonics.sub_study_info.view.SubStudyInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The result screen the Flutter games' executors open once a game's result was sent. */
@RunWith(RobolectricTestRunner.class)
public class SubStudyInfoTest {
    /**
     * Kept as a class-name string: it is passed to start and compared with the next Intent's
     * component name, so the class itself is never loaded.
     */
    private static final String PLAY_ENTER = "com.evdanix.module_phonics.word.view.PlayEnterActivity";

    /**
     * Must follow a call to start on GAME, since getNextStartedActivity removes the queued Intent
     * and a second call finds none.
     */
    private SubStudyInfoActivity open(Activity game) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(SubStudyInfoActivity.class, intent).setup().get();
    }

    @Test
    public void findCardResultShowsTheStarsAndGoesOnToThePlayGame() {
        Activity game = Robolectric.buildActivity(JumpFail.class).setup().get();
        // as PhonicsFindCardExecutor: 2 stars of the resource, then the play game of the ball
        Bundle extras = new Bundle();
        extras.putInt("playType", 4);
        // The 3 after the from key comes back as the "Level" extra, and the 2 after it lights star
        // two but not star three, as the asserts below check.
        SubStudyInfoActivity.Companion.start(game, "ch,20", 3, 2, 1, 3, null, PLAY_ENTER, "Next Step", extras);
        SubStudyInfoActivity result = open(game);
        // A delta of zero demands full opacity, not just near it.
        assertEquals(1f, result.findViewById(R.id.sub_study_star_2).getAlpha(), 0f);
        assertTrue(result.findViewById(R.id.sub_study_star_3).getAlpha() < 1f);
        assertEquals("Next Step", ((TextView) result.findViewById(R.id.sub_study_next)).getText().toString());

        result.findViewById(R.id.sub_study_next).performClick();
        Intent next = shadowOf(result).getNextStartedActivity();
        assertEquals(PLAY_ENTER, next.getComponent().getClassName());
        assertEquals("ch,20", next.getStringExtra("from"));
        assertEquals(3, next.getIntExtra("Level", 0));
        // The extras bundle given to start is passed on, so playType 4 reaches the play game.
        assertEquals(4, next.getIntExtra("playType", 0));
        assertTrue(result.isFinishing());
    }

    @Test
    public void resultWithoutNextGameOnlyCloses() {
        Activity game = Robolectric.buildActivity(JumpFail.class).setup().get();
        // as PhonicsDryingClothesExecutor: one star of three, with its praise
        SubStudyInfoActivity.Companion.start(game, "ch,20", 3, 1, 1, 3, "Very good!", null, null, null);
        SubStudyInfoActivity result = open(game);
        assertEquals("Very good!", ((TextView) result.findViewById(R.id.sub_study_message)).getText().toString());
        result.findViewById(R.id.sub_study_next).performClick();
        // With no next screen passed, the tap queues no Intent at all.
        assertNull(shadowOf(result).getNextStartedActivity());
        assertTrue(result.isFinishing());
    }
}
