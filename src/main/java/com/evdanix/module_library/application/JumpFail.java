/*
 * Fallback screen that locks the orientation to landscape and shows a fixed notice layout. RouterT
 * returns it when a route tag cannot be resolved.
 */
package com.evdanix.module_library.application;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evdanix.module_library.R;

public class JumpFail extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.lib_activity_jump_fail_notice);
    }
}
