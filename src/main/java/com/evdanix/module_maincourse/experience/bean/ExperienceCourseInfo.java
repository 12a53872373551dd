package com.evdanix.module_maincourse.experience.bean;

import java.util.List;

/**
 * The trial course: its days and its buttons.
 */
public class ExperienceCourseInfo {
    private List<ExperienceCourseBean> experienceClassDtos;
    private ShowDto showDto;

    public List<ExperienceCourseBean> getExperienceClassDtos() {
        return experienceClassDtos;
    }

    public ShowDto getShowDto() {
        return showDto;
    }
}
