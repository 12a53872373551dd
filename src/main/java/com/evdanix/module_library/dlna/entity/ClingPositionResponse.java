/*
 * Wraps a GetPositionInfo answer. A ClingResponse keeps the invocation and any failure details,
 * while positionInfo holds the position read. The constructor taking info fills both fields; after
 * the failure constructor, positionInfo stays null and getResponse returns null.
 */
package com.evdanix.module_library.dlna.entity;

import com.evdanix.module_library.dlna.entity.constraint.IResponse;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.support.model.PositionInfo;

/**
 * Answer to GetPositionInfo; carries the PositionInfo when one was received.
 */
public class ClingPositionResponse implements IResponse<PositionInfo> {

    private PositionInfo positionInfo;
    private final ClingResponse response;

    /**
     * Invocation only; positionInfo stays null until setResponse is called.
     */
    public ClingPositionResponse(ActionInvocation actionInvocation) {
        this.response = new ClingResponse(actionInvocation);
    }

    public ClingPositionResponse(ActionInvocation actionInvocation, UpnpResponse operation, String defaultMsg) {
        this.response = new ClingResponse(actionInvocation, operation, defaultMsg);
    }

    public ClingPositionResponse(ActionInvocation actionInvocation, PositionInfo info) {
        this.response = new ClingResponse(actionInvocation);
        this.positionInfo = info;
    }

    @Override
    public PositionInfo getResponse() {
        return positionInfo;
    }

    @Override
    public void setResponse(PositionInfo response) {
        positionInfo = response;
    }

    /**
     * Null unless the failure constructor built this answer.
     */
    public String getDefaultMsg() {
        return response.getDefaultMsg();
    }
}
