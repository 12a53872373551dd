package com.evdanix.module_phonics;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdanix.module_library.RecordingTestKit;
import com.evdanix.module_library.application.JumpFail;
import com.evdanix.module_library.widget.flipView.FlipView;
import com.evdanix.module_phonics.bean.UserVoice;
import com.evdanix.module_phonics.picture_park.view.read.PictureParkReadEnterPageActivity;
import com.evdanix.module_phonics.picture_park.view.read.PictureParkReadRecordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The picture book read of a level-1 picture park (ball "1" of planet 1, stored as "1,1"), opened as the planet content screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class PictureParkReadTest extends PhonicsServerTest {
    private static final int UNIT = 1504;
    private String from;

    @Before
    public void playForASecond() {
        // every sound and narration plays for a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1_000, 0));
    }

    @After
    public void quietMicrophone() {
        ShadowAudioRecord.clearSource();
    }

    /** A child of a bought level whose letter balls are done, at the picture park: its resources stored and downloaded. */
    private void enterPark(String phone) throws Exception {
        login(phone);
        server.markPhonicsPaid(phone, 1);
        for (int id = 1000; id < 1403; id += id % 100 == 10 ? 90 : 1) {
            call(phonics().submitStudyInfo(id, 30, 1, 2, 0, 0, ""));
        }
        from = openBall(1, "1");
    }

    private PictureParkReadEnterPageActivity enterPage() {
        // as the planet content screen's picture-park card opens it
        JumpFail planet = Robolectric.buildActivity(JumpFail.class).setup().get();
        PictureParkReadEnterPageActivity.Companion.skipTo(planet, from, 1);
        PictureParkReadEnterPageActivity page = Robolectric.buildActivity(PictureParkReadEnterPageActivity.class,
                shadowOf(planet).getNextStartedActivity()).setup().get();
        await(() -> ((ImageView) page.findViewById(R.id.picture_book_cover_image_view)).getDrawable() != null);
        return page;
    }

    /** Clicks BUTTON on PAGE and opens the screen it starts. */
    private PictureParkReadRecordActivity open(Activity page, int button) {
        page.findViewById(button).performClick();
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(page).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(PictureParkReadRecordActivity.class, next[0]).setup().get();
    }

    @Test
    public void listenReadsEveryPageThenOffersToRecord() throws Exception {
        enterPark("13900000161");
        PictureParkReadRecordActivity read = open(enterPage(), R.id.phs_pb_enter_page_listen);
        // the play button works once the screen knows whether the child has recordings (the server's answer)
        await(() -> read.findViewById(R.id.phs_sliding_play).hasOnClickListeners());
        read.findViewById(R.id.phs_sliding_play).performClick();
        await(() -> read.findViewById(R.id.listen_again) != null && read.findViewById(R.id.listen_again).isShown());
        assertEquals(3, read.getPosition());
        assertEquals(read.getString(R.string.phs_record), ((TextView) read.findViewById(R.id.right_text_view)).getText().toString());
    }

    @Test
    public void recordUploadsEverySentenceAndLookBackPlaysThem() throws Exception {
        enterPark("13900000162");
        PictureParkReadEnterPageActivity page = enterPage();
        assertEquals(View.GONE, page.findViewById(R.id.phs_look_back).getVisibility());
        PictureParkReadRecordActivity record = open(page, R.id.phs_pb_enter_page_recorder);
        for (int p = 0; p < 4; p++) {
            // each page is read aloud, then the child taps the microphone and reads the sentence; the
            // screen's clock keeps step with the real one, which the microphone and the scoring follow
            int at = p;
            RecordingTestKit.await(() -> record.getPosition() == at && record.findViewById(R.id.record_hint).getVisibility() == View.VISIBLE);
            RecordingTestKit.microphone(6000, 1500);
            record.findViewById(R.id.kp_record).performClick();
            RecordingTestKit.await(() -> !record.getPictures().get(at).getCompleteSentences().getRecordVoice().isEmpty());
        }
        await(() -> record.findViewById(R.id.phs_settlement_playback) != null);
        List<UserVoice> voices = call(phonics().getUserVoices(UNIT)).getData();
        assertEquals(4, voices.size());
        assertTrue(voices.get(0).getSentence().startsWith("I can see the "));
        assertTrue(new File(server.uploadDir().toFile(), voices.get(3).getVoiceUrl()).isFile());

        // the result's look-back button plays the uploaded recordings, downloaded again
        record.findViewById(R.id.phs_settlement_playback).performClick();
        Intent next = shadowOf(record).getNextStartedActivity();
        assertEquals(3, next.getIntExtra("mode", 0));
        PictureParkReadRecordActivity back = Robolectric.buildActivity(PictureParkReadRecordActivity.class, next).setup().get();
        await(() -> !back.getPictures().isEmpty() && !back.getPictures().get(3).getCompleteSentences().getPlayBackVoice().isEmpty());
        assertTrue(new File(back.getPictures().get(0).getCompleteSentences().getPlayBackVoice()).isFile());
        assertEquals(0, ((FlipView) back.findViewById(R.id.flipView)).getCurrentPage());

        // the entrance now offers the look-back
        PictureParkReadEnterPageActivity again = enterPage();
        await(() -> again.findViewById(R.id.phs_look_back).getVisibility() == View.VISIBLE);
        assertNotNull(open(again, R.id.phs_look_back));
    }
}
