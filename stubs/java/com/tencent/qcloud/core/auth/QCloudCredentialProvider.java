/*
 * Stand-in for the QCloud foundation's QCloudCredentialProvider (Tencent COS is not served).
 */
package com.tencent.qcloud.core.auth;

public interface QCloudCredentialProvider {
    QCloudCredentials getCredentials();

    void refresh();
}
