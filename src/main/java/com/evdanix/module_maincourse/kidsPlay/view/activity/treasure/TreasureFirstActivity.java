/*
 * Runs the three-bridge treasure round, in which a Lottie character animation and a bubble state
 * machine take turns while bridges slide in one per step. initViews builds the PlayStateMachine
 * and connects it to the animation: each frame goes to advanceAnimationStage, and the animation's
 * end calls the machine's advance(). onResume starts the machine and calls beginPlay only while
 * playing is false, and onPrepare starts the animation. The step callbacks reveal a bridge, resume
 * the paused animation, or hand off to TreasureSecondActivity.
 */
package com.evdanix.module_maincourse.kidsPlay.view.activity.treasure;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;

import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.download.AnimationEndListener;
import com.evdanix.module_library.support.media.MusicPlayer;
import com.evdanix.module_library.utils.AnimationHelper;
import com.evdanix.module_library.widget.SimpleLottieAnimationView;
import com.evdanix.module_maincourse.R;
import com.evdanix.module_maincourse.kidsPlay.bean.PlayDetailBean;
import com.evdanix.module_maincourse.kidsPlay.logic.MusicRes;
import com.evdanix.module_maincourse.kidsPlay.logic.PlayStateMachine;
import com.evdanix.module_maincourse.kidsPlay.presenter.TreasurePresenter;
import com.evdanix.module_maincourse.kidsPlay.view.activity.play.TreasureStepView;
import com.evdanix.module_maincourse.kidsPlay.view.customView.ExitNoticeView;
import com.evdanix.module_maincourse.kidsPlay.view.customView.KPBubbleView;

public class TreasureFirstActivity extends TreasureBaseAPresenter<TreasurePresenter> implements TreasureStepView {
    /**
     * Shown in array order by onStartStep; bridgeIndex points at the next slot.
     */
    private View[] bridgeViews = new View[3];
    private SimpleLottieAnimationView tonyAnimation;
    private PlayStateMachine<TreasureFirstActivity> bubbleController;
    /**
     * Number of slots already taken by onStartStep, from 0 to 3; it is incremented even when the
     * slot holds a null view.
     */
    private int bridgeIndex = 0;
    /**
     * Stage counter for advanceAnimationStage: a stage fires only when the counter equals its
     * position, and the counter only grows, so no stage repeats; nothing here resets it.
     */
    private int actionIndex = 0;

    public static void start(Context context, PlayDetailBean playDetail) {
        Intent intent = new Intent(context, TreasureFirstActivity.class);
        intent.putExtra(PlayDetailBean.TAG, playDetail);
        context.startActivity(intent);
    }

    @Override
    protected ModelProvider<TreasurePresenter> setModel() {
        return new ModelProvider<TreasurePresenter>() {
            @Override
            public Class<? extends TreasurePresenter> getModelClass() {
                return TreasurePresenter.class;
            }

            @Override
            public int getRootLayoutId() {
                return R.layout.mc_kp_activity_treasure_first;
            }
        };
    }

    @Override
    protected void initViews() {
        setOnClickListener(TreasureFirstActivity.this, new int[]{R.id.back});
        // The machine gets both bubble views and the play detail; this class advances it from the
        // 10% stage, after each bridge slide-in and at the animation's end.
        bubbleController = new PlayStateMachine<>(TreasureFirstActivity.this,
                (KPBubbleView) findViewById(R.id.bubbleView1),
                (KPBubbleView) findViewById(R.id.bubbleView2),
                playDetail);
        tonyAnimation = (SimpleLottieAnimationView) get(R.id.jump_tony);
        bridgeViews[0] = get(R.id.bridge_one);
        bridgeViews[1] = get(R.id.bridge_two);
        bridgeViews[2] = get(R.id.bridge_three);
        // Every animation frame is routed here, so stage actions follow the animated fraction
        // rather than elapsed time.
        tonyAnimation.addAnimatorUpdateListener((ValueAnimator.AnimatorUpdateListener) animation -> TreasureFirstActivity.this.advanceAnimationStage(animation));
        tonyAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The end of the animation advances the machine once more, after the last stage at
                // 88%.
                bubbleController.advance();
            }
        });
    }

    // 按动画进度依次触发各阶段，每个阶段只触发一次
    private void advanceAnimationStage(ValueAnimator animation) {
        float progress = animation.getAnimatedFraction();
        // Each update fires at most one stage because the branches form an else-if chain. Example:
        // if a frame jumps from 0.05 to 0.30 while actionIndex is 1, only the 0.1 stage fires; the
        // 0.12 and 0.24 stages come on later frames, after onNextStep resumes the animation that
        // this stage pauses.
        if (progress >= 0.02f & actionIndex == 0) {
            actionIndex++;
            playWrongEvent();
        } else if (progress >= 0.1f & actionIndex == 1) {
            actionIndex++;
            // The character halts here until onNextStep calls resumeAnimation; advance() and
            // suspendPlay() hand control to the bubble machine in the meantime.
            tonyAnimation.pauseAnimation();
            bubbleController.advance();
            suspendPlay();
        } else if (progress >= 0.12f && actionIndex == 2) {
            actionIndex++;
            playWrongEvent();
        } else if (progress >= 0.24f && actionIndex == 3) {
            actionIndex++;
            playWrongEvent();
        } else if (progress >= 0.35f && actionIndex == 4) {
            actionIndex++;
            playWrongEvent();
        } else if (progress >= 0.47f && actionIndex == 5) {
            actionIndex++;
            playWrongEvent();
        } else if (progress >= 0.65f && actionIndex == 6) {
            actionIndex++;
            dispatchPlayEvent(MusicRes.tonyWow);
        } else if (progress >= 0.88 && actionIndex == 7) {
            actionIndex++;
            playWrongEvent();
        }
    }

    @Override
    protected ProgressState createProgressState() {
        return new ProgressState(1, 3);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The machine is started on every resume, but beginPlay runs only while playing is false.
        bubbleController.startPlayback();
        if (!playing) {
            beginPlay();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        bubbleController.stopPlayback();
        // Leaving the screen also releases the shared MusicPlayer instance, which stops any clip
        // started here.
        MusicPlayer.getInstance().release();
    }

    @Override
    protected void onDestroy() {
        this.bubbleController.release();
        super.onDestroy();
    }

    @Override
    public void onShow(ExitNoticeView view) {
        // The machine stays paused while the exit notice is visible; onContinue resumes it after
        // the base handling.
        bubbleController.pausePlayback();
    }

    @Override
    public void onContinue(ExitNoticeView view) {
        super.onContinue(view);
        bubbleController.resumePlayback();
    }

    @Override
    public void onPrepare() {
        tonyAnimation.playAnimation();
    }

    // 开始步骤
    @Override
    public void onStartStep() {
        // After three calls the array is used up, and further calls do nothing, not even a
        // progress update.
        if (bridgeIndex < bridgeViews.length) {
            View bridgeView = bridgeViews[bridgeIndex++];
            if (bridgeView != null) {
                bridgeView.setVisibility(View.VISIBLE);
                dispatchPlayEvent(MusicRes.bridgeUp);
                // The machine advances only when the slide-up ends, so the next step waits until
                // the bridge is in place.
                AnimationHelper.slideUpIn(bridgeView, 1000, 2.0F, new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        bubbleController.advance();
                    }
                });
            }
            // Progress is updated for each slot taken, even one whose view was null.
            updateProgress();
        }
    }

    @Override
    public void onNextStep() {
        continuePlay();
        tonyAnimation.resumeAnimation();
    }

    @Override
    public void onRetryStep() {
        // A retry opens the second treasure screen with the same play detail and closes this one
        // through finishSilently.
        TreasureSecondActivity.start(TreasureFirstActivity.this, playDetail);
        finishSilently();
    }
}
