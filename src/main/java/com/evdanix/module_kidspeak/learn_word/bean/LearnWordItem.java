package com.evdanix.module_kidspeak.learn_word.bean;

import java.io.Serializable;

/**
 * One word cartoon of the learn-word list (getVideoList). isLock: 0 open, 1 locked until shared.
 * unitId names the cartoon for getFreeAnimation. Serializable: the list goes to
 * LearnWordCartoonActivity in its intent.
 */
public class LearnWordItem implements Serializable {

    private int animationId;
    private int unitId;
    private String name;
    private String icon;
    private int isLock;

    public int getAnimationId() {
        return animationId;
    }

    public int getUnitId() {
        return unitId;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public int getIsLock() {
        return isLock;
    }
}
