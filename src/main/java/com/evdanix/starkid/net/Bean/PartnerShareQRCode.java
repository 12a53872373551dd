package com.evdanix.starkid.net.Bean;

/**
 * The partner's share poster: the QR image (relative path and full url) and the invite code.
 */
public class PartnerShareQRCode {

    private String qrCode;

    private String qrCodeUrl;

    private String inviteCode;

    public String getQrCode() {
        return qrCode;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public String getInviteCode() {
        return inviteCode;
    }
}
