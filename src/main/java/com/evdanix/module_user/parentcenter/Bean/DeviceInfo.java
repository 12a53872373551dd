package com.evdanix.module_user.parentcenter.Bean;

/**
 * A device the account is logged in on: its name, whether it is this device (1), and when it
 * logged in.
 */
public class DeviceInfo {

    private String deviceInfo;
    private int isCurrentDevice;
    private String loginTime;

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public int getIsCurrentDevice() {
        return isCurrentDevice;
    }

    public String getLoginTime() {
        return loginTime;
    }
}
