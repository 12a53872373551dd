/*
 * Runs one or more Observables, each paired with the Consumer at the same list index, either as a
 * single stream or merged. The foreground path is bound to the screen's lifecycle and can show a
 * loading overlay; the background path has neither. Errors from any source go to one shared
 * ErrorConsumer, and completion goes to a CompleteAction once the whole stream ends. The merged
 * paths drop list entries as values arrive, so a later submit from the no-network dialog or a
 * token-expiry retry runs a shorter list. After a foreground stream terminates, the network is
 * checked and a shared no-network dialog is shown, re-enabled or dismissed.
 */
package com.evdanix.module_library.retrofit.rxjava;

import android.content.Context;

import com.evdanix.module_library.application.ApplicationProxy;
import com.evdanix.module_library.retrofit.net.NetJudge;
import com.evdanix.module_library.retrofit.net.NoNetView;
import com.evdanix.module_library.retrofit.net.ReRequestListener;
import com.evdanix.module_library.utils.ExceptionUtil;
import com.uber.autodispose.ObservableSubscribeProxy;

import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class RxRequest {

    private Context context;
    private List<Observable> observables;
    private List<Consumer> consumers;
    private ErrorConsumer onError;
    private boolean showLoading;
    private boolean backgroundRequest;
    private Action complete;
    private boolean loadingInterceptor;
    /**
     * Static, so one no-network dialog is shared by every request in the process.
     */
    private static NoNetView dialog;
    private boolean showNoNetDialog;


    public RxRequest(Context context) {
        this.context = context;
    }

    /**
     * Copies the list, so the factory clearing its own list after submit does not empty this
     * request, and removals made here leave the factory's list alone.
     */
    public RxRequest setObservables(List<Observable> observables) {
        this.observables = new ArrayList<>();
        this.observables.addAll(observables);
        return this;
    }

    public RxRequest setConsumers(List<Consumer> consumers) {
        this.consumers = new ArrayList<>();
        this.consumers.addAll(consumers);
        return this;
    }

    public RxRequest setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        return this;
    }

    public RxRequest setBackgroundRequest(boolean backgroundRequest) {
        this.backgroundRequest = backgroundRequest;
        return this;
    }

    public RxRequest setLoadingInterceptor(boolean loadingInterceptor) {
        this.loadingInterceptor = loadingInterceptor;
        return this;
    }

    public RxRequest setShowNoNetDialog(boolean showNoNetDialog) {
        this.showNoNetDialog = showNoNetDialog;
        return this;
    }

    public RxRequest setErrorConsumer(ErrorConsumer errorConsumer) {
        this.onError = errorConsumer;
        return this;
    }

    public RxRequest setCompleteAction(Action complete) {
        this.complete = complete;
        return this;
    }

    /**
     * Chooses a path by list size and thread mode. An empty list takes a merge path, where merging
     * zero sources completes at once and only the complete action runs.
     */
    public void submit() {
        if (backgroundRequest) {
            if (observables.size() == 1) {
                startSingleBackground();
            } else {
                startMergeQueueBackground();
            }
        } else {
            if (observables.size() == 1) {
                startSingle();
            } else {
                startMergeQueue();
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void startSingleBackground() {
        // The background path applies BackgroundTransformer and has no lifecycle binding or
        // loading overlay; the completion wrapper gets the application context.
        Observable observable = observables.get(0);
        Consumer onConsumer = consumers.get(0);
        observable
                .compose(new BackgroundTransformer())
                .subscribe(onConsumer, onError, new CompleteAction(ApplicationProxy.getAppInstance(), complete));
    }


    @SuppressWarnings("unchecked")
    public void startMergeQueueBackground() {
        Observable[] ms = new Observable[observables.size()];
        for (int i = 0; i < observables.size(); i++) {
            // Each source runs its own consumer through doOnNext before merging. doOnError only
            // logs: the error still reaches the merged onError, and the first error ends the whole
            // merge.
            ms[i] = observables.get(i)
                    .compose(new BackgroundTransformer())
                    .doOnNext(consumers.get(i))
                    .doOnError((Consumer<Object>) it -> ExceptionUtil.logException((Throwable) it));
        }

        Observable.mergeArray(ms)
                .subscribe(o -> {
                    // Each merged value drops the list's first entry, whichever source emitted it.
                    // For example, three sources and two values leave one entry for a later
                    // submit.
                    if (observables.size() > 0) {
                        observables.remove(0);
                        consumers.remove(0);
                    }
                }, onError, new CompleteAction(context, complete));
    }

    @SuppressWarnings("unchecked")
    public void startSingle() {
        // submit calls this when exactly one observable is queued; nothing is removed from the
        // lists on this path.
        Observable observable = observables.get(0);
        Consumer onConsumer = consumers.get(0);
        ((ObservableSubscribeProxy) observable.compose(new SchedulerTransformer())
                .doOnTerminate(() -> {
                    // doOnTerminate runs on both success and error, before the subscriber's
                    // callbacks, so every finished attempt is followed by the no-network check.
                    if (showNoNetDialog) {
                        checkNetState();
                    }
                })
                .as(new DisposeConverter<>(context, showLoading, loadingInterceptor)))
                .subscribe(onConsumer, onError, new CompleteAction(context, complete));
    }

    @SuppressWarnings("unchecked")
    public void startMergeQueue() {
        Observable[] ms = new Observable[observables.size()];
        for (int i = 0; i < observables.size(); i++) {
            final Observable source = observables.get(i);
            ms[i] = source
                    .compose(new SchedulerTransformer())
                    .doOnNext(consumers.get(i))
                    .doOnNext((Consumer<Object>) o -> {
                        // indexOf finds the source's current position, which shifts as other
                        // entries are removed. The index >= 0 guard makes any further emission
                        // from the same source remove nothing.
                        int index = observables.indexOf(source);
                        if (index >= 0) {
                            observables.remove(index);
                            consumers.remove(index);
                        }
                    })
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            // the error is passed on to the merged subscription
                        }
                    });
        }

        ((ObservableSubscribeProxy) Observable
                .mergeArray(ms)
                .doOnTerminate(new Action() {
                    @Override
                    public void run() {
                        if (showNoNetDialog) {
                            checkNetState();
                        }
                    }
                })
                .as(new DisposeConverter<>(context, showLoading, loadingInterceptor)))
                .subscribe(new Consumer() {
                       @Override
                       public void accept(Object o) {
                           // each source removes its own entries when it emits
                       }
                   }, onError, new CompleteAction(context, complete)
                );
    }

    /**
     * Keeps at most one no-network dialog. While offline, an existing dialog that is still on a
     * window is re-enabled rather than duplicated; one whose screen is gone is replaced. Once the
     * network is back, the dialog is dismissed.
     */
    private void checkNetState() {
        if (!NetJudge.isNetworkAvailable(context)) {
            if (dialog != null && dialog.isAttachedToWindow()) {
                dialog.setClickAble(true);
                return;
            }
            // The dialog is built with this request's context, and its retry button resubmits this
            // request.
            dialog = new NoNetView(context);
            dialog.setListener(new ReRequestListener() {
                @Override
                public void onRequest(NoNetView view) {
                    // Disabling clicks before resubmitting stops repeated taps from starting more
                    // submits. If the retry still finds no network, checkNetState re-enables the
                    // attached dialog.
                    dialog.setClickAble(false);
                    submit();
                }

                @Override
                public void onCancelRequest(NoNetView view) {
                    // Cancelling forgets the shared dialog, so the next offline check creates a
                    // fresh one.
                    dialog = null;
                }
            }).show();
        } else {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }

    }
}
