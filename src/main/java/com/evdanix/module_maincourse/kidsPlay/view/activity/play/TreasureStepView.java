/*
 * Four required step callbacks, including retry, on top of TreasureView's optional ones.
 */
package com.evdanix.module_maincourse.kidsPlay.view.activity.play;

/**
 * 宝箱答题步骤（PlayStateMachine 调用）
 */
public interface TreasureStepView extends TreasureView {
    void onPrepare();

    void onStartStep();

    void onNextStep();

    void onRetryStep();
}
