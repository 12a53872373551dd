package com.evdanix.module_library.bean;

/**
 * Temporary COS upload credentials: the key pair and token are valid from startTime to
 * expiredTime (seconds), for files under uploadPrefix in bucketName.
 */
public class COSCredentialBean {
    private String tmpSecretId;
    private String tmpSecretKey;
    private String sessionToken;
    private long startTime;
    private long expiredTime;
    private String bucketName;
    private String region;
    private String uploadPrefix;

    public String getTmpSecretId() {
        return tmpSecretId;
    }

    public String getTmpSecretKey() {
        return tmpSecretKey;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getRegion() {
        return region;
    }

    public String getUploadPrefix() {
        return uploadPrefix;
    }
}
