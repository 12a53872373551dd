/*
 * Exposes one image string and offers no way to set it.
 */
package com.evdanix.module_maincourse.kidsPlay.bean;

/**
 * 宝箱拼图：当前级别已拼出的拼图图片
 */
public class PuzzlePicBean {
    private String image;//拼图图片，还没有拼图时为空

    public String getImage() {
        return image;
    }
}
