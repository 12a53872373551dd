package com.evdanix.module_library.dlna.controller.constraint;

import com.evdanix.module_library.dlna.controller.callback.ClingControlCallback;
import com.evdanix.module_library.dlna.controller.callback.ClingControlReceiver;

/**
 * The AVTransport and RenderingControl commands sent to the selected renderer. Positions are in
 * milliseconds, the volume is 0 to 100.
 */
public interface IClingController {

    void playNew(String url, String title, ClingControlCallback callback);

    void play(ClingControlCallback callback);

    void pause(ClingControlCallback callback);

    void stop(ClingControlCallback callback);

    void seek(long position, ClingControlCallback callback);

    void setVolume(int volume, ClingControlCallback callback);

    void setMute(boolean desiredMute, ClingControlCallback callback);

    void getPositionInfo(ClingControlReceiver receiver);

    void getVolume(ClingControlReceiver receiver);
}
