package com.evdanix.module_kidspeak.learn_word.bean;

/**
 * One word cartoon to watch (getFreeAnimation): its video and back-up video, paths relative to the
 * file service.
 */
public class LearnWordVideoInfo {

    private int animationId;
    private String name;
    private String videoUrl;
    private String videoBakUrl;

    public int getAnimationId() {
        return animationId;
    }

    public String getName() {
        return name;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getVideoBakUrl() {
        return videoBakUrl;
    }
}
