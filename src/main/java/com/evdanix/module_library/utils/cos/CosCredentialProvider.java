/*
 * Supplies the Tencent Cloud COS SDK with one fixed set of temporary session credentials taken
 * from a COSCredentialBean. The BasicLifecycleCredentialProvider base class calls
 * fetchNewCredentials when it needs credentials, and the start and expiry times passed along
 * define their valid window.
 */
package com.evdanix.module_library.utils.cos;

import com.evdanix.module_library.bean.COSCredentialBean;
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

public class CosCredentialProvider extends BasicLifecycleCredentialProvider {
    private String tmpSecretId;
    private String tmpSecretKey;
    private String sessionToken;
    private long startTime;
    private long expiredTime;

    /**
     * Reads every value from the bean once, so the bean must not be null.
     */
    public CosCredentialProvider(COSCredentialBean bean) {
        this.tmpSecretId = bean.getTmpSecretId();
        this.tmpSecretKey = bean.getTmpSecretKey();
        this.sessionToken = bean.getSessionToken();
        this.startTime = bean.getStartTime();
        this.expiredTime = bean.getExpiredTime();
    }

    @Override
    protected QCloudLifecycleCredentials fetchNewCredentials() {
        // Builds new credentials from the stored values on each call. The values never change after the
        // constructor runs.
        return new SessionQCloudCredentials(tmpSecretId, tmpSecretKey, sessionToken, startTime, expiredTime);
    }
}
