/*
 * Lifecycle hook for the parent center; its init leaves the given context unused.
 */
package com.evdanix.module_user.parentcenter.contract;

import android.content.Context;

import com.evdanix.module_library.decouple.ModelLifecycle;

public class ParentCenterInit implements ModelLifecycle {

    @Override
    public void init(Context context) {
    }
}
