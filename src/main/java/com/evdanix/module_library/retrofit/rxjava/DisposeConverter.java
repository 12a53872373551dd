/*
 * Converts an Observable into an AutoDispose subscribe proxy tied to the hosting screen's
 * ON_DESTROY event. It can also place a loading view over the activity's content while the request
 * runs. Subscribing schedules the overlay after a short delay, and doFinally removes it. Both
 * paths share the closeShortTime flag, so a request that finishes within the delay never shows the
 * overlay. The context is cast to LifecycleOwner in every case and to Activity when loading is
 * shown, so it must be both.
 */
package com.evdanix.module_library.retrofit.rxjava;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.evdanix.module_library.R;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ObservableSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableConverter;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public class DisposeConverter<T> implements ObservableConverter<T, ObservableSubscribeProxy> {
    private static final String TAG_LOAD_VIEW = "tag_load_view";
    private Context context;
    private boolean showLoading;
    private View loadView;
    // stays true until the delay has passed or the request has finished
    private boolean closeShortTime = true;
    private FrameLayout contentView;
    /**
     * Delay in milliseconds, used both before showing the overlay and before removing it, so a
     * shown overlay stays up for another 80 ms after the request ends.
     */
    private static int defineShortTimeMillis = 80;

    public DisposeConverter(Context context, boolean showLoading, boolean loadingInterceptor) {
        this.context = context;
        this.showLoading = showLoading;
        if (showLoading) {
            // Inflated without a parent; it is attached to the activity's content frame only when
            // the delayed show runs.
            loadView = LayoutInflater.from(context).inflate(R.layout.lib_net_load_toast, null);
            contentView = ((Activity) this.context).findViewById(android.R.id.content);
        }
        // A clickable, focusable view on top of the content consumes touches, so the screen
        // beneath cannot be used while loading.
        if (loadingInterceptor && loadView != null) {
            loadView.setClickable(true);
            loadView.setFocusable(true);
        }
    }

    @Override
    public ObservableSubscribeProxy apply(Observable<T> upstream) {
        return setObservable(upstream);
    }

    private ObservableSubscribeProxy setObservable(Observable<T> upstream) {
        return upstream
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        if (showLoading) {
                            // the loading view is only shown if the request is still running after the delay
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The tag lookup stops a second overlay being added while one
                                    // with this tag is already in the content frame. Clearing
                                    // closeShortTime tells cancelLoading that this overlay was
                                    // shown.
                                    if (closeShortTime && contentView.findViewWithTag(TAG_LOAD_VIEW) == null) {
                                        closeShortTime = false;
                                        loadView.setTag(TAG_LOAD_VIEW);
                                        contentView.addView(loadView);
                                    }
                                }
                            }, defineShortTimeMillis);

                        }
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() {
                        // doFinally runs on completion, error and disposal, so the overlay is
                        // cleared in every case, including when AutoDispose disposes at
                        // ON_DESTROY.
                        cancelLoading();
                    }
                }).as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from((LifecycleOwner) context, Lifecycle.Event.ON_DESTROY)));
    }

    /**
     * Acts only once, because showLoading is cleared on the first call. If the delayed show has
     * not run yet, clearing closeShortTime makes it skip: a request that ends after 30 ms never
     * shows the overlay.
     */
    private void cancelLoading() {
        if (this.showLoading) {
            showLoading = false;
            if (closeShortTime) {
                closeShortTime = false;
            } else {
                // The overlay was shown, so its removal is posted after the same 80 ms delay
                // instead of happening at once.
                if (contentView.findViewWithTag(TAG_LOAD_VIEW) != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            contentView.removeView(loadView);
                        }
                    }, defineShortTimeMillis);
                }
            }
        }
    }
}
