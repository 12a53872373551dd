/*
 * Lets the chest animation report each of its four stages to whoever plays it.
 */
package com.evdanix.module_maincourse.kidsPlay.logic;

/**
 * 开宝箱动画的回调：宝箱打开、信件（学习报告）显示与关闭、动画结束
 */
public interface OpenTreasureAnimListener {
    void onTreasureOpened();

    void onLetterShown();

    void onLetterClosed();

    void onAnimEnd();
}
