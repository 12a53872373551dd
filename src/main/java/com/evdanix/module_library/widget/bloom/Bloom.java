package com.evdanix.module_library.widget.bloom;

import android.app.Activity;

import com.evdanix.module_library.widget.bloom.config.BloomConfig;

/**
 * Makes a view burst into coloured particles over the page.
 */
public class Bloom {

    /**
     * A bloom with the default config, bursting from (x, y) inside the view it is started on.
     */
    public static BloomHelper create(Activity activity, int x, int y) {
        return with(activity).setConfig(new BloomConfig.Builder().setPosition(x, y).build());
    }

    public static BloomHelper with(Activity activity) {
        return new BloomHelper(activity);
    }
}
