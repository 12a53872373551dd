/*
 * Wraps an int puzzle flag behind a boolean getter and setter, and only 1 reads as true.
 */
package com.evdanix.module_maincourse.kidsPlay.bean;

/**
 * @Description 拼图是否存在
 */
public class PuzzleState {
    //isPuzzle：是否已拼图 0：未完成，1：已完成
    private int isPuzzle;

    public boolean isPuzzle() {
        return isPuzzle == 1;
    }

    public void setPuzzle(boolean puzzle) {
        isPuzzle = puzzle ? 1 : 0;
    }

}
