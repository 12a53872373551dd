package com.evdanix.module_library.decouple;

import android.content.Context;

/**
 * The model of a page that needs none.
 */
public class BlankModel implements ModelLifecycle {
    @Override
    public void init(Context context) {
    }
}
