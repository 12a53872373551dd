/*
 * Wraps an optional completion Action so callers can always hand RxJava a non-null onComplete;
 * running it does nothing when no action was given.
 */
package com.evdanix.module_library.retrofit.rxjava;

import android.content.Context;

import io.reactivex.functions.Action;

public class CompleteAction implements Action {
    private Context context;
    private Action action;

    public CompleteAction(Context context, Action action) {
        this.context = context;
        this.action = action;
    }


    @Override
    public void run() throws Exception {
        if (action != null) {
            action.run();
        }
    }
}
