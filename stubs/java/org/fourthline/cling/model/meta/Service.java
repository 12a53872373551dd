// Stand-in for Cling's org.fourthline.cling.model.meta.Service (Cling is not served here). The
// device behind it runs the actions: invoke answers null on success or the UPnP error text, and
// state changes are sent to the event subscribers.
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.gena.GENASubscription;
import org.fourthline.cling.model.types.ServiceType;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Service {
    private final ServiceType serviceType;
    Device device;
    private final List<GENASubscription> subscriptions = new CopyOnWriteArrayList<>();

    public Service(ServiceType serviceType) {
        this.serviceType = serviceType;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public Device getDevice() {
        return device;
    }

    /** Runs the action on the device: null when done (outputs set), else the error text. */
    public String invoke(ActionInvocation invocation) {
        return "Optional Action Not Implemented: " + invocation.getActionName();
    }

    /** The state variables an event carries. */
    public Map<String, String> currentValues() {
        return new java.util.HashMap<>();
    }

    public void subscribe(GENASubscription subscription) {
        subscriptions.add(subscription);
    }

    public void unsubscribe(GENASubscription subscription) {
        subscriptions.remove(subscription);
    }

    /** Sends the current state to every subscriber. */
    protected void fireEvent() {
        for (GENASubscription s : subscriptions) {
            s.eventReceived(currentValues());
        }
    }
}
