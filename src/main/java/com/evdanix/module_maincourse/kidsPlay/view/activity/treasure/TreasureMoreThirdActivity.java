/*
 * Runs an animated play step in which a jumping panda, three dizziness animations and three taffy
 * animations are timed against a bubble state machine. Progress hooks on the panda animation fire
 * sound events, pause the panda and advance the bubble controller; onNextStep resumes the panda.
 * Each onStartStep call plays the next dizziness/taffy pair, up to three, and advances the bubbles
 * when the taffy finishes. Bubble playback follows the activity lifecycle and the exit notice. A
 * retry replaces this screen with TreasureMoreFourthActivity.
 */
package com.evdanix.module_maincourse.kidsPlay.view.activity.treasure;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_maincourse.R;
import com.evdanix.module_maincourse.kidsPlay.bean.PlayDetailBean;
import com.evdanix.module_maincourse.kidsPlay.logic.MusicRes;
import com.evdanix.module_maincourse.kidsPlay.logic.PlayStateMachine;
import com.evdanix.module_maincourse.kidsPlay.presenter.TreasurePresenter;
import com.evdanix.module_maincourse.kidsPlay.view.activity.play.TreasureStepView;
import com.evdanix.module_maincourse.kidsPlay.view.activity.play.TreasureView;
import com.evdanix.module_maincourse.kidsPlay.view.customView.ExitNoticeView;
import com.evdanix.module_maincourse.kidsPlay.view.customView.KPBubbleView;

public class TreasureMoreThirdActivity extends TreasureBaseAPresenter<TreasurePresenter> implements TreasureStepView, TreasureView {

    private LottieAnimationView jumpPandaView;
    private LottieAnimationView fishSwimView;
    private LottieAnimationView[] taffyViews;
    private LottieAnimationView[] dizzinessViews;
    /**
     * Drives the two bubble views from playDetail2; its advance() calls are what move the step
     * sequence forward from the animation callbacks below.
     */
    private PlayStateMachine bubbleController;
    private PlayDetailBean playDetail2;
    /**
     * Index of the next dizziness/taffy pair to play; onStartStep increments it and ignores calls
     * once it reaches 3.
     */
    private int taffyIndex;

    /**
     * Passes the play detail as a Parcelable extra under PlayDetailBean.TAG; initViews reads it
     * back with the same key.
     */
    public static void start(Context context, PlayDetailBean playDetail2) {
        Intent intent = new Intent(context, TreasureMoreThirdActivity.class);
        intent.putExtra(PlayDetailBean.TAG, playDetail2);
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        jumpPandaView = get(R.id.jump_panda_lottie);
        taffyViews = new LottieAnimationView[]{
                findViewById(R.id.taffy_one),
                findViewById(R.id.taffy_two),
                findViewById(R.id.taffy_three)
        };
        dizzinessViews = new LottieAnimationView[]{
                findViewById(R.id.dizziness_one),
                findViewById(R.id.dizziness_two),
                findViewById(R.id.dizziness_three)
        };
        // Each dizziness view gets two sound resources attached through the base helper, at
        // fractions 0.1 and 0.4 of its animation.
        for (LottieAnimationView dizzinessView : dizzinessViews) {
            dispatchEventAtProgress(dizzinessView, R.raw.music_mc_kp_hit_fish, 0.1f);
            dispatchEventAtProgress(dizzinessView, R.raw.music_mc_kp_finsh_down, 0.4f);
        }
        fishSwimView = findViewById(R.id.fish_swim);
        playDetail2 = getIntent().getParcelableExtra(PlayDetailBean.TAG);
        bubbleController = new PlayStateMachine<>(this, (KPBubbleView) findViewById(R.id.bubbleView1), (KPBubbleView) findViewById(R.id.bubbleView2), playDetail2);
        setOnClickListener(this, R.id.back);
        //熊猫跳跃动画
        jumpPandaView.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Per-animation counter starting at -1; each branch fires only when progress passes
            // its threshold and the counter equals its stage, so every stage fires once and in
            // order.
            int stage = -1;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = animation.getAnimatedFraction();
                // Because this is an else-if chain, at most one stage fires per frame; if a frame
                // jumps past several thresholds, they fire on the following frames.
                if (progress >= 0.02d && stage == -1) {
                    stage++;
                    playWrongEvent();
                } else if (progress >= 0.09d && stage == 0) {
                    stage++;
                    jumpPandaView.pauseAnimation();
                    bubbleController.advance();
                    suspendPlay();
                } else if (progress >= 0.09f && stage == 1) {
                    stage++;
                    playWrongEvent();
                } else if (progress >= 0.17f && stage == 2) {
                    stage++;
                    playWrongEvent();
                } else if (progress >= 0.3f && stage == 3) {
                    stage++;
                    playWrongEvent();
                } else if (progress >= 0.4f && stage == 4) {
                    stage++;
                    playWrongEvent();
                } else if (progress >= 0.52f && stage == 5) {
                    stage++;
                    // The only correct-answer sound in the sequence, at 0.52; every other stage
                    // plays the wrong-answer sound.
                    playCorrectEvent();
                } else if (progress >= 0.85f && stage == 6) {
                    stage++;
                    playWrongEvent();
                }
            }
        });
    }

    @Override
    protected ProgressState createProgressState() {
        return new ProgressState(8, 10);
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
                return R.layout.mc_kp_activity_treasure_more_third;
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback starts and stops with the activity's foreground state, and release() runs
        // before super.onDestroy so the controller is freed while the activity is still intact.
        bubbleController.startPlayback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        bubbleController.stopPlayback();
    }

    @Override
    protected void onDestroy() {
        bubbleController.release();
        super.onDestroy();
    }

    @Override
    public void onPrepare() {
        jumpPandaView.playAnimation();
    }

    @Override
    public void onStartStep() {
        // The index is copied before taffyIndex++ so the listener below, which runs later, still
        // uses this call's slot: the first call uses 0, the second 1, the third 2.
        int position = taffyIndex;
        if (position < 3) {
            // The swimming fish is hidden while a dizziness/taffy pair plays and is shown again
            // afterwards only for slots 0 and 1.
            fishSwimView.setVisibility(View.INVISIBLE);
            LottieAnimationView dizzinessView = dizzinessViews[taffyIndex++];
            dizzinessView.setVisibility(View.VISIBLE);
            dizzinessView.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (animation.getAnimatedFraction() >= 0.8f) {
                        // The listener removes itself so the taffy starts only once, even though
                        // later frames also exceed 0.8.
                        dizzinessView.removeUpdateListener(this);
                        LottieAnimationView taffyView = taffyViews[position];
                        taffyView.setVisibility(View.VISIBLE);
                        // The taffy starts at 0.1 of its animation, and resumeAnimation plays it
                        // from there rather than from the start.
                        taffyView.setProgress(0.1f);
                        dispatchEventAtProgress(taffyView, MusicRes.taffyUp, 0.2f);
                        taffyView.addAnimatorListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // After slots 0 and 1 the fish returns; after the last slot (2)
                                // only the bubbles advance.
                                if (position != 2) {
                                    bubbleController.advance();
                                    fishSwimView.setVisibility(View.VISIBLE);
                                } else {
                                    bubbleController.advance();
                                }
                            }
                        });
                        taffyView.resumeAnimation();
                    }
                }
            });
            dizzinessView.playAnimation();
            // Runs as soon as the dizziness animation starts, not when the taffy finishes.
            updateProgress();
        }
    }

    @Override
    public void onNextStep() {
        // The bubble controller advances only when the panda reaches the end of its animation,
        // after the remaining progress stages have fired.
        jumpPandaView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                bubbleController.advance();
            }
        });
        jumpPandaView.resumeAnimation();
        continuePlay();
    }

    @Override
    public void onRetryStep() {
        // Retry opens the next activity with the same play detail and then closes this one through
        // finishSilently.
        TreasureMoreFourthActivity.start(this, playDetail2);
        finishSilently();
    }

    @Override
    public void onShow(ExitNoticeView exitNoticeView) {
        bubbleController.pausePlayback();
    }

    @Override
    public void onContinue(ExitNoticeView exitNoticeView) {
        super.onContinue(exitNoticeView);
        bubbleController.resumePlayback();
    }
}
