/*
 * Stand-in for the QCloud foundation's QCloudLifecycleCredentials (Tencent COS is not served):
 * credentials with a key time "start;end" in seconds.
 */
package com.tencent.qcloud.core.auth;

public interface QCloudLifecycleCredentials extends QCloudCredentials {
    String getSecretKey();

    String getKeyTime();

    boolean isValid();
}
