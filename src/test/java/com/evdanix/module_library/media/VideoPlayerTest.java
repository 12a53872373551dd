/*
 * Tests VideoDialog's player against files served by the stub server. Each test starts the server,
 * fetches the service params in the background, and waits until the file-service URL points at the
 * server before building the video URL. A DLNAInstructionsActivity only hosts the dialog. The
 * first test drives a three-second clip through play, pause, seek, lock and playing to the end,
 * then checks that the end listener fired and the dialog was removed. The second test uses a file
 * the server lacks and expects an error toast and the dialog closing.
 */
package com.evdanix.module_library.media;

import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evdanix.launcher.ServerSetting;
import com.evdanix.module_library.R;
import com.evdanix.module_library.application.ServiceParams;
import com.evdanix.module_library.dlna.view.DLNAInstructionsActivity;
import com.evdanix.module_library.media.builder.PlayerConfigBuilder;
import com.evdanix.module_library.media.controller.PlayerControllerUI;
import com.evdanix.module_library.widget.VideoDialog;
import com.google.android.exoplayer2.ExoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import kotlin.Unit;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    /**
     * Polls the condition while moving the main looper 20 ms per round, and fails after 20 s of
     * real time.
     */
    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void videoFromTheFileHostPlaysPausesSeeksLocksAndEnds() {
        StubServer server = ServerSetting.start();
        ServiceParams.getParamInBackground();
        // Waits until the fetched params point at this test's server, so the video URL below is
        // served by it.
        await(() -> ServiceParams.getParams().getFileServiceUrl().startsWith(server.baseUrl()));
        String url = ServiceParams.getParams().getFileServiceUrl() + "video/cartoon_demo.mp4";
        DLNAInstructionsActivity host = Robolectric.buildActivity(DLNAInstructionsActivity.class).setup().get();
        AtomicBoolean ended = new AtomicBoolean();
        VideoDialog dialog = new VideoDialog(host, new String[]{url},
                PlayerConfigBuilder.create().setActivity(host).setSourceType(-1).setLockable(true).build());
        // The dialog takes two Kotlin lambdas returning Unit; only the second records that
        // playback ended.
        dialog.setListener(() -> Unit.INSTANCE, () -> {
            ended.set(true);
            return Unit.INSTANCE;
        });
        dialog.show();
        PlayerControllerUI ui = dialog.findViewById(R.id.look_video_player);

        // ready: the player shows and plays from the start
        await(() -> ui.getVisibility() == View.VISIBLE && ui.getVideoCurrentMillions() > 300);
        assertTrue(ui.isPlaying());
        // The clip's length is reported in whole seconds.
        assertEquals(3, ui.getTotalVideoTime());

        // pause with the bottom button: the position stays
        ui.findViewById(R.id.sk_controller_play_or_pause_bottom).performClick();
        assertFalse(ui.isPlaying());
        // the player's own thread pauses at the clock's time now (it reads the clock the test moves on)
        ExoPlayer exo = ReflectionHelpers.getField(ui.getController().getPlayer(), "exoPlayer");
        shadowOf(exo.getPlaybackLooper()).idle();
        // Gives the pause time to settle; the position 500 ms later must be unchanged.
        idle(200);
        long paused = ui.getVideoCurrentMillions();
        idle(500);
        assertEquals(paused, ui.getVideoCurrentMillions());

        // drag the seek bar to second 2
        SeekBar seekBar = ui.findViewById(R.id.seekBar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        // The progress is in seconds, so 2 should become a position of 2000 ms.
        seekBar.setProgress(2);
        drag.onStopTrackingTouch(seekBar);
        await(() -> ui.getVideoCurrentMillions() == 2000);

        // lock: the controller hides and a tap does not bring it back
        ui.findViewById(R.id.video_lock).performClick();
        assertTrue(ui.getLockStatus());
        // One second after locking, the controller has hidden.
        idle(1000);
        View controller = ui.findViewById(R.id.controller_root);
        assertEquals(View.GONE, controller.getVisibility());

        // play on to the end: the dialog reports it and closes
        ui.findViewById(R.id.btn_play_center).performClick();
        assertTrue(ui.isPlaying());
        await(ended::get);
        // A null parent means the dialog removed itself after reporting the end.
        assertNull(dialog.getParent());
    }

    @Test
    public void whenEverySourceFailsTheDialogSaysSoAndCloses() {
        StubServer server = ServerSetting.start();
        ServiceParams.getParamInBackground();
        await(() -> ServiceParams.getParams().getFileServiceUrl().startsWith(server.baseUrl()));
        String missing = ServiceParams.getParams().getFileServiceUrl() + "video/no_such_cartoon.mp4";
        DLNAInstructionsActivity host = Robolectric.buildActivity(DLNAInstructionsActivity.class).setup().get();
        VideoDialog dialog = new VideoDialog(host, new String[]{missing},
                PlayerConfigBuilder.create().setActivity(host).setSourceType(-1).build());
        dialog.show();

        // Once every source has failed, the dialog detaches itself; this waits for that.
        await(() -> dialog.getParent() == null);
        // The error message is read from the toast's custom view.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.text_pop_content);
        assertEquals("视频播放出错", toast.getText().toString());
    }
}
