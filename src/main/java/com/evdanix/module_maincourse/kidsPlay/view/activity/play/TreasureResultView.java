/*
 * Four required result-stage callbacks on top of TreasureView's optional treasure, puzzle and
 * share ones.
 */
package com.evdanix.module_maincourse.kidsPlay.view.activity.play;

/**
 * 宝箱口语题（SpeechTopicController 调用）
 */
public interface TreasureResultView extends TreasureView {
    void onPrepare();

    void onPauseResult();

    void onResumeResult();

    void onCompleteResult();
}
