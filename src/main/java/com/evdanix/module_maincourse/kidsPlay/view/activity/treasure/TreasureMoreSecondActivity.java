/*
 * Runs the second treasure stage. A panda Lottie animation fires sound events at fixed progress
 * points, pauses at about 8% for pandaPresenter's speech task, and resumes when the result
 * completes. Each onPauseResult slides in the next of three ice-cream views with its own sound and
 * updates progress. onResumeResult then hands over to TreasureBeatMonsterActivity and closes this
 * screen. Lifecycle methods enable, release and stop pandaPresenter, and the no-network alert is
 * shown or dismissed as connectivity changes.
 */
package com.evdanix.module_maincourse.kidsPlay.view.activity.treasure;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;

import com.airbnb.lottie.LottieAnimationView;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.download.AnimationEndListener;
import com.evdanix.module_library.retrofit.net.NoNetView;
import com.evdanix.module_library.utils.AnimationHelper;
import com.evdanix.module_library.widget.LibRecordView;
import com.evdanix.module_library.widget.score_lottie_view.ScoreLottieView;
import com.evdanix.module_maincourse.R;
import com.evdanix.module_maincourse.kidsPlay.bean.PlayDetailBean;
import com.evdanix.module_maincourse.kidsPlay.logic.MusicRes;
import com.evdanix.module_maincourse.kidsPlay.logic.SpeechTopicController;
import com.evdanix.module_maincourse.kidsPlay.presenter.TreasurePresenter;
import com.evdanix.module_maincourse.kidsPlay.view.activity.play.TreasureResultView;
import com.evdanix.module_maincourse.kidsPlay.view.customView.ExitNoticeView;
import com.evdanix.module_maincourse.kidsPlay.view.customView.KPBubbleView;

/**
 * 描述：闯关宝箱二
 */
public class TreasureMoreSecondActivity extends TreasureBaseAPresenter<TreasurePresenter> implements TreasureResultView {

    private LottieAnimationView pandaJumpView;
    private SpeechTopicController pandaPresenter;
    private static final String logTag = TreasureMoreSecondActivity.class.getSimpleName();
    /**
     * Parallel to iceCreamResIds: index n holds the view and the sound for step n, and both arrays
     * have length 3.
     */
    private View[] iceCreamViews;
    /**
     * Count of onPauseResult calls. It must be below 3 when onPauseResult runs, or the array
     * lookup throws ArrayIndexOutOfBoundsException.
     */
    private int iceCreamStep;
    private int[] iceCreamResIds;

    public static void start(Context context, PlayDetailBean playDetailBean) {
        Intent intent = new Intent(context, TreasureMoreSecondActivity.class);
        intent.putExtra(PlayDetailBean.TAG, playDetailBean);
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        LibRecordView recordView = (LibRecordView) findViewById(R.id.kp_record_view);
        recordView.setIsExperienceCourse(playDetail.isExperienceCourse());

        KPBubbleView bubbleView = (KPBubbleView) findViewById(R.id.bubbleView);
        pandaJumpView = (LottieAnimationView) findViewById(R.id.panda_jump);
        // Waits for the first layout, because getHeight is 0 before that.
        pandaJumpView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself first so the offset is applied only once, not on every later
                // layout.
                pandaJumpView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Lifts the panda by a twentieth of its height; a 400 px tall view gets
                // translationY -20.
                pandaJumpView.setTranslationY(-pandaJumpView.getHeight() / 20f);
            }
        });

        setOnClickListener(this, R.id.back);
        // Views and sounds are filled in the order the steps play.
        iceCreamViews = new View[3];
        iceCreamViews[0] = get(R.id.ice_cream_one);
        iceCreamViews[1] = get(R.id.ice_cream_two);
        iceCreamViews[2] = get(R.id.ice_cream_three);

        iceCreamResIds = new int[3];
        iceCreamResIds[0] = MusicRes.chocolateBarUp1;
        iceCreamResIds[1] = MusicRes.chocolateBarUp1Repeat;
        iceCreamResIds[2] = MusicRes.chocolateBarUp3;

        pandaPresenter = new SpeechTopicController<>(this,
                bubbleView, recordView, (ScoreLottieView) get(R.id.score_lottie_view), playDetail);
        pandaPresenter.restart();

        if (checkIfNoNet()) {
            noNetAlertWithAction("no_net");
        }
    }

    @Override
    protected ProgressState createProgressState() {
        return new ProgressState(4, 6);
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
                return R.layout.mc_kp_activity_treasure_more_second;
            }
        };
    }

    @Override
    public void onPrepare() {
        // Removes itself inside the callback, so playWrongEvent fires on the first start only.
        pandaJumpView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                playWrongEvent();
                pandaJumpView.removeAnimatorListener(this);
            }
        });
        // stage starts at 0. Each threshold fires once, and at most one stage advances per frame,
        // so skipped thresholds catch up on later frames.
        pandaJumpView.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            int stage;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                Log.i(logTag, "onAnimationUpdate: " + fraction);
                if (fraction >= 0.08f && stage == 0) {
                    stage += 1;
                    // The animation stays paused here until onCompleteResult resumes it, while the
                    // speech task runs.
                    pandaJumpView.pauseAnimation();
                    pandaPresenter.startSpeech();
                    suspendPlay();

                } else if (fraction >= 0.10f && stage == 1) {
                    stage += 1;
                    playWrongEvent();
                } else if (fraction >= 0.24f && stage == 2) {
                    stage += 1;
                    playWrongEvent();
                } else if (fraction >= 0.37f && stage == 3) {
                    stage += 1;
                    playWrongEvent();
                } else if (fraction >= 0.51f && stage == 4) {
                    stage += 1;
                    playWrongEvent();
                } else if (fraction >= 0.70f && stage == 5) {
                    stage += 1;
                    playCorrectEvent();
                } else if (fraction >= 0.90f && stage == 6) {
                    stage += 1;
                    playWrongEvent();
                }
            }
        });
        pandaJumpView.playAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pandaPresenter != null) {
            pandaPresenter.enable();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (pandaPresenter != null) {
            pandaPresenter.release();
        }
    }

    @Override
    protected void onDestroy() {
        if (pandaPresenter != null) {
            pandaPresenter.stopPlayback();
        }
        super.onDestroy();
    }


    @Override
    public void onPauseResult() {
        // Copied into a final local because iceCreamStep is incremented below before the slide's
        // start callback runs, and the sound must match this view.
        final int step = iceCreamStep;
        AnimationHelper.slideUpIn(iceCreamViews[step], 2000, 1.0f, new AnimationEndListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                super.onAnimationStart(animation);
                dispatchPlayEvent(iceCreamResIds[step]);
            }
        });
        iceCreamStep++;
        // The step advances at once, so a further call during the slide moves to the next view.
        updateProgress();
    }

    @Override
    public void onResumeResult() {
        TreasureBeatMonsterActivity.start(this, playDetail);
        // This screen closes right after the next stage starts.
        finishSilently();
    }

    @Override
    public void onCompleteResult() {
        pandaJumpView.setVisibility(View.VISIBLE);
        pandaJumpView.resumeAnimation();
        // This end listener is added on each call. When the panda finishes, it starts the prompt
        // and releases pandaPresenter.
        pandaJumpView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                pandaPresenter.startPrompt();
                pandaPresenter.release();
            }
        });
        continuePlay();
    }

    @Override
    public void onShow(ExitNoticeView exitNoticeView) {
        pandaPresenter.pause();
    }

    @Override
    public void onContinue(ExitNoticeView exitNoticeView) {
        super.onContinue(exitNoticeView);
        pandaPresenter.resume();
    }

    @Override
    protected void netConnectNotice(int netType) {
        if (netType == 0) {
            noNetAlertWithAction("no_net");
        } else {
            if (noNetView != null && noNetView.isShown()) {
                noNetView.dismiss();
            }
        }
    }

    @Override
    public void onCancelRequest(NoNetView noNetView) {
        super.onCancelRequest(noNetView);
        // Cancelling the no-net alert closes this screen.
        finish();
    }

    @Override
    public void onRequest(NoNetView noNetView) {
        super.onRequest(noNetView);
        // Unlike the fourth stage, this dismisses any alert without checking its action, as soon
        // as the network is back.
        if (!checkIfNoNet()) {
            noNetView.dismiss();
        }
    }
}
