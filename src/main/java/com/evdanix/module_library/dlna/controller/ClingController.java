/*
 * Sends UPnP AV transport and rendering control actions to the renderer currently selected in
 * ClingManager: play, pause, stop, seek, loading a new URL, setting and reading volume, mute and
 * reading the position. Each public method looks up the needed service and the shared control
 * point from that singleton. When either is missing, the method returns silently without calling
 * the callback. Library results are wrapped in ClingResponse or its position and volume variants
 * and handed to the caller's callback or receiver, any of which may be null. The only state is the
 * time of the last sent volume change, used to throttle setVolume.
 */
package com.evdanix.module_library.dlna.controller;

import android.util.Log;

import com.evdanix.module_library.dlna.controller.callback.ClingControlCallback;
import com.evdanix.module_library.dlna.controller.callback.ClingControlReceiver;
import com.evdanix.module_library.dlna.controller.constraint.IClingController;
import com.evdanix.module_library.dlna.entity.ClingPositionResponse;
import com.evdanix.module_library.dlna.entity.ClingResponse;
import com.evdanix.module_library.dlna.entity.ClingVolumeResponse;
import com.evdanix.module_library.dlna.entity.MetaData;
import com.evdanix.module_library.dlna.entity.constraint.IResponse;
import com.evdanix.module_library.dlna.service.manager.ClingManager;
import com.evdanix.module_library.dlna.util.TimeUtil;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.GetPositionInfo;
import org.fourthline.cling.support.avtransport.callback.Pause;
import org.fourthline.cling.support.avtransport.callback.Play;
import org.fourthline.cling.support.avtransport.callback.Seek;
import org.fourthline.cling.support.avtransport.callback.SetAVTransportURI;
import org.fourthline.cling.support.avtransport.callback.Stop;
import org.fourthline.cling.support.model.PositionInfo;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.item.VideoItem;
import org.fourthline.cling.support.renderingcontrol.callback.GetVolume;
import org.fourthline.cling.support.renderingcontrol.callback.SetMute;
import org.fourthline.cling.support.renderingcontrol.callback.SetVolume;
import org.seamless.util.MimeType;

public class ClingController implements IClingController {

    private static final String TAG = "ClingController";

    /**
     * Minimum gap in milliseconds between two volume changes that are actually sent.
     */
    private static final int RECEIVE_DELAY = 500;

    /**
     * System time in milliseconds of the last SetVolume sent. It is 0 until the first send and is
     * shared by every setVolume call on this instance.
     */
    private long mVolumeLastTime;

    public ClingController() {

    }

    @Override
    public void playNew(final String url,
                        final String title,
                        final ClingControlCallback callback) {
        // Order is stop, then set the URI, then play, each step starting only after the previous
        // one succeeds. A stop failure or a URI failure is logged and passed to the caller.
        stop(new ClingControlCallback() {
            @Override
            public void success(IResponse response) {
                // The URI is set only after stop succeeds. If stop cannot run because no service
                // or control point is selected, neither branch runs and the caller's callback is
                // never reached.
                setAVTransportURI(url, title, new ClingControlCallback() {
                    @Override
                    public void success(IResponse response) {
                        // Play gets the caller's callback directly, so its result reaches the
                        // caller without a log line here.
                        play(callback);
                    }

                    @Override
                    public void failure(IResponse response) {
                        Log.i(TAG, "failure: ");
                        // Only failures of the URI step pass through here, with the library's
                        // response wrapped as it came.
                        callback.failure(response);
                    }
                });
            }

            @Override
            public void failure(IResponse response) {
                Log.i(TAG, "failure: ");
                callback.failure(response);
            }
        });
    }

    @Override
    public void play(ClingControlCallback callback) {
        Service service = ClingManager.getInstance().getSelectedService(ClingManager.AV_TRANSPORT_SERVICE);
        if (service == null) return;
        ControlPoint controlPoint = ClingManager.getInstance().getControlPoint();
        if (controlPoint == null) return;

        controlPoint.execute(new Play(service) {
            @Override public void success(ActionInvocation invocation) {
                super.success(invocation);
                // super.success keeps the library's own success handling before the caller is
                // told, and the null check lets callers pass no callback.
                if (callback != null) callback.success(new ClingResponse(invocation));
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String msg) {
                // The failure response carries the invocation, the UPnP response and the library's
                // message together.
                if (callback != null) callback.failure(new ClingResponse(invocation, operation, msg));
            }
        });
    }

    @Override
    public void pause(ClingControlCallback callback) {
        Service service = ClingManager.getInstance().getSelectedService(ClingManager.AV_TRANSPORT_SERVICE);
        if (service == null) return;
        ControlPoint controlPoint = ClingManager.getInstance().getControlPoint();
        if (controlPoint == null) return;

        controlPoint.execute(new Pause(service) {
            @Override public void success(ActionInvocation invocation) {
                super.success(invocation);
                if (callback != null) callback.success(new ClingResponse(invocation));
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String msg) {
                if (callback != null) callback.failure(new ClingResponse(invocation, operation, msg));
            }
        });
    }

    @Override
    public void stop(ClingControlCallback callback) {
        Service service = ClingManager.getInstance().getSelectedService(ClingManager.AV_TRANSPORT_SERVICE);
        if (service == null) return;
        ControlPoint controlPoint = ClingManager.getInstance().getControlPoint();
        if (controlPoint == null) return;

        controlPoint.execute(new Stop(service) {
            @Override public void success(ActionInvocation invocation) {
                super.success(invocation);
                if (callback != null) callback.success(new ClingResponse(invocation));
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String msg) {
                if (callback != null) callback.failure(new ClingResponse(invocation, operation, msg));
            }
        });
    }

    @Override
    public void seek(long position, ClingControlCallback callback) {
        Service service = ClingManager.getInstance().getSelectedService(ClingManager.AV_TRANSPORT_SERVICE);
        if (service == null) return;
        ControlPoint controlPoint = ClingManager.getInstance().getControlPoint();
        if (controlPoint == null) return;

        // The position is turned into the time string that Seek sends as its target, and the log
        // line pairs both forms.
        String time = TimeUtil.toStringTime(position);
        Log.i(TAG, "seek->pos: " + position + ", time: " + time);

        controlPoint.execute(new Seek(service, time) {
            @Override public void success(ActionInvocation invocation) {
                super.success(invocation);
                if (callback != null) callback.success(new ClingResponse(invocation));
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String msg) {
                if (callback != null) callback.failure(new ClingResponse(invocation, operation, msg));
            }
        });
    }

    @Override
    public void setVolume(int volume, ClingControlCallback callback) {
        // Volume and mute go to the rendering control service, not the AV transport service used
        // for playback.
        Service service = ClingManager.getInstance().getSelectedService(ClingManager.RENDERING_CONTROL_SERVICE);
        if (service == null) return;
        ControlPoint controlPoint = ClingManager.getInstance().getControlPoint();
        if (controlPoint == null) return;

        // The timestamp is updated only when a call is sent, so a steady stream is thinned rather
        // than dropped. With calls at 0, 300 and 600 ms, the first and third are sent: 300 ≤ 0+500
        // and 600 > 0+500. The first call ever always passes, because mVolumeLastTime starts at 0.
        long current = System.currentTimeMillis();
        // Drop volume changes that arrive within RECEIVE_DELAY ms of the previous one
        if (current > mVolumeLastTime + RECEIVE_DELAY) {
            // The stamp is set when the action is sent, so the window counts from the send whether
            // or not the device later reports success.
            mVolumeLastTime = current;
            controlPoint.execute(new SetVolume(service, volume) {
                @Override
                public void success(ActionInvocation invocation) {
                    if (callback != null) callback.success(new ClingResponse(invocation));
                }

                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String msg) {
                    if (callback != null) callback.failure(new ClingResponse(invocation, operation, msg));
                }
            });
        } else {
            // A throttled call reports failure with a blank response instead of staying silent, so
            // callers can tell it was not sent.
            if (callback != null) callback.failure(ClingResponse.getBlankResponse());
        }
    }

    @Override
    public void setMute(boolean desiredMute, ClingControlCallback callback) {
        Service service = ClingManager.getInstance().getSelectedService(ClingManager.RENDERING_CONTROL_SERVICE);
        if (service == null) return;
        ControlPoint controlPoint = ClingManager.getInstance().getControlPoint();
        if (controlPoint == null) return;

        // No throttle applies here, unlike setVolume, so every mute or unmute request is sent.
        controlPoint.execute(new SetMute(service, desiredMute) {
            @Override public void success(ActionInvocation invocation) {
                if (callback != null) callback.success(new ClingResponse(invocation));
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String msg) {
                if (callback != null) callback.failure(new ClingResponse(invocation, operation, msg));
            }
        });
    }

    private void setAVTransportURI(String url, String title, ClingControlCallback callback) {
        // A null url ends the call without any callback. Reached from playNew, this leaves its
        // caller unanswered after the stop has already run.
        if (url == null) return;
        // The item metadata built from url and title is sent along with the URI.
        String meta = pushMediaToRender(url, title);
        Service service = ClingManager.getInstance().getSelectedService(ClingManager.AV_TRANSPORT_SERVICE);
        if (service == null) return;
        ControlPoint controlPoint = ClingManager.getInstance().getControlPoint();
        if (controlPoint == null) return;

        controlPoint.execute(new SetAVTransportURI(service, url, meta) {
            @Override public void success(ActionInvocation invocation) {
                super.success(invocation);
                if (callback != null) callback.success(new ClingResponse(invocation));
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String s) {
                if (callback != null) callback.failure(new ClingResponse(invocation, operation, s));
            }
        });
    }

    @Override
    public void getPositionInfo(final ClingControlReceiver receiver) {
        Service service = ClingManager.getInstance().getSelectedService(ClingManager.AV_TRANSPORT_SERVICE);
        if (service == null) return;
        // This is logged once the service is found, but the control point is checked only
        // afterwards, so the line can appear with no action sent.
        Log.d(TAG, "Found media render service in device, sending get position");

        GetPositionInfo action = new GetPositionInfo(service) {
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String msg) {
                if (receiver != null) receiver.failure(new ClingPositionResponse(invocation, operation, msg));
            }

            @Override public void success(ActionInvocation invocation) {
                // super.success reads the position from the invocation and calls received, so the
                // receiver gets receive before success for the same call.
                super.success(invocation);
                if (receiver != null) receiver.success(new ClingPositionResponse(invocation));
            }

            @Override
            public void received(ActionInvocation invocation, PositionInfo position) {
                // The parsed PositionInfo travels with the invocation inside the response.
                if (receiver != null) receiver.receive(new ClingPositionResponse(invocation, position));
            }
        };
        ControlPoint controlPoint = ClingManager.getInstance().getControlPoint();
        if (controlPoint == null) return;

        controlPoint.execute(action);
    }

    @Override
    public void getVolume(final ClingControlReceiver receiver) {
        Service service = ClingManager.getInstance().getSelectedService(ClingManager.RENDERING_CONTROL_SERVICE);
        if (service == null) return;

        // Unlike getPositionInfo, success is not overridden, so the receiver only gets receive or
        // failure.
        GetVolume action = new GetVolume(service) {
            @Override
            public void received(ActionInvocation invocation, int currentVolume) {
                // currentVolume is the level the renderer reported, wrapped together with its
                // invocation.
                if (receiver != null) receiver.receive(new ClingVolumeResponse(invocation, currentVolume));
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String msg) {
                if (receiver != null) receiver.failure(new ClingVolumeResponse(invocation, operation, msg));
            }
        };
        ControlPoint controlPoint = ClingManager.getInstance().getControlPoint();
        if (controlPoint == null) return;

        controlPoint.execute(action);
    }

    private String pushMediaToRender(String url, String playType) {
        Res res = new Res(new MimeType("*", "*"), 0L, url);
        // The playType argument, which receives the title from setAVTransportURI, becomes the item
        // title. The id "id", the parent "0" and the creator are fixed strings.
        VideoItem videoItem = new VideoItem("id", "0", playType, "Startkids", res);
        return MetaData.createItemMetadata(videoItem);
    }
}
