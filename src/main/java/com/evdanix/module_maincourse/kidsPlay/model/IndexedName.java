/*
 * Mutable holder that pairs an integer index with a name in public fields.
 */
package com.evdanix.module_maincourse.kidsPlay.model;

public class IndexedName {
    public int index;
    public String name;

    public IndexedName(int index, String name) {
        this.index = index;
        this.name = name;
    }
}
