/*
 * ModelLifecycle implementation whose init ignores the context and does nothing.
 */
package com.evdanix.module_maincourse.kidsPlay.presenter;

import android.content.Context;

import com.evdanix.module_library.decouple.ModelLifecycle;

public class EmptyPresenter implements ModelLifecycle {

    @Override
    public void init(Context context) {
    }
}
