/*
 * Status values of the response envelope: 0 for success, 1004 for an expired token, and the
 * message used for malformed payloads.
 */
package com.evdanix.module_library.retrofit.adapter;

public interface HttpStatusConstant {
    int CODE_SUCCESS = 0;

    int TOKEN_EXPIRED = 1004;

    String SERVER_ERROR = "Server return data parsing error";
}
