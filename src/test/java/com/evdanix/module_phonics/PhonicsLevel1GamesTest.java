/*
 * Plays the level-1 review park games (airship, rocket, space battle) and the letter writing and
 * speaking screens end to end in Robolectric's native graphics mode. Each test reaches a ball
 * through the base class helpers, starts the game with that game's own start call on host, and
 * opens whatever intent that call started. It then plays the game through real taps, touch events
 * or a fed microphone. Most tests finish in the settlement dialog through next(), which checks the
 * stars the server recorded for the game's unit and returns the screen its next button starts. The
 * last test checks the rocket block generator on its own, with no screen.
 */
package com.evdanix.module_phonics;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.evdanix.module_library.db.StarkidsDatabase;
import com.evdanix.module_library.db.entity.PhonicsResource;
import com.evdanix.module_library.retrofit.rxjava.RxRequestFactory;
import com.evdanix.module_library.utils.RxBus;
import com.evdanix.module_phonics.bean.PhonicsResourceData;
import com.evdanix.module_phonics.controller.PhonicsResourceManager;
import com.evdanix.module_phonics.entrance.service.PlanetContentService;
import com.evdanix.module_phonics.event.ReviewParkSpaceToPictureBookEvent;
import com.evdanix.module_library.utils.SvgParserKtKt;
import com.evdanix.module_library.utils.SvgPath;
import com.evdanix.module_library.RecordingTestKit;
import com.evdanix.module_library.widget.LibRecordView;
import com.evdanix.module_phonics.letter_phonetic.view.LetterPhoneticSpeakActivity;
import com.evdanix.module_phonics.letter_sound.view.LetterSoundWriteActivity;
import com.evdanix.module_phonics.letter_sound.view.custom.LetterPathView;
import com.evdanix.module_phonics.review_park.b.LetterBlock;
import com.evdanix.module_phonics.review_park.b.RocketGameBlockGenerator;
import com.evdanix.module_phonics.review_park.view.ReviewParkAirShipActivity;
import com.evdanix.module_phonics.review_park.view.ReviewParkRocketActivity;
import com.evdanix.module_phonics.review_park.view.ReviewParkSpaceActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.IntStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The level-1 review park (airship, rocket, space) and the letter writing and speaking games,
 * opened as the planet content page's level-1 controller opens them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhonicsLevel1GamesTest extends PhonicsServerTest {

    @After
    public void quietMicrophone() {
        // Clears the audio source given to Robolectric's AudioRecord shadow, so a source set
        // during one test does not carry into the next.
        ShadowAudioRecord.clearSource();
    }

    /** A bought level whose balls before planet 1's review park (ball "2") are done. */
    private String openReviewPark(String phone) throws Exception {
        // Logs in and marks level 1 paid for this phone, so the review park ball can be opened.
        login(phone);
        server.markPhonicsPaid(phone, 1);
        // Balls 0 to 3 are each reported with 11 steps, the same count the galaxy test uses for a
        // finished ball; the value openBall returns is later passed through as the "from" extra.
        for (int ball = 0; ball < 4; ball++) reportDone(1, ball, 11);
        return openBall(1, "2");
    }

    /** The screen the Intent STARTED opens (a caller's startActivity). */
    private <T extends Activity> T open(Class<T> screen, Intent started) {
        // Fails at once if the caller started a different screen than the one the test is about to
        // drive.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Pausing the choreographer with a 16 ms frame delay makes looping animations advance only
        // as the test moves the looper clock, so waits stay bounded.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private static View dialog(Activity activity) {
        // The settlement dialog's view is tagged with its class's full name, so the lookup returns
        // null until the dialog is shown.
        return activity.getWindow().getDecorView().findViewWithTag("com.evdanix.module_phonics.dialog.settlement_dialog.PlayStarSettlementDialog");
    }

    /** The settlement's next button, once the study info was stored. */
    private Intent next(Activity game, String phone, int unit) {
        await(() -> dialog(game) != null);
        // its star and the mascot play
        await(() -> IntStream.of(R.id.phs_star_lottie_view, R.id.tony).allMatch(id -> dialog(game).<LottieAnimationView>findViewById(id).isAnimating()));
        // The server must have recorded exactly one star for UNIT by the time the dialog's
        // animations run.
        assertEquals(1, (int) server.phonicsStars(phone, unit));
        dialog(game).findViewById(R.id.phs_settlement_next).performClick();
        // Returns the intent the next button started, or null if it started nothing.
        return shadowOf(game).getNextStartedActivity();
    }

    private static List<TextView> texts(ViewGroup group) {
        List<TextView> views = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            // Only direct TextView children are collected; text nested deeper in the group is
            // skipped.
            if (group.getChildAt(i) instanceof TextView) views.add((TextView) group.getChildAt(i));
        }
        return views;
    }

    @Test
    public void rocketGameLaunchesAndGoesOnToTheSpaceBattle() throws Exception {
        String phone = "13900001511";
        String from = openReviewPark(phone);
        // Skips straight to the rocket game with the same "from" value, without playing the
        // airship first.
        ReviewParkRocketActivity.Companion.skipTo(host, from, 1);
        ReviewParkRocketActivity rocket = open(ReviewParkRocketActivity.class, shadowOf(host).getNextStartedActivity());
        ViewGroup game = rocket.findViewById(R.id.rocket_game_view);
        // Sixteen blocks are expected, the same count the generator test below checks for.
        await(() -> texts(game).size() == 16);
        List<TextView> blocks = texts(game);
        // each letter of the planet is on four blocks: two pairs to clear
        while (!blocks.isEmpty()) {
            TextView a = blocks.remove(0);
            // The partner is matched ignoring case and taken from the blocks still left, so each
            // pass clears one pair: 16 blocks take eight passes.
            TextView b = blocks.stream().filter(v -> v.getText().toString().equalsIgnoreCase(a.getText().toString())).findFirst().get();
            blocks.remove(b);
            // The first block is tapped again until it reports itself selected, because the game
            // may not take taps yet when the pass starts.
            await(() -> {
                if (!a.isSelected()) a.performClick();
                return a.isSelected();
            });
            b.performClick();
            // A matched pair is hidden, not removed, which is why the check is for INVISIBLE.
            await(() -> a.getVisibility() == View.INVISIBLE && b.getVisibility() == View.INVISIBLE);
        }
        // Once every pair is cleared, the game panel itself must be hidden.
        assertEquals(View.INVISIBLE, rocket.findViewById(R.id.rocket_game_panel).getVisibility());
        // each ejector hit lit its fire
        await(() -> IntStream.of(R.id.rocket_fire_1, R.id.rocket_fire_2, R.id.rocket_fire_3, R.id.rocket_fire_4, R.id.rocket_fire_5,
                R.id.rocket_fire_6, R.id.rocket_fire_7, R.id.rocket_fire_8).allMatch(id -> rocket.<LottieAnimationView>findViewById(id).getFrame() > 0));
        // The rocket's settlement is stored under unit 1401 and its next button opens the space
        // battle, which must carry the same "from" extra.
        Intent space = next(rocket, phone, 1401);
        assertEquals(from, space.getStringExtra("from"));
        playSpaceBattle(open(ReviewParkSpaceActivity.class, space), phone);
    }

    /** Types the key of each letter that comes, then leaves the planet for its picture book park. */
    private void playSpaceBattle(ReviewParkSpaceActivity battle, String phone) {
        List<TextView> keys = new ArrayList<>();
        for (int id : new int[] {R.id.space_key_1, R.id.space_key_2, R.id.space_key_3, R.id.space_key_4}) keys.add(battle.findViewById(id));
        TextView invader = battle.findViewById(R.id.space_invader);
        AtomicBoolean toPictureBook = new AtomicBoolean();
        // compareAndSet(false, ...) flips the flag only on a picture-book event and never resets
        // it, so any later event of another type does not clear it; the subscription is tied to
        // the battle's lifecycle.
        RxBus.getInstance().subscribeWithLifecycle(battle, e -> toPictureBook.compareAndSet(false, e instanceof ReviewParkSpaceToPictureBookEvent));
        // Eight invaders come in turn; for each one the test waits until it is visible, then taps
        // the key showing its letter.
        for (int n = 0; n < 8; n++) {
            await(() -> invader.getVisibility() == View.VISIBLE);
            // Locale.ENGLISH keeps the lower-casing from following device-locale rules (such as
            // Turkish dotted and dotless i), since the keys show plain lower-case letters.
            String letter = invader.getText().toString().toLowerCase(Locale.ENGLISH);
            keys.stream().filter(k -> k.getText().toString().equals(letter)).findFirst().get().performClick();
            // The invader must be hidden straight after the tap, before the looper runs again.
            assertEquals(View.INVISIBLE, invader.getVisibility());
        }
        next(battle, phone, 1402);
        // After the battle's settlement, the test waits for the event that sends the child on to
        // the picture book park, and the battle must then be finishing.
        await(toPictureBook::get);
        assertTrue(battle.isFinishing());
    }

    @Test
    public void airshipFindsEveryLetterByItsSoundAndFliesToTheRocket() throws Exception {
        String phone = "13900001512";
        String from = openReviewPark(phone);
        ReviewParkAirShipActivity.Companion.start(host, from);
        ReviewParkAirShipActivity airship = open(ReviewParkAirShipActivity.class, shadowOf(host).getNextStartedActivity());
        List<TextView> clouds = new ArrayList<>();
        for (int id : new int[] {R.id.airship_letter_1, R.id.airship_letter_2, R.id.airship_letter_3, R.id.airship_letter_4}) clouds.add(airship.findViewById(id));
        // Clouds become tappable only once the game is ready, so the first one's click listener is
        // the signal to start.
        await(() -> clouds.get(0).hasOnClickListeners());
        // The four clouds show the planet's letters in this fixed order.
        assertEquals("s a t m", String.join(" ", clouds.stream().map(v -> v.getText().toString()).toArray(String[]::new)));
        // the letter asked is heard, not shown: a wrong cloud stays, the right one goes
        for (int n = 4; n > 0; n--) {
            int left = n;
            await(() -> {
                clouds.stream().filter(View::isShown).forEach(View::performClick);
                return clouds.stream().filter(View::isShown).count() < left;
            });
        }
        // The airship's settlement is stored under unit 1400, and its next intent keeps the same
        // "from".
        Intent rocket = next(airship, phone, 1400);
        assertEquals(from, rocket.getStringExtra("from"));
    }

    @Test
    public void letterIsTracedAlongItsStrokes() throws Exception {
        String phone = "13900001513";
        login(phone);
        String from = openBall(1, "s");
        LetterSoundWriteActivity.Companion.start(host, from, 1);
        LetterSoundWriteActivity write = open(LetterSoundWriteActivity.class, shadowOf(host).getNextStartedActivity());
        LetterPathView pen = write.findViewById(R.id.letter_path_view);
        // The pen's current point is reported offset by the view's x, so it differs from that x
        // only after the pen has been placed at the letter's start.
        await(() -> pen.getCurrentPoint().x != (int) pen.getX());
        // the strokes of the letter's svg, at the size the view draws them, traced one after another
        Matrix scale = new Matrix();
        // The SVG's strokes are drawn in a 100-unit square, so the test scales them by view width
        // / 100: on a 400 px wide view, one unit is 4 px.
        scale.setScale(pen.getWidth() / 100f, pen.getWidth() / 100f);
        for (SvgPath stroke : SvgParserKtKt.getPathsFromSvgFile(write, "phs_letter_write/s.svg").getPaths()) {
            // Only paths typed "letter-route" are traced; the other paths in the SVG are not
            // strokes to follow.
            if (!stroke.getType().equals("letter-route")) continue;
            stroke.getPath().transform(scale);
            PathMeasure route = new PathMeasure(stroke.getPath(), false);
            float[] at = new float[2];
            long down = SystemClock.uptimeMillis();
            // The stroke is walked in 2 px steps and 20 px past its end, with positions clamped to
            // the end point; with a length of 100, d = 0 sends DOWN, d = 2 to 118 send MOVE, and d
            // = 120 (> 118) sends the single UP.
            for (float d = 0; d <= route.getLength() + 20; d += 2) {
                route.getPosTan(Math.min(d, route.getLength()), at, null);
                int action = d == 0 ? MotionEvent.ACTION_DOWN : d > route.getLength() + 18 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                // Event times advance by d milliseconds from the shared down time, so each stroke
                // is one gesture with increasing timestamps.
                pen.dispatchTouchEvent(MotionEvent.obtain(down, down + (long) d, action, at[0], at[1], 0));
            }
        }
        // Tracing exactly along the route must never break the pen off its path.
        assertEquals(0, pen.getInterruptCount());
        // The writing game's settlement is stored under unit 1002, and its next button closes the
        // game.
        next(write, phone, 1002);
        assertTrue(write.isFinishing());
    }

    @Test
    public void letterIsTracedRoundASharpCorner() throws Exception {
        String phone = "13900001515";
        login(phone);
        server.markPhonicsPaid(phone, 1);
        // w is planet 5's second ball: planets 1 to 4 (s a t m: 11 steps, review park 3, picture park 5) and e are done
        reportBallsDone(1, new int[] {11, 11, 11, 11, 3, 5}, 25);
        LetterSoundWriteActivity.Companion.start(host, openBall(5, "w"), 1);
        LetterPathView pen = open(LetterSoundWriteActivity.class, shadowOf(host).getNextStartedActivity()).findViewById(R.id.letter_path_view);
        await(() -> pen.getCurrentPoint().x != (int) pen.getX());
        // its stroke goes down from (15,40) to a corner at (32,90), then up: traced to a unit before the corner
        float unit = pen.getWidth() / 100f;
        long down = SystemClock.uptimeMillis();
        // Fifty moves run x from 15 to 15 + 17·49/50 ≈ 31.7 and y from 40 to 89, stopping one unit
        // short of the corner at (32, 90).
        for (int y = 0; y < 50; y++) {
            int action = y == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            pen.dispatchTouchEvent(MotionEvent.obtain(down, down + y, action, (15 + 17 * y / 50f) * unit, (40 + y) * unit, 0));
        }
        // then a little past the point the pen looks ahead to (5 units on), up the next leg: the pen turns the corner
        pen.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 34 * unit, 85.5f * unit, 0));
        // A current point more than 33 units from the view's left edge lies past the corner's x of
        // 32, which is possible only if the pen turned onto the second leg.
        assertTrue(pen.getCurrentPoint().x > pen.getX() + 33 * unit);
    }

    @Test
    public void phonemeSaidIsScoredAndSubmitted() throws Exception {
        String phone = "13900001514";
        login(phone);
        String from = openBall(1, "s");
        LetterPhoneticSpeakActivity.Companion.start(host, from, 1);
        LetterPhoneticSpeakActivity speak = open(LetterPhoneticSpeakActivity.class, shadowOf(host).getNextStartedActivity());
        // the child says the sound for half a second after tapping the microphone
        RecordingTestKit.microphone(6000, 500);
        LibRecordView mic = speak.findViewById(R.id.speak_record_view);
        // The record button is tapped again until the open-mouth count reaches 1, since the view
        // may ignore taps until it is ready.
        await(() -> {
            mic.findViewById(com.evdanix.module_library.R.id.kp_record).performClick();
            return mic.getCurrentOpenMouthCount() == 1;
        });
        // RecordingTestKit's own await is used here while the recording is scored.
        RecordingTestKit.await(() -> speak.getWindow().getDecorView().findViewWithTag(
                "com.evdanix.module_phonics.dialog.settlement_dialog.ScoreStarSettlementDialog") != null);
        // The scored phoneme is stored under unit 1005 with three stars.
        assertEquals(3, (int) server.phonicsStars(phone, 1005));
    }

    @Test
    public void rocketBlocksTileTheWholeGridInSixteenPieces() {
        // Fifty layouts are generated, and each must tile the grid on its own.
        for (int run = 0; run < 50; run++) {
            List<LetterBlock> blocks = new RocketGameBlockGenerator().generatorLayout();
            assertEquals(16, blocks.size());
            // The grid has 35 cells with rows of 7 (p + 7 is the cell below p), that is 5 rows of
            // 7.
            int[] covered = new int[35];
            for (LetterBlock b : blocks) {
                int p = b.getPosition();
                // 1 a cell, 2 two cells wide, 3 two cells high, 4 two by two
                for (int cell : new int[] {p, b.getType() % 2 == 0 ? p + 1 : -1, b.getType() >= 3 ? p + 7 : -1, b.getType() == 4 ? p + 8 : -1}) {
                    if (cell >= 0) covered[cell]++;
                }
            }
            // A count of exactly 1 in every cell means no gap and no overlap, and a block reaching
            // past cell 34 would throw out of the array.
            for (int c : covered) assertEquals(1, c);
        }
    }
}
