// Stand-in for Cling's org.fourthline.cling.support.avtransport.callback.GetPositionInfo (Cling is
// not served here): success reads the outputs into a PositionInfo and calls received.
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.model.PositionInfo;

public abstract class GetPositionInfo extends ActionCallback {

    public GetPositionInfo(Service service) {
        super(new ActionInvocation(service, "GetPositionInfo"));
        getActionInvocation().setInput("InstanceID", 0L);
    }

    @Override
    public void success(ActionInvocation invocation) {
        // Only TrackDuration, TrackURI and RelTime reach PositionInfo; Cling builds it from the
        // whole output map.
        received(invocation, new PositionInfo(
                (String) invocation.getOutput("TrackDuration"),
                (String) invocation.getOutput("TrackURI"),
                (String) invocation.getOutput("RelTime")));
    }

    public abstract void received(ActionInvocation invocation, PositionInfo positionInfo);
}
