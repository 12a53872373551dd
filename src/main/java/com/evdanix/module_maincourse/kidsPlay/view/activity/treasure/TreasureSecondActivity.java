/*
 * Plays the closing treasure scene of a lesson: walking, waiting and jumping Tony animations frame
 * a scored speech prompt, and then a treasure box opens to show a study report. onPrepare slides
 * Tony in and starts speech scoring. onCompleteResult slides the waiting Tony over, resumes the
 * jump animation, computes the star count and submits the result. The jump animation's progress
 * stages pause it at three points until onPauseResult resumes it. The two-call gate in
 * onPuzzleReady joins the jump animation with the puzzle choice. Depending on the course type and
 * treasure state, onResumeResult either opens the treasure dialog or runs the box-to-report
 * sequence.
 */
package com.evdanix.module_maincourse.kidsPlay.view.activity.treasure;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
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
import com.evdanix.module_maincourse.kidsPlay.logic.OpenTreasureAnimNormalController;
import com.evdanix.module_maincourse.kidsPlay.logic.SpeechTopicController;
import com.evdanix.module_maincourse.kidsPlay.presenter.TreasurePresenter;
import com.evdanix.module_maincourse.kidsPlay.view.activity.play.TreasureResultView;
import com.evdanix.module_maincourse.kidsPlay.view.customView.ExitNoticeView;
import com.evdanix.module_maincourse.kidsPlay.view.customView.KPBubbleView;
import com.evdanix.module_maincourse.kidsPlay.view.customView.OpenTreasureDialog;

public class TreasureSecondActivity extends TreasureBaseAPresenter<TreasurePresenter> implements OpenTreasureDialog.ActionListener, TreasureResultView {

    private SimpleLottieAnimationView openTreasureView;//打开宝箱动画View
    private StudyReportView studyReportView;//学习报告view
    private ImageView shareButton;//分享按钮
    private TextView treasureStarText;//宝箱星星数量文本

    /**
     * Replaced in showTreasureBox when the treasure has a puzzle or star target; otherwise the
     * controller built in setupTreasureViews, with null target views, stays in use.
     */
    private OpenTreasureAnimNormalController boxController;
    private SpeechTopicController<TreasureSecondActivity> scoreController;//评分控制
    private SimpleLottieAnimationView jumpTonyView;//跳起的托尼
    private SimpleLottieAnimationView walkingTonyView;//走路的托尼
    private SimpleLottieAnimationView waitingTonyView;//等待的托尼
    /**
     * Gate flag for onPuzzleReady: the first call sets it and the second call acts on it;
     * onCompleteResult clears it for the next round.
     */
    private volatile boolean puzzleSubmitted = false;
    /**
     * Stage counter for the jump Tony progress hooks; it is never reset, so each stage fires once
     * per activity instance.
     */
    private int animStep = 0;
    private OpenTreasureDialog openTreasureDialog;//打开宝箱dialog

    /**
     * 宝箱动画的回调
     */
    private OpenTreasureAnimListener treasureListener = new OpenTreasureAnimListener() {
        // Once the box has opened, the base play timer is suspended until the scene ends.
        @Override
        public void onTreasureOpened() {
            suspendPlay();//暂停播放
        }

        @Override
        public void onAnimEnd() {
            finish();//返回并退出页面
        }

        @Override
        public void onLetterShown() {
            //显示学习报告
            studyReportView.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
            // Alpha is reset to 0 so the fade always starts from transparent, even if a hide fade
            // was interrupted.
            studyReportView.setAlpha(0);
            // The view's ViewPropertyAnimator is shared between show and hide, so the listener
            // from onLetterClosed is cleared here; otherwise it would set the report to GONE at
            // the end of this fade-in.
            studyReportView.animate()
                    .setListener(null)
                    .alpha(1f)
                    .setDuration(500)
                    .start();
        }

        @Override
        public void onLetterClosed() {
            //隐藏学习报告
            studyReportView.animate()
                    .alpha(0f)
                    .setDuration(500)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            studyReportView.setVisibility(View.GONE);
                        }
                    })
                    .start();
            // The share button disappears at once, while the report takes 500 ms to fade out.
            shareButton.setVisibility(View.GONE);
        }
    };

    /**
     * 启动TreasureSecondActivity
     */
    public static void start(Context context, PlayDetailBean playDetail) {
        Intent intent = new Intent(context, TreasureSecondActivity.class);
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
                return R.layout.mc_kp_activity_treasure_second;
            }
        };
    }

    @Override
    protected void initViews() {
        openTreasureView = get(R.id.open_treasure_and_report);
        ((LibRecordView) get(R.id.kp_record_view)).setIsExperienceCourse(playDetail.isExperienceCourse());
        setOnClickListener(this, R.id.back, R.id.share);
        scoreController = new SpeechTopicController<>(this,
                (KPBubbleView) get(R.id.bubbleView),
                (LibRecordView) get(R.id.kp_record_view),
                (ScoreLottieView) get(R.id.score_lottie_view),
                playDetail);
        // Builds the box controller before studyReportView and shareButton are looked up;
        // treasureListener only touches them later, from box callbacks.
        setupTreasureViews();
        studyReportView = get(R.id.study_report_view);
        shareButton = get(R.id.share);
        jumpTonyView = get(R.id.jump_tony);
        // Stages advance one per frame in order. Stages 1, 3 and 5 pause Tony just after each
        // ladder sound (0.17, 0.3, 0.45), and each pause holds until resumeAnimation is called, as
        // onPauseResult does.
        jumpTonyView.addAnimatorUpdateListener((ValueAnimator.AnimatorUpdateListener) animation -> {
            //托尼跳跃动画按进度分段处理
            float progress = animation.getAnimatedFraction();
            if (progress >= 0.14f && animStep == 0) {
                animStep++;
                dispatchPlayEvent(MusicRes.ladderCome);
            } else if (progress >= 0.17f && animStep == 1) {
                animStep++;
                jumpTonyView.pauseAnimation();
            } else if (progress >= 0.275f && animStep == 2) {
                animStep++;
                dispatchPlayEvent(MusicRes.ladderCome);
            } else if (progress >= 0.3f && animStep == 3) {
                animStep++;
                jumpTonyView.pauseAnimation();
            } else if (progress >= 0.42f && animStep == 4) {
                animStep++;
                dispatchPlayEvent(MusicRes.ladderCome);
            } else if (progress >= 0.45f && animStep == 5) {
                animStep++;
                jumpTonyView.pauseAnimation();
            } else if (progress >= 0.488f && animStep == 6) {
                animStep++;
                waitingTonyView.setVisibility(View.INVISIBLE);
            } else if (progress >= 0.5f && animStep == 7) {
                animStep++;
                playWrongEvent();
            } else if (progress >= 0.61f && animStep == 8) {
                animStep++;
                playWrongEvent();
            } else if (progress >= 0.72f && animStep == 9) {
                animStep++;
                playWrongEvent();
            } else if (progress >= 0.81f && animStep == 10) {
                animStep++;
                dispatchPlayEvent(MusicRes.collectStar);
            } else if (progress >= 0.92f && animStep == 11) {
                // This is one of the two calls the onPuzzleReady gate waits for; the other comes
                // from onPuzzleSelected.
                animStep++;
                onPuzzleReady();
            } else if (progress >= 0.99f && animStep == 12) {
                animStep++;
                get(R.id.tony_take_treasure).setVisibility(View.VISIBLE);
                jumpTonyView.pauseAnimation();
                jumpTonyView.setProgress(1f);
            }
        });
        walkingTonyView = get(R.id.walking_tony);
        waitingTonyView = get(R.id.waiting_tony);
        // The waiting Tony starts frozen at 0.253 of its animation; onCompleteResult resumes it
        // from there.
        waitingTonyView.setProgress(0.253f);
        // The network is checked once at start; later changes arrive through netConnectNotice.
        if (checkIfNoNet()) {
            noNetAlertWithAction("no_net");
        }
    }

    /**
     * 初始化宝箱View
     */
    private void setupTreasureViews() {
        final View starView = get(R.id.treasure_star);
        final View puzzleView = get(R.id.treasure_puzzle);
        treasureStarText = get(R.id.treasure_star_tv);
        boxController = new OpenTreasureAnimNormalController(openTreasureView, null, null, treasureListener);
        // Posting defers the box setup until the view's message queue runs it, after initViews has
        // returned.
        openTreasureView.post(() -> showTreasureBox(puzzleView, starView));
    }

    /**
     * 显示宝箱
     */
    private void showTreasureBox(final View puzzleView, final View starView) {
        int type;
        // Type 0 is for experience courses; type 1 is for a single treasure with the puzzle view;
        // type 2 is for star progress not yet full, for example now "3" of all "5"; otherwise the
        // type is -1.
        if (playDetail.isExperienceCourse()) {
            type = 0;
        } else {
            if (playDetail.getTreasureCount() == 1) {
                type = 1;
                boxController = new OpenTreasureAnimNormalController(openTreasureView, puzzleView, null, treasureListener);
            } else if (Integer.parseInt(playDetail.getTreasureBean().getNowStarNum()) < Integer.parseInt(playDetail.getTreasureBean().getAllStarNum())) {
                type = 2;
                boxController = new OpenTreasureAnimNormalController(openTreasureView, starView, treasureStarText, treasureListener);
            } else {
                type = -1;
            }
        }
        boxController.initController(type, get(R.id.treasure_click_area_box), get(R.id.treasure_click_area_letter));
    }

    @Override
    protected ProgressState createProgressState() {
        return new ProgressState(4, 6);
    }

    @Override
    public void onPrepare() {
        // Tony walks in from the right; walking Tony becomes visible and animates when the slide
        // starts, and the completion sound plays at the same time.
        AnimationHelper.slideInFromRightDefault(walkingTonyView, 2210, -2f, new AnimationEndListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                walkingTonyView.setVisibility(View.VISIBLE);
                walkingTonyView.playAnimation();
                playCompleteEvent();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the slide ends, the walk stops, speech scoring begins and the play timer is
                // suspended while the child speaks.
                walkingTonyView.pauseAnimation();
                scoreController.startSpeech();
                stopPlayEvents();
                suspendPlay();
            }
        });
    }

    @Override
    public void onPauseResult() {
        jumpTonyView.resumeAnimation();
        updateProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null checks cover lifecycle calls made before initViews assigns the controller; the
        // controller is enabled on resume and released on pause.
        if (scoreController != null) {
            scoreController.enable();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (scoreController != null) {
            scoreController.release();
        }
        pausePlay();
    }

    @Override
    protected void onDestroy() {
        if (scoreController != null) {
            // Speech playback is stopped, the box controller is released and any report fade still
            // running is cancelled before the base class tears down.
            scoreController.stopPlayback();
        }
        if (boxController != null) {
            boxController.release();
        }
        endPlay();
        studyReportView.animate().cancel();
        super.onDestroy();
    }

    @Override
    public void onShow(ExitNoticeView exitNoticeView) {
        scoreController.pause();
    }

    @Override
    public void onContinue(ExitNoticeView exitNoticeView) {
        super.onContinue(exitNoticeView);
        scoreController.resume();
    }

    @Override
    public void onUnlock() {
        // The play detail is read again from the launch intent to pass its level to the unit
        // screen found under the "UnitMainActivity" tag, with the transform animation turned off.
        PlayDetailBean playDetail = getIntent().getParcelableExtra(PlayDetailBean.TAG);
        Intent intent = new Intent(this, RouterT.getClassByTag("UnitMainActivity"));
        intent.putExtra("level_id", playDetail.getLevel());
        intent.putExtra("isShowTransformAnim", false);
        startActivity(intent);
        finish();//关闭当前
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    protected void netConnectNotice(int netState) {
        // State 0 raises the no-network alert; any other state dismisses the alert if it is
        // showing.
        if (netState == 0) {
            noNetAlertWithAction("no_net");
        } else if (noNetView != null && noNetView.isShown()) {
            noNetView.dismiss();
        }
    }

    @Override
    public void onCancelRequest(NoNetView noNetView) {
        super.onCancelRequest(noNetView);
        finish();
    }

    @Override
    public void onRequest(NoNetView noNetView) {
        super.onRequest(noNetView);
        //网络已恢复则关闭无网提示
        if (!checkIfNoNet()) {
            noNetView.dismiss();
        }
    }

    @Override
    public void onPuzzleSelected(PuzzlePicBean puzzlePicBean) {
        // Counts toward the puzzle gate even when the bean or its image is null; only the caching
        // below depends on them.
        onPuzzleReady();
        if (puzzlePicBean != null && puzzlePicBean.getImage() != null) {
            GlideUtil.preloadImage(this, puzzlePicBean.getImage());
            // The chosen image is preloaded and stored under a key built from the prefix, the user
            // id and the level, concatenated in that order.
            PreferenceStoreCache.get("sp_kp_treasure")
                    .put("puzzle_pic_level_" + UserInfoStore.getUserId() + playDetail.getLevel(), (Object) puzzlePicBean.getImage())
                    .apply();
        }
    }

    /**
     * Two-call gate: the first caller only sets the flag, and the second starts the prompt and
     * releases the score controller. Synchronized, so two near-simultaneous callers cannot both
     * see the flag unset.
     */
    private synchronized void onPuzzleReady() {
        if (puzzleSubmitted) {
            scoreController.startPrompt();
            scoreController.release();
        } else {
            puzzleSubmitted = true;
        }
    }

    @Override
    public void onCompleteResult() {
        // Re-arms the puzzle gate, resumes the play timer and marks play as running before the
        // next animations start.
        puzzleSubmitted = false;
        continuePlay();
        playing = true;
        // The gap between the two Tonys is expressed in multiples of waiting Tony's width; for
        // example, x 600 against x 200 with width 200 gives 2.
        float distance = (walkingTonyView.getX() - waitingTonyView.getX()) / waitingTonyView.getWidth();
        AnimationHelper.slideInFromRight(waitingTonyView, 2370, distance, new LinearInterpolator(), new AnimationEndListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                walkingTonyView.setVisibility(View.INVISIBLE);
                // Walking Tony is swapped for waiting Tony the moment the slide starts; when the
                // slide ends, jump Tony takes over.
                waitingTonyView.setVisibility(View.VISIBLE);
                waitingTonyView.resumeAnimation();
                playCompleteEvent();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                waitingTonyView.pauseAnimation();
                jumpTonyView.setVisibility(View.VISIBLE);
                jumpTonyView.resumeAnimation();
                stopPlayEvents();
            }
        });
        // The star count from the box controller is stored in currentIndex before submitResult,
        // and onResumeResult shows it as "X " followed by the count.
        currentIndex = boxController.calculateStar(playDetail.getTreasureBean());
        submitResult();
        switchTiming(false);
    }

    @Override
    public void onResumeResult() {
        // Experience courses open the treasure dialog; other courses load the unit's report, set
        // the star label (for example "X 3"), run the box-to-report transition and mark the screen
        // to finish on back.
        if (playDetail.isExperienceCourse()) {
            showOpenTreasureDialog();
        } else {
            studyReportView.loadReport(playDetail.getUnitId(), 1, false);
            treasureStarText.setText("X " + currentIndex);
            View treasureBox = get(R.id.treasure_box);
            View takeTreasure = get(R.id.tony_take_treasure);
            View treasureBoxEnd = get(R.id.treasure_box_end);
            View takeTreasureEnd = get(R.id.tony_take_treasure_end);
            View reportView = get(R.id.open_treasure_and_report_layout);
            View reportLayer = get(R.id.open_treasure_and_report_layer);
            boxController.takeTreasureAndScale(treasureBox, takeTreasure, treasureBoxEnd, takeTreasureEnd, reportView, reportLayer);
            finishOnBack = true;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The share button asks the presenter for share data, which comes back through onShare.
        if (v.getId() == R.id.share) {
            model.loadShare();
        }
    }

    @Override
    public void onShare(final ShareDetailBean shareDetailBean) {
        // Null share data only shows a toast; otherwise the box controller opens the report share
        // dialog with the image, title, content and unit.
        if (shareDetailBean == null) {
            ToastUtils.showLong(this, getResources().getString(R.string.mc_treasure_report_share));
        } else {
            //分享控制器分享
            boxController.showStudyReportDialog(this, shareDetailBean.getImgUrl(), shareDetailBean.getTitle(), shareDetailBean.getContent(),
                    playDetail.getUnitId(), playDetail.isExperienceCourse());
        }
    }

    private void showOpenTreasureDialog() {
        // The dialog is created once and reused, and it is shown only if it is not already on
        // screen.
        if (openTreasureDialog == null) {
            openTreasureDialog = new OpenTreasureDialog(this, playDetail.getTreasureCount(), playDetail.isExperienceCourse());
            openTreasureDialog.setActionListener(this);
        }
        if (!openTreasureDialog.isShown()) {
            openTreasureDialog.show();
            ignoreEyeProtection(false);
        }
    }
}
