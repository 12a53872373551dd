package com.evdanix.module_phonics;

import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdanix.launcher.ServerSetting;
import com.evdanix.module_library.application.JumpFail;
import com.evdanix.module_library.application.ServiceParams;
import com.evdanix.module_library.bean.UserInfo;
import com.evdanix.module_library.i.UserInfoBus;
import com.evdanix.module_library.retrofit.rxjava.RxRequestFactory;
import com.evdanix.module_library.utils.UserInfoStore;
import com.evdanix.module_phonics.base.PhonicsApiService;
import com.evdanix.module_library.db.entity.CommonResource;
import com.evdanix.module_phonics.bean.CommonResourceData;
import com.evdanix.module_phonics.bean.CommonResourceL2Data;
import com.evdanix.module_phonics.custom_view.AnimationWordView;
import com.evdanix.module_phonics.entrance.checkpoint.PhonicsLevelResources;
import com.evdanix.module_phonics.entrance.view.CardBagActivity;
import com.evdanix.module_phonics.entrance.view.GalaxyListActivity;
import com.evdanix.module_library.storage.PreferenceStoreCache;
import com.evdanix.module_user.login.api.LoginApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import io.reactivex.Observable;
import kotlin.Unit;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhonicsEntranceTest {
    private StubServer server;
    private JumpFail host;

    @Before
    public void setUp() throws Exception {
        server = ServerSetting.start();
        installProviders();
        host = Robolectric.buildActivity(JumpFail.class).setup().get();
        // the start reads the file host's address from the common parameters (a fresh install:
        // earlier tests in this process may have stored and cached theirs)
        PreferenceStoreCache.get("sp_config_data").put("androidVersionCode", -1).apply();
        ServiceParams.clear();
        ServiceParams.getParamInBackground();
        await(() -> ServiceParams.getParams().getFileServiceUrl().startsWith(server.baseUrl()));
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
            Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(provider.name), provider.authority);
        }
    }

    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The answer of one call made through the app's request factory. */
    private <T> T call(Observable<T> observable) {
        AtomicReference<T> result = new AtomicReference<>();
        new RxRequestFactory(host).add(observable, result::set).setShowLoading(false).subscribe();
        await(() -> result.get() != null);
        return result.get();
    }

    /** Logs PHONE in with an SMS code, as the login page does. */
    private void login(String phone) {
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

    private PhonicsApiService phonics() {
        return new RxRequestFactory(host).create(PhonicsApiService.class);
    }

    @Test
    public void cardBagListsTheCollectedCardsOfTheChosenLevel() {
        login("13900000141");
        // collected in games: the first card of ball "s" (level 1) and of ball "ai" (level 4)
        call(phonics().cardInfo("10000,230000"));
        CardBagActivity activity = Robolectric.buildActivity(CardBagActivity.class,
                new Intent(host, CardBagActivity.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.card_list);
        await(() -> list.getAdapter() != null && list.getChildCount() == 1);
        AnimationWordView word = list.getChildAt(0).findViewById(R.id.animation_word);
        assertEquals("s", word.getWord()[0].substring(0, 1));

        View menu = activity.findViewById(R.id.level_menu);
        ((android.view.ViewGroup) menu).getChildAt(0).performClick();
        ((android.view.ViewGroup) menu).getChildAt(3).performClick();
        await(() -> list.getAdapter().getItemCount() == 1 && ((AnimationWordView) list.getChildAt(0)
                .findViewById(R.id.animation_word)).getWord()[0].equals("rai"));
        ((android.view.ViewGroup) menu).getChildAt(0).performClick();
        ((android.view.ViewGroup) menu).getChildAt(2).performClick();
        await(() -> activity.findViewById(R.id.no_card_tip).getVisibility() == View.VISIBLE);
    }

    @Test
    public void levelCommonResourceIsStoredDownloadedAndRead() {
        login("13900000144");
        PhonicsLevelResources model = new PhonicsLevelResources();
        model.init(host);
        AtomicReference<CommonResource> first = new AtomicReference<>();
        model.getCommonResourcesWithCache(2, (resource, data) -> {
            first.set(resource);
            return Unit.INSTANCE;
        });
        await(() -> first.get() != null);
        assertEquals("zip/phonics_common_2.zip", first.get().getZipUrl());
        // the zips download in the background; once level 2's is there it is read from Room and unpacked
        AtomicReference<CommonResourceData> data = new AtomicReference<>();
        await(() -> {
            model.getCommonResourcesWithCache(2, (resource, common) -> {
                data.set(common);
                return Unit.INSTANCE;
            });
            return data.get() != null;
        });
        CommonResourceL2Data level2 = (CommonResourceL2Data) data.get();
        assertTrue(new File(level2.spellPractiseUrl).isFile());
        assertEquals(3, level2.getMarkStar().get(2).getStar());
    }

    @Test
    public void galaxyShowsTheBallsLitPerPlanet() {
        login("13900000142");
        // the eleven steps of the first ball of level 1 (resources 1000..1010) finished
        for (int step = 0; step < 11; step++) {
            call(phonics().submitStudyInfo(1000 + step, 30, 1, 2, 0, 0, ""));
        }
        GalaxyListActivity activity = Robolectric.buildActivity(GalaxyListActivity.class,
                new Intent(host, GalaxyListActivity.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.galaxy_list);
        await(() -> list.getChildCount() == 1);
        assertEquals("1/6", ((TextView) list.getChildAt(0).findViewById(R.id.galaxy_progress)).getText().toString());
    }

    @Test
    public void galaxyWithNothingLitSaysSo() {
        login("13900000143");
        GalaxyListActivity activity = Robolectric.buildActivity(GalaxyListActivity.class,
                new Intent(host, GalaxyListActivity.class)).setup().get();
        await(() -> activity.findViewById(R.id.galaxy_no_data).getVisibility() == View.VISIBLE);
    }
}
