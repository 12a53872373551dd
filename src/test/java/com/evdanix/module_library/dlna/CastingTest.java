package com.evdanix.module_library.dlna;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evdanix.launcher.ServerSetting;
import com.evdanix.module_library.R;
import com.evdanix.module_library.dlna.service.ClingUpnpService;
import com.evdanix.module_library.dlna.service.manager.ClingManager;
import com.evdanix.module_library.dlna.view.DLNAControlActivity;
import com.evdanix.module_library.dlna.view.DLNADeviceListPanel;
import com.evdanix.module_library.dlna.view.DLNAInstructionsActivity;
import com.evdanix.starkid.view.FreeCourseEntrance;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.support.model.TransportState;
import org.fourthline.cling.support.renderer.StandInRenderer;
import org.fourthline.cling.transport.Lan;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CastingTest {

    private String video;
    // the TV plays on a clock that only the test moves, so its position is where the test puts it
    // however slowly the screen's polls (each second) come round
    private final AtomicLong tvClock = new AtomicLong();
    private final StandInRenderer tv = new StandInRenderer("Living Room TV", tvClock::get);
    private FreeCourseEntrance page;
    private ServiceController<ClingUpnpService> upnp;

    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Before
    public void setUp() {
        // a video of the stand-in server's file host that lasts 14 s (a dubbing clip's: 2 s and 4 s a line)
        video = ServerSetting.start().baseUrl() + "files/media/dub_1013.mp4";
        // the OS binds the UPnP service the device panel asks for
        Application app = RuntimeEnvironment.getApplication();
        upnp = Robolectric.buildService(ClingUpnpService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ClingUpnpService.class), upnp.get().onBind(null));
        page = Robolectric.buildActivity(FreeCourseEntrance.class).setup().get();
    }

    @After
    public void tearDown() {
        Lan.byebye(tv);
        ClingManager.getInstance().destroy();
        upnp.destroy();
    }

    /** A video page's cast button: the panel, then the TV the search finds. */
    private ListView openPanelAndFindTheTv() {
        ClingManager.getInstance().showDevicePanel(page, video, "Cartoon", 0); // cast from the start
        View panel = page.findViewById(android.R.id.content).findViewWithTag(DLNADeviceListPanel.class.getName());
        ListView list = panel.findViewById(R.id.device_list_view);
        shadowOf(Looper.getMainLooper()).idle();
        Lan.announce(tv);
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals("Living Room TV", ((Device) list.getAdapter().getItem(0)).getDetails().getFriendlyName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return list;
    }

    @Test
    public void instructionsOpenFromTheDevicePanel() {
        ListView list = openPanelAndFindTheTv();
        ((View) list.getParent().getParent()).findViewById(R.id.instructions).performClick();
        assertEquals(DLNAInstructionsActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTvPlaysTheVideoAndFollowsTheControls() {
        ListView list = openPanelAndFindTheTv();
        list.performItemClick(null, 0, 0);
        Intent control = shadowOf(page).getNextStartedActivity();
        assertEquals(DLNAControlActivity.class.getName(), control.getComponent().getClassName());
        DLNAControlActivity screen = Robolectric.buildActivity(DLNAControlActivity.class, control).setup().get();
        View root = screen.findViewById(android.R.id.content);

        // the video goes to the TV and plays; the screen shows it and the TV's volume
        await(() -> tv.getTransportState() == TransportState.PLAYING);
        assertEquals(video, tv.getTransportURI());
        assertTrue(tv.getMetadata().contains("<dc:title>Cartoon</dc:title>"));
        await(() -> text(root, R.id.status).equals("Playing on the TV") && text(root, R.id.volume).equals("Volume 30"));
        SeekBar seekBar = root.findViewById(R.id.seekBar);
        await(() -> text(root, R.id.duration).equals("00:14") && seekBar.getMax() == 14); // the length the TV reads from the file

        root.findViewById(R.id.volume_plus).performClick();
        await(() -> tv.getVolume() == 40 && text(root, R.id.volume).equals("Volume 40"));

        root.findViewById(R.id.play_button).performClick();
        await(() -> tv.getTransportState() == TransportState.PAUSED_PLAYBACK);

        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        seekBar.setProgress(5);
        drag.onProgressChanged(seekBar, 5, true);
        drag.onStopTrackingTouch(seekBar);
        await(() -> tv.getPositionSeconds() == 5);

        // paused away from the start, the screen stays open while it polls the TV's position (each second)
        long polled = System.currentTimeMillis() + 3000;
        await(() -> System.currentTimeMillis() > polled);
        assertFalse(screen.isFinishing());

        // played on from there for a second, the position the TV reports is shown
        root.findViewById(R.id.play_button).performClick();
        await(() -> tv.getTransportState() == TransportState.PLAYING);
        tvClock.addAndGet(1000);
        await(() -> text(root, R.id.progress).equals("00:06") && seekBar.getProgress() == 6);

        root.findViewById(R.id.exit).performClick();
        await(() -> tv.getTransportState() == TransportState.STOPPED);
        assertTrue(screen.isFinishing());
    }
}
