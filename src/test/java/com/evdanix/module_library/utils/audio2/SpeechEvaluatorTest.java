/*
 * Checks SpeechEvaluator scoring with microphone input set up through RecordingTestKit.microphone
 * on Robolectric's AudioRecord shadow. It covers three paths: a live recording that ends without a
 * stop call, a silent recording stopped by hand, and WAV bytes from AudioRecorder scored through
 * startAutoDataEva. Each test passes a callback that only stores the score, the pass flag or the
 * ScoreResult, and then asserts once RecordingTestKit.await sees it. The shadow's source is
 * cleared after every test so one test's input does not carry into the next.
 */
package com.evdanix.module_library.utils.audio2;

import com.evdanix.starkid.view.FreeCourseEntrance;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.evdanix.module_library.RecordingTestKit.await;
import static com.evdanix.module_library.RecordingTestKit.microphone;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SpeechEvaluatorTest {

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void spokenSentenceIsScoredAfterTheAutoStopOnSilence() {
        microphone(6000, 1500);
        FreeCourseEntrance activity = Robolectric.buildActivity(FreeCourseEntrance.class).setup().get();
        AtomicReference<ScoreResult> result = new AtomicReference<>();
        boolean[] passed = new boolean[1];
        // The callback only stores values; the assertions run after the await, because the result
        // arrives later than startSpeechEva returns.
        new SpeechEvaluator(activity, (score, pass, r) -> {
            passed[0] = pass;
            result.set(r);
        }).startSpeechEva("I like apples", 10_000);

        // no stop call: SpeechAutoStopHelper ends the recording once the voice falls silent
        await(() -> result.get() != null);
        assertTrue(result.get().getScore() > 3f);
        assertTrue(passed[0]);
        assertEquals("I like apples", result.get().getSentence());
        // One word score per word of the three-word sentence, and the saved file must be larger
        // than 16000 * 2 = 32000 bytes.
        assertEquals(3, result.get().getWordsScore().size());
        assertTrue(new File(result.get().getAudioFilePath()).length() > 16000 * 2);
    }

    @Test
    public void silentRecordingScoresZeroAndFails() {
        microphone(0, 0);
        FreeCourseEntrance activity = Robolectric.buildActivity(FreeCourseEntrance.class).setup().get();
        AtomicReference<Float> score = new AtomicReference<>();
        // Starts true, so assertFalse proves the callback really reported a fail rather than
        // leaving a default false.
        boolean[] passed = {true};
        SpeechEvaluator evaluator = new SpeechEvaluator(activity, (s, pass, r) -> {
            passed[0] = pass;
            score.set(s);
        });
        evaluator.startSpeechEva("apple", 10_000);
        // About 800 ms of wall clock pass, with the looper idling, before the manual stop.
        long spoken = System.currentTimeMillis() + 800;
        await(() -> System.currentTimeMillis() > spoken);
        evaluator.stopSpeechEva();

        await(() -> score.get() != null);
        // Exactly zero, with zero tolerance.
        assertEquals(0f, score.get(), 0f);
        assertFalse(passed[0]);
    }

    @Test
    public void wavFromTheAppsRecorderIsScoredAsLocalData() {
        microphone(6000, 3000);
        FreeCourseEntrance activity = Robolectric.buildActivity(FreeCourseEntrance.class).setup().get();
        AtomicReference<ScoreResult> result = new AtomicReference<>();
        AudioRecorder recorder = new AudioRecorder();
        recorder.setRecordCallback(new AudioRecorder.RecordCallback() {
            @Override
            public void onRecordStart() {
            }

            @Override
            public void onRecordFinish(String path) {
                // Started inside onRecordFinish, so the WAV bytes are read only after stop has
                // finished the file; the path is passed so the ScoreResult points at that file.
                new SpeechEvaluator(activity, (score, pass, r) -> result.set(r))
                        .startAutoDataEva(recorder.readWavBytes(), "Good night", path);
            }
        });
        recorder.startRecording(activity.getCacheDir() + "/kidSpeak", "Good night");
        long spoken = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > spoken);
        recorder.stop();

        await(() -> result.get() != null);
        assertTrue(result.get().getScore() > 3f);
        assertEquals(recorder.getWavFile().getAbsolutePath(), result.get().getAudioFilePath());
        // The file name comes from the sentence, with the space replaced: "Good night" gives
        // "Good_night.wav".
        assertEquals("Good_night.wav", recorder.getWavFile().getName());
    }
}
