package com.evdanix.module_library.utils.cos;

import com.evdanix.module_library.bean.COSCredentialBean;
import com.tencent.qcloud.a.a.a_2;
import com.tencent.qcloud.a.a.f;
import com.tencent.qcloud.a.a.k;

/**
 * The five credential values are copied from the bean once, at construction.
 */
public class CosCredentialProvider extends a_2 {
    private String tmpSecretId;
    private String tmpSecretKey;
    private String sessionToken;
    private long startTime;
    private long expiredTime;

    public CosCredentialProvider(COSCredentialBean bean) {
        this.tmpSecretId = bean.getTmpSecretId();
        this.tmpSecretKey = bean.getTmpSecretKey();
        this.sessionToken = bean.getSessionToken();
        this.startTime = bean.getStartTime();
        this.expiredTime = bean.getExpiredTime();
    }

    @Override
    protected f a() {
        // Builds a new k from the stored values on each call. The values never change after the
        // constructor runs.
        return new k(tmpSecretId, tmpSecretKey, sessionToken, startTime, expiredTime);
    }
}
