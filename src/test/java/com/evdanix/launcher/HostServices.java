package com.evdanix.launcher;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;

import androidx.core.content.FileProvider;

import com.evdanix.module_library.manager.BackgroundMusicManager;
import com.evdanix.module_library.storage.PreferenceStoreCache;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of what a device does at app start and for services and media: the manifest's
 * content providers are created, bindService reaches the manifest's services (each is created and
 * its onBind binder handed to the connection), and a media player accepts any source as a 10 s
 * clip (Robolectric plays no media), and the storage has free space (Robolectric's StatFs reports none,
 * so okdownload's pre-allocation check fails every download).
 */
public final class HostServices {
    private HostServices() {
    }

    @SuppressWarnings("unchecked")
    public static void install(Application app) throws Exception {
        PackageInfo pkg = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS);
        // a new process reads FileProvider's roots afresh (each test has its own external storage folder)
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        for (ProviderInfo info : pkg.providers == null ? new ProviderInfo[0] : pkg.providers) {
            Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(info.name)).create(info);
        }
        for (ServiceInfo info : pkg.services == null ? new ServiceInfo[0] : pkg.services) {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(info.name);
            Intent intent = new Intent(app, cls);
            Service service = Robolectric.buildService(cls, intent).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), service.onBind(intent));
        }
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(10_000, 0));
    }

    /**
     * Every sound the device plays lasts MILLIS, but the looping background music (BackgroundMusicManager)
     * lasts longer than any test: Robolectric schedules a looping player's next loop twice on each loop
     * (2^n messages after n loops).
     */
    public static void soundsLast(int millis) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(StackWalker.getInstance().walk(frames ->
                frames.anyMatch(f -> f.getClassName().equals(BackgroundMusicManager.class.getName()))) ? 600_000 : millis, 0));
    }

    /** As a fresh install's new process: the background music holds no player and the app's static preference stores are empty. */
    public static void freshProcess() throws Exception {
        BackgroundMusicManager.dispatch(100);
        Field stores = PreferenceStoreCache.class.getDeclaredField("stores");
        stores.setAccessible(true);
        ((Map<?, ?>) stores.get(null)).clear();
    }
}
