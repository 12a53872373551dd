/*
 * Carries one unit-and-level record parsed from JSON, and UserInfo keeps a list of these records.
 * The fields are boxed Integers and a String, so any key missing from the JSON stays null after
 * Gson parses it. The package-level factory instead puts -1 in every number and an empty string in
 * zipUrl, which gives callers a placeholder record.
 */
package com.evdanix.module_library.bean;

import com.google.gson.annotations.SerializedName;

public class MaxUnitAndLevelDtoBean {

    @SerializedName("maxUnitId")
    private Integer maxUnitId;

    /**
     * The JSON key is "levelId", but the field and its accessors use the name maxLevelId.
     */
    @SerializedName("levelId")
    private Integer maxLevelId;

    @SerializedName("isFinish")
    private Integer isFinish;
    @SerializedName("zipUrl")
    private String zipUrl;
    @SerializedName("unitNumber")
    private Integer unitNumber;


    /**
     * Private constructor: apart from Gson's reflection, instances are made through the
     * package-level factory below.
     */
    private MaxUnitAndLevelDtoBean(){

    }

    /**
     * The numbers are set to -1 and zipUrl to "" instead of being left null. Code reading an empty
     * record can then compare against -1 and call String methods on zipUrl without null checks.
     */
    static MaxUnitAndLevelDtoBean createEmptyMaxUnitAndLevelDtoBean(){
        MaxUnitAndLevelDtoBean maxUnitAndLevelDto=new MaxUnitAndLevelDtoBean();
        maxUnitAndLevelDto.setIsFinish(-1);
        maxUnitAndLevelDto.setMaxLevelId(-1);
        maxUnitAndLevelDto.setMaxUnitId(-1);
        maxUnitAndLevelDto.setUnitNumber(-1);
        maxUnitAndLevelDto.setZipUrl("");
        return maxUnitAndLevelDto;
    }

    public Integer getIsFinish() {
        return isFinish;
    }

    public void setIsFinish(Integer isFinish) {
        this.isFinish = isFinish;
    }

    public Integer getMaxLevelId() {
        return maxLevelId;
    }

    public void setMaxLevelId(Integer maxLevelId) {
        this.maxLevelId = maxLevelId;
    }

    public Integer getMaxUnitId() {
        return maxUnitId;
    }

    public void setMaxUnitId(Integer maxUnitId) {
        this.maxUnitId = maxUnitId;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    public Integer getUnitNumber() {
        return unitNumber;
    }

    public void setUnitNumber(Integer unitNumber) {
        this.unitNumber = unitNumber;
    }
}
