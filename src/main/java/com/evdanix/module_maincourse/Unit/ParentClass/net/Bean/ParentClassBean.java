/*
 * Holds one unit's parent-class video as filled from the parentClass response: a main and a backup
 * video URL, a description and the key-word list. It has only getters.
 */
package com.evdanix.module_maincourse.Unit.ParentClass.net.Bean;

import java.util.List;

/**
 * Data of the parentClass response: the parent-class video of a unit and its key words.
 */
public class ParentClassBean {

    private int id;
    private String name;
    private String description;
    private String videoUrl;
    private String videoBakUrl;
    private List<ParentsClassroomWordsBean> parentsClassroomWords;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getVideoBakUrl() {
        return videoBakUrl;
    }

    public List<ParentsClassroomWordsBean> getParentsClassroomWords() {
        return parentsClassroomWords;
    }
}
