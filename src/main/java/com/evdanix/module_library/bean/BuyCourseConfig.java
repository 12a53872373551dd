package com.evdanix.module_library.bean;

/**
 * The buy-course advert shown on share pictures: two lines of copy and the QR code image that
 * leads to the purchase.
 */
public class BuyCourseConfig {
    private String advertisingCopywriter1;
    private String advertisingCopywriter2;
    private String qrCode;

    public String getAdvertisingCopywriter1() {
        return advertisingCopywriter1;
    }

    public String getAdvertisingCopywriter2() {
        return advertisingCopywriter2;
    }

    public String getQrCode() {
        return qrCode;
    }
}
