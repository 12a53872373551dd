package com.evdanix.module_library.dlna.entity.constraint;

/**
 * A renderer's answer; T is what it carries.
 */
public interface IResponse<T> {

    T getResponse();

    void setResponse(T response);
}
