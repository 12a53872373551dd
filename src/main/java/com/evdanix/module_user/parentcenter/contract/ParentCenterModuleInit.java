/*
 * Another ModelLifecycle implementation whose init ignores the context and does no work.
 */
package com.evdanix.module_user.parentcenter.contract;

import android.content.Context;

import com.evdanix.module_library.decouple.ModelLifecycle;

public class ParentCenterModuleInit implements ModelLifecycle {
    @Override
    public void init(Context context) {
    }
}
