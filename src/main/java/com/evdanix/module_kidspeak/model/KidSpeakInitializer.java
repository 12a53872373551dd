/*
 * Implements the ModelLifecycle init hook with an empty body, so initialization does nothing.
 */
package com.evdanix.module_kidspeak.model;

import android.content.Context;

import com.evdanix.module_library.decouple.ModelLifecycle;

public class KidSpeakInitializer implements ModelLifecycle {
    @Override
    public void init(Context context) {
    }
}
