/*
 * Holds one command's outcome: the invocation, which is null for a blank response, and the
 * UpnpResponse and message. The last two are set only by the three-argument constructor, so both
 * read null after a success.
 */
package com.evdanix.module_library.dlna.entity;

import com.evdanix.module_library.dlna.entity.constraint.IResponse;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;

/**
 * Answer to a command: the invocation, and on failure the UPnP response and message.
 */
public class ClingResponse implements IResponse<ActionInvocation> {

    private ActionInvocation mActionInvocation;
    private UpnpResponse operation;
    private String defaultMsg;

    public ClingResponse(ActionInvocation actionInvocation) {
        mActionInvocation = actionInvocation;
    }

    public ClingResponse(ActionInvocation actionInvocation, UpnpResponse operation, String defaultMsg) {
        mActionInvocation = actionInvocation;
        this.operation = operation;
        this.defaultMsg = defaultMsg;
    }

    /** The answer to a command that was not sent. */
    public static ClingResponse getBlankResponse() {
        // getResponse, getOperation and getDefaultMsg all return null for this answer.
        return new ClingResponse(null);
    }

    @Override
    public ActionInvocation getResponse() {
        return mActionInvocation;
    }

    @Override
    public void setResponse(ActionInvocation response) {
        mActionInvocation = response;
    }

    public UpnpResponse getOperation() {
        return operation;
    }

    public String getDefaultMsg() {
        return defaultMsg;
    }
}
