package com.evdanix.module_maincourse.correct_sound;

import android.Manifest;
import android.app.Activity;
import android.widget.TextView;

import com.evdanix.launcher.HostServices;
import com.evdanix.launcher.ServerSetting;
import com.evdanix.module_library.RecordingTestKit;
import com.evdanix.module_library.application.JumpFail;
import com.evdanix.module_maincourse.R;
import com.evdanix.module_maincourse.correct_sound.view.CorrectSoundDetailActivity;
import com.evdanix.module_maincourse.correct_sound.view.CorrectSoundEntranceActivity;
import com.evdanix.module_maincourse.correct_sound.view.CorrectSoundLookVideoActivity;
import com.evdanix.module_maincourse.correct_sound.view.CorrectSoundReportActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static com.evdanix.module_maincourse.Unit.UnitScreensTest.next;
import static com.evdanix.module_maincourse.Unit.UnitScreensTest.open;
import static com.evdanix.module_library.RecordingTestKit.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pronunciation correction from the unit menu's launcher, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CorrectSoundTest {
    private StubServer server;
    private Activity host;
    private String phone;

    @Before
    public void setUp() throws Exception {
        server = ServerSetting.start();
        HostServices.install(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        host = Robolectric.buildActivity(JumpFail.class).setup().get();
        phone = "135" + String.format("%08d", System.nanoTime() / 1000 % 100_000_000);
        RecordingTestKit.login(server, phone);
        server.markLevelPaid(phone, 1);
    }

    /** A tap after the screens' click guard (a real-time period) has passed. */
    public static void tap(Activity activity, int id) {
        long end = System.currentTimeMillis() + 1100;
        await(() -> System.currentTimeMillis() > end);
        activity.findViewById(id).performClick();
    }

    @Test
    public void classRecordsEachSentenceUploadsSavesAndTheReportShowsIt() {
        CorrectSoundEntranceActivity.Launcher.skipTo(host, 1, 101, false);
        CorrectSoundEntranceActivity entrance = open(CorrectSoundEntranceActivity.class, next(host));
        entrance.findViewById(R.id.cs_entrance_learn_btn).performClick();
        CorrectSoundDetailActivity detail = open(CorrectSoundDetailActivity.class, next(entrance));
        TextView sentence = detail.findViewById(R.id.sentence_text_view);
        await(() -> "Hello, I'm Tony.".equals(sentence.getText().toString()));
        for (int i = 0; i < 3; i++) {
            RecordingTestKit.microphone(8000, 1500);
            tap(detail, R.id.record_audio_again);
            await(() -> detail.findViewById(R.id.play_record_voice).isEnabled());
            tap(detail, i < 2 ? R.id.next_topic_view : R.id.submit_view);
        }
        tap(detail, R.id.confirm_view);
        await(() -> detail.findViewById(R.id.i_know_view) != null && detail.findViewById(R.id.i_know_view).isShown());
        assertEquals(detail.getString(R.string.mc_correct_sound_commit_success),
                ((TextView) detail.findViewById(R.id.tip_text_text)).getText().toString());

        // the teacher's report of that submission, from the entrance's report panel
        tap(entrance, R.id.cs_entrance_report);
        await(() -> entrance.findViewById(R.id.cs_report_panel).isShown());
        tap(entrance, R.id.cs_entrance_report_first);
        CorrectSoundReportActivity report = open(CorrectSoundReportActivity.class, next(entrance));
        assertEquals("Level 1 · Unit 1", ((TextView) report.findViewById(R.id.report_title)).getText().toString());
        assertEquals("Hello, I'm Tony.", ((TextView) report.findViewById(R.id.report_my_topic)).getText().toString());
        while (shadowOf(report).getNextStartedActivity() != null) ; // earlier screens' starts
        tap(report, R.id.report_teachers_video);
        CorrectSoundLookVideoActivity video = open(CorrectSoundLookVideoActivity.class, next(report));
        assertTrue(video.getIntent().getStringExtra("VIDEO_URL").endsWith("media/cs_101_1.mp4"));
    }
}
