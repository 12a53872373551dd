/*
 * Collects Observable/Consumer pairs and request options, then hands them to a new RxRequest on
 * each subscribe call. Each submission builds its own ErrorConsumer, wired to a
 * TokenExpiredHandler. A token-expiry error therefore queues that exact request in this factory's
 * cache, and reTryWhenLoginBack resubmits everything queued. The pending pairs are cleared after
 * each submission while the option flags persist, so one factory can run further batches with the
 * same settings.
 */
package com.evdanix.module_library.retrofit.rxjava;

import android.content.Context;

import com.evdanix.module_library.retrofit.RetrofitHelper;
import com.evdanix.module_library.retrofit.net.NetError;

import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class RxRequestFactory {
    private Context context;
    private List<Observable> observables;
    private List<Consumer> onConsumers;
    private Boolean showLoading;
    private Boolean requestInBackground;
    private Boolean loadingInterceptor;
    private Boolean showNoNetDialog;
    /**
     * Concurrent queue, so handlers can add requests from the error path while reTryWhenLoginBack
     * drains it.
     */
    private ConcurrentLinkedQueue<RxRequest> requestCacheQueue;


    public RxRequestFactory(Context context) {
        this.context = context;
        this.observables = new ArrayList<>();
        this.onConsumers = new ArrayList<>();
        // Defaults are loading overlay on, no-network dialog on, foreground scheduling and no
        // touch blocking.
        this.showLoading = true;
        this.requestInBackground = false;
        this.showNoNetDialog = true;
        this.loadingInterceptor = false;
        this.requestCacheQueue = new ConcurrentLinkedQueue<>();
    }

    /**
     * The shared RetrofitHelper is always given the application context, whatever context this
     * factory holds.
     */
    public <T> T create(Class<T> tClass) {
        return RetrofitHelper.getInstance(context.getApplicationContext()).create(tClass);
    }

    /**
     * The pair is stored at matching indexes of both lists; RxRequest relies on that alignment to
     * give each observable its own consumer.
     */
    public <T> RxRequestFactory add(Observable<T> observable, Consumer<T> onConsumer) {
        this.observables.add(observable);
        this.onConsumers.add(onConsumer);
        return this;
    }

    public RxRequestFactory setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        return this;
    }

    public RxRequestFactory setRequestInBackground(boolean requestInBackground) {
        this.requestInBackground = requestInBackground;
        return this;
    }

    public RxRequestFactory setLoadingInterceptor(boolean loadingInterceptor) {
        this.loadingInterceptor = loadingInterceptor;
        return this;
    }

    public RxRequestFactory setShowNoNetDialog(boolean showNoNetDialog) {
        this.showNoNetDialog = showNoNetDialog;
        return this;
    }

    public void subscribe() {
        submit(null, null);
    }

    public void subscribe(Consumer<NetError> onError) {
        submit(onError, null);
    }

    public void subscribe(Consumer<NetError> onError, Action onAction) {
        submit(onError, onAction);
    }

    private void submit(Consumer<NetError> onError, Action onAction) {
        ErrorConsumer onConsumer = new ErrorConsumer(context, onError);
        RxRequest request = new RxRequest(context)
                .setObservables(observables)
                .setConsumers(onConsumers)
                .setShowLoading(showLoading)
                .setBackgroundRequest(requestInBackground)
                .setLoadingInterceptor(loadingInterceptor)
                .setShowNoNetDialog(showNoNetDialog)
                .setErrorConsumer(onConsumer)
                .setCompleteAction(onAction);
        // The handler captures this request so a later token-expiry error can queue it. It is set
        // before submit, so it is in place before any error can arrive.
        onConsumer.setTokenExpiredHandler(new TokenExpiredHandler(request));
        onConsumer.setRequestInBackground(requestInBackground);
        request.submit();

        // Clearing is possible because RxRequest copied both lists; the next add starts a new
        // batch.
        observables.clear();
        onConsumers.clear();
    }


    /**
     * Polls until the queue is empty, resubmitting each queued request with whatever pairs it
     * still holds and its original options.
     */
    public void reTryWhenLoginBack() {
        RxRequest request;
        while ((request = requestCacheQueue.poll()) != null) {
            request.submit();
        }
    }

    public void clearRequestCache() {
        requestCacheQueue.clear();
    }

    /**
     * A non-static inner class, so tokenExpired can add to the enclosing factory's queue.
     */
    class TokenExpiredHandler {
        private RxRequest request;

        TokenExpiredHandler(RxRequest request) {
            this.request = request;
        }

        void tokenExpired() {
            requestCacheQueue.add(request);
        }
    }

}
