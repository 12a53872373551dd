// Stand-in for Cling's org.fourthline.cling.controlpoint.SubscriptionCallback (Cling is not served
// here): subscribes to a service's events when the control point executes it; the first event
// carries the current state.
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.model.gena.GENASubscription;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;

public abstract class SubscriptionCallback implements Runnable {
    protected final Service service;
    /**
     * Only stored: Cling renews a subscription before it runs out, and nothing here does.
     */
    protected final int requestedDurationSeconds;
    private GENASubscription subscription;

    protected SubscriptionCallback(Service service, int requestedDurationSeconds) {
        this.service = service;
        this.requestedDurationSeconds = requestedDurationSeconds;
    }

    public Service getService() {
        return service;
    }

    @Override
    public synchronized void run() {
        if (service == null || service.getDevice() == null) {
            failed(null, new UpnpResponse(404, "Not Found"), null, "No such service");
            return;
        }
        subscription = new GENASubscription(service, requestedDurationSeconds, this);
        service.subscribe(subscription);
        established(subscription);
        subscription.eventReceived(service.currentValues());
    }

    public synchronized void end() {
        if (subscription != null) {
            service.unsubscribe(subscription);
            ended(subscription);
            subscription = null;
        }
    }

    protected abstract void established(GENASubscription subscription);

    /**
     * Cling's ended also takes a CancelReason and a response; end() here passes only the
     * subscription.
     */
    protected abstract void ended(GENASubscription subscription);

    public abstract void eventReceived(GENASubscription subscription);

    protected abstract void failed(GENASubscription subscription, UpnpResponse responseStatus, Exception exception, String defaultMsg);
}
