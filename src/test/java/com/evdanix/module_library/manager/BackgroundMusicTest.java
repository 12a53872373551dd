/*
 * Tests BackgroundMusicManager, which is driven by integer codes sent to dispatch: 10 starts the
 * main music, 11 resumes it, 21 starts the treasure music, and 100 is sent after each test.
 * ShadowMediaPlayer is set up to decode any source as a 60-second track and to record each
 * MediaPlayer created, so tests can count players and check their state. The tests cover pausing
 * for the rest screen and resuming at the same position, a second player taking over, and the
 * free-course page's music switch, whose state is stored in "share_app_data".
 */
package com.evdanix.module_library.manager;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import com.evdanix.launcher.HostServices;
import com.evdanix.module_library.eyeProtectionMode.EyeProtectionActivity;
import com.evdanix.module_library.storage.PreferenceStoreCache;
import com.evdanix.starkid.R;
import com.evdanix.starkid.view.FreeCourseEntrance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundMusicTest {

    private final List<MediaPlayer> players = new ArrayList<>();

    private void decodeAnyTrack() {
        // Any source is reported as 60 000 ms long with no preparation delay, so players start at
        // once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    // as a fresh install: earlier tests in this process may have left a player and the music switch
    // stored (the app's preference stores are static)
    @Before
    public void freshStart() throws Exception {
        HostServices.freshProcess();
    }

    @After
    public void releaseMusic() {
        // Sent after each test so the music started there does not play on into the next.
        BackgroundMusicManager.dispatch(100);
    }

    @Test
    public void mainMusicPausesForEyeProtectionAndResumesWhereItWas() {
        decodeAnyTrack();
        BackgroundMusicManager.dispatch(10);
        assertEquals(1, players.size());
        MediaPlayer main = players.get(0);
        assertTrue(main.isPlaying());
        // Five seconds of looper time move the shadow player's position to at least 5 000 ms,
        // which is checked after the pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        FreeCourseEntrance screen = Robolectric.buildActivity(FreeCourseEntrance.class).setup().get();
        // Called directly, as when the time is up: the music should pause and the rest screen
        // should start.
        screen.onEyeProtectTime();
        assertFalse(main.isPlaying());
        int pausedAt = main.getCurrentPosition();
        assertTrue(pausedAt >= 5_000);
        assertEquals(EyeProtectionActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        BackgroundMusicManager.dispatch(11);
        assertTrue(main.isPlaying());
        // No looper time passes between resume and this check, so the position is still exactly
        // where the music paused.
        assertEquals(pausedAt, main.getCurrentPosition());
    }

    @Test
    public void treasureMusicRestartsTheTrackAfterMainMusic() {
        decodeAnyTrack();
        BackgroundMusicManager.dispatch(10);
        BackgroundMusicManager.dispatch(21);
        // The treasure music gets a new player rather than reusing the main one, which is paused.
        assertEquals(2, players.size());
        assertFalse(players.get(0).isPlaying());
        assertTrue(players.get(1).isPlaying());
    }

    @Test
    public void musicSwitchOfTheFreeCoursePageIsKeptAndPausesOrResumes() throws InterruptedException {
        decodeAnyTrack();
        BackgroundMusicManager.dispatch(10);
        MediaPlayer main = players.get(0);
        FreeCourseEntrance page = Robolectric.buildActivity(FreeCourseEntrance.class).setup().get();
        View toggle = page.findViewById(R.id.play_back_music);
        assertTrue(toggle.isSelected());

        // The first click leaves the switch selected and the music playing; the click that turns
        // music off comes only after the 600 ms of real time below.
        toggle.performClick();
        assertTrue(toggle.isSelected());
        assertTrue(main.isPlaying());
        Thread.sleep(600);
        toggle.performClick();
        assertFalse(toggle.isSelected());
        assertFalse(main.isPlaying());
        // Turning the music off stores 1 under "voice_status".
        assertEquals(1, PreferenceStoreCache.get("share_app_data").getInt("voice_status", -1));

        // A new page reads the stored switch, so it starts unselected; one click turns it on and
        // resumes the same player.
        FreeCourseEntrance again = Robolectric.buildActivity(FreeCourseEntrance.class).setup().get();
        View kept = again.findViewById(R.id.play_back_music);
        assertFalse(kept.isSelected());
        kept.performClick();
        assertTrue(kept.isSelected());
        assertTrue(main.isPlaying());
    }
}
