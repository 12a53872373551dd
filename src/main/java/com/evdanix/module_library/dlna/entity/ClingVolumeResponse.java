/*
 * Pairs a GetVolume answer with a ClingResponse for its invocation and failure details. The
 * success constructor boxes the volume read; after the failure constructor, getResponse returns
 * null.
 */
package com.evdanix.module_library.dlna.entity;

import com.evdanix.module_library.dlna.entity.constraint.IResponse;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;

/**
 * Answer to GetVolume; carries the volume (0 to 100) when one was received.
 */
public class ClingVolumeResponse implements IResponse<Integer> {

    private Integer volume;
    private final ClingResponse response;

    public ClingVolumeResponse(ActionInvocation actionInvocation, int volume) {
        this.response = new ClingResponse(actionInvocation);
        this.volume = volume;
    }

    public ClingVolumeResponse(ActionInvocation actionInvocation, UpnpResponse operation, String defaultMsg) {
        this.response = new ClingResponse(actionInvocation, operation, defaultMsg);
    }

    @Override
    public Integer getResponse() {
        return volume;
    }

    @Override
    public void setResponse(Integer response) {
        volume = response;
    }

    /**
     * Null after the success constructor.
     */
    public String getDefaultMsg() {
        return response.getDefaultMsg();
    }
}
