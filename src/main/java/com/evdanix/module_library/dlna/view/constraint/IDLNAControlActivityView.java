/*
 * Callbacks for the control page's actions, each with a boolean flag or an int value.
 */
package com.evdanix.module_library.dlna.view.constraint;

public interface IDLNAControlActivityView {

    void onPlayResponse(boolean state);

    void onPauseResponse(boolean state);

    void onStopResponse(boolean state);

    void onPlayNewResponse(boolean state);

    void onSetVolumeResponse(boolean state);

    void onGetVolumeResponse(int current);

    void onSeekProgressResponse(boolean state);

    void onGetProgressResponse(int current);
}
