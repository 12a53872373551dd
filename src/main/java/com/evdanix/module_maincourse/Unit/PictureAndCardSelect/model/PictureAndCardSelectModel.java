/*
 * Model with no state whose init ignores the supplied context, satisfying the ModelLifecycle
 * contract.
 */
package com.evdanix.module_maincourse.Unit.PictureAndCardSelect.model;

import android.content.Context;

import com.evdanix.module_library.decouple.ModelLifecycle;

public class PictureAndCardSelectModel implements ModelLifecycle {
    @Override
    public void init(Context context) {}
}
