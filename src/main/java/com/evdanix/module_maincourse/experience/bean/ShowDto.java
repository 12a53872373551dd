package com.evdanix.module_maincourse.experience.bean;

/**
 * Which buttons the trial course shows: clock-in (isClock 1) and ask-the-teacher (isCounselingCourse 1).
 */
public class ShowDto {
    private int isClock;
    private int isCounselingCourse;

    public int isClock() {
        return isClock;
    }

    public int isCounselingCourse() {
        return isCounselingCourse;
    }
}
