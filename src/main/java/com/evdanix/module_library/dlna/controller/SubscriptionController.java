/*
 * Keeps GENA subscriptions on a renderer's services through the control point ClingManager holds,
 * with one callback field for each of the two service kinds. Registering ends the earlier callback
 * of the same kind before subscribing again, and destroy ends both. Only AVTransport events are
 * read: their TransportState is passed on as a state change, and a positive CurrentTrackDuration
 * is passed on in whole seconds. RenderingControl events are only logged.
 */
package com.evdanix.module_library.dlna.controller;

import com.evdanix.module_library.dlna.service.manager.ClingManager;
import com.evdanix.module_library.dlna.util.TimeUtil;
import com.evdanix.module_library.utils.LogUtil;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.controlpoint.SubscriptionCallback;
import org.fourthline.cling.model.gena.GENASubscription;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.model.TransportState;

import java.util.Map;

/**
 * Subscribes to the selected renderer's AVTransport and RenderingControl events and passes the
 * transport state and track duration to ClingManager. One subscription of each kind at a time.
 */
public class SubscriptionController {

    private static final String TAG = "SubscriptionController";

    /**
     * Null before registering, after destroy, or when subscribe found no service or no control
     * point.
     */
    private SubscriptionCallback mAVTransportSubscription;
    private SubscriptionCallback mRenderingControlSubscription;

    /**
     * duration is passed to Cling's SubscriptionCallback as the requested subscription duration.
     */
    public void registerAVTransport(Device device, int duration) {
        // Ending the old callback first stops a previously chosen renderer from still sending
        // state and duration changes to ClingManager.
        if (mAVTransportSubscription != null) {
            mAVTransportSubscription.end();
        }
        // When the device lacks the service, subscribe returns null and the field is cleared.
        mAVTransportSubscription = subscribe(device.findService(ClingManager.AV_TRANSPORT_SERVICE), duration, true);
    }

    public void registerRenderingControl(Device device, int duration) {
        if (mRenderingControlSubscription != null) {
            mRenderingControlSubscription.end();
        }
        mRenderingControlSubscription = subscribe(device.findService(ClingManager.RENDERING_CONTROL_SERVICE), duration, false);
    }

    /**
     * The fields are set to null so a later register or destroy does not end the same callback
     * again.
     */
    public void destroy() {
        if (mAVTransportSubscription != null) {
            mAVTransportSubscription.end();
            mAVTransportSubscription = null;
        }
        if (mRenderingControlSubscription != null) {
            mRenderingControlSubscription.end();
            mRenderingControlSubscription = null;
        }
    }

    private SubscriptionCallback subscribe(Service service, int duration, final boolean avTransport) {
        ControlPoint controlPoint = ClingManager.getInstance().getControlPoint();
        // With no service or no control point nothing is executed, and null tells the caller it is
        // unsubscribed.
        if (service == null || controlPoint == null) return null;
        SubscriptionCallback callback = new SubscriptionCallback(service, duration) {
            @Override
            protected void established(GENASubscription subscription) {
                LogUtil.logInfo(TAG, "established " + service.getServiceType());
            }

            @Override
            protected void ended(GENASubscription subscription) {
                LogUtil.logInfo(TAG, "ended " + service.getServiceType());
            }

            @Override
            public void eventReceived(GENASubscription subscription) {
                Map<String, String> values = subscription.getCurrentValues();
                LogUtil.logInfo(TAG, "event " + values);
                // RenderingControl events stop here, after the log line.
                if (!avTransport) return;
                String state = values.get("TransportState");
                if (state != null) {
                    ClingManager.getInstance().onAVTStateChanged(TransportState.valueOf(state));
                }
                // The converted value is divided by 1000 with integer division, so 90500 becomes
                // 90 and anything under 1000 becomes 0.
                int duration = TimeUtil.toIntMillisecond(values.get("CurrentTrackDuration")) / 1000;
                // A zero or negative result is not reported, so ClingManager keeps the duration it
                // already has.
                if (duration > 0) {
                    ClingManager.getInstance().onDurationReceived(duration);
                }
            }

            @Override
            protected void failed(GENASubscription subscription, UpnpResponse responseStatus, Exception exception, String defaultMsg) {
                LogUtil.logInfo(TAG, "failed " + defaultMsg);
            }
        };
        controlPoint.execute(callback);
        // The callback is kept by the caller so that register or destroy can end it later.
        return callback;
    }
}
