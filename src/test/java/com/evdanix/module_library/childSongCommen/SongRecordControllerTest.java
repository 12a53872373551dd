/*
 * Runs SongRecordController through a whole sing-along, with audio fetched from the test server,
 * and checks the callback order and the mixed file. switchToSingTogether leads to the sing, ready
 * and record callbacks. The test then writes the recording itself, ends the song with
 * onPlayComplete, and reads the WAV header of the mix the controller reports.
 */
package com.evdanix.module_library.childSongCommen;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.evdanix.launcher.ServerSetting;
import com.evdanix.module_library.application.ApplicationProxy;
import com.evdanix.starkid.view.FreeCourseEntrance;
import com.liulishuo.okdownload.OkDownloadProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static com.evdanix.module_library.RecordingTestKit.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SongRecordControllerTest {

    /** What the microphone gave MediaRecorder: half a second of a 16 kHz voice, as WAV. */
    public static void sing(File recording) throws Exception {
        // n = 8000 samples at 16 kHz is 0.5 s. The header's chunk size is 36 + 16000 = 16036, the
        // byte rate 32000 = 16000 × 2 bytes, the block align 2 for one 16-bit channel, and the
        // data size 16000 bytes.
        int n = 8000;
        ByteBuffer b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(n * 2);
        // A 330 Hz sine at amplitude 8000, well inside the 16-bit range.
        for (int i = 0; i < n; i++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * 330 * i / 16000.0)));
        Files.write(recording.toPath(), b.array());
        DataSource source = DataSource.toDataSource(ApplicationProxy.getAppInstance(), Uri.fromFile(recording));
        // The registered duration and type are what the metadata retriever reports for this file;
        // the bytes themselves are plain WAV.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "500");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "audio/mp4");
    }

    @Test
    public void singAlongCountsDownRecordsAndMixesWithTheAccompaniment() throws Exception {
        StubServer server = ServerSetting.start();
        // Android creates the manifest's providers at start; Robolectric does it on request
        Robolectric.setupContentProvider(OkDownloadProvider.class, "com.evdanix.starkid.com.liulishuo.okdownload");
        FreeCourseEntrance activity = Robolectric.buildActivity(FreeCourseEntrance.class).setup().get();
        RecordAnimationView recordView = new RecordAnimationView(activity);
        File dir = new File(activity.getCacheDir(), "sing");
        ShadowStatFs.registerStats(activity.getCacheDir(), 1000, 1000, 1000); // the device has free space
        // The mix goes to mix/song 1.wav under the cache folder sing, with the recording,
        // accompaniment and original folders beside it. The audio URL is the server's
        // relax_twinkle.wav.
        SongRecordController controller = new SongRecordController(activity, recordView, dir + "/mix/song 1.wav", "song 1",
                dir + "/record", server.baseUrl() + "files/audio/relax_twinkle.wav", dir + "/accompany", "", dir + "/original", false);
        List<String> events = new ArrayList<>();
        String[] mixed = new String[1];
        controller.setSongCallback(new SongRecordController.SongCallback() {
            public void onSingStart() { events.add("sing"); }
            public void onMusicReady(String accompanyPath, String originalPath) { events.add("ready"); }
            public void onRecordStart() {
                events.add("record");
                // Showing the record animation here is the test's response to recording starting.
                controller.showRecordAnimation();
            }
            public void onProgress() { }
            public void onListenComplete() { }
            public void onConcatStart() { events.add("concat"); }
            public void onMixed(String mixFilePath) { mixed[0] = mixFilePath; }
        });
        controller.setRecordCallback(new SongRecordController.RecordCallback() {
            public void onBackToListen(boolean cancelRecord, boolean back2LastActivity) { events.add("listen"); }
            public void onPauseRecord() { }
            public void onContinueRecord() { }
        });

        controller.switchToSingTogether();
        await(() -> events.contains("record"));
        assertEquals("[sing, ready, record]", events.toString());
        // The recording is written as record/song_1.m4a, with an underscore where the name "song
        // 1" has a space, before onPlayComplete ends the song.
        sing(new File(dir + "/record/song_1.m4a"));
        controller.onPlayComplete();

        // onMixed fills mixed[0], and the await runs the looper until it does.
        await(() -> mixed[0] != null);
        assertTrue(controller.isListenMode());
        ByteBuffer mix = ByteBuffer.wrap(Files.readAllBytes(new File(mixed[0]).toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // In a WAV header, offset 22 holds the channel count, offset 24 the sample rate and offset
        // 40 the data size in bytes.
        assertEquals(2, mix.getShort(22));
        assertEquals(44100, mix.getInt(24));
        // amerge stops with the shorter input: the 0.4 s accompaniment
        assertEquals(44100 * 4 / 10, mix.getInt(40) / 4);
        // After mixing, the controller returns to listen mode, which onBackToListen reports last.
        assertEquals("[sing, ready, record, concat, listen]", events.toString());
    }
}
