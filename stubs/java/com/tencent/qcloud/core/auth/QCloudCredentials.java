/*
 * Stand-in for the QCloud foundation's QCloudCredentials (Tencent COS is not served).
 */
package com.tencent.qcloud.core.auth;

public interface QCloudCredentials {
    String getSecretId();
}
