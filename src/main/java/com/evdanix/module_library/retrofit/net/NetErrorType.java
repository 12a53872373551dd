/*
 * Holds int error codes as interface constants, which are implicitly public static final.
 */
package com.evdanix.module_library.retrofit.net;

public interface NetErrorType {
    //手机无网络,值为-7
    int NET_DISABLE_CANCEL_RETRY = -7;
}
