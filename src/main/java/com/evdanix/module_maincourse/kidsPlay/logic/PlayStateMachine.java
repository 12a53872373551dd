/*
 * Runs a quiz round as a numbered step machine on the main thread. A start audio plays first. Then
 * for each question two image bubbles bounce in, the word audio plays and repeats, and a tap on
 * the right or wrong bubble picks the next step, until three right answers lead to the report.
 * runStep dispatches on step only while the machine is active and not paused, with no pending
 * waits and no audio playing. Audio completions, bubble animation ends and the host's advance()
 * calls move it forward, and nothing happens until the host calls startPlayback.
 */
package com.evdanix.module_maincourse.kidsPlay.logic;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.evdanix.module_library.support.media.QueuedMediaPlayer;
import com.evdanix.module_library.utils.GlideUtil;
import com.evdanix.module_maincourse.kidsPlay.bean.PlayDetailBean;
import com.evdanix.module_maincourse.kidsPlay.view.activity.play.TreasureStepView;
import com.evdanix.module_maincourse.kidsPlay.view.customView.KPBubbleView;

import java.util.ArrayList;

public class PlayStateMachine<T extends Activity & TreasureStepView> implements
        QueuedMediaPlayer.PlaybackListener, KPBubbleView.BubbleStateListener {
    private static final String TAG = "b";
    private T host;
    private PlayDetailBean playDetail;
    private KPBubbleView leftBubble, rightBubble;

    private Handler handler;
    private Runnable advanceRunnable;
    /**
     * Steps: 0 host.onPrepare, 1 begin audio, 2 show question, 3 word audio, 4 choice result, 5
     * host.onNextStep, 6 host.onRetryStep.
     */
    private int step = 0;
    /**
     * Number of events that must still arrive before the current step may run.
     */
    private volatile int waitCount;
    private int rightCount = 0;
    /**
     * Set when an audio's completion should drive the machine; onCompletion ignores completions
     * while it is false and clears it after handling one.
     */
    private boolean awaitingAudio = false;
    private boolean choiceCorrect = true;
    private boolean paused = false;
    private boolean active = false;
    private QueuedMediaPlayer audioPlayer;
    private ArrayList<PlayDetailBean.QuestionBean> questions;

    public PlayStateMachine(T host,
                            KPBubbleView leftBubble,
                            KPBubbleView rightBubble,
                            PlayDetailBean playDetail) {
        this.host = host;
        this.leftBubble = leftBubble;
        this.rightBubble = rightBubble;
        this.playDetail = playDetail;
        this.questions = (ArrayList<PlayDetailBean.QuestionBean>) playDetail.getQuestion();

        this.handler = new Handler(Looper.getMainLooper());
        this.advanceRunnable = () -> runStep();
        this.audioPlayer = new QueuedMediaPlayer(this);
    }

    /**
     * Arms the completion handler and records the step to run when the audio ends, without running
     * that step now.
     */
    private void setStep(int step) {
        this.awaitingAudio = true;
        this.step = step;
    }

    private void goToStep(int step) {
        this.step = step;
        runStep();
    }

    /**
     * Moves to the next step only when no waits are pending; otherwise the call just uses up one
     * wait.
     */
    public void advance() {
        if (consumeWait()) {
            step++;
            runStep();
        }
    }

    // 消耗一次等待计数；没有待等待的事件时返回 true
    private synchronized boolean consumeWait() {
        // Worked example: with waitCount 3, three calls each return false, and the third, going
        // from 1 to 0, runs the current step itself. A caller that gets false must therefore
        // neither advance nor run.
        if (waitCount > 1) {
            waitCount--;
            return false;
        } else if (waitCount > 0) {
            waitCount--;
            runStep();
            return false;
        } else {
            return true;
        }
    }

    private void runStep() {
        // A blocked step keeps its number, so a later runStep from resumePlayback, onCompletion or
        // the delayed runnable retries it.
        if (!active || paused || waitCount > 0 || audioPlayer.isPlaying())
            return;
        switch (step) {
            case 0: host.onPrepare(); break;
            case 1: playBeginAudio(); break;
            case 2: showQuestion(); break;
            case 3: playWordAudio(); break;
            case 4: onChoiceResult(); break;
            case 5: enterReport(); break;
            case 6: enterReward(); break;
        }
    }

    private void bindBubbles(KPBubbleView correct, KPBubbleView wrong) {
        // Only the correct bubble gets the state listener, so each question produces one
        // onBounceEnd and one onBloomEnd rather than two.
        correct.setOnClickListener(v -> onCorrectBubbleClick(correct, wrong, v));
        correct.setStateListener(this);
        wrong.setStateListener(null);
        wrong.setOnClickListener(v -> onWrongBubbleClick(wrong, v));
    }

    private void onCorrectBubbleClick(KPBubbleView correct, KPBubbleView wrong, View clickedView) {
        // The playing word audio is stopped first; otherwise the runStep inside goToStep would
        // return early because audio is still playing.
        cancelPending();
        setBubblesEnabled(false);
        if (step != 4) {
            choiceCorrect = true;
            goToStep(4);
        }
        correct.bloomOut(host);
        wrong.scaleOut();
    }

    private void onWrongBubbleClick(KPBubbleView wrong, View clickedView) {
        setBubblesEnabled(false);
        if (step != 4) {
            choiceCorrect = false;
            goToStep(4);
        }
        wrong.shake();
    }

    private void setBubblesEnabled(boolean enabled) {
        leftBubble.setEnabled(enabled);
        rightBubble.setEnabled(enabled);
    }

    @Override
    public void onBounceEnd() {
        setBubblesEnabled(true);
        advance();
    }

    @Override
    public void onBloomEnd() {
        consumeWait();
    }

    private void showQuestion() {
        if (null == playDetail) return;
        if (rightCount < 3) {
            if (this.playDetail.getCurrentQuestionIndex() < 0) {
                // The first question comes from the enter count: with an enter count of 5 and 3
                // questions, play starts at index 2.
                int index = this.playDetail.getTreasureEnterCount() % this.playDetail.getQuestion().size();
                this.playDetail.setCurrentQuestionIndex(index);
            }
            PlayDetailBean.QuestionBean q = currentQuestion();
            // Swapping the references on every question alternates which on-screen bubble receives
            // choice A.
            KPBubbleView temp = leftBubble;
            leftBubble = rightBubble;
            rightBubble = temp;
            GlideUtil.loadImage(host, q.getChoiceA(), leftBubble);
            GlideUtil.loadImage(host, q.getChoiceB(), rightBubble);

            if (q.getCorrectChoice() == 0)
                bindBubbles(leftBubble, rightBubble);
            else
                bindBubbles(rightBubble, leftBubble);

            startBubbleAnimations();
        } else goToStep(5);
    }

    private PlayDetailBean.QuestionBean currentQuestion() {
        // The modulo wraps the growing index, so index 4 with 3 questions gives question 1.
        int index = playDetail.getCurrentQuestionIndex() % questions.size();
        return questions.get(index);
    }

    private void playBeginAudio() {
        if (null == playDetail) return;
        audioPlayer.playPath(playDetail.getBeginAudioFile());
        setStep(2);
    }

    private void playWordAudio() {
        setBubblesEnabled(true);
        audioPlayer.playPath(currentQuestion().getWordAudio());
        // Step stays 3, so when this audio ends, onCompletion schedules a replay of the word 3
        // seconds later; this repeats until a bubble is tapped.
        awaitingAudio = true;
    }

    private void startBubbleAnimations() {
        leftBubble.playBounce();
        rightBubble.playBounce();
    }

    private void onChoiceResult() {
        cancelPending();
        leftBubble.setEnabled(false);
        rightBubble.setEnabled(false);
        if (choiceCorrect) {
            rightCount++;
            playDetail.increaseQuestionIndex();
            audioPlayer.playPath(playDetail.getRightChooseAudio());

            // The next question waits for three consumeWait calls; onBloomEnd and this audio's
            // completion supply two of them.
            waitCount = 3;
            setStep(2);
            host.onStartStep();
        } else {
            audioPlayer.playPath(playDetail.getWrongChooseAudio());
            // After the wrong-choice audio ends, onCompletion resets choiceCorrect and reruns step
            // 3, which replays the word with the bubbles enabled again.
            setStep(3);
        }
    }

    private void enterReport() {
        host.onNextStep();
    }

    private void enterReward() {
        host.onRetryStep();
    }

    public void pausePlayback() {
        paused = true;
        cancelPending();
    }

    public void resumePlayback() {
        paused = false;
        runStep();
    }

    public void startPlayback() {
        active = true;
        runStep();
    }
    public void stopPlayback() {
        active = false;
        cancelPending();
    }

    public void release() {
        if (null != audioPlayer)
            audioPlayer.release();
    }

    private void cancelPending() {
        // Drops any scheduled word replay. When waits are pending, stopping the audio counts as
        // one of the awaited events.
        handler.removeCallbacks(advanceRunnable);
        if (audioPlayer.isPlaying()) {
            audioPlayer.stop();
            if (waitCount > 0)
                consumeWait();
        }
    }

    @Override
    public void onCompletion() {
        if (!awaitingAudio)
            return;
        awaitingAudio = false;
        switch (step) {
            case 2:
            case 3:
                // Step 3 with choiceCorrect true means the word audio ended before any answer, so
                // the word is replayed after 3000 ms through advanceRunnable.
                if (step == 3 && choiceCorrect) {
                    handler.removeCallbacks(advanceRunnable);
                    handler.postDelayed(advanceRunnable, 3000);
                } else {
                    // Step 3 here means the wrong-choice audio ended. Step 2 means the begin audio
                    // or the right-choice audio ended, and that completion must first use up a
                    // wait.
                    if (step == 3) choiceCorrect = true;
                    if (!consumeWait()) return;
                    runStep();
                }
                break;
            default:
                runStep();
                break;
        }
    }
}
