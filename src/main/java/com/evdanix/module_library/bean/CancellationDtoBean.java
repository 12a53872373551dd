/*
 * Holds five whole-number amounts that Gson reads from JSON, and three of the JSON keys differ
 * from the field names they fill. An instance comes either from Gson, which can reach the private
 * constructor by reflection, or from the package-level factory that fills placeholder values.
 * UserInfo's empty-profile factory calls that factory, so a fresh profile's cancellation record is
 * never null.
 */
package com.evdanix.module_library.bean;

import com.google.gson.annotations.SerializedName;

public class CancellationDtoBean {

    @SerializedName("starNum")
    private int starNum;
    /**
     * The JSON key "totalmount" fills totalMount. Renaming the field keeps the mapping, but
     * changing the annotation string breaks it.
     */
    @SerializedName("totalmount")
    private int totalMount;
    @SerializedName("starcoin")
    private int starCoin;
    @SerializedName("preAmount")
    private int preAmount;
    @SerializedName("withdrawAmount")
    private int withdrawAmount;

    private CancellationDtoBean() {
    }

    /**
     * Four amounts are set to -1, but starNum starts at 0. A check for -1 therefore spots an empty
     * record on every field except starNum.
     */
    static CancellationDtoBean createEmptyCancellationDtoBean(){
        CancellationDtoBean cancellationDtoBean=new CancellationDtoBean();
        cancellationDtoBean.setPreAmount(-1);
        cancellationDtoBean.setStarCoin(-1);
        cancellationDtoBean.setStarNum(0);
        cancellationDtoBean.setTotalMount(-1);
        cancellationDtoBean.setWithdrawAmount(-1);
        return cancellationDtoBean;
    }

    /**
     * Boxes the int, so the result is never null. getStarNum alone returns a primitive.
     */
    public Integer getPreAmount() {
        return preAmount;
    }

    public void setPreAmount(int preAmount) {
        this.preAmount = preAmount;
    }

    public Integer getStarCoin() {
        return starCoin;
    }

    public void setStarCoin(int starCoin) {
        this.starCoin = starCoin;
    }

    public int getStarNum() {
        return starNum;
    }

    public void setStarNum(int starNum) {
        this.starNum = starNum;
    }

    public Integer getTotalMount() {
        return totalMount;
    }

    public void setTotalMount(int totalMount) {
        this.totalMount = totalMount;
    }

    public Integer getWithdrawAmount() {
        return withdrawAmount;
    }

    public void setWithdrawAmount(int withdrawAmount) {
        this.withdrawAmount = withdrawAmount;
    }
}
