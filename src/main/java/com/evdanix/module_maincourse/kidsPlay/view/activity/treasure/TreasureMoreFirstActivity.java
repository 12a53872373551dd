/*
 * Runs the longer treasure round, in which a panda Lottie animation and a bubble state machine
 * take turns while three elements slide in one per step. initViews builds the PlayStateMachine,
 * collects the element views, and attaches two listeners: a one-time start listener and an update
 * listener that fires stage actions by animated fraction. onResume starts the machine and calls
 * beginPlay only while playing is false, and onPrepare plays the animation. The step callbacks
 * reveal an element, resume the paused animation, or hand off to TreasureMoreSecondActivity. The
 * machine's final advance comes from the update listener when the fraction reaches 1.
 */
package com.evdanix.module_maincourse.kidsPlay.view.activity.treasure;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.download.AnimationEndListener;
import com.evdanix.module_library.utils.AnimationHelper;
import com.evdanix.module_library.utils.LottieUtils;
import com.evdanix.module_maincourse.R;
import com.evdanix.module_maincourse.kidsPlay.bean.PlayDetailBean;
import com.evdanix.module_maincourse.kidsPlay.logic.MusicRes;
import com.evdanix.module_maincourse.kidsPlay.logic.PlayStateMachine;
import com.evdanix.module_maincourse.kidsPlay.presenter.TreasurePresenter;
import com.evdanix.module_maincourse.kidsPlay.view.activity.play.TreasureStepView;
import com.evdanix.module_maincourse.kidsPlay.view.activity.play.TreasureView;
import com.evdanix.module_maincourse.kidsPlay.view.customView.ExitNoticeView;
import com.evdanix.module_maincourse.kidsPlay.view.customView.KPBubbleView;

public class TreasureMoreFirstActivity extends TreasureBaseAPresenter<TreasurePresenter> implements View.OnClickListener, TreasureStepView, TreasureView {
    private LottieAnimationView pandaAnimation;
    /**
     * Raw type, shared by the update listener, the element slide-ins and the exit-notice
     * callbacks.
     */
    private PlayStateMachine bubbleController;
    /**
     * Index of the next element to reveal, from 0 to 3; onStartStep stops incrementing it at 3.
     */
    private int elementIndex = 0;
    private View[] elementViews;

    public static void start(Context context, PlayDetailBean playDetail) {
        Intent intent = new Intent(context, TreasureMoreFirstActivity.class);
        intent.putExtra(PlayDetailBean.TAG, playDetail);
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        LottieUtils.setup(findViewById(R.id.jump_panda_lottie));
        bubbleController = new PlayStateMachine<>(TreasureMoreFirstActivity.this,
                (KPBubbleView) findViewById(R.id.bubbleView1),
                (KPBubbleView) get(R.id.bubbleView2),
                playDetail);
        pandaAnimation = (LottieAnimationView) get(R.id.jump_panda_lottie);
        progressText = (TextView) get(R.id.kp_progress);
        // Only element1, element3 and element5 are revealed, in that order, one per onStartStep.
        elementViews = new View[]{
            get(R.id.element1),
            get(R.id.element3),
            get(R.id.element5)
        };
        setOnClickListener(this, new int[]{R.id.back});
        // Plays the wrong sound when the animation first starts, then removes itself, so later
        // starts of the same view stay silent.
        pandaAnimation.addAnimatorListener((Animator.AnimatorListener) new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                playWrongEvent();
                pandaAnimation.removeAnimatorListener((Animator.AnimatorListener) this);
            }

        });

        // 按动画进度依次触发各阶段，每个阶段只触发一次
        pandaAnimation.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Stage counter owned by this listener: each stage runs only when the counter matches
            // it, then increments it, and nothing resets it.
            int index = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float progress = animation.getAnimatedFraction();
                // Each update runs at most one stage because every branch returns. The 0.1 stage
                // pauses the animation, so the index-1 stage, which has the same 0.1 threshold,
                // fires on the first frame after onNextStep resumes it.
                if (progress >= 0.1f & index == 0) {
                    index++;
                    pandaAnimation.pauseAnimation();
                    bubbleController.advance();
                    suspendPlay();
                    return;
                }

                if (progress >= 0.1f & index == 1) {
                    index++;
                    playWrongEvent();
                    return;
                }

                if (progress >= 0.18f && index == 2) {
                    index++;
                    playWrongEvent();
                    return;
                }

                if (progress >= 0.24f && index == 3) {
                    index++;
                    playWrongEvent();
                    return;
                }

                if (progress >= 0.3f && index == 4) {
                    index++;
                    playWrongEvent();
                    return;
                }

                if (progress >= 0.36f && index == 5) {
                    index++;
                    playWrongEvent();
                    return;
                }

                if (progress >= 0.42f && index == 6) {
                    index++;
                    playWrongEvent();
                    return;
                }

                if (progress >= 0.48f && index == 7) {
                    index++;
                    playWrongEvent();
                    return;
                }

                if (progress >= 0.54f && index == 8) {
                    index++;
                    playWrongEvent();
                    return;
                }

                // At 65% the correct sound plays, the only stage that does not play the wrong
                // sound.
                if (progress >= 0.65f && index == 9) {
                    index++;
                    playCorrectEvent();
                    return;
                }

                if (progress >= 0.87f && index == 10) {
                    index++;
                    playWrongEvent();
                    return;
                }

                // Only a fraction of 1 triggers this last advance of the machine; it takes the
                // place of an end listener.
                if (progress >= 1 && index == 11) {
                    index++;
                    bubbleController.advance();
                }
            }
        });
    }

    @Override
    protected ProgressState createProgressState() {
        return new ProgressState(1, 3);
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
                return R.layout.mc_kp_activity_treasure_more_first;
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null checks let these lifecycle methods run even if bubbleController was never
        // assigned.
        if (bubbleController != null) {
            bubbleController.startPlayback();
        }
        if (!playing) {
            beginPlay();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bubbleController != null) {
            bubbleController.stopPlayback();
        }
    }

    @Override
    protected void onDestroy() {
        if (bubbleController != null) {
            bubbleController.release();
        }
        super.onDestroy();
    }

    @Override
    public void onPrepare() {
        pandaAnimation.playAnimation();
    }

    @Override
    public void onStartStep() {
        // Calls after the third do nothing; each of the three element ids must resolve to a view,
        // since the view is used without a null check.
        if (elementIndex < 3) {
            View elementView = elementViews[elementIndex++];
            // The bridge-up sound plays as the slide begins, and the machine advances only when it
            // ends.
            AnimationHelper.slideUpIn(elementView, 1000, 6.0F, new AnimationEndListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    super.onAnimationStart(animation);
                    dispatchPlayEvent(MusicRes.bridgeUp);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bubbleController.advance();
                }
            });
            // Progress is updated once per revealed element.
            updateProgress();
        }
    }

    @Override
    public void onNextStep() {
        // Resumes the animation paused at the 0.1 stage, so the remaining stages go on firing.
        pandaAnimation.resumeAnimation();
        continuePlay();
    }

    @Override
    public void onRetryStep() {
        // A retry opens the second screen of the longer round with the same play detail and closes
        // this one through finishSilently.
        TreasureMoreSecondActivity.start(TreasureMoreFirstActivity.this, playDetail);
        finishSilently();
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
}
