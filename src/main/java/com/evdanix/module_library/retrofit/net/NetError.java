/*
 * Serializable holder that pairs a Throwable with an optional service error code.
 */
package com.evdanix.module_library.retrofit.net;

import java.io.Serializable;

public class NetError implements Serializable {
    private Throwable throwable;

    public NetError(Throwable throwable){
        this.throwable = throwable;
    }

    public NetError(Throwable throwable, int serviceErrorCode){
        this.throwable = throwable;
        this.serviceErrorCode = serviceErrorCode;
    }

    /**
     * Stays 0 unless it is set, because the one-argument constructor does not assign it.
     */
    private int serviceErrorCode;

    public int getServiceErrorCode() {
        return serviceErrorCode;
    }

    public void setServiceErrorCode(int serviceErrorCode) {
        this.serviceErrorCode = serviceErrorCode;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }
}
