/*
 * Runs a practice session for one unit as a numbered step machine: each question plays an opening
 * prompt, asks the child to pick one of two choices for a word, then has them say a sentence that
 * a speech evaluator scores. Steps advance through setStep and dispatchStep, triggered by
 * callbacks for audio completion, choosing, countdown, evaluation and animation. Every dispatch is
 * gated by loaded data, the resumed state, the busy flag and the exit dialog. Right answers become
 * stars through the detail bean's rules and are uploaded with the recorded audio before a result
 * view appears. Lifecycle callbacks pause audio, cancel evaluation, snap the applauding animation
 * to its target and add up study time, which is reported once per round.
 */
package com.evdanix.module_maincourse.kidsPlay.view.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.evdanix.module_library.anim.FrameAnimationView;
import com.evdanix.module_library.bean.UploadAudioDetail;
import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.download.AnimationEndListener;
import com.evdanix.module_library.download.Callback;
import com.evdanix.module_library.retrofit.net.NoNetView;
import com.evdanix.module_library.support.media.MusicPlayer;
import com.evdanix.module_library.support.media.QueuedMediaPlayer;
import com.evdanix.module_library.utils.AnimationHelper;
import com.evdanix.module_library.utils.AudioUploadTaskKt;
import com.evdanix.module_library.utils.GlideUtil;
import com.evdanix.module_library.utils.ToastUtils;
import com.evdanix.module_library.utils.audio2.ScoreResult;
import com.evdanix.module_library.utils.audio2.SpeechEvaluator;
import com.evdanix.module_library.utils.openMouthUtil.OpenMouthRecorderKt;
import com.evdanix.module_library.utils.openMouthUtil.ExperienceCourseLearnTimeRecorderKt;
import com.evdanix.module_library.widget.LibRecordView;
import com.evdanix.module_library.widget.TypefaceTextView;
import com.evdanix.module_maincourse.R;
import com.evdanix.module_maincourse.Unit.UnitSelect.role_info.UnitPlayMode;
import com.evdanix.module_maincourse.Unit.UnitSelect.role_info.LearnPartnerInfo;
import com.evdanix.module_maincourse.Unit.UnitSelect.view.LearnPartnerController;
import com.evdanix.module_maincourse.kidsPlay.presenter.PracticePresenter;
import com.evdanix.module_maincourse.kidsPlay.bean.PlayDetailBean;
import com.evdanix.module_maincourse.kidsPlay.bean.PlayInitBean;
import com.evdanix.module_maincourse.kidsPlay.bean.PracticeResultBean;
import com.evdanix.module_maincourse.kidsPlay.view.activity.play.PracticeView;
import com.evdanix.module_maincourse.kidsPlay.view.customView.ExitNoticeView;
import com.evdanix.module_maincourse.kidsPlay.view.customView.KPLoadingDialog;
import com.evdanix.module_maincourse.kidsPlay.view.customView.KidsPlayChooseView;
import com.evdanix.module_maincourse.kidsPlay.view.customView.KidsPlayResultView;
import com.evdanix.module_maincourse.kidsPlay.view.customView.WordSpeakingView;

/**
 * Acts as the listener for the media player, loading dialog, record countdown, presenter, choice
 * view, result view and speaking view, so all their callbacks run here and share this activity's
 * fields.
 */
public class PracticeActivity extends APresenter<PracticePresenter> implements QueuedMediaPlayer.PlaybackListener,
        Callback, LibRecordView.CountDownCallBack, PracticeView, KidsPlayChooseView.ChooseResultListener,
        KidsPlayResultView.ResultListener, WordSpeakingView.SpeakingStateListener {

    /**
     * Values of step. 11 and 21 have no name: dispatchStep increments through them by
     * fall-through, and the wrong-answer paths subtract one to land on them, so the next audio
     * completion replays the prompt.
     */
    private static final int STEP_INIT = 0;
    private static final int STEP_LOADED = 1;
    private static final int STEP_SHOW_QUESTION = 2;
    private static final int STEP_FLY_WRONG = 10;
    private static final int STEP_WAIT_WRONG_CHOOSE = 12;
    private static final int STEP_COMPLETE_QUESTION = 100;
    private static final int STEP_RESULT = 101;
    private static final int STEP_FLY_SPEAK = 20;
    private static final int STEP_WAIT_SPEAK = 22;

    // State of the applauding animation's move, restored when the activity resumes
    private static final int FLY_STATE_IDLE = 0;
    private static final int FLY_STATE_CHOOSE = 1;
    private static final int FLY_STATE_NEXT = 2;

    private AppCompatImageView backgroundView;
    private ConstraintLayout container;
    private TypefaceTextView wordText;
    private FrameAnimationView waveView;
    private LottieAnimationView applaudAnimation;
    private ObjectAnimator moveAnimator;
    private AppCompatImageView performView;
    private WordSpeakingView bigRocketView;
    private KidsPlayChooseView chooseView;
    private LibRecordView recordView;
    private View rocketOne;
    private View rocketTwo;
    private KPLoadingDialog loadingDialog;
    private KidsPlayResultView resultView;
    private ExitNoticeView exitView;
    private PlayInitBean initBean;
    private PlayDetailBean detailBean;
    private QueuedMediaPlayer audioPlayer;
    private PlayDetailBean.QuestionBean currentQuestion;
    private int step = STEP_INIT;
    private SpeechEvaluator speechEvaluator;
    private int unitId;
    private int levelId;
    /**
     * Counts failed speech attempts on the current question; showQuestion resets it, and a second
     * failure ends the question.
     */
    private int wrongCount = 0;
    /**
     * Can grow twice per question, once for the right choice and once for passed speech, which is
     * why submitResult divides by twice the question count.
     */
    private int rightCount = 0;
    private int starCount = 0;
    private int flyState = FLY_STATE_IDLE;
    /**
     * Holds start x, start y, fly-point x and fly-point y of applaudAnimation, measured once on
     * the first layout in onResume.
     */
    private float[] anchorPositions;
    private Handler handler;
    private boolean fromCollection = false;
    private boolean experienceCourse = false;
    private Runnable advanceChoiceTask;
    private Runnable advanceRecordTask;
    /**
     * Set by each step that queues a prompt; onCompletion ignores completions while it is false.
     */
    private boolean audioPending = false;
    /**
     * Turns true when the loading music ends, or when the activity pauses during it, so
     * dispatchStep waits for that music unless the user leaves.
     */
    private boolean dataLoaded = false;
    private int questionIndex = 0;
    private boolean resumed = false;
    /**
     * Blocks dispatchStep while an animation, evaluation or result view is in progress; the
     * callback that ends that work clears it.
     */
    private boolean busy = false;
    private boolean exiting = false;
    /**
     * True only between starting a speech evaluation and receiving its result, which lets onPause
     * cancel a running evaluation.
     */
    private boolean appraising = false;

    /**
     * segmentStartMillis marks when the current visible period began, totalDurationMillis sums
     * finished periods, and needReport stops the total from being reported by both showResult and
     * onDestroy.
     */
    private long segmentStartMillis = 0;
    private long totalDurationMillis = 0;
    private boolean needReport = true;

    @Override
    protected ModelProvider<PracticePresenter> setModel() {
        return new ModelProvider<PracticePresenter>() {

            @Override
            public Class<? extends PracticePresenter> getModelClass() {
                return PracticePresenter.class;
            }

            @Override
            public int getRootLayoutId() {
                return R.layout.mc_kp_activity_practice;
            }
        };
    }

    @Override
    protected void doCreate() {
        // A missing unit id (default -1) finishes the activity; otherwise the init request and the
        // loading dialog start before any view is bound.
        if (getIntent() != null && getIntent().getIntExtra("key_unit_id", -1) != -1) {
            unitId = getIntent().getIntExtra("key_unit_id", -1);
            experienceCourse = getIntent().getBooleanExtra("experienceCourse", false);
            model.loadPlayInit(String.valueOf(unitId), true, experienceCourse);
            showLoading();
            fromCollection = getIntent().getBooleanExtra("fromCollection", false);
            levelId = getIntent().getIntExtra("key_level", -1);
        } else {
            finish();
            ToastUtils.showLong(this, "Illegal unitId");
        }
        backgroundView = get(R.id.background);
        container = get(R.id.v_container);
        wordText = get(R.id.current_word);
        waveView = get(R.id.voice_wave);
        chooseView = get(R.id.choose_view);
        rocketOne = get(R.id.rocket_one);
        rocketTwo = get(R.id.rocket_two);
        bigRocketView = get(R.id.big_rocket);
        performView = get(R.id.tony_performing);
        applaudAnimation = get(R.id.tony_applauding);
        recordView = get(R.id.kp_record_view);
        recordView.setIsExperienceCourse(experienceCourse);
    }

    private void initViewsAndListeners() {
        // onResume calls this every time; the handler doubles as an already-initialised marker, so
        // listeners and the player are created once.
        if (handler != null) {
            return;
        }
        handler = new Handler();
        // The timeout tasks are kept as fields so stopTimersAndAudio and onCompletion can remove
        // exactly these posts.
        advanceChoiceTask = this::onChoiceTimeout;
        advanceRecordTask = this::onRecordTimeout;
        chooseView.hideChoices();
        chooseView.setChooseResultCallBack(this);
        rocketTwo.setEnabled(false);
        bigRocketView.setStateListener(this);
        recordView.setKPRecordCallBack(this);
        setOnClickListener(this, R.id.kp_back);
        audioPlayer = new QueuedMediaPlayer(this);
    }

    /**
     * Fires 3 seconds after the word audio finishes; if no choice has been made yet, dispatching
     * step 12 again replays the word.
     */
    private void onChoiceTimeout() {
        if (step == STEP_WAIT_WRONG_CHOOSE) {
            dispatchStep();
        }
    }

    /**
     * Same replay for the speaking prompt while no recording has started.
     */
    private void onRecordTimeout() {
        if (step == STEP_WAIT_SPEAK) {
            dispatchStep();
        }
    }

    /**
     * Each call creates a new dialog and resets dataLoaded, so dispatchStep stays blocked until
     * the loading music completes; showAnimated gets true when reloading from the result screen.
     */
    private void showLoading() {
        loadingDialog = new KPLoadingDialog(this);
        loadingDialog.setCallBack(this);
        loadingDialog.showAnimated(step == STEP_RESULT);
        dataLoaded = false;
        MusicPlayer.getInstance().play(this, "a1_v17_a1_v45", (MusicPlayer.OnCompleteListener) this::onLoadingFinished);
    }

    /**
     * Dismisses the dialog only when details have already arrived; otherwise onPlayDetail
     * dismisses it. Coming back from the result screen restarts at STEP_INIT so resetStage clears
     * the previous round.
     */
    private void onLoadingFinished() {
        dataLoaded = true;
        if (detailBean != null && loadingDialog.isShown()) {
            loadingDialog.dismiss();
            loadingDialog = null;
            if (step == STEP_RESULT) {
                setStep(STEP_INIT);
            } else {
                setStep(STEP_LOADED);
            }
        }
    }

    /**
     * Puts the stage back to its first-question state and starts a new study-time period; it reads
     * anchorPositions, so it must run after the first layout has filled them.
     */
    private void resetStage() {
        questionIndex = 0;
        rightCount = 0;
        applaudAnimation.setX(anchorPositions[0]);
        applaudAnimation.setY(anchorPositions[1]);
        applaudAnimation.pauseAnimation();
        applaudAnimation.setVisibility(View.INVISIBLE);
        backgroundView.setImageResource(R.mipmap.mc_kp_practice_listen_bg);
        container.setVisibility(View.INVISIBLE);
        bigRocketView.setVisibility(View.INVISIBLE);
        rocketOne.setSelected(false);
        rocketTwo.setEnabled(false);
        rocketTwo.setSelected(false);
        totalDurationMillis = 0L;
        segmentStartMillis = System.currentTimeMillis();
        needReport = true;
    }

    /**
     * Past the last question this does nothing. Otherwise it plays the opening prompt, and that
     * prompt's completion, seen in onCompletion with step still STEP_LOADED, moves on to
     * STEP_FLY_WRONG.
     */
    private void showQuestion() {
        if (questionIndex < detailBean.getQuestion().size()) {
            currentQuestion = detailBean.getQuestion().get(questionIndex);
            wrongCount = 0;
            performView.setVisibility(View.VISIBLE);
            GlideUtil.loadImage(this, detailBean.getOpeningAnimation(), performView);
            audioPlayer.playPath(detailBean.getBeginAudioFile());
            audioPending = true;
        }
    }

    /**
     * Reached through STEP_SHOW_QUESTION. The animated branch ends in animateBackToStart's
     * listener, which sets STEP_LOADED and shows the next question; the other branch snaps
     * everything into place and leaves flyState for onResume.
     */
    private void prepareNextRound() {
        if (resumed) {
            animateBackToStart();
            hideWord();
            setSpeakBackground(true);
            bigRocketView.hide();
        } else {
            flyState = FLY_STATE_NEXT;
            applaudAnimation.setX(anchorPositions[0]);
            applaudAnimation.setY(anchorPositions[1]);
            applaudAnimation.setVisibility(View.INVISIBLE);
            performView.setVisibility(View.VISIBLE);
            rocketOne.setSelected(false);
            rocketTwo.setEnabled(false);
            rocketTwo.setSelected(false);
            container.setVisibility(View.INVISIBLE);
            backgroundView.setImageResource(R.mipmap.mc_kp_practice_listen_bg);
            bigRocketView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Every step change goes through dispatchStep, which may do nothing until the gates open; the
     * stored step then runs later from onResume, onContinue or another callback.
     */
    private void setStep(int step) {
        this.step = step;
        dispatchStep();
    }

    // Runs the action of the current step once data is ready and the screen is active
    private void dispatchStep() {
        // All five gates must pass; the step value is kept, so a blocked step runs on the next
        // dispatch.
        if (detailBean == null || !dataLoaded || !resumed || busy || exiting) {
            return;
        }
        switch (step) {

            // Falls through into STEP_LOADED after the reset, so one dispatch both clears the
            // stage and starts the first question.
            case STEP_INIT:
                resetStage();
                step = STEP_LOADED;

            case STEP_LOADED:
                showQuestion();
                break;

            // Steps 10, 11 and 12 run in one pass: 10 shows the choices and the word, 11 only
            // moves on, and 12 enables choosing and plays the word. Entering at 11 after a wrong
            // choice skips rebuilding the choices.
            case STEP_FLY_WRONG:
                chooseView.showChoices();
                chooseView.setChoices(currentQuestion.getChoiceA(), currentQuestion.getChoiceB(),
                        currentQuestion.getCorrectChoice() == 0);
                step++;
                showWord();
            case 11:
                step++;

            case STEP_WAIT_WRONG_CHOOSE:
                // Each replay re-enables the choices, because onChooseResult disabled them.
                chooseView.setChoicesEnabled(true);
                GlideUtil.loadImage(this, detailBean.getReadingAnimation(), performView);
                waveView.start();
                audioPlayer.playPath(currentQuestion.getWordAudio());
                audioPending = true;
                break;

            case STEP_SHOW_QUESTION:
                prepareNextRound();
                break;

            case STEP_COMPLETE_QUESTION:
                submitResult();
                break;

            // Plays the shared lead-in for speaking and parks on 21; its completion reaches case
            // 21 through the last branch of onCompletion.
            case STEP_FLY_SPEAK:
                audioPlayer.playPath(detailBean.getRecordAudioFile());

                step++;
                audioPending = true;
                break;

            // Entered after the lead-in, or after a failed attempt set step back to 21; it moves
            // to 22 and plays the sentence prompt.
            case 21:
                step++;

            case STEP_WAIT_SPEAK:
                waveView.start();
                audioPlayer.playPath(currentQuestion.getRecordAudioFile());
                // handleSpeakResult hides the record view, so it is shown again for each attempt.
                if (recordView.getVisibility() != View.VISIBLE) {
                    recordView.show();
                }
                audioPending = true;
                break;

            case STEP_RESULT:
                showResult();
                break;
        }
    }

    /**
     * Example: 3 questions and rightCount 5 give score 5 / 6 * 100 ≈ 83.3 and wrongQuestionCount
     * 1. Stars become the largest getWinBamboo among rules whose getMinCorrent is at most the
     * score, so rule order does not matter; with no matching rule they stay 0.
     */
    private void submitResult() {
        float score = rightCount / (detailBean.getQuestion().size() * 2F) * 100;
        int wrongQuestionCount = detailBean.getQuestion().size() * 2 - rightCount;
        if (wrongQuestionCount < 0) {
            wrongQuestionCount = 0;
        }
        starCount = 0;
        for (PlayDetailBean.RulesBean rule : detailBean.getRules()) {
            if (score >= rule.getMinCorrent() && starCount < rule.getWinBamboo()) {
                starCount = rule.getWinBamboo();
            }
        }
        model.uploadPractice(initBean.getId(), wrongQuestionCount, starCount, detailBean.getUploadAudioDetailsList(),
                experienceCourse);
        setStep(STEP_RESULT);
    }

    /**
     * busy stays true until dismissResultView, so nothing else dispatches while the result view is
     * up. Time is reported here once: for example, a total of 95,400 ms becomes 95 seconds, and
     * needReport then stops onDestroy from reporting again.
     */
    private void showResult() {
        busy = true;
        resultView = new KidsPlayResultView(this);
        handler.postDelayed(this::showStarResult, 1000);
        if (needReport) {
            totalDurationMillis += System.currentTimeMillis() - segmentStartMillis;
            if (!experienceCourse) {
                model.upStudyTime((int) (totalDurationMillis / 1000), unitId);
            } else {
                ExperienceCourseLearnTimeRecorderKt.recordLearnTime(totalDurationMillis / 1000);
            }
            needReport = false;
        }
    }

    /**
     * Runs one second after showResult; if the exit dialog is open, the star display is skipped
     * but busy is released.
     */
    private void showStarResult() {
        if (exiting) {
            busy = false;
            return;
        }

        if (experienceCourse) {
            resultView.showResult(0, starCount, 0, !fromCollection, this);
        } else {
            // Example: star number 10, last win star 1 and 3 stars earned give summary 10 + 2 =
            // 12; the star number becomes 12 and last win star becomes 3 - min(3, 4) = 0. The bean
            // is updated after showResult, so the view gets the values from before this round.
            int summary = initBean.getStarNumber() + Math.max(0, 3 - initBean.getLastWinStar());
            resultView.showResult(initBean.getStarNumber(), starCount, summary, !fromCollection, this);

            initBean.addStarNumber(Math.max(0, starCount - initBean.getLastWinStar()));
            if (initBean.getLastWinStar() > 0) {
                initBean.setLastWinStar(3 - Math.min(3, starCount + initBean.getLastWinStar()));
            }
        }
        audioPlayer.playPath(detailBean.getObtainStar());
        ignoreEyeProtection(false);
    }

    /**
     * Animates from wherever the view is now; flyState records the target so that a pause
     * mid-flight can snap the view there.
     */
    private void animateToFlyPoint() {
        if (!resumed) {
            return;
        }
        moveAnimator = AnimationHelper.animateXY(applaudAnimation, applaudAnimation.getX(), applaudAnimation.getY(),
                anchorPositions[2], anchorPositions[3], null, 2000);
        flyState = FLY_STATE_CHOOSE;
        moveAnimator.start();
    }

    /**
     * onAnimationEnd also runs when the animator is cancelled, as onPause and onResumeAnimationEnd
     * do; setStep is then blocked because resumed is false, and the question shows on the next
     * dispatch.
     */
    private void animateBackToStart() {
        busy = true;
        moveAnimator = AnimationHelper.animateXY(applaudAnimation, applaudAnimation.getX(), applaudAnimation.getY(),
                anchorPositions[0], anchorPositions[1], null, 2000);
        moveAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                applaudAnimation.setVisibility(View.INVISIBLE);
                performView.setVisibility(View.VISIBLE);
                busy = false;
                setStep(STEP_LOADED);
            }
        });
        flyState = FLY_STATE_NEXT;
        moveAnimator.start();

    }

    private void showWord() {
        wordText.setText(currentQuestion.getWord());
        AnimationHelper.slideUpIn(container, 500, -1.5F, (Animation.AnimationListener) null);
        container.setVisibility(View.VISIBLE);
    }

    /**
     * Rocket states are reset only after the slide-out ends, so they stay as they are while the
     * word leaves.
     */
    private void hideWord() {
        AnimationHelper.slideDownOut(container, 500, -1.5F, new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                rocketOne.setSelected(false);
                rocketTwo.setEnabled(false);
                rocketTwo.setSelected(false);
                container.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * speak picks the starting image: true fades from the speak picture to the listen picture over
     * 2 seconds, false does the reverse.
     */
    private void setSpeakBackground(boolean speak) {
        TransitionDrawable drawable = new TransitionDrawable(new Drawable[]{
                getDrawable(speak ? R.mipmap.mc_kp_practice_speak_bg : R.mipmap.mc_kp_practice_listen_bg),
                getDrawable(speak ? R.mipmap.mc_kp_practice_listen_bg : R.mipmap.mc_kp_practice_speak_bg),
        });
        backgroundView.setImageDrawable(drawable);
        drawable.startTransition(2000);
    }

    /**
     * Example: an 80×60 view at window position (40, 100) gives (80, 130).
     */
    private Point getViewCenter(View view) {
        int[] loc = new int[2];
        view.getLocationInWindow(loc);
        loc[0] += view.getWidth() / 2;
        loc[1] += view.getHeight() / 2;
        return new Point(loc[0], loc[1]);
    }

    /**
     * Stepping back from 12 to 11 lets the completion of the wrong-answer audio reach case 11
     * through onCompletion, which returns to 12 and replays the word without rebuilding the
     * choices; wrongCount is not changed here.
     */
    private void showWrongChoice() {
        detailBean.random();
        GlideUtil.loadImage(this, detailBean.randomWrongChoose(), performView);
        audioPlayer.playPath(detailBean.randomWrongChooseAudio());
        step -= 1;
        audioPending = true;
    }

    /**
     * setFlyToPoint gets the centre of rocketOne as its target, and onFlyEnd continues the round;
     * busy is cleared so later steps can dispatch.
     */
    private void showRightChoice() {
        rightCount++;
        performView.setVisibility(View.INVISIBLE);
        applaudAnimation.setVisibility(View.VISIBLE);
        audioPlayer.playPath(detailBean.getRightChooseAudio());
        applaudAnimation.playAnimation();
        chooseView.setFlyToPoint(getViewCenter(rocketOne));
        busy = false;
    }

    /**
     * handler is created in initViewsAndListeners, so this needs the first onResume to have run.
     */
    private void stopTimersAndAudio() {
        handler.removeCallbacks(advanceChoiceTask);
        handler.removeCallbacks(advanceRecordTask);
        waveView.reset();
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.kp_back) {
            if (exitView == null) {
                exitView = new ExitNoticeView(this);
                exitView.setContentType(2).setListener(new ExitNoticeView.ExitChoiceListener() {
                    @Override
                    public void onContinue(ExitNoticeView view) {
                        view.dismiss();
                        exiting = false;
                        // Re-dispatches the saved step; its prompt plays again because
                        // stopTimersAndAudio stopped it.
                        dispatchStep();
                    }

                    @Override
                    public void onExit(ExitNoticeView view) {
                        finish();
                    }
                });
            }
            stopTimersAndAudio();
            // A running evaluation is cancelled only if recordView.reset() returns true; clearing
            // busy lets onContinue restart the speaking prompt.
            if (speechEvaluator != null && step == STEP_WAIT_SPEAK && busy && recordView.reset()) {
                speechEvaluator.cancelSpeechEva();
                busy = false;
            }
            exiting = true;
            exitView.show();
        }
    }

    @Override
    public void onChooseResult(boolean result) {
        chooseView.setChoicesEnabled(false);
        stopTimersAndAudio();
        if (result) {
            showRightChoice();
        } else {
            showWrongChoice();
        }
    }

    /**
     * While paused, the view is placed at the fly point directly and flyState stays
     * FLY_STATE_CHOOSE, so onResume waits before dispatching; showResult is used here instead of
     * showSpeakingWord.
     */
    @Override
    public void onFlyEnd() {
        rocketOne.setSelected(true);
        if (resumed) {
            animateToFlyPoint();
            setSpeakBackground(false);
            bigRocketView.showSpeakingWord(currentQuestion.getCorrectChoicePath());
        } else {
            flyState = FLY_STATE_CHOOSE;
            applaudAnimation.setX(anchorPositions[2]);
            applaudAnimation.setY(anchorPositions[3]);
            backgroundView.setImageResource(R.mipmap.mc_kp_practice_speak_bg);
            bigRocketView.showResult(currentQuestion.getCorrectChoicePath());
        }
    }

    @Override
    public void onFlyStart() {
        MusicPlayer.getInstance().play(this, "music_play_right");
    }

    /**
     * The score arrives later through onAppraisalResult.
     */
    @Override
    public void onCountDownFinish() {
        if (speechEvaluator != null) {
            speechEvaluator.stopSpeechEva();
        }
    }

    /**
     * busy and appraising stay set until the result arrives or the evaluation is cancelled; the
     * countdown value is multiplied by 1000, so 8 becomes 8000 for the evaluator.
     */
    @Override
    public void onCountDownStart() {
        stopTimersAndAudio();
        busy = true;
        appraising = true;
        if (speechEvaluator == null) {
            speechEvaluator = new SpeechEvaluator(this, this::onAppraisalResult);
        }
        speechEvaluator.startSpeechEva(currentQuestion.getAppraisalSentence(), detailBean.getSpeakCountdown() * 1000);
    }

    /**
     * Saved recordings go into the detail bean's upload map keyed by sentence, which submitResult
     * later sends with the practice result.
     */
    private void onAppraisalResult(float score, boolean passed, ScoreResult result) {
        if (result != null) {
            UploadAudioDetail detail = AudioUploadTaskKt.saveAudioUploadTask(result,
                    detailBean.getUnitId(), 1);
            if (detail != null) {
                detailBean.getUploadAudioDetails().put(result.getSentence(), detail);
            }
        }
        appraising = false;
        handleSpeakResult(passed);
    }

    /**
     * busy stays true on both paths until onStarArrived or onWateringEnd. A failure moves step
     * back to 21 so the retry replays the prompt; the watering pot gets rocketTwo as a target only
     * from the second failure, which also ends the question.
     */
    private void handleSpeakResult(boolean result) {
        if (exiting || !resumed) {
            busy = false;
            return;
        }
        if (result) {
            rightCount++;
            audioPlayer.playPath(detailBean.getRightChooseAudio());
            MusicPlayer.getInstance().play(this, "music_burst_flower");
            bigRocketView.playFireworks(getViewCenter(rocketTwo));
        } else {
            wrongCount++;
            step -= 1;
            audioPlayer.playPath(detailBean.getWrongChooseAudio());
            bigRocketView.playWateringPot(wrongCount > 1 ? getViewCenter(rocketTwo) : null);
        }
        recordView.hide();
    }

    @Override
    public void onPlayFinished() {
        finish();
    }

    @Override
    public void showPlayInit(PlayInitBean initBean) {
        this.initBean = initBean;
    }

    @Override
    public void onProgressChanged(int progress) {
        if (loadingDialog != null) {
            loadingDialog.setProgress(progress);
        }
    }

    /**
     * Dismisses the dialog here only if the loading music has already ended; otherwise
     * onLoadingFinished does it. STEP_LOADED then dispatches only once dataLoaded and resumed are
     * both true.
     */
    @Override
    public void onPlayDetail(PlayDetailBean bean) {
        this.detailBean = bean;
        recordView.setCountDownTime(bean.getSpeakCountdown());
        if (dataLoaded) {
            loadingDialog.dismiss();
        }
        setStep(STEP_LOADED);
    }

    @Override
    public void showPracticeResult(PracticeResultBean bean) {
        if (bean != null && !experienceCourse && !fromCollection) {
            LearnPartnerController.Companion.notifyRoleLocationChanged(levelId, unitId, UnitPlayMode.PLAY);
            LearnPartnerInfo.Companion.get()
                    .updateRoleLocationInfo(levelId, unitId, UnitPlayMode.PLAY);
        }
    }

    @Override
    public void callBack() {
        if (!resumed) {
            MusicPlayer.getInstance().release();
        }
        finish();
    }

    /**
     * Routes each finished prompt: the waiting steps schedule a 3-second replay, STEP_LOADED
     * starts the choice phase, and others such as 11 and 21 continue by dispatching.
     */
    @Override
    public void onCompletion() {
        waveView.reset();
        if (!audioPending) {
            return;
        }
        if (step == STEP_WAIT_WRONG_CHOOSE) {
            GlideUtil.loadImage(this, detailBean.getWaitingChoose(), performView);
            handler.removeCallbacks(advanceChoiceTask);
            handler.postDelayed(advanceChoiceTask, 3000);
        } else if (step == STEP_WAIT_SPEAK) {
            handler.removeCallbacks(advanceRecordTask);
            handler.postDelayed(advanceRecordTask, 3000);
        } else if (step == STEP_LOADED) {
            setStep(STEP_FLY_WRONG);
        } else {
            dispatchStep();
        }
    }

    /**
     * Speaking can start now that the big rocket shows the word; rocketTwo becomes enabled for the
     * fireworks or watering target.
     */
    @Override
    public void onWordShown() {
        busy = false;
        rocketTwo.setEnabled(true);
        setStep(STEP_FLY_SPEAK);
    }

    /**
     * Reached after a passed attempt; it advances to the next question, or to the summary after
     * the last one.
     */
    @Override
    public void onStarArrived() {
        rocketTwo.setSelected(true);
        busy = false;
        questionIndex++;
        if (questionIndex < detailBean.getQuestion().size()) {
            setStep(STEP_SHOW_QUESTION);
        } else {
            setStep(STEP_COMPLETE_QUESTION);
        }
    }

    /**
     * Two failed attempts end the question; after one, dispatching step 21 replays the prompt for
     * a retry.
     */
    @Override
    public void onWateringEnd() {
        busy = false;
        if (wrongCount >= 2) {
            questionIndex++;
            if (questionIndex < detailBean.getQuestion().size()) {
                setStep(STEP_SHOW_QUESTION);
            } else {
                setStep(STEP_COMPLETE_QUESTION);
            }
        } else {
            dispatchStep();
        }

    }

    /**
     * A new loading dialog opens over the result view, which closes 500 ms later; because step is
     * still STEP_RESULT, onLoadingFinished later restarts at STEP_INIT.
     */
    @Override
    public void onClose() {
        if (checkIfNoNetWithToast()) {
            return;
        }
        showLoading();
        handler.postDelayed(this::dismissResultView, 500);
        if (model != null) {
            model.loadPlayInit(String.valueOf(unitId), false, experienceCourse);
        }
        ignoreEyeProtection(true);
    }

    private void dismissResultView() {
        if (resultView != null) {
            resultView.dismiss();
            resultView = null;
            busy = false;
        }
    }

    @Override
    public void onUnlockClose() {
        DubListActivity.start(this, unitId, levelId, experienceCourse, fromCollection);
        finish();
    }

    /**
     * nType 0 shows the no-network alert tagged "no_net"; any other value closes that alert if it
     * is shown.
     */
    @Override
    protected void netConnectNotice(int nType) {
        if (nType == 0) {
            noNetAlertWithAction("no_net");
        } else if (noNetView != null && noNetView.isShown()) {
            noNetView.dismiss();
        }
    }

    @Override
    public void onRequest(NoNetView view) {
        super.onRequest(view);
        // Retry closes the alert only once the network is back.
        if (view.getAction().equals("no_net")) {
            if (!checkIfNoNet()) {
                view.dismiss();
            }
        }
    }

    @Override
    public void onCancelRequest(NoNetView view) {
        super.onCancelRequest(view);
        finish();
    }

    @Override
    protected void onResume() {
        ignoreEyeProtection(true);
        super.onResume();
        initViewsAndListeners();
        // Anchors come from the first layout; for example, a start position of (800, 300) gives a
        // fly point of (100, 408).
        if (anchorPositions == null) {
            applaudAnimation.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    applaudAnimation.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    anchorPositions = new float[4];
                    anchorPositions[0] = applaudAnimation.getX();
                    anchorPositions[1] = applaudAnimation.getY();
                    anchorPositions[2] = anchorPositions[0] * 0.125F;
                    anchorPositions[3] = anchorPositions[1] * 1.36F;
                }
            });
        }
        // After a pause during a flight, waits 250 ms for onResumeAnimationEnd to place the view
        // before dispatching; otherwise it dispatches at once.
        if (flyState != FLY_STATE_IDLE) {
            applaudAnimation.postDelayed(this::onResumeAnimationEnd, 250);
        } else {
            resumed = true;
            dispatchStep();
            segmentStartMillis = System.currentTimeMillis();
        }
    }

    /**
     * Cancelling a running animator fires its end listener, which for the back-to-start move sets
     * STEP_LOADED while resumed is still false; the dispatch below then shows the question.
     */
    private void onResumeAnimationEnd() {
        if (moveAnimator != null && moveAnimator.isRunning()) {
            moveAnimator.cancel();
            moveAnimator = null;
        }
        if (flyState == FLY_STATE_CHOOSE) {
            applaudAnimation.setX(anchorPositions[2]);
            applaudAnimation.setY(anchorPositions[3]);
            flyState = FLY_STATE_IDLE;
        } else if (flyState == FLY_STATE_NEXT) {
            applaudAnimation.setX(anchorPositions[0]);
            applaudAnimation.setY(anchorPositions[1]);
            flyState = FLY_STATE_IDLE;
        }
        flyState = FLY_STATE_IDLE;
        applaudAnimation.requestLayout();
        resumed = true;
        dispatchStep();
        segmentStartMillis = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // If paused during the loading music, that wait is skipped by marking dataLoaded, so the
        // next resume can start the step.
        if (!dataLoaded) {
            MusicPlayer.getInstance().pause();
            dataLoaded = true;
            if (detailBean != null) {
                loadingDialog.dismiss();
            }
        }
        stopTimersAndAudio();
        resumed = false;
        // Cancelling a running evaluation clears busy and appraising, so step 22 replays its
        // prompt on resume for a fresh attempt.
        if (speechEvaluator != null && step == STEP_WAIT_SPEAK && appraising && recordView.reset()) {
            speechEvaluator.cancelSpeechEva();
            busy = false;
            appraising = false;
        }
        // The target is set directly so the view is where flyState says when the activity comes
        // back.
        if (moveAnimator != null && moveAnimator.isRunning()) {
            moveAnimator.cancel();
            moveAnimator = null;
            if (flyState == FLY_STATE_CHOOSE) {
                applaudAnimation.setX(anchorPositions[2]);
                applaudAnimation.setY(anchorPositions[3]);
            } else if (flyState == FLY_STATE_NEXT) {
                applaudAnimation.setX(anchorPositions[0]);
                applaudAnimation.setY(anchorPositions[1]);
            }
        }
        // Closes the current study-time period; onResume opens the next one.
        long startTime = System.currentTimeMillis();
        totalDurationMillis += startTime - segmentStartMillis;
        MusicPlayer.getInstance().pause();
    }

    @Override
    protected void onDestroy() {
        // Reports time only if showResult has not already done so, then releases the queued player
        // and choice view and uploads recordings.
        if (needReport) {
            if (!experienceCourse) {
                model.upStudyTime((int) (totalDurationMillis / 1000), unitId);
            } else {
                ExperienceCourseLearnTimeRecorderKt.recordLearnTime(totalDurationMillis / 1000);
            }
        }
        if (audioPlayer != null) {
            audioPlayer.release();
        }
        chooseView.release();
        OpenMouthRecorderKt.upLoadRecordOnDestroyActivity(this);
        super.onDestroy();
    }
}
