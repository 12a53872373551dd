/*
 * Unchecked exception thrown by the response converter; it carries either the envelope's msgCode
 * and msg or -1 with the parse-error text.
 */
package com.evdanix.module_library.retrofit.adapter;

public class ServerException extends RuntimeException {

    private int errorCode;
    private String errorMessage;
    /**
     * True for a malformed envelope (code -1); false for a well-formed response whose msgCode was
     * nonzero.
     */
    private boolean serverError;

    public ServerException(int code,String message,boolean serverError){
        super(message);
        this.errorCode = code;
        this.errorMessage = message;
        this.serverError = serverError;
    }

    public boolean isTokenExpired(){
        return errorCode == HttpStatusConstant.TOKEN_EXPIRED;
    }

    public boolean isServerError(){
        return serverError;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
