/*
 * Pairs the path of one recorded audio file with an int insert point; both are set through the
 * constructor and can be replaced later with setters.
 */
package com.evdanix.module_maincourse.kidsPlay.bean;

/**
 * 配音录制片段：录音文件路径与插入时间点
 */
public class DubRecordBean {

    private int insertPointTimeSecMill;
    private String recordedFilePath;

    /**
     * Takes the path first and the insert point second, the reverse of the field order.
     */
    public DubRecordBean(String recordedFilePath,int insertPointTimeSecMill) {
        this.recordedFilePath = recordedFilePath;
        this.insertPointTimeSecMill = insertPointTimeSecMill;
    }

    public String getRecordedFilePath() {
        return recordedFilePath;
    }

    public void setRecordedFilePath(String recordedFilePath) {
        this.recordedFilePath = recordedFilePath;
    }

    public int getInsertPointTimeSecMill() {
        return insertPointTimeSecMill;
    }

    public void setInsertPointTimeSecMill(int insertPointTimeSecMill) {
        this.insertPointTimeSecMill = insertPointTimeSecMill;
    }
}
