/*
 * Holds one picture book entry from the list endpoint, with plain getters and setters and no
 * logic. PictureBookListAdapter reads the title, the cover URL and isBuy to draw a row. The other
 * fields are carried as received.
 */
package com.evdanix.module_maincourse.pictureBook.net.bean;

public class PictureBookBean {

    private String coverPicUrl;
    private String coverScanPicUrl;
    private String coverVideoUrl;
    /**
     * Kept as a raw string and not parsed here.
     */
    private String endConfig;
    /**
     * The list adapter treats 0 as not bought. An instance whose isBuy was never set keeps Java's
     * default of 0 and is therefore drawn locked.
     */
    private int isBuy;
    private int isPayUser;
    private int levelCartoonbooksId;
    private int levelId;
    private String title;
    private String zipUrl;

    public String getCoverPicUrl() {
        return coverPicUrl;
    }

    public void setCoverPicUrl(String coverPicUrl) {
        this.coverPicUrl = coverPicUrl;
    }

    public String getCoverScanPicUrl() {
        return coverScanPicUrl;
    }

    public void setCoverScanPicUrl(String coverScanPicUrl) {
        this.coverScanPicUrl = coverScanPicUrl;
    }

    public String getCoverVideoUrl() {
        return coverVideoUrl;
    }

    public void setCoverVideoUrl(String coverVideoUrl) {
        this.coverVideoUrl = coverVideoUrl;
    }

    public String getEndConfig() {
        return endConfig;
    }

    public void setEndConfig(String endConfig) {
        this.endConfig = endConfig;
    }

    public int getIsBuy() {
        return isBuy;
    }

    public void setIsBuy(int isBuy) {
        this.isBuy = isBuy;
    }

    public int getIsPayUser() {
        return isPayUser;
    }

    public void setIsPayUser(int isPayUser) {
        this.isPayUser = isPayUser;
    }

    public int getLevelCartoonbooksId() {
        return levelCartoonbooksId;
    }

    public void setLevelCartoonbooksId(int levelCartoonbooksId) {
        this.levelCartoonbooksId = levelCartoonbooksId;
    }

    public int getLevelId() {
        return levelId;
    }

    public void setLevelId(int levelId) {
        this.levelId = levelId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }
}
