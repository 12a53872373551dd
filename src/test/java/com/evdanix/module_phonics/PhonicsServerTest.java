package com.evdanix.module_phonics;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.evdanix.launcher.HostServices;
import com.evdanix.launcher.ServerSetting;
import com.evdanix.module_library.application.JumpFail;
import com.evdanix.module_library.application.ServiceParams;
import com.evdanix.module_library.bean.UserInfo;
import com.evdanix.module_library.db.StarkidsDatabase;
import com.evdanix.module_library.i.UserInfoBus;
import com.evdanix.module_library.manager.BackgroundMusicManager;
import com.evdanix.module_library.retrofit.rxjava.RxRequestFactory;
import com.evdanix.module_library.storage.PreferenceStoreCache;
import com.evdanix.module_library.utils.UserInfoStore;
import com.evdanix.module_phonics.base.PhonicsApiService;
import com.evdanix.module_phonics.bean.CommonResourceData;
import com.evdanix.module_phonics.bean.PhonicsResourceData;
import com.evdanix.module_library.db.entity.PhonicsResource;
import com.evdanix.module_phonics.controller.PhonicsResourceManager;
import com.evdanix.module_phonics.entrance.checkpoint.PhonicsLevelResources;
import com.evdanix.module_phonics.entrance.service.PlanetContentService;
import com.evdanix.module_user.login.api.LoginApi;
import com.liulishuo.okdownload.OkDownload;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import io.reactivex.Observable;
import kotlin.Unit;
import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app as the phonics screens find it: the stand-in server and the device, the common
 * parameters read at the start, and a child logged in.
 */
public abstract class PhonicsServerTest {
    protected StubServer server;
    protected JumpFail host;

    @Before
    public void setUp() throws Exception {
        server = ServerSetting.start();
        installProviders();
        // a fresh install: Room and the parsed resources (kept by this process between tests) start
        // as empty as the new data folder
        Executors.newSingleThreadExecutor().submit(() -> StarkidsDatabase.getInstance().clearAllTables()).get();
        PhonicsResourceManager.INSTANCE.releaseCachedResource();
        OkDownload.with().downloadDispatcher().cancelAll();
        // a cancelled download runs on until its thread ends (okdownload keeps it among its running
        // calls until then): this test's downloads of the same files start after it
        await(() -> org.robolectric.util.ReflectionHelpers.<List<?>>getField(OkDownload.with().downloadDispatcher(), "runningAsyncCalls").isEmpty());
        // a download whose end was posted after an earlier test (its main looper is emptied) stays
        // "downloading" in the manager for good, and its resource is never read
        downloading().clear();
        host = Robolectric.buildActivity(JumpFail.class).setup().get();
        // the start reads the file host's address from the common parameters (a fresh install:
        // earlier tests in this process may have stored and cached theirs)
        PreferenceStoreCache.get("sp_config_data").put("androidVersionCode", -1).apply();
        ServiceParams.clear();
        ServiceParams.getParamInBackground();
        await(() -> ServiceParams.getParams().getFileServiceUrl().startsWith(server.baseUrl()));
        // a new process holds no background player (an earlier test's keeps its length); each sound lasts 100 ms
        BackgroundMusicManager.dispatch(100);
        HostServices.soundsLast(100);
    }

    /** Downloads still running belong to this test's app: they end with it, before its main looper goes. */
    @After
    public void tearDown() throws Exception {
        OkDownload.with().downloadDispatcher().cancelAll();
        await(downloading()::isEmpty);
    }

    /** The urls PhonicsResourceManager is downloading (its own map, kept by this process between tests). */
    private static Map<?, ?> downloading() {
        return org.robolectric.util.ReflectionHelpers.getField(PhonicsResourceManager.INSTANCE, "downloadTasks");
    }

    /**
     * What a page does that opens and finds ZIP_URL's data missing: it downloads the zip again, unless
     * a download of it is running. okdownload's in-memory store now and then fails one of several
     * downloads that run at once ("Update store failed!"), and the prefetch that started it tries no more.
     */
    protected static void downloadIfFailed(String zipUrl) {
        if (!downloading().containsKey(zipUrl)) PhonicsResourceManager.INSTANCE.downloadResource(zipUrl, null);
    }

    /**
     * What a device gives the app's process: the content providers the manifest declares, created
     * as Android does when the process starts, and free storage.
     */
    @SuppressWarnings("unchecked")
    static void installProviders() throws Exception {
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers) {
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
        }
    }

    protected static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The answer of one call made through the app's request factory. */
    protected <T> T call(Observable<T> observable) {
        AtomicReference<T> result = new AtomicReference<>();
        new RxRequestFactory(host).add(observable, result::set).setShowLoading(false).subscribe();
        await(() -> result.get() != null);
        return result.get();
    }

    /** Logs PHONE in with an SMS code, as the login page does. */
    protected void login(String phone) {
        LoginApi api = new RxRequestFactory(host).create(LoginApi.class);
        call(api.fetchValidateCode(phone, 1));
        AtomicReference<UserInfo> posted = new AtomicReference<>();
        UserInfoBus.getInstance().subscribe(host, u -> {
            if (phone.equals(u.getMobile())) {
                posted.set(u);
            }
        });
        new RxRequestFactory(host).add(api.codeLogin(server.lastSmsCode(phone), phone, 1)
                .compose(UserInfoStore.tokenTransformer(api.fetchUserInfo())), r -> UserInfoBus.getInstance().post(r.getData()))
                .setShowLoading(false).subscribe();
        await(() -> posted.get() != null);
    }

    /**
     * The common resource of LEVEL as the level page gets it: stored in Room, downloaded and
     * unpacked in the background, then read back (asked again, one request at a time, until it is).
     */
    protected CommonResourceData commonResource(int level) {
        PhonicsLevelResources model = new PhonicsLevelResources();
        model.init(host);
        AtomicReference<CommonResourceData> data = new AtomicReference<>();
        AtomicBoolean asking = new AtomicBoolean();
        await(() -> {
            if (asking.compareAndSet(false, true)) {
                model.getCommonResourcesWithCache(level, (resource, common) -> {
                    if (resource != null && common == null) downloadIfFailed(resource.getZipUrl());
                    data.set(common);
                    asking.set(false);
                    return Unit.INSTANCE;
                });
            }
            return data.get() != null;
        });
        return data.get();
    }

    /** What the planet content page does for ball PLATE of planet STAR: store its resources and fetch their zips. */
    protected String openBall(int star, String plate) throws Exception {
        commonResource(1);
        List<PhonicsResource> ball = call(new RxRequestFactory(host).create(PlanetContentService.class).getPlanetResource(star, plate)).getData();
        String from = plate + "," + star;
        ball.forEach(resource -> {
            resource.setPlate(from);
            PhonicsResourceManager.INSTANCE.downloadResource(resource.getZipUrl(), null);
        });
        Executors.newSingleThreadExecutor().submit(() -> StarkidsDatabase.getInstance().getPhonicsResourceDataDao().save(ball)).get();
        await(() -> ball.stream().allMatch(r -> {
            if (PhonicsResourceManager.INSTANCE.getResourceData(r.getZipUrl(), PhonicsResourceData.class) != null) return true;
            downloadIfFailed(r.getZipUrl());
            return false;
        }));
        return from;
    }

    protected PhonicsApiService phonics() {
        return new RxRequestFactory(host).create(PhonicsApiService.class);
    }

    /** Reports the first STEPS games of ball BALL of planet STAR played (the stand-in's resource id: STAR*1000 + BALL*100 + step). */
    protected void reportDone(int star, int ball, int steps) {
        for (int step = 0; step < steps; step++) call(phonics().submitStudyInfo(star * 1000 + ball * 100 + step, 30, 0, 2, 0, 0, ""));
    }

    /** Reports the first BALLS balls of a level done, planet by planet from FIRST_STAR: a planet's ball i with STEPS[i] games. */
    protected void reportBallsDone(int firstStar, int[] steps, int balls) {
        for (int ball = 0; ball < balls; ball++) reportDone(firstStar + ball / steps.length, ball % steps.length, steps[ball % steps.length]);
    }

    /** Waits until the level's card bag holds CARDS: a game posts each card read to the bag without waiting for the answer. */
    protected void awaitCardsInBag(int level, int cards) {
        await(() -> call(phonics().getCardList(level)).getData().size() == cards);
    }
}
