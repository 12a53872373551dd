/*
 * Stand-in for the QCloud foundation's BasicLifecycleCredentialProvider (Tencent COS is not
 * served): keeps the credentials fetchNewCredentials gives until they expire.
 */
package com.tencent.qcloud.core.auth;

public abstract class BasicLifecycleCredentialProvider implements QCloudCredentialProvider {
    private QCloudLifecycleCredentials credentials;

    protected abstract QCloudLifecycleCredentials fetchNewCredentials();

    public synchronized QCloudCredentials getCredentials() {
        if (credentials == null || !credentials.isValid()) {
            refresh();
        }
        return credentials;
    }

    public synchronized void refresh() {
        credentials = fetchNewCredentials();
    }
}
