/*
 * Robolectric tests that walk through the unit screens against a StubServer, opening each screen
 * from the Intent its caller starts. Before each test, setUp starts the server, installs host
 * services and logs in a fresh phone number. It then waits until the common parameters point the
 * web host at the server. The shared helpers chain together: menu() marks level 1 paid and loads
 * unit 0 through UnitPresenter, launches the unit menu, catches the started Intent with next() and
 * builds it with open(). Each test then taps onward from the menu and checks the server's record
 * with unitInfo() or the next started screen. The static await and next are also used by
 * UnitMapTest.
 */
package com.evdanix.module_maincourse.Unit;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evdanix.launcher.HostServices;
import com.evdanix.launcher.ServerSetting;
import com.evdanix.module_library.RecordingTestKit;
import com.evdanix.module_library.application.JumpFail;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_maincourse.R;
import com.evdanix.module_maincourse.Unit.UnitMain.bean.LevelUnitBean;
import com.evdanix.module_maincourse.Unit.UnitMain.presenter.UnitPresenter;
import com.evdanix.module_maincourse.Unit.UnitSelect.view.UnitModeSelectActivity;
import com.evdanix.module_maincourse.Unit.UnitSelect.view.StudyReportActivity;
import com.evdanix.module_library.application.ServiceParams;
import com.evdanix.module_library.media.controller.PlayerControllerUI;
import com.evdanix.module_maincourse.Unit.UnitSelect.net.UnitInfo;
import com.evdanix.module_maincourse.Unit.UnitSelect.net.UnitModeSelectService;
import com.evdanix.module_maincourse.Unit.WatchCartoons.view.WatchCartoonsActivity;
import com.evdanix.module_user.Screens;
import com.evdanix.module_library.childSongCommen.RecordAnimationView;
import com.evdanix.module_library.childSongCommen.SongRecordControllerTest;
import com.evdanix.module_library.config.StoragePaths;
import com.evdanix.module_maincourse.Unit.ListenSong.view.ListenSongActivity;
import com.evdanix.module_maincourse.Unit.SingTogetherShare.SingTogetherShareActivity;
import java.io.File;
import com.evdanix.module_maincourse.Unit.ParentClass.view.EnterActivity;
import com.evdanix.module_maincourse.Unit.ParentClass.view.WordCardActivity;
import com.evdanix.module_maincourse.correct_sound.CorrectSoundTest;
import android.Manifest;
import android.widget.ListView;
import org.robolectric.android.controller.ActivityController;
import android.content.pm.PackageInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The unit screens, each opened with the Intent its caller builds, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UnitScreensTest {
    /**
     * The fields are set in setUp and read by the helpers. host is a plain JumpFail activity, used
     * only as the context that presenters and launches start from.
     */
    private StubServer server;
    private Activity host;
    private String phone;

    @Before
    public void setUp() throws Exception {
        server = ServerSetting.start();
        HostServices.install(RuntimeEnvironment.getApplication());
        host = Robolectric.buildActivity(JumpFail.class).setup().get();
        // "136" plus eight digits taken from the microsecond clock gives an 11-digit number that
        // changes between tests, so each test gets an unused account. For example, a nanoTime of
        // 123456789012345 becomes 123456789012 after dividing by 1000, and 56789012 after the
        // modulo, giving 13656789012.
        phone = "136" + String.format("%08d", System.nanoTime() / 1000 % 100_000_000);
        RecordingTestKit.login(server, phone);
        // The parameters load in the background, so the next line polls until the web service URL
        // points at this server.
        ServiceParams.getParamInBackground(); // the splash's getCommonParameters: the file and web hosts
        await(() -> ServiceParams.getParams().getWebServiceUrl().startsWith(server.baseUrl()));
    }

    /**
     * The deadline is 30 seconds of wall-clock time. Between checks the main looper is advanced 20
     * ms of simulated time so that posted callbacks and responses get delivered.
     */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The next screen the activity starts, waited for. */
    public static Intent next(Activity from) {
        AtomicReference<Intent> got = new AtomicReference<>();
        // getNextStartedActivity removes the Intent it returns. updateAndGet therefore keeps the
        // first non-null Intent and stops asking, so a later poll cannot drop it or skip to a
        // following screen.
        await(() -> got.updateAndGet(i -> i != null ? i : shadowOf(from).getNextStartedActivity()) != null);
        return got.get();
    }

    public static <A extends Activity> A open(Class<A> type, Intent intent) {
        // The class is checked against the Intent before building, so a wrong route fails here
        // instead of building a screen from the wrong Intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Loads the level 1 units the way the map loads them and returns the one at index. The
     * presenter must be initialised with host before it can load.
     */
    private LevelUnitBean.UnitsBean unit(int index) {
        AtomicReference<Result<LevelUnitBean>> got = new AtomicReference<>();
        UnitPresenter presenter = new UnitPresenter();
        presenter.init(host);
        presenter.loadUnits("1", got::set);
        await(() -> got.get() != null);
        return got.get().getData().getUnits().get(index);
    }

    /** The unit menu as UnitMainAdapter opens it for an open unit of level 1. */
    private UnitModeSelectActivity menu() {
        // The level is paid before the units load, so unit 0 comes back with status 1, as asserted
        // next. Unpaid, UnitsTest shows it as 2.
        server.markLevelPaid(phone, 1);
        LevelUnitBean.UnitsBean unit = unit(0);
        assertEquals(1, unit.getStatus());
        // The launch starts from host, so next(host) picks up the menu's Intent.
        UnitModeSelectActivity.launch(host, unit.getId(), unit.getUnitSerialNumber(), "2", "1");
        UnitModeSelectActivity menu = open(UnitModeSelectActivity.class, next(host));
        TextView title = menu.findViewById(R.id.unit_title);
        // The title is filled in once the menu's unit data arrives; waiting for it means the menu
        // has finished loading before any button is tapped.
        await(() -> unit.getTitle().equals(title.getText().toString()));
        return menu;
    }

    /** The unit's progress and record on the server, as the unit menu reads them. */
    private static UnitInfo unitInfo(int unitId) {
        // Each call asks the server again, which is why the tests poll it inside await to see
        // progress land.
        return Screens.call(UnitModeSelectService.class, s -> s.getUnitInfo(String.valueOf(unitId), 0)).getData();
    }

    /** The cartoon plays to its end (the end panel offers song, games, menu): the unit moves on to the song, and closing the screen records its study time. */
    @Test
    public void cartoonPlaysToItsEndAndSavesProgressAndStudyTime() {
        UnitModeSelectActivity menu = menu();
        menu.findViewById(R.id.watch_container).performClick();
        ActivityController<WatchCartoonsActivity> cartoon = Robolectric.buildActivity(WatchCartoonsActivity.class, next(menu)).setup();
        PlayerControllerUI player = cartoon.get().findViewById(R.id.video_player);
        await(() -> player.findViewWithTag("tag_complete") != null);
        // The finished cartoon should move the unit's next module from 1 to 2, the song.
        await(() -> unitInfo(101).getNextModule() == 2);
        // The study-report flag stays 0 while the cartoon screen is still open.
        assertEquals(0, unitInfo(101).getIsDisplayStudyReport());
        // Closing the cartoon screen is what records the study time; the flag then turns 1.
        cartoon.pause().stop().destroy();
        await(() -> unitInfo(101).getIsDisplayStudyReport() == 1);
    }

    /** The unit song plays to its end; the child sings along with the accompaniment, the mix is uploaded and saved, and the share page opens. */
    @Test
    public void songIsSungAlongMixedUploadedAndShared() throws Exception {
        // Recording and storage permissions are granted before any screen opens, so the song
        // screen finds them when it starts recording.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        UnitModeSelectActivity menu = menu();
        menu.findViewById(R.id.listen_container).performClick();
        ListenSongActivity song = open(ListenSongActivity.class, next(menu));
        PlayerControllerUI player = song.findViewById(R.id.playVideoView);
        await(() -> player.findViewWithTag("tag_complete") != null);
        // The end panel's second button starts the sing-along, as the wait on isRecording after it
        // shows.
        player.findViewWithTag("tag_complete").findViewById(com.evdanix.module_library.R.id.btn_second).performClick();
        RecordAnimationView recorder = song.findViewById(R.id.recored_view);
        RecordingTestKit.await(recorder::isRecording);
        SongRecordControllerTest.sing(new File(StoragePaths.recordDir, "record.m4a")); // what the microphone gave MediaRecorder
        // The share screen is started only after the mix has been uploaded and saved, so waiting
        // for it covers those steps.
        Intent share = next(song);
        assertEquals(SingTogetherShareActivity.class.getName(), share.getComponent().getClassName());
        open(SingTogetherShareActivity.class, share);
    }

    /** The parent class's video comes from the file host and plays to its end once the play button is tapped, with no error view. */
    @Test
    public void parentClassVideoPlays() {
        UnitModeSelectActivity menu = menu();
        menu.findViewById(R.id.btn_parent_learn).performClick();
        EnterActivity parentClass = open(EnterActivity.class, next(menu));
        PlayerControllerUI player = parentClass.findViewById(R.id.starKidVideoView);
        // A duration above zero means the video was loaded from the file host; only then is play
        // tapped.
        await(() -> player.getController().getPlayer().getVideoTotalMillions() > 0);
        parentClass.findViewById(R.id.pausePreview).performClick();
        await(() -> player.getController().getPlayer().isCompleted());
        // No view tagged tag_error may be present after playback completes.
        assertTrue(player.findViewWithTag("tag_error") == null);
    }

    /** A key word of the parent class, from its word list: the child records it and the check scores the take. */
    @Test
    public void parentClassWordIsRecordedAndScored() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        UnitModeSelectActivity menu = menu();
        menu.findViewById(R.id.btn_parent_learn).performClick();
        EnterActivity parentClass = open(EnterActivity.class, next(menu));
        ListView words = parentClass.findViewById(R.id.lisview);
        // The word list arrives asynchronously, so the adapter is awaited before its first row is
        // used.
        await(() -> words.getAdapter() != null && words.getAdapter().getCount() > 0);
        // A fresh row built by the adapter carries the same click handling as a displayed row, so
        // clicking its button opens the word card.
        words.getAdapter().getView(0, null, words).findViewById(R.id.mc_imageview3).performClick();
        WordCardActivity card = open(WordCardActivity.class, next(parentClass));
        RecordingTestKit.microphone(8000, 1500);
        CorrectSoundTest.tap(card, R.id.mc_imageview12);
        TextView result = card.findViewById(R.id.mc_textview20);
        RecordingTestKit.await(() -> { // the take ends with the pop's countdown; then the check scores it
            card.findViewById(R.id.mc_imageview14).performClick();
            return result.getText().toString().endsWith("合格");
        });
        // The text must equal the pass text exactly, not just end with it as the loop checked.
        assertEquals("合格", result.getText().toString());
    }

    @Test
    public void studyReportIsSharedToWeChatAsTheReportPage() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registering the messenger package lets the share dialog treat it as installed and send
        // the share there.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        UnitModeSelectActivity menu = menu();
        menu.findViewById(R.id.btn_study_report).performClick();
        StudyReportActivity report = open(StudyReportActivity.class, next(menu));
        report.findViewById(R.id.share).performClick();
        View decor = report.getWindow().getDecorView();
        // The share dialog is added to the window's decor view, so it is searched there rather
        // than in the activity's content.
        await(() -> decor.findViewById(com.evdanix.module_library.R.id.share_to_wechat) != null);
        decor.findViewById(com.evdanix.module_library.R.id.share_to_wechat).performClick();
        // The share Intent is recorded on the application, not on the report activity.
        Intent weChatShare = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", weChatShare.getComponent().getPackageName());
    }
}
