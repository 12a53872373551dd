/*
 * A static instructions page built on APresenter. setModel names its model class and layout,
 * doCreate hooks up the back button, and onClick closes the page.
 */
package com.evdanix.module_library.dlna.view;

import android.view.View;

import com.evdanix.module_library.R;
import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.decouple.ModelProvider;

/**
 * How to cast to a TV; opened from the device panel.
 */
public class DLNAInstructionsActivity extends APresenter<DLNAInstructionsActivityModel> {

    @Override
    protected ModelProvider<DLNAInstructionsActivityModel> setModel() {
        return new ModelProvider<DLNAInstructionsActivityModel>() {
            @Override
            public Class<? extends DLNAInstructionsActivityModel> getModelClass() {
                return DLNAInstructionsActivityModel.class;
            }

            @Override
            public int getRootLayoutId() {
                return R.layout.lib_dlna_activity_instructions;
            }
        };
    }

    @Override
    protected void doCreate() {
        setOnClickListener(this, R.id.back);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; clicks from other views do nothing here.
        if (v.getId() == R.id.back) {
            finish();
        }
    }
}
