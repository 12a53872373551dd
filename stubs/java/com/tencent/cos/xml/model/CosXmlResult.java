/*
 * Stand-in for Tencent COS's CosXmlResult (COS is not served).
 */
package com.tencent.cos.xml.model;

public class CosXmlResult {
    public int httpCode;
    public String httpMessage;
    public String accessUrl;
    public String eTag;
}
