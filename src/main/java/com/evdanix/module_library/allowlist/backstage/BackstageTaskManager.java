package com.evdanix.module_library.allowlist.backstage;

import com.evdanix.module_library.manager.BackgroundMusicManager;

/**
 * The work done when the whole app goes to the background from an allowlisted page: the
 * background music pauses.
 */
public class BackstageTaskManager {
    private static final BackstageTaskManager INSTANCE = new BackstageTaskManager();

    public static BackstageTaskManager getInstance() {
        return INSTANCE;
    }

    public void handleBackstage() {
        BackgroundMusicManager.dispatch(12);
    }
}
