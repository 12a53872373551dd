/*
 * Requests Android runtime permissions through a PermissionFragment attached to the given activity
 * and reports each outcome as a Permission stream. request wraps a single trigger, and ensure
 * turns each trigger item into a run of requestImpl. requestImpl answers granted or revoked
 * permissions at once and routes the rest through per-permission subjects registered with the
 * fragment. buffer then collapses the per-permission results into one aggregated Permission. The
 * fragment is created lazily on first use and shared by every call on this instance, and
 * requestPermission wraps the whole flow for callers that only need a boolean.
 */
package com.evdanix.module_library.h;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import com.evdanix.module_library.utils.ExceptionUtil;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

import java.util.ArrayList;
import java.util.List;

public class RxPermissions {

    /**
     * Placeholder emitted only to start the flow; the flatMap in requestPermissionsFlow ignores
     * its value.
     */
    static final Object TRIGGER = new Object();
    /**
     * Tag under which the fragment is both added and looked up. findOrAddFragment and findFragment
     * must use the same constant, or a second fragment would be added.
     */
    static final String EMPTY = "";

    public RxPermissions(FragmentActivity activity) {
        this.fragmentHolder = lazyFragment(activity.getSupportFragmentManager());
    }

    ValueProvider<PermissionFragment> fragmentHolder;

    @FunctionalInterface
    public interface ValueProvider<V> {
        V get();
    }

    /**
     * Memoizes the fragment: the first get finds or adds it, and later calls return the cached
     * instance. getFragment is synchronized so that concurrent first calls through this holder
     * cannot each add a fragment.
     */
    private ValueProvider<PermissionFragment> lazyFragment(final FragmentManager fragmentManager) {
        return new ValueProvider<PermissionFragment>() {
            private PermissionFragment fragment;

            @Override
            public PermissionFragment get() {
                return getFragment();
            }

            public synchronized PermissionFragment getFragment() {
                if (fragment == null) {
                    fragment = findOrAddFragment(fragmentManager);
                }
                return fragment;
            }
        };
    }

    private PermissionFragment findOrAddFragment(FragmentManager fragmentManager) {
        PermissionFragment permissionsFragment = findFragment(fragmentManager);
        boolean isNewInstance = permissionsFragment == null;
        if (isNewInstance) {
            permissionsFragment = new PermissionFragment();
            // commitNow runs the transaction synchronously, so the fragment is attached before it
            // is returned and a later findFragment sees it.
            fragmentManager.beginTransaction().add(permissionsFragment, EMPTY).commitNow();
        }
        return permissionsFragment;
    }

    private PermissionFragment findFragment(FragmentManager fragmentManager) {
        return (PermissionFragment) fragmentManager.findFragmentByTag(EMPTY);
    }

    public <T> ObservableTransformer<T, Permission> ensure(final String... permissions) {
        return new ObservableTransformer<T, Permission>() {
            @Override
            public ObservableSource<Permission> apply(Observable<T> o) {
                // buffer(permissions.length) groups the per-permission results into lists of n,
                // and each list collapses into a single Permission. For request("A","B") the two
                // results become one Permission named "A, B". If the stream completes with fewer
                // than n items, buffer still emits the partial list.
                return requestPermissionsFlow(o, permissions)
                        .buffer(permissions.length)
                        .flatMap(new io.reactivex.functions.Function<List<Permission>, ObservableSource<Permission>>() {
                            @Override
                            public ObservableSource<Permission> apply(List<Permission> permissions) {
                                if (permissions.isEmpty()) {
                                    return Observable.empty();
                                }
                                return Observable.just(new Permission(permissions));
                            }
                        });
            }
        };
    }

    public Observable<Permission> request(final String... permissions) {
        return Observable.just(TRIGGER).compose(ensure(permissions));
    }

    /**
     * Throws at assembly time on null or empty input. Each item of the merged trigger and check
     * stream runs requestImpl once.
     */
    private Observable<Permission> requestPermissionsFlow(Observable<?> trigger, final String... permissions) {
        if (permissions == null || permissions.length == 0) {
            throw new IllegalArgumentException("RxPermissions.request/requestEach requires at least one input permission");
        }
        return combineWithTrigger(trigger, checkConfigured(permissions))
                .flatMap(new io.reactivex.functions.Function<Object, Observable<Permission>>() {
                    @Override
                    public Observable<Permission> apply(Object o) {
                        return requestImpl(permissions);
                    }
                });
    }

    /**
     * Runs eagerly when the flow is built, not on subscribe, so it forces the fragment into
     * existence. It yields an empty stream if the fragment refuses any of the permissions, and
     * otherwise a single TRIGGER.
     */
    private Observable<?> checkConfigured(final String... permissions) {
        for (String p : permissions) {
            if (!fragmentHolder.get().canRequest(p)) {
                return Observable.empty();
            }
        }
        return Observable.just(TRIGGER);
    }

    @SuppressWarnings("unchecked")
    private Observable<?> combineWithTrigger(Observable<?> trigger, Observable<?> permissionCheck) {
        // A null trigger skips the configuration check entirely and yields one TRIGGER.
        if (trigger == null) return Observable.just(TRIGGER);
        return Observable.merge(trigger, permissionCheck);
    }

    @SuppressWarnings("unchecked")
    private Observable<Permission> requestImpl(final String... permissions) {
        // Holds one observable per input permission, in argument order. concat later subscribes to
        // them one after another, so results come out in that same order.
        List<Observable<Permission>> list = new ArrayList<>(permissions.length);
        List<String> unrequestedPermissions = new ArrayList<>();

        // In case of multiple permissions, we create an m for each of them.
        // At the end, the observables are combined to have a unique response.
        for (String permission : permissions) {
            fragmentHolder.get().log("Requesting permission " + permission);
            if (isGranted(permission)) {
                // Already granted, or not Android M
                // Return a granted Permission object.
                list.add(Observable.just(new Permission(permission, true, false)));
                continue;
            }

            if (isRevoked(permission)) {
                // Revoked, return a denied Permission object.
                list.add(Observable.just(new Permission(permission, false, false)));
                continue;
            }

            // Reusing a subject already registered with the fragment lets this call share its
            // result instead of requesting that permission again.
            io.reactivex.subjects.PublishSubject<Permission> subject = fragmentHolder.get().getSubjectByPermission(permission);
            // Create a new subject if not exists
            if (subject == null) {
                unrequestedPermissions.add(permission);
                subject = io.reactivex.subjects.PublishSubject.create();
                fragmentHolder.get().setSubjectForPermission(permission, subject);
            }
            list.add(subject);
        }

        // Every permission without a subject is requested in one batch. This happens only after
        // all subjects are registered, so results coming back from the fragment find their
        // subject.
        if (!unrequestedPermissions.isEmpty()) {
            String[] unrequestedPermissionsArray = unrequestedPermissions.toArray(new String[unrequestedPermissions.size()]);
            requestPermissionsFromFragment(unrequestedPermissionsArray);
        }
        return Observable.concat(Observable.fromIterable(list));
    }

    void requestPermissionsFromFragment(String[] permissions) {
        fragmentHolder.get().log("requestPermissionsFromFragment " + TextUtils.join(", ", permissions));
        fragmentHolder.get().requestPermissions(permissions);
    }

    public boolean isGranted(String permission) {
        // Below API level 23 (Build.VERSION_CODES.M) the check is true without asking the
        // fragment, and isRevoked is false there.
        return !isMarshmallow() || fragmentHolder.get().isGranted(permission);
    }

    public boolean isRevoked(String permission) {
        return isMarshmallow() && fragmentHolder.get().isRevoked(permission);
    }

    boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static void requestPermission(FragmentActivity context,
                                         Consumer<Boolean> action,
                                         String... permissions) {


        // The subscription is disposed at the activity's ON_DESTROY. action receives the boolean
        // from handleResult, and errors go to logError.
        new RxPermissions(context).request(permissions).map(permission -> {

            return handleResult(context, permission);

        }).as(com.uber.autodispose.AutoDispose.autoDisposable(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from(context, Lifecycle.Event.ON_DESTROY)))
                .subscribe(action, e -> logError(e));
    }

    /**
     * Granted returns true, and denied with rationale returns false. Denied without rationale,
     * which includes revoked results since they are built with rationale false, shows the settings
     * dialog and then returns false. For multi-permission requests, granted needs every permission
     * and rationale needs only one.
     */
    private static Boolean handleResult(FragmentActivity context, Permission permission) {

        if (permission.granted) return true;

        if (permission.shouldShowRationale) return false;

        showSettingsDialog(context);

        return false;
    }

    private static void logError(Throwable e) {
        Log.e("obtainPermission", "Consumer");
        ExceptionUtil.report(e);
    }

    private static void showSettingsDialog(FragmentActivity context) {

        new AlertDialog.Builder(context)
                .setTitle("")
                .setMessage("\n\n请跳转到设置界面打开权限")
                .setNegativeButton("忽略", (di, i) -> cancelDialog(di, i))
                .setPositiveButton("设置", (di, i) -> openAppSettings(context, di, i))
                .create()
                .show();
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void openAppSettings(FragmentActivity context, DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI points the details screen at this app's own entry.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }
}
