/*
 * Thin wrapper over RxRequestFactory, built from a Context, that creates API instances and queues
 * observable requests with a success consumer. addRequest returns the factory so callers can chain
 * more settings and subscribe.
 */
package com.evdanix.module_maincourse.wordCard.repertory;

import android.content.Context;

import com.evdanix.module_library.retrofit.rxjava.RxRequestFactory;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

public class WordCardRepository {
    private RxRequestFactory requestFactory;

    public WordCardRepository(Context context) {
        requestFactory = new RxRequestFactory(context);
    }

    public <T> T createApi(Class<? extends T> api) {
        return requestFactory.create(api);
    }

    public <T> RxRequestFactory addRequest(Observable<T> observable, Consumer<T> consumer) {
        return requestFactory.add(observable, consumer);
    }
}
