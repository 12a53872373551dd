/*
 * Runs the unit's games hub and its games under Robolectric against a fresh StubServer: puzzle
 * state, resent results, practice, both treasure paths and dubbing. setUp pauses the Choreographer
 * with a 16 ms frame delay, registers a filesystem size, clears locally stored practice and
 * treasure results, logs in a new phone number with level 1 paid, and waits for service params
 * from this server. hub() launches the EntranceActivity from a JumpFail menu, and follow() moves
 * from screen to screen by the intent each one started. Games run through drive(), which
 * repeatedly calls play() to tap whatever controls are showing, then sleeps 20 ms of real time and
 * advances the main looper by 20 ms, until a condition holds. Results are checked through PlayApi
 * calls and LocalDataStore.
 */
package com.evdanix.module_maincourse.kidsPlay;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.evdanix.launcher.HostServices;
import com.evdanix.launcher.ServerSetting;
import com.evdanix.module_library.application.JumpFail;
import com.evdanix.module_library.application.ServiceParams;
import com.evdanix.module_library.config.StoragePaths;
import com.evdanix.module_library.media.controller.PlayerControllerUI;
import com.evdanix.module_library.storage.PreferenceStoreCache;
import com.evdanix.module_library.utils.ActivityIntents;
import com.evdanix.module_library.utils.FileNameUtils;
import com.evdanix.module_library.utils.UserInfoStore;
import com.evdanix.module_maincourse.R;
import com.evdanix.module_maincourse.Unit.WatchCartoons.net.WatchCartoonsService;
import com.evdanix.module_library.RecordingTestKit;
import com.evdanix.module_maincourse.kidsPlay.api.PlayApi;
import com.evdanix.module_maincourse.kidsPlay.bean.DubListItemBean;
import com.evdanix.module_maincourse.kidsPlay.bean.PracticeLocalDataBean;
import com.evdanix.module_maincourse.kidsPlay.bean.TreasureLocalDataBean;
import com.evdanix.module_maincourse.kidsPlay.logic.LocalDataStore;
import com.evdanix.module_maincourse.kidsPlay.view.activity.DubDetailActivity;
import com.evdanix.module_maincourse.kidsPlay.view.activity.DubListActivity;
import com.evdanix.module_maincourse.kidsPlay.view.activity.DubRecordResultActivity;
import com.evdanix.module_maincourse.kidsPlay.view.activity.EntranceActivity;
import com.evdanix.module_maincourse.kidsPlay.view.activity.PicPuzzleActivity;
import com.evdanix.module_maincourse.kidsPlay.view.activity.PracticeActivity;
import com.evdanix.module_maincourse.kidsPlay.view.activity.treasure.TreasureBeatMonsterActivity;
import com.evdanix.module_maincourse.kidsPlay.view.activity.treasure.TreasureFirstActivity;
import com.evdanix.module_maincourse.kidsPlay.view.activity.treasure.TreasureLoadingActivity;
import com.evdanix.module_maincourse.kidsPlay.view.activity.treasure.TreasureMoreFirstActivity;
import com.evdanix.module_maincourse.kidsPlay.view.activity.treasure.TreasureMoreFourthActivity;
import com.evdanix.module_maincourse.kidsPlay.view.activity.treasure.TreasureMoreSecondActivity;
import com.evdanix.module_maincourse.kidsPlay.view.activity.treasure.TreasureMoreThirdActivity;
import com.evdanix.module_maincourse.kidsPlay.view.activity.treasure.TreasureSecondActivity;
import com.evdanix.module_maincourse.kidsPlay.view.customView.PlayChooseView;
import com.evdanix.module_user.Screens;
import com.liulishuo.okdownload.OkDownloadProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The unit's games, opened from the unit menu's games button (EntranceLauncher) on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class KidsPlayTest {
    /**
     * Replaced in each setUp; the tests mark levels paid, read uploads and query it through the
     * API services.
     */
    private StubServer server;
    /**
     * The activity that hub() and the direct launchers start screens from.
     */
    private JumpFail menu;
    private String phone;

    @Before
    public void setUp() throws Exception {
        server = ServerSetting.start();
        // also before install, whose idle may end a practice package download that an earlier test left running
        HostServices.soundsLast(300);
        HostServices.install(RuntimeEnvironment.getApplication());
        // the games' endless animations draw a frame each 16 ms of the clock the test moves on (else each frame moves it on)
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        HostServices.soundsLast(300);
        // Path "/" reports 1 << 20 = 1,048,576 blocks in total, free and available, so free-space
        // checks on it see room.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        Screens.freshProcess();
        // results left stored by an earlier test (another user's stay stored) are not this test's
        LocalDataStore.savePracticeList(new ArrayList<>());
        LocalDataStore.saveTreasureList(new ArrayList<>());
        // Same scheme as the correction tests, with prefix "136" and eight digits from the
        // microsecond clock.
        phone = "136" + String.format("%08d", System.nanoTime() / 1000 % 100_000_000);
        Screens.loginWithCode(server, phone);
        server.markLevelPaid(phone, 1);
        PreferenceStoreCache.get("sp_config_data").put("androidVersionCode", -1).apply();
        // Cleared, so the wait below only passes on params fetched after this test's server
        // started.
        ServiceParams.clear();
        ServiceParams.getParamInBackground();
        Screens.await(() -> ServiceParams.getParams().getFileServiceUrl().startsWith(server.baseUrl()));
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        menu = Robolectric.buildActivity(JumpFail.class).setup().get();
    }

    /** The screen FROM opened (the hub asks its permissions one by one and starts its game once for each). */
    private static <T extends Activity> T follow(Activity from) {
        // The hub starts its game once per permission it asks for; only the first intent is
        // opened, and the duplicates left in the queue are cleared.
        Intent next = Screens.next(from);
        shadowOf(from).clearNextStartedActivities();
        return Screens.open(next);
    }

    private EntranceActivity hub(boolean trial) {
        // A trial hub passes 1 as the last argument, a paid one passes -1.
        ActivityIntents.EntranceLauncher.launch(menu, 101, 1, 1, trial, trial ? 1 : -1);
        return Screens.follow(menu);
    }

    @Test
    public void hubShowsPuzzleStateAndSendsAnUnsavedTreasureResultAgain() {
        // An unsent treasure result for the current user, stored before the hub opens.
        LocalDataStore.saveTreasureRecord(new TreasureLocalDataBean(101, UserInfoStore.getUserId(), new ArrayList<>()));
        EntranceActivity hub = hub(false);
        // Before the result is resent, the server has no puzzle for unit 101, so the state marker
        // is hidden.
        assertEquals(View.INVISIBLE, hub.findViewById(R.id.pic_puzzle_state).getVisibility());
        Screens.click(hub, R.id.pic_puzzle_area);
        // The tap resends the stored record: it leaves local storage, and the server then reports
        // a puzzle for unit 101.
        Screens.await(() -> LocalDataStore.loadTreasureData().isEmpty()
                && Screens.call(PlayApi.class, api -> api.getUnitOpenTreasureState(101)).getData().isPuzzle());
        // A second hub is needed to read the updated state, since the first one was drawn before
        // the result was sent.
        EntranceActivity again = hub(false);
        Screens.await(() -> again.findViewById(R.id.pic_puzzle_state).getVisibility() == View.VISIBLE);
        Screens.click(again, R.id.pic_puzzle_area);
        Intent puzzle = Screens.next(again);
        assertEquals(PicPuzzleActivity.class.getName(), puzzle.getComponent().getClassName());
        assertTrue(puzzle.getStringExtra("puzzle_pic_level_").contains("puzzle_level1_1"));
        assertFalse(Screens.open(puzzle).isFinishing());
    }

    @Test
    public void hubSendsOnlyTheUsersOwnUnsavedTreasureResultAndKeepsAnotherUsersOne() {
        int me = UserInfoStore.getUserId();
        LocalDataStore.saveTreasureRecord(new TreasureLocalDataBean(101, me, new ArrayList<>()));
        // A record for a different user id, me + 1, which the hub must keep in storage.
        LocalDataStore.saveTreasureRecord(new TreasureLocalDataBean(101, me + 1, new ArrayList<>()));
        Screens.click(hub(false), R.id.pic_puzzle_area);
        Screens.await(() -> LocalDataStore.loadTreasureData().stream().noneMatch(r -> r.getUserId() == me)
                && Screens.call(PlayApi.class, api -> api.getUnitOpenTreasureState(101)).getData().isPuzzle());
        ArrayList<TreasureLocalDataBean> kept = LocalDataStore.loadTreasureData();
        assertEquals("another user's record is kept", 1, kept.size());
        assertEquals(me + 1, kept.get(0).getUserId());
    }

    @Test
    public void trialUsersGetNoPuzzle() {
        assertEquals(View.INVISIBLE, hub(true).findViewById(R.id.pic_puzzle_area).getVisibility());
    }

    /**
     * Counts bubble taps, so play alternates bubbles: turn 0 picks bubbleView1, and after that tap
     * turn 1 picks bubbleView2.
     */
    private int turn;

    /** A child's turn: taps the right picture, a bubble (the other one after each tap), the record button, the candies, the chest. */
    private void play(Activity game) {
        int bubble = turn % 2 == 0 ? R.id.bubbleView1 : R.id.bubbleView2;
        for (int id : new int[]{R.id.img_chooseA, R.id.img_chooseB, bubble, com.evdanix.module_library.R.id.kp_record,
                R.id.candy_one, R.id.candy_two, R.id.candy_three, R.id.treasure_click_area_box, R.id.treasure_click_area_letter, R.id.open_treasure_and_report}) {
            View v = game.findViewById(id);
            // Only shown, enabled views are clicked; a choice picture is clicked only when it is
            // the right one, so no wrong answer is given.
            if (v != null && v.isShown() && v.isEnabled() && (!(v instanceof PlayChooseView) || ((PlayChooseView) v).isChooseRight())) {
                v.performClick();
                turn += id == bubble ? 1 : 0;
            }
        }
    }

    /** Plays GAME in real time (the microphone and countdowns run on it) until DONE. */
    private void drive(Activity game, BooleanSupplier done) throws InterruptedException {
        // A real-time cap of 300,000 ms, five minutes, per game; the assertion names the game that
        // ran out.
        long end = System.currentTimeMillis() + 300_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out in " + game.getClass().getSimpleName(), System.currentTimeMillis() < end);
            play(game);
            Thread.sleep(20); // in real time: SystemClock.sleep only moves the looper's clock on, far ahead of the microphone
            // With the Choreographer paused, each 20 ms idle advances the clock by about one 16 ms
            // frame, plus any posted tasks due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private int lastWinStar() {
        // The stars the server has recorded for unit "101"; it is 0 until a practice result
        // reaches it.
        return Screens.call(PlayApi.class, api -> api.getPlayInit("101")).getData().getLastWinStar();
    }

    @Test
    public void practiceAsksEachWordThenSubmitsTheStars() throws Exception {
        RecordingTestKit.microphone(8000, 2000);
        EntranceActivity hub = hub(false);
        Screens.click(hub, R.id.practice);
        PracticeActivity practice = follow(hub);
        // Drives until the view_count view exists, then waits for the server to report stars above
        // zero.
        drive(practice, () -> practice.findViewById(R.id.view_count) != null);
        Screens.await(() -> lastWinStar() > 0);
    }

    @Test
    public void practiceResultThatCouldNotBeSentIsSentWithTheNextGame() {
        // The record carries 3, the value lastWinStar must reach once the next game sends it.
        LocalDataStore.savePracticeRecord(new PracticeLocalDataBean(101, 0, 3, UserInfoStore.getUserId(), new ArrayList<>()));
        // Opens practice directly from the menu, not through the hub, as the next game after the
        // failed send.
        ActivityIntents.PracticeLauncher.launch(menu, 101, false, 1, false);
        Screens.follow(menu);
        Screens.await(() -> LocalDataStore.loadPracticeData().isEmpty() && lastWinStar() == 3);
    }

    /**
     * Plays the chest step until the chest's letter shows the study report (the puzzle piece of LEVEL and the stars are saved on
     * the server), shares it, then closes the letter and gives the high five, which ends the screen.
     */
    private void openChest(Activity last, int level, String unitId) throws InterruptedException {
        WebView report = last.findViewById(R.id.study_report_view);
        // Plays the chest step until the WebView with the study report shows.
        drive(last, report::isShown);
        assertTrue(shadowOf(report).getLastLoadedUrl().contains("LearningReport"));
        // The piece is stored under "puzzle_pic_level_" with the user id and the level appended,
        // e.g. user 42 at level 1 gives "puzzle_pic_level_421".
        assertTrue(PreferenceStoreCache.get("sp_kp_treasure").getString("puzzle_pic_level_" + UserInfoStore.getUserId() + level, null) != null);
        assertTrue(Screens.call(PlayApi.class, api -> api.getUnitOpenTreasureState(Integer.parseInt(unitId))).getData().isPuzzle());
        // The star count comes back as a string, so it is parsed before the comparison.
        assertTrue(Integer.parseInt(Screens.call(PlayApi.class, api -> api.getTreasureChest(unitId)).getData().getNowStarNum()) > 0);
        Screens.click(last, R.id.share);
        View decor = last.getWindow().getDecorView();
        // The share dialog is looked up from the window's decor view.
        Screens.await(() -> decor.findViewById(com.evdanix.module_library.R.id.share_to_wechat) != null);
        // play keeps tapping the letter and the report buttons until the screen finishes.
        drive(last, last::isFinishing);
    }

    @Test
    public void treasureTwoStepPathOpensTheChestWithStarsPuzzlePieceAndReportThenCloses() throws Exception {
        RecordingTestKit.microphone(8000, 2000);
        EntranceActivity hub = hub(false);
        Screens.click(hub, R.id.treasure);
        TreasureLoadingActivity loading = follow(hub);
        TreasureFirstActivity first = follow(loading);
        // peek leaves the intent in the queue, so follow can still open it.
        drive(first, () -> shadowOf(first).peekNextStartedActivity() != null);
        TreasureSecondActivity second = follow(first);
        openChest(second, 1, "101");
    }

    @Test
    public void treasureLongPathForMoreThanThreeSentencesBeatsTheMonsterOpensTheChestAndCloses() throws Exception {
        server.markLevelPaid(phone, 2);
        Screens.call(WatchCartoonsService.class, api -> api.saveUserUnitAnimation("201", "2011", 0)); // unit 2 opens after unit 1's cartoon
        RecordingTestKit.microphone(8000, 2000);
        // Unit 202 at level 2, which opens the longer treasure path.
        ActivityIntents.EntranceLauncher.launch(menu, 202, 2, 2, false, -1);
        EntranceActivity hub = Screens.follow(menu);
        Screens.click(hub, R.id.treasure);
        // Hub, then the loading screen, then the first step of the path.
        Activity step = follow(follow(hub));
        // The expected order of steps; each step's class is checked, it is played until it starts
        // the next one, and the loop moves on to that one.
        for (Class<?> next : new Class<?>[]{TreasureMoreFirstActivity.class, TreasureMoreSecondActivity.class,
                TreasureBeatMonsterActivity.class, TreasureMoreThirdActivity.class, TreasureMoreFourthActivity.class}) {
            assertEquals(next, step.getClass());
            // The fourth step is not driven here; openChest plays it through to the chest.
            if (next == TreasureMoreFourthActivity.class) break;
            Activity game = step;
            drive(game, () -> shadowOf(game).peekNextStartedActivity() != null);
            step = follow(game);
        }
        openChest(step, 2, "202");
    }

    private DubListActivity dubList() {
        EntranceActivity hub = hub(false);
        Screens.click(hub, R.id.dubbing);
        DubListActivity list = follow(hub);
        // The clip's container exists only after the list has loaded from the server.
        Screens.await(() -> list.findViewById(R.id.click_container) != null);
        return list;
    }

    private Intent dubDetail() {
        DubListActivity list = dubList();
        list.findViewById(R.id.click_container).performClick();
        return Screens.next(list);
    }

    @Test
    public void dubbingListShowsTheUnitsClipAndOpensItsDetail() {
        assertEquals(1013, dubDetail().getIntExtra("UNIT_PLAY_DUB_ID", -1));
    }

    @Test
    public void dubbingRecordsEachLineMixesThemIntoTheSilentVideoUploadsSavesAndShowsIt() throws Exception {
        // OkDownload takes its context from this provider, which is registered here under the
        // app's authority so the detail screen can fetch the silent video.
        Robolectric.setupContentProvider(OkDownloadProvider.class, "com.evdanix.starkid.com.liulishuo.okdownload");
        DubDetailActivity detail = Screens.open(dubDetail());
        // The clip's title names the recording files, through FileNameUtils.
        String title = Screens.call(PlayApi.class, api -> api.getDubbingDetail(1013)).getData().getTitle();
        // the silent video is fetched and the original plays (the app's clocks run in real time); then the child dubs it
        RecordingTestKit.await(() -> detail.findViewById(com.evdanix.module_library.R.id.dub_record) != null);
        detail.findViewById(com.evdanix.module_library.R.id.dub_record).performClick();
        View finger = detail.findViewById(com.evdanix.module_library.R.id.kp_finger);
        for (int line = 0; line < 3; line++) { // each line's turn: the record button comes, the child taps it and speaks
            RecordingTestKit.await(finger::isShown);
            detail.findViewById(com.evdanix.module_library.R.id.kp_record).performClick();
            // Each line's recording file is the title's prefix followed by the line index and
            // ".m4a", for example index 0 for the first line.
            RecordingTestKit.recorderHeard(new File(StoragePaths.playDubRecordVoiceDir, FileNameUtils.getRecordPathPrefix(title) + line + ".m4a"));
        }
        // The result screen's start shows that the lines have been mixed and the upload has
        // finished.
        RecordingTestKit.await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent result = Screens.next(detail);
        File mixed = new File(result.getStringExtra("recordVideo"));
        DubListItemBean saved = Screens.call(PlayApi.class, api -> api.getDubbingList(101)).getData().get(0);
        // The uploaded dub's key has the form dubbing/101/<userId>/1013.mp4.
        assertEquals("dubbing/101/" + UserInfoStore.getUserId() + "/1013.mp4", saved.getRecordVideo());
        // The server holds byte for byte the mixed file the result screen received.
        assertArrayEquals(Files.readAllBytes(mixed.toPath()), Files.readAllBytes(server.uploadDir().resolve(saved.getRecordVideo())));
        assertEquals(saved.getUserVideoId(), result.getIntExtra("userVideoId", 0));

        DubRecordResultActivity watch = Screens.open(result);
        PlayerControllerUI video = watch.findViewById(R.id.video_view);
        RecordingTestKit.await(() -> video.getVideoCurrentMillions() > 1000); // praise, then the dub plays
        watch.findViewById(R.id.share).performClick();
        RecordingTestKit.await(() -> watch.findViewById(com.evdanix.module_library.R.id.share_to_wechat) != null
                && watch.findViewById(com.evdanix.module_library.R.id.share_to_wechat).isShown());
        DubListActivity list = dubList(); // the list now offers the saved dub, which plays from COS
        // The record button opens the saved dub, which plays from the server's copy.
        list.findViewById(R.id.btn_record).performClick();
        PlayerControllerUI cloud = Screens.<DubRecordResultActivity>follow(list).findViewById(R.id.video_view);
        RecordingTestKit.await(() -> cloud.getVideoCurrentMillions() > 1000);
    }
}
