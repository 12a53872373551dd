// Stand-in for Cling's org.fourthline.cling.model.gena.GENASubscription (Cling is not served
// here): an event subscription on a service; the state variables of the last event.
package org.fourthline.cling.model.gena;

import org.fourthline.cling.controlpoint.SubscriptionCallback;
import org.fourthline.cling.model.meta.Service;

import java.util.HashMap;
import java.util.Map;

public class GENASubscription {
    private final Service service;
    private final int requestedDurationSeconds;
    private final SubscriptionCallback callback;
    private Map<String, String> currentValues = new HashMap<>();

    public GENASubscription(Service service, int requestedDurationSeconds, SubscriptionCallback callback) {
        this.service = service;
        this.requestedDurationSeconds = requestedDurationSeconds;
        this.callback = callback;
    }

    public Service getService() {
        return service;
    }

    public int getRequestedDurationSeconds() {
        return requestedDurationSeconds;
    }

    public Map<String, String> getCurrentValues() {
        return currentValues;
    }

    /** An event from the service. */
    public void eventReceived(Map<String, String> values) {
        currentValues = values;
        callback.eventReceived(this);
    }
}
