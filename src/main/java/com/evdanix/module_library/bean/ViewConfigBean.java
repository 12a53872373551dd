/*
 * Holds three view settings, built through the constructor or the matching static build method,
 * and both go through the setters. The String getters turn null into "", while showPartner reads
 * the raw field.
 */
package com.evdanix.module_library.bean;

public class ViewConfigBean {

    /**
     * partner : 是否显示分销商入口 0 : 不显示  1 ：显示
     */
    private String partner;
    private String levelCertificate;
    private int appScan;

    public ViewConfigBean(String partner, String levelCertificate, int appScan) {
        setPartner(partner);
        setLevelCertificate(levelCertificate);
        setAppScan(appScan);
    }

    public static ViewConfigBean build(String partner, String levelCertificate, int appScan) {
        return new ViewConfigBean(partner, levelCertificate, appScan);
    }

    public String getPartner() {
        return partner == null ? "" : partner;
    }

    /**
     * True only for exactly "1": null, "0", " 1" or "true" all give false. The boxed result is
     * never null.
     */
    public Boolean showPartner() {
        return partner != null && partner.equals("1");
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    public String getLevelCertificate() {
        return levelCertificate == null ? "" : levelCertificate;
    }

    public void setLevelCertificate(String levelCertificate) {
        this.levelCertificate = levelCertificate;
    }

    public int getAppScan() {
        return appScan;
    }

    public void setAppScan(int appScan) {
        this.appScan = appScan;
    }
}
