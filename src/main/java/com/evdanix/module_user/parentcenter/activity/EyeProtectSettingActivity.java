/*
 * Shows a switch and two rows of minute options, all read from and written back to one
 * PreferenceStore. The option rows rest on parallel arrays: the view id at index i stands for the
 * minutes at the same index. showOptions redraws a whole row so that only the option equal to the
 * stored value is selected. onClick maps a tapped id back to its minutes, stores them and redraws
 * that row.
 */
package com.evdanix.module_user.parentcenter.activity;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.eyeProtectionMode.EyeProtectionManager;
import com.evdanix.module_library.storage.PreferenceStore;
import com.evdanix.module_library.storage.PreferenceStoreCache;
import com.evdanix.module_user.R;
import com.evdanix.module_user.parentcenter.contract.ParentCenterInit;

/**
 * The eye-care timer setting: whether rest reminders are on, how many minutes the child may play
 * and how many it then rests. Each change is kept at once in sp_config_data, where
 * EyeProtectionManager reads it when the next screen starts its count.
 */
public class EyeProtectSettingActivity extends APresenter<ParentCenterInit> {

    /**
     * Must keep the order and length of USE_IDS; the same holds for REST_MINUTES and REST_IDS.
     */
    private static final int[] USE_MINUTES = {15, 30, 45, 60};
    private static final int[] REST_MINUTES = {3, 5, 10};
    private static final int[] USE_IDS = {R.id.eye_use_15, R.id.eye_use_30, R.id.eye_use_45, R.id.eye_use_60};
    private static final int[] REST_IDS = {R.id.eye_rest_3, R.id.eye_rest_5, R.id.eye_rest_10};

    /**
     * Set in doCreate before any listener is attached, so the switch and click handlers can write
     * to it.
     */
    private PreferenceStore config;

    @Override
    protected ModelProvider<ParentCenterInit> setModel() {
        return new ModelProvider<ParentCenterInit>() {
            @Override
            public Class<? extends ParentCenterInit> getModelClass() {
                return ParentCenterInit.class;
            }

            @Override
            public int getRootLayoutId() {
                return R.layout.user_activity_eye_protect_setting;
            }
        };
    }

    @Override
    protected void doCreate() {
        config = PreferenceStoreCache.get("sp_config_data");
        Switch enabledSwitch = get(R.id.eye_protect_switch);
        enabledSwitch.setChecked(config.getBoolean(EyeProtectionManager.KEY_ENABLED, false));
        // Written on every toggle, with no separate save step.
        enabledSwitch.setOnCheckedChangeListener((button, checked) -> config.put(EyeProtectionManager.KEY_ENABLED, checked).apply());
        // The defaults are the ones EyeProtectionManager uses while nothing is stored.
        showOptions(USE_IDS, USE_MINUTES, config.getInt(EyeProtectionManager.KEY_USE_MINUTES, 30));
        showOptions(REST_IDS, REST_MINUTES, config.getInt(EyeProtectionManager.KEY_REST_MINUTES, 3));
        setOnClickListener(this, R.id.back);
        setOnClickListener(this, USE_IDS);
        setOnClickListener(this, REST_IDS);
    }

    private void showOptions(int[] ids, int[] minutes, int chosen) {
        for (int i = 0; i < ids.length; i++) {
            TextView option = get(ids[i]);
            // The label is the string resource filled with that option's minutes, e.g. 45 for
            // eye_use_45; a stored value missing from the array, such as 20, leaves the whole row
            // unselected.
            option.setText(getString(R.string.user_eye_protect_minutes, minutes[i]));
            option.setSelected(minutes[i] == chosen);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            onBackPressed();
            return;
        }
        for (int i = 0; i < USE_IDS.length; i++) {
            // Tapping eye_rest_5, for example, matches no USE_IDS entry, matches REST_IDS at index
            // 1, stores 5 and redraws the rest row with only the 5-minute option selected.
            if (id == USE_IDS[i]) {
                config.put(EyeProtectionManager.KEY_USE_MINUTES, USE_MINUTES[i]).apply();
                showOptions(USE_IDS, USE_MINUTES, USE_MINUTES[i]);
            }
        }
        for (int i = 0; i < REST_IDS.length; i++) {
            if (id == REST_IDS[i]) {
                config.put(EyeProtectionManager.KEY_REST_MINUTES, REST_MINUTES[i]).apply();
                showOptions(REST_IDS, REST_MINUTES, REST_MINUTES[i]);
            }
        }
    }
}
