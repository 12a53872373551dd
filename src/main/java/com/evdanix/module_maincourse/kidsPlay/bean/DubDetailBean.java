/*
 * Carries the data for one dubbing item: an id, title, cover and four video strings, plus an
 * ordered list of clips built from the nested VideoClipsBean. Each clip holds a countdown, a
 * suspension time, a word, a show time and a recorded flag that starts false until setRecorded
 * changes it. Every accessor is a plain assignment or read with no checks, so null and zero pass
 * through unchanged.
 */
package com.evdanix.module_maincourse.kidsPlay.bean;

import java.util.List;

/**
 * 配音详情
 */
public class DubDetailBean {
    private int id;
    private String noOriginalVideoCc;
    private String noOriginalVideoWangyi;
    private String originalVideoCc;
    private String originalVideoWangyi;
    private String title;
    private String videoCover;
    /**
     * Holds the list reference given to setVideoClips, and getVideoClips returns that same list,
     * so edits through either side, such as marking a clip recorded, show up in this bean; it
     * stays null until set.
     */
    private List<VideoClipsBean> videoClips;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNoOriginalVideoCc() {
        return noOriginalVideoCc;
    }

    public void setNoOriginalVideoCc(String noOriginalVideoCc) {
        this.noOriginalVideoCc = noOriginalVideoCc;
    }

    public String getNoOriginalVideoWangyi() {
        return noOriginalVideoWangyi;
    }

    public void setNoOriginalVideoWangyi(String noOriginalVideoWangyi) {
        this.noOriginalVideoWangyi = noOriginalVideoWangyi;
    }

    public String getOriginalVideoCc() {
        return originalVideoCc;
    }

    public void setOriginalVideoCc(String originalVideoCc) {
        this.originalVideoCc = originalVideoCc;
    }

    public String getOriginalVideoWangyi() {
        return originalVideoWangyi;
    }

    public void setOriginalVideoWangyi(String originalVideoWangyi) {
        this.originalVideoWangyi = originalVideoWangyi;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideoCover() {
        return videoCover;
    }

    public void setVideoCover(String videoCover) {
        this.videoCover = videoCover;
    }

    public List<VideoClipsBean> getVideoClips() {
        return videoClips;
    }

    public void setVideoClips(List<VideoClipsBean> videoClips) {
        this.videoClips = videoClips;
    }

    /**
     * One clip of the dubbing item; instances live inside the videoClips list and hold no link
     * back to their DubDetailBean.
     */
    public static class VideoClipsBean {
        private int countdown;
        /**
         * Kept as a String, unlike countdown and showTime, which are int.
         */
        private String suspensionTime;
        private String word;
        private int showTime;

        /**
         * Starts false on each new clip; isRecorded and setRecorded follow the JavaBean boolean
         * naming, so the property reads as recorded.
         */
        private boolean isRecorded = false;//是否已经录制

        public int getCountdown() {
            return countdown;
        }

        public void setCountdown(int countdown) {
            this.countdown = countdown;
        }

        public String getSuspensionTime() {
            return suspensionTime;
        }

        public void setSuspensionTime(String suspensionTime) {
            this.suspensionTime = suspensionTime;
        }

        public String getWord() {
            return word;
        }

        public void setWord(String word) {
            this.word = word;
        }

        public int getShowTime() {
            return showTime;
        }

        public void setShowTime(int showTime) {
            this.showTime = showTime;
        }

        public boolean isRecorded() {
            return isRecorded;
        }

        public void setRecorded(boolean recorded) {
            isRecorded = recorded;
        }
    }
}
