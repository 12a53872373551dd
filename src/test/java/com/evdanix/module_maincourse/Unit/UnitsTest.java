/*
 * Tests of the unit models and presenters, called directly against a StubServer with no screens.
 * Before each test, a fresh account is logged in with an SMS code the server issued. model()
 * initialises any ModelLifecycle with a JumpFail activity. units() and unitInfo() fetch level 1's
 * units and one unit's progress, and each test waits for its callbacks with the local await. The
 * tests cover unit statuses before and after purchase, refusal of an unbought cartoon, saved
 * cartoon progress, the song upload, save and submit chain, parent-class and report-share data,
 * and the learn-partner events.
 */
package com.evdanix.module_maincourse.Unit;

import android.app.Activity;
import android.os.Looper;

import com.airbnb.lottie.LottieAnimationView;
import com.evdanix.launcher.ServerSetting;
import com.evdanix.module_library.application.JumpFail;
import com.evdanix.module_library.bean.ShareDetailBean;
import com.evdanix.module_library.event.ResetLearnPartnerInfo;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_library.retrofit.rxjava.RxRequestFactory;
import com.evdanix.module_library.utils.RxBus;
import com.evdanix.module_library.utils.UserInfoStore;
import com.evdanix.module_maincourse.Unit.ListenSong.model.ListenSongModel;
import com.evdanix.module_maincourse.Unit.ListenSong.net.bean.ListenSongBean;
import com.evdanix.module_maincourse.Unit.ListenSong.net.bean.SaveUnitResult;
import com.evdanix.module_maincourse.Unit.ListenSong.net.bean.UpLoadVoiceResult;
import com.evdanix.module_maincourse.Unit.ParentClass.net.Bean.ParentClassBean;
import com.evdanix.module_maincourse.Unit.ParentClass.presenter.ParentClassPresenter;
import com.evdanix.module_maincourse.Unit.UnitMain.bean.LevelUnitBean;
import com.evdanix.module_maincourse.Unit.UnitMain.presenter.UnitPresenter;
import com.evdanix.module_maincourse.Unit.UnitSelect.callback.UnitSelectCallback;
import com.evdanix.module_maincourse.Unit.UnitSelect.model.StudyReportModel;
import com.evdanix.module_maincourse.Unit.UnitSelect.model.UnitSelectModel;
import com.evdanix.module_maincourse.Unit.UnitSelect.net.PunchInfo;
import com.evdanix.module_maincourse.Unit.UnitSelect.net.UnitInfo;
import com.evdanix.module_maincourse.Unit.UnitSelect.role_info.LearnPartnerInfo;
import com.evdanix.module_maincourse.Unit.UnitSelect.role_info.UnitPlayMode;
import com.evdanix.module_maincourse.Unit.UnitSelect.view.LearnPartnerController;
import com.evdanix.module_maincourse.Unit.WatchCartoons.callback.WatchCartoonsCallback;
import com.evdanix.module_maincourse.Unit.WatchCartoons.model.WatchCartoonsPresenter;
import com.evdanix.module_maincourse.Unit.WatchCartoons.net.VideoInfo;
import com.evdanix.module_user.login.api.LoginApi;

import com.evdanix.module_library.media.util.XorStringUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The unit screens' data as their models load and save it on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UnitsTest {
    private StubServer server;
    private Activity activity;
    private String phone;

    @Before
    public void setUp() {
        server = ServerSetting.start();
        // The activity serves only as the context every model is initialised with.
        activity = Robolectric.buildActivity(JumpFail.class).setup().get();
        // A fresh account each test, so no level is bought yet.
        phone = "137" + String.format("%08d", System.nanoTime() / 1000 % 100_000_000);
        // Login runs in two steps: request a code, then log in with the code the server recorded
        // for this phone.
        LoginApi api = new RxRequestFactory(activity).create(LoginApi.class);
        AtomicReference<Object> done = new AtomicReference<>();
        new RxRequestFactory(activity).add(api.fetchValidateCode(phone, 1), done::set).setShowLoading(false).subscribe();
        await(() -> done.get() != null);
        // done is cleared so the second wait cannot be satisfied by the first request's result.
        done.set(null);
        // tokenTransformer chains the user-info fetch onto the login. The wait below also requires
        // isLoggedIn, so the token must be stored before a test starts.
        new RxRequestFactory(activity).add(api.codeLogin(server.lastSmsCode(phone), phone, 1)
                .compose(UserInfoStore.tokenTransformer(api.fetchUserInfo())), done::set).setShowLoading(false).subscribe();
        await(() -> done.get() != null && UserInfoStore.isLoggedIn());
    }

    private static void await(BooleanSupplier done) {
        // The deadline here is 10 seconds, shorter than the 30 used by UnitScreensTest.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Every model must be initialised with the activity before its first call; this returns the
     * same instance with its own type for chaining.
     */
    private <M extends com.evdanix.module_library.decouple.ModelLifecycle> M model(M m) {
        m.init(activity);
        return m;
    }

    private List<LevelUnitBean.UnitsBean> units() {
        AtomicReference<Result<LevelUnitBean>> got = new AtomicReference<>();
        model(new UnitPresenter()).loadUnits("1", got::set);
        await(() -> got.get() != null);
        return got.get().getData().getUnits();
    }

    private UnitInfo unitInfo(int unitId) {
        AtomicReference<UnitInfo> got = new AtomicReference<>();
        // The callback only records the unit info; punch info is ignored.
        model(new UnitSelectModel()).loadUnitInfo(String.valueOf(unitId), false, new UnitSelectCallback() {
            @Override
            public void onUnitInfo(UnitInfo unitInfo) {
                got.set(unitInfo);
            }

            @Override
            public void onPunchInfo(PunchInfo punchInfo) {
            }
        });
        await(() -> got.get() != null);
        return got.get();
    }

    @Test
    public void unitMapStatesComeFromTheServerAndOpenOnlyAfterPurchase() {
        List<LevelUnitBean.UnitsBean> units = units();
        // Before purchase, unit 0 comes back with status 2 and unit 1 with status 3.
        assertEquals(2, units.get(0).getStatus());
        assertEquals(3, units.get(1).getStatus());
        server.markLevelPaid(phone, 1);
        units = units();
        // After purchase, unit 0 becomes 1 and unit 1 becomes 4. Unit 1 carries a message, which
        // the map shows as a toast.
        assertEquals(1, units.get(0).getStatus());
        assertEquals(4, units.get(1).getStatus());
        assertFalse(units.get(1).getMessage().isEmpty());
    }

    @Test
    public void cartoonOfAnUnboughtUnitIsRefusedAndTheScreenGivesUp() {
        // The value stays null until a callback fires; false means the video loaded, true means it
        // was refused.
        AtomicReference<Boolean> failed = new AtomicReference<>();
        // Unit 1 of an unpaid level is used, so the server is expected to refuse it.
        model(new WatchCartoonsPresenter()).loadVideoInfoV2(units().get(1).getId(), new WatchCartoonsCallback() {
            @Override
            public void onVideoInfoLoaded(VideoInfo videoInfo) {
                failed.set(false);
            }

            @Override
            public void onLoadError() {
                failed.set(true);
            }

            @Override
            public void onEnshrineChanged(boolean collected) {
            }
        });
        await(() -> failed.get() != null);
        assertTrue(failed.get());
    }

    @Test
    public void cartoonLoadsAndSavedProgressOpensTheNextUnit() {
        server.markLevelPaid(phone, 1);
        int unitId = units().get(0).getId();
        WatchCartoonsPresenter presenter = model(new WatchCartoonsPresenter());
        AtomicReference<VideoInfo> video = new AtomicReference<>();
        presenter.loadVideoInfoV2(unitId, new WatchCartoonsCallback() {
            @Override
            public void onVideoInfoLoaded(VideoInfo videoInfo) {
                video.set(videoInfo);
            }

            @Override
            public void onLoadError() {
            }

            @Override
            public void onEnshrineChanged(boolean collected) {
            }
        });
        await(() -> video.get() != null);
        // The video URL is passed through XorStringUtil.xorString before the suffix check.
        assertTrue(XorStringUtil.xorString(video.get().getVideoUrl()).endsWith(".mp4"));
        // Before any progress is saved, the unit's next module is 1, the cartoon.
        assertEquals(1, unitInfo(unitId).getNextModule());
        presenter.saveProgress(String.valueOf(unitId), String.valueOf(video.get().getId()), 0, false);
        // Saving is asynchronous; the units are reloaded until unit 1 shows status 1, open.
        await(() -> units().get(1).getStatus() == 1);
        // After the save, the next module moves to 2.
        assertEquals(2, unitInfo(unitId).getNextModule());
    }

    @Test
    public void songRecordingIsUploadedSavedAndSubmitted() throws Exception {
        server.markLevelPaid(phone, 1);
        String unitId = String.valueOf(units().get(0).getId());
        ListenSongModel model = model(new ListenSongModel());
        AtomicReference<ListenSongBean> song = new AtomicReference<>();
        model.loadChildrenSong(unitId, false, song::set, e -> { });
        await(() -> song.get() != null);
        assertTrue(song.get().getEnglishLyric().endsWith(".lrc"));
        File recording = File.createTempFile("mix", ".m4a");
        // The content is arbitrary; the upload only needs a file to send.
        Files.write(recording.toPath(), new byte[]{1, 2, 3});
        AtomicReference<UpLoadVoiceResult> uploaded = new AtomicReference<>();
        model.uploadVoice(recording, uploaded::set, e -> { });
        await(() -> uploaded.get() != null);
        // The returned web path must be on this server.
        assertTrue(uploaded.get().getWebPath().startsWith(server.baseUrl()));
        AtomicReference<SaveUnitResult> saved = new AtomicReference<>();
        // The save takes the upload's relative path, not its web path.
        model.saveUnitSong(unitId, "" + song.get().getId(), uploaded.get().getRelativePath(), "3", saved::set);
        await(() -> saved.get() != null);
        // A positive id means the server stored the song record.
        assertTrue(saved.get().getUserUnitSongId() > 0);
        AtomicReference<Result> submitted = new AtomicReference<>();
        model.submitListenProgress(unitId, "" + song.get().getId(), 95, false, submitted::set);
        await(() -> submitted.get() != null);
        // A message code of 0 is the success the submit is expected to return.
        assertEquals(0, submitted.get().getMsgCode());
    }

    @Test
    public void parentClassAndStudyReportShareLoadFromTheServer() {
        server.markLevelPaid(phone, 1);
        AtomicReference<ParentClassBean> parentClass = new AtomicReference<>();
        model(new ParentClassPresenter()).loadParentClass(String.valueOf(units().get(0).getId()), parentClass::set);
        await(() -> parentClass.get() != null);
        assertFalse(parentClass.get().getVideoUrl().isEmpty());
        assertEquals("hello", parentClass.get().getParentsClassroomWords().get(0).getWord());
        AtomicReference<ShareDetailBean> share = new AtomicReference<>();
        // The callback is a Kotlin function type, so the Java lambda has to return
        // kotlin.Unit.INSTANCE.
        model(new StudyReportModel()).getStudyReportShareDetail(s -> {
            share.set(s);
            return kotlin.Unit.INSTANCE;
        });
        await(() -> share.get() != null);
        // The share title is expected to begin with the logged-in baby's name.
        assertTrue(share.get().getTitle().startsWith(UserInfoStore.getBabyName()));
    }

    @Test
    public void learnPartnerFollowsTheAreaAndIsResetByTheEvent() {
        ArrayList<LottieAnimationView> roles = new ArrayList<>();
        // Four animation views stand in for the role slots the controller moves between.
        for (int i = 0; i < 4; i++) roles.add(new LottieAnimationView(activity));
        // The learn-partner info is a shared singleton, reset here so state left by earlier code
        // does not change the result.
        LearnPartnerInfo.Companion.get().resetInfo();
        LearnPartnerController controller = new LearnPartnerController(activity, roles, 1, 101);
        controller.initLearnPartnerInfo(1);
        // Right after setup, the watch-cartoon area does not count as changed.
        assertFalse(controller.selectAreaIsChanged(UnitPlayMode.WATCH_CARTOON));
        // The bus subscribes on an io thread, so the event is sent until it arrives.
        await(() -> {
            LearnPartnerController.Companion.notifyRoleLocationChanged(1, 101, UnitPlayMode.LISTEN_SONG);
            return !controller.selectAreaIsChanged(UnitPlayMode.LISTEN_SONG);
        });
        // Once the role has moved to the song area, the play area counts as a change.
        assertTrue(controller.selectAreaIsChanged(UnitPlayMode.PLAY));
        // The reset event is posted repeatedly for the same reason as above, until the recent-info
        // record clears.
        await(() -> {
            RxBus.getInstance().post(new ResetLearnPartnerInfo());
            return !LearnPartnerInfo.Companion.get().recordedRecentlyInfo();
        });
    }
}
