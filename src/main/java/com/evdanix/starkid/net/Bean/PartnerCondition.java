/*
 * Response data for the partner-condition request: an apply flag and a status code. toCommission
 * is true only when status equals 15.
 */
package com.evdanix.starkid.net.Bean;

public class PartnerCondition {

    private int isApply;

    private int status;

    public int getIsApply() {
        return isApply;
    }

    public void setIsApply(int isApply) {
        this.isApply = isApply;
    }

    public boolean toCommission() {
        return status == 15;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
