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
    private StubServer server;
    private Activity host;
    private String phone;

    @Before
    public void setUp() throws Exception {
        server = ServerSetting.start();
        HostServices.install(RuntimeEnvironment.getApplication());
        host = Robolectric.buildActivity(JumpFail.class).setup().get();
        phone = "136" + String.format("%08d", System.nanoTime() / 1000 % 100_000_000);
        RecordingTestKit.login(server, phone);
    }

    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The next screen the activity starts, waited for. */
    public static Intent next(Activity from) {
        AtomicReference<Intent> got = new AtomicReference<>();
        await(() -> got.updateAndGet(i -> i != null ? i : shadowOf(from).getNextStartedActivity()) != null);
        return got.get();
    }

    public static <A extends Activity> A open(Class<A> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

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
        server.markLevelPaid(phone, 1);
        LevelUnitBean.UnitsBean unit = unit(0);
        assertEquals(1, unit.getStatus());
        UnitModeSelectActivity.launch(host, unit.getId(), unit.getUnitSerialNumber(), "2", "1");
        UnitModeSelectActivity menu = open(UnitModeSelectActivity.class, next(host));
        TextView title = menu.findViewById(R.id.unit_title);
        await(() -> unit.getTitle().equals(title.getText().toString()));
        return menu;
    }

    @Test
    public void unitMenuShowsTheUnitAndOpensTheCartoon() {
        UnitModeSelectActivity menu = menu();
        menu.findViewById(R.id.watch_container).performClick();
        Activity cartoon = open(com.evdanix.module_maincourse.Unit.WatchCartoons.view.WatchCartoonsActivity.class, next(menu));
        assertTrue(cartoon.findViewById(android.R.id.content).isShown());
    }

    @Test
    public void studyReportIsSharedToWeChatAsTheReportPage() {
        ServiceParams.getParamInBackground();
        await(() -> ServiceParams.getParams().getWebServiceUrl().startsWith(server.baseUrl()));
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        UnitModeSelectActivity menu = menu();
        menu.findViewById(R.id.btn_study_report).performClick();
        StudyReportActivity report = open(StudyReportActivity.class, next(menu));
        report.findViewById(R.id.share).performClick();
        View decor = report.getWindow().getDecorView();
        await(() -> decor.findViewById(com.evdanix.module_library.R.id.share_to_wechat) != null);
        decor.findViewById(com.evdanix.module_library.R.id.share_to_wechat).performClick();
        Intent weChatShare = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", weChatShare.getComponent().getPackageName());
    }
}
