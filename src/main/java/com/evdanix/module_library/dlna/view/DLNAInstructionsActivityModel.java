/*
 * A model whose init is empty and does no work for the instructions page.
 */
package com.evdanix.module_library.dlna.view;

import android.content.Context;

import com.evdanix.module_library.decouple.ModelLifecycle;

public class DLNAInstructionsActivityModel implements ModelLifecycle {
    @Override
    public void init(Context context) {
    }
}
