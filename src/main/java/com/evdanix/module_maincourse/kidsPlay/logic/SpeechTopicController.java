/*
 * Runs a speech-practice round. It shows a question picture in a bubble, plays prompt audio,
 * records and scores the child's speech, then shows a score animation and plays a rating clip, for
 * up to three questions before asking the host activity to show completion. Control runs through
 * an integer step that dispatch maps to an action. Public methods set the step, and
 * bubble-animation, player-completion and evaluator callbacks advance it. Nothing dispatches until
 * enable(), while paused, or after the complete or prompt steps set interrupted.
 */
package com.evdanix.module_maincourse.kidsPlay.logic;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.evdanix.module_library.bean.UploadAudioDetail;
import com.evdanix.module_library.config.StoragePaths;
import com.evdanix.module_library.support.media.QueuedMediaPlayer;
import com.evdanix.module_library.utils.AudioUploadTaskKt;
import com.evdanix.module_library.utils.GlideUtil;
import com.evdanix.module_library.utils.LogUtil;
import com.evdanix.module_library.utils.audio2.ScoreResult;
import com.evdanix.module_library.utils.audio2.SpeechEvaluator;
import androidx.core.math.MathUtils;
import com.evdanix.module_library.widget.LibRecordView;
import com.evdanix.module_library.widget.score_lottie_view.ScoreLottieView;
import com.evdanix.module_maincourse.kidsPlay.bean.PlayDetailBean;
import com.evdanix.module_maincourse.kidsPlay.bean.TreasureConfigs;
import com.evdanix.module_maincourse.kidsPlay.view.activity.play.TreasureResultView;
import com.evdanix.module_maincourse.kidsPlay.view.customView.KPBubbleView;

import java.io.File;
import java.util.List;

/**
 * T must be an Activity that also implements TreasureResultView; it serves as context for image
 * loading and the evaluator and receives the onPrepare, onPauseResult, onResumeResult and
 * onCompleteResult callbacks.
 */
public class SpeechTopicController<T extends Activity & TreasureResultView> implements QueuedMediaPlayer.PlaybackListener, KPBubbleView.BubbleStateListener {

    private KPBubbleView bubbleView;
    private T activity;
    private final ScoreLottieView scoreView;
    private PlayDetailBean playDetail;
    private List<PlayDetailBean.QuestionBean> questions;
    private LibRecordView recordView;

    /**
     * Read by dispatch: 0 prepare, 1 waiting audio, 2 show question, 3 question audio, 4 finish
     * question, 5 complete, 6 prompt; any other value does nothing.
     */
    private int step = 0;
    /**
     * Questions finished in this round; showQuestion jumps to step 5 once it reaches 3.
     */
    private int answeredCount = 0;
    /**
     * When true, the next player completion advances the flow; onCompletion clears it, so one clip
     * advances at most once.
     */
    private boolean waitingSpeak = false;
    private boolean paused = false;
    /**
     * Set by steps 5 and 6 to stop all dispatching; only startPrompt clears it.
     */
    private boolean interrupted = false;
    private float score = 0;
    private Handler handler;
    private Runnable stepRunnable;
    private boolean active = false;
    /**
     * Milliseconds before the question audio replays when the child has not started recording.
     */
    private long retryDelay = 3000;
    private QueuedMediaPlayer audioPlayer;
    private SpeechEvaluator evaluator;
    private boolean recording = false;
    /**
     * Keeps the hide listener from being attached to the score view more than once.
     */
    private boolean scoreListenerAdded = false;

    private Bitmap smallBitmap = Bitmap.createBitmap(55, 55, Bitmap.Config.ARGB_8888);
    private Canvas smallCanvas = new Canvas(smallBitmap);

    private Bitmap wideBitmap = Bitmap.createBitmap(82, 55, Bitmap.Config.ARGB_8888);
    private Canvas wideCanvas = new Canvas(wideBitmap);


    public SpeechTopicController(T activity, KPBubbleView bubbleWord, LibRecordView recordView,
                                 ScoreLottieView scoreView, PlayDetailBean playDetail) {
        this.bubbleView = bubbleWord;
        this.activity = activity;
        this.scoreView = scoreView;
        scoreView
                .addScoreSource(OpenTreasureScoreFactory.Companion.createScoreSource50())
                .addScoreSource(OpenTreasureScoreFactory.Companion.createScoreSource80())
                .addScoreSource(OpenTreasureScoreFactory.Companion.createScoreSource100());
        this.playDetail = playDetail;
        questions = this.playDetail.getQuestion();
        // A negative index means no question was chosen yet, so the entry count picks one: 7
        // entries with 3 questions start at index 1. An empty question list makes this modulo
        // throw.
        int currentIndex = this.playDetail.getCurrentSpeechQuestionIndex();
        // 第一次验证
        if (currentIndex < 0) {
            this.playDetail.setCurrentSpeechQuestionIndex(this.playDetail.getTreasureEnterCount() % this.playDetail.getQuestion().size());
        }
        this.recordView = recordView;
        recordView.setCountDownTime(playDetail.getSpeakCountdown());
        // Looper.myLooper() is null on a thread without a looper, so this must be constructed on a
        // looper thread such as the main thread.
        handler = new Handler(Looper.myLooper());
        // One shared instance, so removeCallbacks can cancel a pending replay.
        stepRunnable = this::dispatch;
        audioPlayer = new QueuedMediaPlayer(this);
    }

    /**
     * step 1
     * 播放等待时的音频
     */
    private void playWaitingAudio() {
        if (playDetail == null) {
            return;
        }
        String audioPath = playDetail.getRecordAudioFile();
        audioPlayer.playPath(audioPath);
        LogUtil.logInfo("SpeechTopicController", "waiting speak " + audioPath);
        // Step 2 is set without dispatching; showQuestion runs only when this clip finishes and
        // onCompletion dispatches.
        setStepSilently(2);
    }

    /**
     * step 2
     */
    private void showQuestion() {
        if (playDetail == null) {
            return;
        }
        if (answeredCount < 3) {
            PlayDetailBean.QuestionBean question = currentQuestion();
            GlideUtil.loadImage(activity, question.getCorrectChoicePath(), bubbleView);
            // The bubble listener is installed before the bounce starts so the bounce end reaches
            // awaitSpeech.
            startRecording(question);
            startBubble();
        } else {
            setStep(5);
        }
    }

    /**
     * 设置气泡监听和录音回调
     */
    private void startRecording(final PlayDetailBean.QuestionBean question) {
        bubbleView.setStateListener(new KPBubbleView.BubbleStateListener() {
            @Override
            public void onBloomEnd() {

            }

            @Override
            public void onBounceEnd() {
                // Bounce end jumps straight to step 3 instead of incrementing the step.
                SpeechTopicController.this.awaitSpeech();
            }
        });

        recordView.show();
        recordView.setKPRecordCallBack(new LibRecordView.CountDownCallBack() {
            @Override
            public void onCountDownStart() {
                recording = true;
                // Cancels a pending replay and stops prompt audio so neither plays over the
                // child's speech.
                handler.removeCallbacks(stepRunnable);
                audioPlayer.stop();
                // The evaluator is created on the first recording and reused for later questions.
                if (evaluator == null) {
                    evaluator = new SpeechEvaluator(activity, (score, ok, result) -> {
                        onResult(score, ok, result);
                    });
                }
                // The countdown is in seconds and the evaluator takes milliseconds, e.g. 5 becomes
                // 5000.
                evaluator.startSpeechEva(question.getAppraisalSentence(), playDetail.getSpeakCountdown() * 1000);
            }

            private void onResult(float score, boolean ok, ScoreResult result) {
                Log.i("SpeechTopicController", "onResult");
                recording = false;
                // A result that arrives after pause or release is dropped, though the recording
                // flag is still cleared.
                if (paused || !active) {
                    return;
                }

                onRecordResult(score, result);
            }


            @Override
            public void onCountDownFinish() {
                if (evaluator != null) {
                    // Only stops capture; the score still comes back later through onResult.
                    evaluator.stopSpeechEva();
                }
                recording = false;
            }
        });
    }

    /**
     * step 4
     * 识别录音成功
     */
    private void onRecordResult(float score, ScoreResult result) {
        Log.i("SpeechTopicController", "onResult: right");
        // The score must be stored before setStep(4), because that call runs finishQuestion at
        // once, which plays the rating clip for this.score. The guard keeps a repeated result from
        // running finishQuestion twice.
        if (step != 4) {
            // The raw score is multiplied by 20, e.g. 4.5 becomes 90.
            this.score = score * 20;
            setStep(4);
        }
        bubbleView.bloomOut(activity);
        // The cast truncates, e.g. 89.6 becomes 89, and showScore clamps to 0–100.
        int scoreProgress = (int) this.score;
        showScore(scoreProgress);
        // 标记语音试题次数
        playDetail.getTreasureBean().setSpeechTimes(playDetail.getTreasureBean().getSpeechTimes() + 1);
        // Adds the same scaled score to the treasure total on every result, including a repeat.
        playDetail.getTreasureBean().setThisTimeScore(playDetail.getTreasureBean().getThisTimeScore() + score * 20);

        if (result != null) {
            UploadAudioDetail detail = AudioUploadTaskKt.saveAudioUploadTask(result, playDetail.getUnitId(), 0);
            if (detail != null) {
                playDetail.getUploadAudioDetails().put(result.getSentence(), detail);
            }
        }


    }

    /**
     * 播放评分音频
     */
    private void playScoreVoice(float score) {
        List<TreasureConfigs> treasureConfigs = playDetail.getTreasureBean().getTreasureConfigs();
        for (int i = 0; i < treasureConfigs.size(); i++) {
            TreasureConfigs configs = treasureConfigs.get(i);
            // Ranges are inclusive and every matching config plays its clip.
            if (score >= configs.getMinScore() && score <= configs.getMaxScore()) {
                String voice = configs.getVoice();
                // Only the file name after the last slash is kept and looked up in the local audio
                // folder, e.g. "x/y/good.mp3" becomes audioDir/good.mp3.
                voice = configs.getVoice().substring(voice.lastIndexOf("/") + 1);
                audioPlayer.playPath(StoragePaths.getAudioDir() + File.separator + voice);
            }
        }
    }


    private void startBubble() {
        bubbleView.playBounce();
    }


    private PlayDetailBean.QuestionBean currentQuestion() {
        // The modulo wraps the ever-growing index, e.g. index 5 with 3 questions picks question 2.
        return questions.get(playDetail.getCurrentSpeechQuestionIndex() % playDetail.getQuestion().size());
    }


    /**
     * step 3
     * 播放试题的音频
     */
    private void playQuestionAudio() {
        // A replay scheduled while recording is skipped so it does not talk over the child.
        if (recording) {
            return;
        }
        bubbleView.setEnabled(true);
        recordView.show();
        PlayDetailBean.QuestionBean question = currentQuestion();
        String audioPath = question.getRecordAudioFile();
        Log.i("SpeechTopicController", "waitingSpeak: " + audioPath);
        audioPlayer.playPath(audioPath);
        // Lets the end of this clip schedule the next replay after retryDelay, repeating until
        // recording starts.
        waitingSpeak = true;
    }

    /**
     * step 4
     * 完成一道试题
     */
    private void finishQuestion() {
        cancelRetry();
        bubbleView.setEnabled(false);
        answeredCount++;
        playDetail.increaseSpeechQuestionIndex();
        recordView.hide();
        activity.onPauseResult();
        playScoreVoice(score);
        // The next question appears only after the rating clip ends.
        setStepSilently(2);
    }

    private void cancelRetry() {
        handler.removeCallbacks(stepRunnable);
        audioPlayer.stop();
    }

    /**
     * step 6
     */
    private void showPrompt() {
        // Blocks dispatch until startPrompt is called.
        interrupted = true;
        activity.onResumeResult();
    }

    /**
     * step 5
     */
    private void showCompleteDialog() {
        interrupted = true;
        activity.onCompleteResult();
    }

    private void awaitSpeech() {
        step = 3;
        dispatch();
    }

    public void nextStep() {
        // No upper bound; stepping past 6 matches no case and does nothing.
        step++;
        dispatch();
    }

    public void restart() {
        step = 0;
        dispatch();
    }

    public void startSpeech() {
        step = 1;
        dispatch();
    }

    public void startPrompt() {
        step = 6;
        // Clearing interrupted is the only way out of steps 5 and 6.
        interrupted = false;
        dispatch();
    }


    private void setStep(int newStep) {
        step = newStep;
        dispatch();
    }

    private void setStepSilently(int newStep) {
        // No dispatch here; the next player completion runs the new step.
        waitingSpeak = true;
        step = newStep;
    }

    private void dispatch() {
        // Skipped calls are not queued; resume and enable re-run the current step later.
        if (!active || paused || interrupted) {
            return;
        }

        switch (step) {
            case 0:
                activity.onPrepare();
                break;
            case 1:
                playWaitingAudio();
                break;
            case 2:
                showQuestion();
                break;
            case 3:
                playQuestionAudio();
                break;
            case 4:
                finishQuestion();
                break;
            case 5:
                showCompleteDialog();
                break;
            case 6:
                showPrompt();
                break;
        }
    }

    @Override
    public void onBloomEnd() {

    }

    @Override
    public void onCompletion() {
        if (waitingSpeak) {
            waitingSpeak = false;
            switch (step) {
                // At step 3 the question audio is scheduled to replay after retryDelay.
                case 3:
                    handler.removeCallbacks(stepRunnable);
                    handler.postDelayed(stepRunnable, retryDelay);
                    break;
                case 4:
                    // At step 4 the recorder is shown again and the question audio is replayed.
                    recordView.show();
                    step = 3;
                    dispatch();
                    break;
                default:
                    // Runs the step set silently before the clip, e.g. step 2 shows the next
                    // question.
                    dispatch();
                    break;
            }
        }
    }

    public void pause() {
        paused = true;
        // Cancels a pending replay and stops audio; resume re-runs the current step from its
        // start.
        cancelRetry();
    }

    public void resume() {
        paused = false;
        dispatch();
    }

    public void enable() {
        // The controller is inactive until this is called.
        active = true;
        dispatch();
    }

    /**
     * Cancels any evaluation and resets the recorder but keeps the audio player; stopPlayback
     * releases the player.
     */
    public void release() {
        active = false;
        recording = false;
        recordView.reset();
        cancelRetry();
        if (evaluator != null) {
            evaluator.cancelSpeechEva();
        }
    }

    public void stopPlayback() {
        active = false;
        if (audioPlayer != null) {
            audioPlayer.release();
        }
    }

    @Override
    public void onBounceEnd() {
        nextStep();
    }

    private void showScore(int progress) {
        // Keeps the animation within 0–100, e.g. 120 shows as 100.
        int score = MathUtils.clamp(progress, 0, 100);
        scoreView.setVisibility(View.VISIBLE);
        scoreView.showScore(score, null);
        if (scoreListenerAdded) {
            return;
        }
        scoreListenerAdded = true;
        // Added on the first call; after each score animation it hides the view again.
        scoreView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                scoreView.hide();
                scoreView.setVisibility(View.INVISIBLE);
            }
        });
    }
}
