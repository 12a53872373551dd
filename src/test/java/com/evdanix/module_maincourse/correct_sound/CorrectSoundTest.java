/*
 * Runs the pronunciation-correction screens end to end under Robolectric, against a StubServer
 * started afresh for each test. setUp logs in a new phone number, grants the recording, storage
 * and camera permissions, and waits until the service params point file downloads at that server.
 * The helpers chain the screens in the order the app needs: skipTo opens the entrance, learn opens
 * the sentence screen, submitClass records and submits each sentence, and firstReport opens the
 * report. Each step opens the intent the previous screen started, through next and open. Loading,
 * uploads and playback finish asynchronously, so every step waits with await before it checks
 * anything.
 */
package com.evdanix.module_maincourse.correct_sound;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evdanix.launcher.HostServices;
import com.evdanix.launcher.ServerSetting;
import com.evdanix.module_library.RecordingTestKit;
import com.evdanix.module_library.application.JumpFail;
import com.evdanix.module_library.application.ServiceParams;
import com.evdanix.module_library.config.StoragePaths;
import com.evdanix.module_library.media.controller.PlayerControllerUI;
import com.evdanix.module_library.utils.UserInfoStore;
import com.evdanix.module_maincourse.R;
import com.evdanix.module_maincourse.Unit.UnitSelect.view.UnitModeSelectActivity;
import com.evdanix.module_maincourse.correct_sound.bean.CorrectSoundReport;
import com.evdanix.module_maincourse.correct_sound.bean.PronunciationCorrectionTopic;
import com.evdanix.module_maincourse.correct_sound.view.CorrectSoundDetailActivity;
import com.evdanix.module_maincourse.correct_sound.view.CorrectSoundEntranceActivity;
import com.evdanix.module_maincourse.correct_sound.view.CorrectSoundLookVideoActivity;
import com.evdanix.module_maincourse.correct_sound.view.CorrectSoundReportActivity;
import com.evdanix.module_maincourse.correct_sound.view.CorrectSoundVideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static com.evdanix.module_maincourse.Unit.UnitScreensTest.next;
import static com.evdanix.module_maincourse.Unit.UnitScreensTest.open;
import static com.evdanix.module_library.RecordingTestKit.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pronunciation correction from the unit menu's launcher, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CorrectSoundTest {
    /**
     * Replaced in each setUp; the tests use it to mark levels paid, build file URLs and read the
     * files the class uploaded.
     */
    private StubServer server;
    /**
     * A JumpFail activity that the launchers start screens from; next(host) picks up the intent it
     * started.
     */
    private Activity host;
    /**
     * Different on each run, so the server holds no submissions or reports for this account from
     * an earlier test.
     */
    private String phone;

    @Before
    public void setUp() throws Exception {
        server = ServerSetting.start();
        HostServices.install(RuntimeEnvironment.getApplication());
        // Granted before any screen opens, so the recorder and camera screens find these
        // permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        host = Robolectric.buildActivity(JumpFail.class).setup().get();
        // "135" plus eight digits from the microsecond clock: nanoTime 123_456_789_012_345 gives
        // 123_456_789_012 microseconds, modulo 100_000_000 is 56_789_012, so the phone is
        // "13556789012".
        phone = "135" + String.format("%08d", System.nanoTime() / 1000 % 100_000_000);
        RecordingTestKit.login(server, phone);
        ServiceParams.getParamInBackground(); // the splash's getCommonParameters: files come from the server's file host
        // The downloads and the report's media URLs are built from this prefix, so setUp returns
        // only once it points at this test's server.
        await(() -> ServiceParams.getParams().getFileServiceUrl().startsWith(server.baseUrl()));
    }

    /** A tap after the screens' click guard (a real-time period) has passed. */
    public static void tap(Activity activity, int id) {
        // The wait spins on the wall clock, not Robolectric's looper clock, because the guard
        // measures real time; helpers and the touch test use the same 1100 ms margin.
        long end = System.currentTimeMillis() + 1100;
        await(() -> System.currentTimeMillis() > end);
        activity.findViewById(id).performClick();
    }

    /** The class's sentence screen from ENTRANCE's learn button, once its first sentence shows. */
    private static CorrectSoundDetailActivity learn(CorrectSoundEntranceActivity entrance) {
        entrance.findViewById(R.id.cs_entrance_learn_btn).performClick();
        CorrectSoundDetailActivity detail = open(CorrectSoundDetailActivity.class, next(entrance));
        TextView sentence = detail.findViewById(R.id.sentence_text_view);
        // The first sentence's text appears only once the class's topics have loaded, so the
        // detail is returned ready to record.
        await(() -> "Hello, I'm Tony.".equals(sentence.getText().toString()));
        return detail;
    }

    /** A class of unit 101 from the entrance: each sentence recorded, then submitted and confirmed. */
    private CorrectSoundEntranceActivity submitClass() throws Exception {
        return submitClass(false);
    }

    /** As submitClass(), with a video of the first sentence when VIDEO. */
    private CorrectSoundEntranceActivity submitClass(boolean video) throws Exception {
        CorrectSoundEntranceActivity.Launcher.skipTo(host, 1, 101, false);
        CorrectSoundEntranceActivity entrance = open(CorrectSoundEntranceActivity.class, next(host));
        CorrectSoundDetailActivity detail = learn(entrance);
        // Three sentences: for i = 0 and 1 the last tap goes to the next topic, and for i = 2 it
        // goes to submit, which opens the confirmation.
        for (int i = 0; i < 3; i++) {
            // Called again for each sentence, before that sentence's record tap.
            RecordingTestKit.microphone(8000, 1500);
            tap(detail, R.id.record_audio_again);
            // The play button is enabled only after this take has been stored; the next or submit
            // tap must wait for it.
            await(() -> detail.findViewById(R.id.play_record_voice).isEnabled());
            // Only the first sentence gets a video, which is what the report test reads back as
            // its first topic.
            if (video && i == 0) recordVideo(detail);
            tap(detail, i < 2 ? R.id.next_topic_view : R.id.submit_view);
        }
        tap(detail, R.id.confirm_view);
        // The success tip's view may not exist until the dialog is inflated, so null is checked
        // before isShown.
        await(() -> detail.findViewById(R.id.i_know_view) != null && detail.findViewById(R.id.i_know_view).isShown());
        assertEquals(detail.getString(R.string.mc_correct_sound_commit_success),
                ((TextView) detail.findViewById(R.id.tip_text_text)).getText().toString());
        return entrance;
    }

    /** The teacher's first report, from the entrance's report panel. */
    private static CorrectSoundReportActivity firstReport(CorrectSoundEntranceActivity entrance) {
        // Opens the panel first; the first-report button inside it is clicked only once the panel
        // shows.
        tap(entrance, R.id.cs_entrance_report);
        await(() -> entrance.findViewById(R.id.cs_report_panel).isShown());
        tap(entrance, R.id.cs_entrance_report_first);
        return open(CorrectSoundReportActivity.class, next(entrance));
    }

    /** The text of the last toast (ToastUtils' own view). */
    private static String toast() {
        // ToastUtils sets its own view, so the text is read from its text_pop_content view; null
        // when no toast has been shown yet.
        return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(com.evdanix.module_library.R.id.text_pop_content)).getText().toString();
    }

    /** The correction area of the unit menu, tapped once the menu has its unit. */
    private String tapCorrection(boolean trial, String title) {
        UnitModeSelectActivity.launch(host, 101, 1, "2", "1", trial, 1);
        UnitModeSelectActivity menu = open(UnitModeSelectActivity.class, next(host));
        // Waiting for the unit's title makes sure the menu has its unit data before the correction
        // button is tapped.
        await(() -> title.equals(((TextView) menu.findViewById(R.id.unit_title)).getText().toString()));
        tap(menu, R.id.btn_correct_pronounce);
        // Both refusals are toasts; the following assertion checks that the tap also started no
        // screen.
        await(() -> toast() != null);
        assertTrue(shadowOf(menu).getNextStartedActivity() == null);
        return toast();
    }

    @Test
    public void classRecordsEachSentenceUploadsSavesAndTheReportShowsIt() throws Exception {
        // Marking level 1 as paid lets the class be learned and submitted.
        server.markLevelPaid(phone, 1);
        CorrectSoundReportActivity report = firstReport(submitClass());
        assertEquals("Level 1 · Unit 1", ((TextView) report.findViewById(R.id.report_title)).getText().toString());
        assertEquals("Hello, I'm Tony.", ((TextView) report.findViewById(R.id.report_my_topic)).getText().toString());
        while (shadowOf(report).getNextStartedActivity() != null) ; // earlier screens' starts
        tap(report, R.id.report_teachers_video);
        CorrectSoundLookVideoActivity video = open(CorrectSoundLookVideoActivity.class, next(report));
        // The same media file that recordVideo downloads to stand in for the camera's output.
        assertTrue(video.getIntent().getStringExtra("VIDEO_URL").endsWith("media/cs_101_1.mp4"));
    }

    @Test
    public void classDownloadsEverySentenceThenDropsItsLoadingScreen() {
        server.markLevelPaid(phone, 1);
        CorrectSoundEntranceActivity.Launcher.skipTo(host, 1, 101, false);
        CorrectSoundEntranceActivity entrance = open(CorrectSoundEntranceActivity.class, next(host));
        entrance.findViewById(R.id.cs_entrance_learn_btn).performClick();
        CorrectSoundDetailActivity detail = open(CorrectSoundDetailActivity.class, next(entrance));
        // Stops waiting either on a toast, which means a failure, or when the loading view is gone
        // or hidden; the next assertion turns a toast into a failed test rather than a timeout.
        await(() -> toast() != null || detail.findViewById(R.id.loading_progress_textView) == null
                || !detail.findViewById(R.id.loading_progress_textView).isShown());
        assertEquals(null, toast());
        // One wav file per sentence, cs_101_1 to cs_101_3, each non-empty in the kid words
        // directory.
        for (int i = 1; i <= 3; i++) assertTrue(new File(StoragePaths.kidWordsDir, "cs_101_" + i + ".wav").length() > 0);
    }

    @Test
    public void reportSharesThroughTheShareDialog() throws Exception {
        server.markLevelPaid(phone, 1);
        CorrectSoundReportActivity report = firstReport(submitClass());
        tap(report, R.id.share_view);
        // The dialog's views may not exist until it is inflated, hence the null check before
        // isShown.
        await(() -> report.findViewById(R.id.share_to_wechat) != null && report.findViewById(R.id.share_to_wechat).isShown());
        report.findViewById(R.id.share_to_wechat).performClick();
        // No WeChat app exists under Robolectric, so the share leads to the app's notice string.
        assertEquals(report.getString(com.evdanix.module_library.R.string.lib_notice_no_weChat_app), toast());
    }

    @Test
    public void trialLearnerWithNoDaysLeftIsRefused() {
        // The menu title a trial learner sees on day 1; tapCorrection waits for it before tapping.
        String day1 = RuntimeEnvironment.getApplication().getString(R.string.mc_experience_course_day, 1);
        assertEquals("纠音课已过期，请联系班主任续课哦", tapCorrection(true, day1));
    }

    @Test
    public void twoSubmittedClassesBringTheServersRefusal() throws Exception {
        server.markLevelPaid(phone, 1);
        submitClass();
        // The server counts submissions per unit; after the second one the menu's correction
        // button gives this refusal.
        submitClass();
        assertEquals("本单元的纠音课已提交2次，请查看纠音报告", tapCorrection(false, "Hello!"));
    }

    /** Records the shown sentence's video on the video screen, with the front camera, and goes back: the file is saved. */
    private File recordVideo(CorrectSoundDetailActivity detail) throws Exception {
        // Camera 0 keeps the default facing, and camera 1 is the front one; the assertion below
        // expects the recorder to open id 1.
        Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // A low-quality profile registered for camera 1 only, the camera the recorder is expected
        // to open.
        ShadowCamcorderProfile.addProfile(1, CamcorderProfile.QUALITY_LOW,
                ShadowCamcorderProfile.createProfile(60, CamcorderProfile.QUALITY_LOW, 2, 2, 192000, 15, 176, 144, 3, 12200, 8000, 1));
        tap(detail, R.id.record_video_again);
        // Kept both to read VIDEO_PATH and to hand the recorder's result back to the detail screen
        // afterwards.
        Intent toRecorder = next(detail);
        CorrectSoundVideoActivity recorder = open(CorrectSoundVideoActivity.class, toRecorder);
        tap(recorder, R.id.correct_sound_video_start_record);
        TextView button = recorder.findViewById(R.id.correct_sound_video_start_record);
        // While recording, the start button's text changes to the cancel string.
        assertEquals(recorder.getString(R.string.mc_cancel_record_video), button.getText().toString());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // what the camera's encoder writes to the recorder's file (ShadowMediaRecorder writes none)
        File saved = new File(toRecorder.getStringExtra("VIDEO_PATH"));
        // Filling the file with a real mp4 from the server gives the later playback a valid video.
        try (InputStream in = new URL(server.baseUrl() + "files/media/cs_101_1.mp4").openStream()) {
            Files.write(saved.toPath(), in.readAllBytes());
        }
        // The second tap stops recording, after which the recorder shows its player.
        tap(recorder, R.id.correct_sound_video_start_record);
        assertTrue(recorder.findViewById(R.id.correct_sound_video_player).isShown());
        recorder.findViewById(R.id.correct_sound_video_back).performClick();
        // Robolectric does not deliver activity results between these screens, so the recorder's
        // result code is passed to the detail screen by hand.
        shadowOf(detail).receiveResult(toRecorder, shadowOf(recorder).getResultCode(), null);
        await(() -> detail.findViewById(R.id.play_record_video).isEnabled());
        return saved;
    }

    @Test
    public void videoIsRecordedWithTheFrontCameraAndReplayed() throws Exception {
        server.markLevelPaid(phone, 1);
        CorrectSoundEntranceActivity.Launcher.skipTo(host, 1, 101, false);
        CorrectSoundEntranceActivity entrance = open(CorrectSoundEntranceActivity.class, next(host));
        CorrectSoundDetailActivity detail = learn(entrance);
        File saved = recordVideo(detail);
        tap(detail, R.id.play_record_video);
        // Counted after the play tap, so the assertion below catches any toast raised while the
        // video screen opens.
        int toasts = ShadowToast.shownToastCount();
        CorrectSoundLookVideoActivity look = open(CorrectSoundLookVideoActivity.class, next(detail));
        assertEquals(saved.getPath(), look.getIntent().getStringExtra("VIDEO_PATH"));
        assertTrue(ShadowToast.shownToastCount() == toasts && !look.isFinishing()); // no "视频不存在", no player error
    }

    /** The report's "Me" buttons play the child's own sentence and video from the COS keys the class was submitted with. */
    @Test
    public void reportPlaysTheChildsOwnVoiceAndVideo() throws Exception {
        server.markLevelPaid(phone, 1);
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer the screens create is collected; the last one is the player for the
        // button just tapped.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Every data source is given a 300 ms duration and no preparation delay, so playback can
        // start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        CorrectSoundReportActivity report = firstReport(submitClass(true));
        // The report's parcelable holds the submitted topics; index 0 is the first sentence, the
        // one that got a video.
        PronunciationCorrectionTopic mine = report.getIntent().<CorrectSoundReport>getParcelableExtra("REPORT_KEY").getTopic().get(0);
        String cos = server.baseUrl() + "files/upload/";
        // The sound's COS key has the form correction/101/<userId>/…, and the file host serves it
        // under files/upload/.
        assertTrue(mine.getBabySound().startsWith("correction/101/" + UserInfoStore.getUserId() + "/"));
        while (shadowOf(report).getNextStartedActivity() != null) ; // earlier screens' starts
        tap(report, R.id.report_my_audio);
        await(() -> !players.isEmpty() && players.get(players.size() - 1).isPlaying());
        // The latest player was given the full URL: the file host's upload base followed by the
        // key.
        assertEquals(DataSource.toDataSource(cos + mine.getBabySound()), shadowOf(players.get(players.size() - 1)).getDataSource());
        try (InputStream in = new URL(cos + mine.getBabySound()).openStream()) { // the file host serves what the class uploaded
            assertArrayEquals(Files.readAllBytes(server.uploadDir().resolve(mine.getBabySound())), in.readAllBytes());
        }
        tap(report, R.id.report_my_video);
        CorrectSoundLookVideoActivity video = open(CorrectSoundLookVideoActivity.class, next(report));
        assertEquals(cos + mine.getBabyVideo(), video.getIntent().getStringExtra("VIDEO_URL"));
        PlayerControllerUI player = video.findViewById(R.id.correct_sound_look_video_player);
        // A positive total duration shows that the video loaded from the URL.
        await(() -> player.getController().getPlayer().getVideoTotalMillions() > 0);
        assertFalse(video.isFinishing()); // no player error
    }

    /** A report without topics greys out its "Me" audio button: a finger on it does nothing. */
    @Test
    public void reportWithoutTopicsIgnoresATouchOnMyAudio() {
        // A report built directly, with an empty topic list, so the screen has no topic to play.
        CorrectSoundReportActivity.Companion.skipTo(host, new CorrectSoundReport(1, 1, 1, "Hello!", 0, 1, new ArrayList<>()), 0, 101);
        CorrectSoundReportActivity report = open(CorrectSoundReportActivity.class, next(host));
        View audio = report.findViewById(R.id.report_my_audio);
        long end = System.currentTimeMillis() + 1100; // past the click guard, as tap() waits
        await(() -> System.currentTimeMillis() > end);
        // Real touch events, not performClick: a disabled view consumes the touch without
        // clicking, while performClick would run the listener anyway.
        audio.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        audio.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle(); // the click a touch posts
        assertFalse(audio.isEnabled());
        // The screen stays open after the touch on the disabled button.
        assertFalse(report.isFinishing());
    }
}
