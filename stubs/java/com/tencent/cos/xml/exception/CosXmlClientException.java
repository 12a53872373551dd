/*
 * Stand-in for Tencent COS's CosXmlClientException (COS is not served): a failure on the client
 * side (bad request, no connection).
 */
package com.tencent.cos.xml.exception;

public class CosXmlClientException extends Exception {
    public final int errorCode;

    public CosXmlClientException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }
}
