package com.evdanix.starkid.view;

import android.app.Activity;
import android.os.Bundle;

import com.evdanix.module_library.jpush.PushMessageRouter;

/**
 * Takes a push tapped while a screen other than MainActivity is on top, routes it to its page and
 * closes.
 */
public class PushMessageHandleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushMessageRouter.handlePushMessage(this, getIntent(), null);
        finish();
    }
}
