/*
 * Implements ModelLifecycle with an init hook that does nothing with the context.
 */
package com.evdanix.module_user.login.presenter;

import android.content.Context;

import com.evdanix.module_library.decouple.ModelLifecycle;

public class LoginInitializer implements ModelLifecycle {
    @Override
    public void init(Context context) {
    }
}
