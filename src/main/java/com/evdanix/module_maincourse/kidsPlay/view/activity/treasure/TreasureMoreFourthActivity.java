/*
 * Runs the fourth treasure stage. A Lottie character animation is driven through fixed progress
 * thresholds that fire sound events, pause for a speech prompt and wait for a puzzle choice.
 * Result callbacks from the base class then move doughnut views, update progress and finally open
 * the treasure. The path is: onPrepare starts jumpTonyView, and the update listener pauses it at
 * about 9% and hands over to bubblePresenter. Each onPauseResult moves one doughnut,
 * onCompleteResult resumes the animation and computes stars, and onResumeResult either shows the
 * experience-course dialog or runs the treasure sequence through treasureStateHandler.
 * checkPuzzleReady joins the animation and the puzzle selection through the shared puzzleLoaded
 * flag.
 */
package com.evdanix.module_maincourse.kidsPlay.view.activity.treasure;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdanix.module_library.bean.ShareDetailBean;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.download.AnimationEndListener;
import com.evdanix.module_library.retrofit.net.NoNetView;
import com.evdanix.module_library.storage.PreferenceStoreCache;
import com.evdanix.module_library.utils.AnimationHelper;
import com.evdanix.module_library.utils.GlideUtil;
import com.evdanix.module_library.utils.ToastUtils;
import com.evdanix.module_library.utils.UserInfoStore;
import com.evdanix.module_library.widget.LibRecordView;
import com.evdanix.module_library.widget.SimpleLottieAnimationView;
import com.evdanix.module_library.widget.score_lottie_view.ScoreLottieView;
import com.evdanix.module_maincourse.R;
import com.evdanix.module_library.application.RouterT;
import com.evdanix.module_maincourse.Unit.UnitSelect.view.StudyReportView;
import com.evdanix.module_maincourse.kidsPlay.bean.PlayDetailBean;
import com.evdanix.module_maincourse.kidsPlay.bean.PuzzlePicBean;
import com.evdanix.module_maincourse.kidsPlay.logic.MusicRes;
import com.evdanix.module_maincourse.kidsPlay.logic.OpenTreasureAnimListener;
import com.evdanix.module_maincourse.kidsPlay.logic.OpenTreasureAnimMoreController;
import com.evdanix.module_maincourse.kidsPlay.logic.SpeechTopicController;
import com.evdanix.module_maincourse.kidsPlay.presenter.TreasurePresenter;
import com.evdanix.module_maincourse.kidsPlay.view.activity.play.TreasureResultView;
import com.evdanix.module_maincourse.kidsPlay.view.customView.ExitNoticeView;
import com.evdanix.module_maincourse.kidsPlay.view.customView.KPBubbleView;
import com.evdanix.module_maincourse.kidsPlay.view.customView.OpenTreasureDialog;

/**
 * 描述：闯关宝箱四
 */
public class TreasureMoreFourthActivity extends TreasureBaseAPresenter<TreasurePresenter> implements TreasureResultView, OpenTreasureDialog.ActionListener {

    private SimpleLottieAnimationView jumpTonyView;
    private SimpleLottieAnimationView treasureLottieView;
    private StudyReportView studyReportView;
    private TextView starTextView;
    private ImageView shareView;

    private SpeechTopicController bubblePresenter;
    private OpenTreasureAnimMoreController treasureStateHandler;

    /**
     * Six doughnut views used in pairs. For steps 0, 1 and 2, indexes 0, 1 and 2 hold the view
     * that slides away, and indexes 3, 4 and 5 hold the view shown in its place.
     */
    private View[] doughnutViews = new View[6];
    /**
     * The first checkPuzzleReady call sets this and onCompleteResult clears it. volatile together
     * with the synchronized check keeps the flag consistent across callers on different threads.
     */
    private volatile boolean puzzleLoaded;
    private OpenTreasureDialog openTreasureDialog;
    /**
     * Number of onPauseResult calls so far. It picks the doughnut pair to move, and any value of 2
     * or more uses the last pair.
     */
    private int doughnutStep;

    public static void start(Context context, PlayDetailBean playDetailBean) {
        Intent intent = new Intent(context, TreasureMoreFourthActivity.class);
        // onUnlock reads the bean back under this same key.
        intent.putExtra(PlayDetailBean.TAG, playDetailBean);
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
                return R.layout.mc_kp_activity_treasure_more_fourth;
            }
        };
    }

    @Override
    protected void initViews() {
        treasureLottieView = get(R.id.open_treasure_and_report);
        LibRecordView recordView = get(R.id.kp_record_view);
        recordView.setIsExperienceCourse(playDetail.isExperienceCourse());

        // Only share gets its own handling in onClick below; back is left to super.onClick.
        setOnClickListener(this, R.id.back, R.id.share);
        studyReportView = get(R.id.study_report_view);
        shareView = get(R.id.share);
        // Must come after treasureLottieView is looked up above, because the controller is built
        // around that view.
        initTreasureAnimator();

        doughnutViews[0] = get(R.id.doughnut_first);
        doughnutViews[1] = get(R.id.doughnut_second);
        doughnutViews[2] = get(R.id.doughnut_third);
        doughnutViews[3] = get(R.id.doughnut_fourth);
        doughnutViews[4] = get(R.id.doughnut_fifth);
        doughnutViews[5] = get(R.id.doughnut_sixth);

        jumpTonyView = get(R.id.jump_tony);
        jumpTonyView = get(R.id.jump_tony);
        // Turns animation progress into one-time events. stage records how far the sequence has
        // got, so each threshold fires once and at most one stage advances per frame. If a frame
        // jumps past several thresholds, the later ones fire on the following frames.
        jumpTonyView.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            int stage = -1;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                // fraction is never negative, so the very first update moves stage from -1 to 0
                // and fires playWrongEvent.
                if (stage == -1 && fraction >= 0) {
                    stage += 1;
                    playWrongEvent();
                } else if (stage == 0 && fraction > 0.09f) {
                    stage += 1;
                    // The animation stays paused here until onCompleteResult resumes it, while
                    // bubblePresenter takes over with its next step.
                    jumpTonyView.pauseAnimation();
                    bubblePresenter.nextStep();
                    suspendPlay();

                } else if (fraction >= 0.15f && stage == 1) {
                    stage += 1;
                    playWrongEvent();
                } else if (fraction >= 0.3f && stage == 2) {
                    stage += 1;
                    playWrongEvent();
                } else if (fraction >= 0.47f && stage == 3) {
                    stage += 1;
                    playWrongEvent();
                } else if (fraction >= 0.62f && stage == 4) {
                    stage += 1;
                    playWrongEvent();
                } else if (fraction >= 0.75f && stage == 5) {
                    stage += 1;
                    playCancelEvent();
                } else if (fraction >= 0.8f && stage == 6) {
                    // This is one of the two calls checkPuzzleReady waits for; the other comes
                    // from onPuzzleSelected. Whichever arrives second starts the prompt.
                    stage += 1;
                    checkPuzzleReady();
                }
            }
        });

        bubblePresenter = new SpeechTopicController<>(this,
                (KPBubbleView) get(R.id.bubbleView), recordView,
                (ScoreLottieView) get(R.id.score_lottie_view), playDetail);

        // The alert is tagged "no_net", which is the action onRequest checks before dismissing it.
        if (checkIfNoNet()) {
            noNetAlertWithAction("no_net");
        }
    }


    private void initTreasureAnimator() {
        View closeLetterSheet = get(R.id.treasure_star);
        View fly2Tony = get(R.id.treasure_puzzle);
        starTextView = get(R.id.treasure_star_tv);

        // A placeholder controller with no extra views, so treasureStateHandler is non-null at
        // once. setupTreasureView may replace it, and onDestroy releases only the controller held
        // at that time.
        treasureStateHandler = new OpenTreasureAnimMoreController(treasureLottieView, null, null, treasureCallback);

        // Deferred with post so the real setup runs on the UI thread after initViews returns.
        treasureLottieView.post(() -> TreasureMoreFourthActivity.this.setupTreasureView(fly2Tony, closeLetterSheet));
    }

    private void setupTreasureView(View fly2Tony, View closeLetterSheet) {
        // Open state chosen below. An experience course gives 0 and keeps the placeholder
        // controller. A treasure count of 1 gives 1 with the puzzle view. Fewer stars than the
        // total gives 2 with the star view and its count text. Anything else gives -1 with the
        // placeholder.
        int treasureOpenState = 1;
        if (playDetail.isExperienceCourse()) {
            treasureOpenState = 0;
        } else if (playDetail.getTreasureCount() == 1) {
            treasureStateHandler = new OpenTreasureAnimMoreController(treasureLottieView, fly2Tony, null, treasureCallback);
        } else if (Integer.parseInt(playDetail.getTreasureBean().getNowStarNum()) < Integer.parseInt(playDetail.getTreasureBean().getAllStarNum())) {
            treasureOpenState = 2;
            treasureStateHandler = new OpenTreasureAnimMoreController(treasureLottieView, closeLetterSheet, starTextView, treasureCallback);
        } else {
            treasureOpenState = -1;
        }
        treasureStateHandler.initController(treasureOpenState, get(R.id.treasure_click_area_box), get(R.id.treasure_click_area_letter));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.share) {
            // The presenter's share data comes back through onShare.
            model.loadShare();
        }
    }

    @Override
    protected ProgressState createProgressState() {
        return new ProgressState(11, 13);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bubblePresenter != null) {
            bubblePresenter.enable();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bubblePresenter != null) {
            bubblePresenter.release();
        }
    }

    @Override
    protected void onDestroy() {
        if (bubblePresenter != null) {
            bubblePresenter.stopPlayback();
        }
        if (treasureStateHandler != null) {
            treasureStateHandler.release();
        }
        super.onDestroy();
    }

    @Override
    public void onPrepare() {
        jumpTonyView.playAnimation();
    }

    @Override
    public void onPauseResult() {
        View donutViewPre, donutViewAfter;
        switch (doughnutStep) {
            case 0:
                donutViewPre = doughnutViews[0];
                donutViewAfter = doughnutViews[3];
                break;
            case 1:
                donutViewPre = doughnutViews[1];
                donutViewAfter = doughnutViews[4];
                break;
            default:
                donutViewPre = doughnutViews[2];
                donutViewAfter = doughnutViews[5];
                break;
        }

        // Slide distance in multiples of the moving view's height. With pre at y=200, after at
        // y=500 and pre height 150, hDistance = (500-200)/150 = 2.0.
        float hDistance = ((float) donutViewAfter.getY() - (float) donutViewPre.getY()) / donutViewPre.getHeight();
        AnimationHelper.slideDownOut(donutViewPre, 1000, hDistance, new AnimationEndListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                super.onAnimationStart(animation);
                dispatchPlayEvent(MusicRes.donutUp);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The visibility swap happens only when the slide ends, so the partner view
                // appears exactly where the moving view stopped.
                donutViewPre.setVisibility(View.INVISIBLE);
                donutViewAfter.setVisibility(View.VISIBLE);
            }
        });
        // The step advances immediately rather than at animation end, so another call during the
        // slide already picks the next pair.
        doughnutStep++;
        updateProgress();
    }

    @Override
    public void onResumeResult() {
        if (playDetail.isExperienceCourse()) {
            showOpenTreasureDialog();
        } else {
            //更新学习报告
            studyReportView.loadReport(playDetail.getUnitId(), 1, false);
            // onCompleteResult stores the calculateStar result in currentIndex, and this shows
            // whatever it holds now. For example, 3 becomes "X 3".
            starTextView.setText("X " + currentIndex);
            View maskTreasure = get(R.id.treasure_box);
            View openTreasureLayer = get(R.id.open_treasure_and_report_layer);
            treasureStateHandler.takeTreasureAndScale(maskTreasure, jumpTonyView, openTreasureLayer);
            finishOnBack = true;
        }

    }

    // ============================== 体验课相关 =======================
    private void showOpenTreasureDialog() {
        // The dialog is created once and reused; its actions come back to this activity as the
        // listener.
        if (openTreasureDialog == null) {
            openTreasureDialog = new OpenTreasureDialog(this, playDetail.getTreasureCount(), playDetail.isExperienceCourse());
            openTreasureDialog.setActionListener(this);
        }
        // Prevents a second show if onResumeResult runs again while the dialog is open.
        if (!openTreasureDialog.isShown()) {
            openTreasureDialog.show();
            ignoreEyeProtection(false);
        }
    }
    // ================================= 体验课逻辑 =============================================

    private OpenTreasureAnimListener treasureCallback = new OpenTreasureAnimListener() {
        @Override
        public void onTreasureOpened() {
            suspendPlay();
        }

        @Override
        public void onAnimEnd() {
            finish();
        }

        @Override
        public void onLetterShown() {
            studyReportView.setVisibility(View.VISIBLE);
            shareView.setVisibility(View.VISIBLE);
            studyReportView.setAlpha(0f);
            // setListener(null) clears the listener that onLetterClosed leaves on the view's
            // ViewPropertyAnimator. Without it, that listener would also fire at the end of this
            // fade-in and set the report to GONE.
            studyReportView.animate().alpha(1f).setDuration(500).setListener(null).start();
        }

        @Override
        public void onLetterClosed() {
            studyReportView.animate().alpha(0f)
                    .setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The report is set to GONE only after the fade-out finishes, while the share
                    // button hides at once.
                    studyReportView.setVisibility(View.GONE);
                }
            }).start();
            shareView.setVisibility(View.GONE);
        }
    };

    @Override
    public void onCompleteResult() {
        // Cleared so the next pair of checkPuzzleReady calls, from the 80% threshold and from
        // puzzle selection, is counted from the start again.
        puzzleLoaded = false;

        // Resumes from the 9% pause, so the remaining thresholds go on firing.
        jumpTonyView.resumeAnimation();
        continuePlay();
        playing = true;
        currentIndex = treasureStateHandler.calculateStar(playDetail.getTreasureBean());
        submitResult();
        switchTiming(false);
    }

    @Override
    public void onUnlock() {
        // The level is read from the launch Intent rather than from playDetail.
        PlayDetailBean playDetailBean = getIntent().getParcelableExtra(PlayDetailBean.TAG);
        Intent intent = new Intent(this, RouterT.getClassByTag("UnitMainActivity"));
        intent.putExtra("level_id", playDetailBean.getLevel());
        intent.putExtra("isShowTransformAnim", false);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onShow(ExitNoticeView exitNoticeView) {
        bubblePresenter.pause();
    }

    @Override
    public void onContinue(ExitNoticeView exitNoticeView) {
        super.onContinue(exitNoticeView);
        bubblePresenter.resume();
    }

    @Override
    protected void netConnectNotice(int netType) {
        // A type of 0 shows the no-net alert; any other type dismisses it if it is showing.
        if (netType == 0) {
            noNetAlertWithAction("no_net");
        } else {
            if (noNetView != null && noNetView.isShown()) {
                noNetView.dismiss();
            }
        }
    }

    @Override
    public void onRequest(NoNetView noNetView) {
        super.onRequest(noNetView);
        // The alert is dismissed only if it is the "no_net" one and the network is back.
        if (noNetView.getAction().equals("no_net") && !checkIfNoNet()) {
            noNetView.dismiss();
        }
    }

    @Override
    public void onPuzzleSelected(PuzzlePicBean bean) {
        // This counts toward readiness even when bean or its image is null; only the preload and
        // caching below depend on them.
        checkPuzzleReady();
        // preload puzzle picture
        if (bean != null && bean.getImage() != null) {
            GlideUtil.preloadImage(TreasureMoreFourthActivity.this, bean.getImage());
            // The key joins the user id and level with no separator. For example, user 42 and
            // level 3 give "puzzle_pic_level_423".
            PreferenceStoreCache.get("sp_kp_treasure")
                    .put("puzzle_pic_level_" + UserInfoStore.getUserId() + playDetail.getLevel(), (Object) bean.getImage())
                    .apply();
        }
    }

    /**
     * 第一次调用只做标记，第二次调用（动画与拼图都就绪）时结束
     */
    private synchronized void checkPuzzleReady() {
        // synchronized so two concurrent callers cannot both see false. The second call starts the
        // prompt and then releases bubblePresenter.
        if (puzzleLoaded) {
            bubblePresenter.startPrompt();
            bubblePresenter.release();
        } else {
            puzzleLoaded = true;
        }
    }

    @Override
    public void onShare(ShareDetailBean bean) {
        // A null bean means no share data arrived, so a toast is shown instead of the report
        // dialog.
        if (bean == null) {
            ToastUtils.showLong(this, getResources().getString(R.string.mc_treasure_report_share));
        } else {
            treasureStateHandler.showStudyReportDialog(this, bean.getImgUrl(), bean.getTitle(), bean.getContent(), playDetail.getUnitId(), playDetail.isExperienceCourse());
        }
    }
}
