/*
 * Pairs a name, fixed once constructed, with a selected flag that setSelected can change later; no
 * validation or equality is defined.
 */
package com.evdanix.module_library.media.bean;

public class PlayItem{
    private String name;
    private boolean selected;

    public PlayItem(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }

    public String getName(){
        return name;
    }

    public boolean getSelected(){
        return selected;
    }

    public void setSelected(boolean selected){
        this.selected = selected;
    }
}
