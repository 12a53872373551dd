/*
 * Abstract base for the treasure-game screens. doCreate reads the PlayDetailBean from the
 * launching intent, builds the ProgressState from the subclass and then calls initViews, so
 * playDetail, progress and progressText are already set when initViews runs. Study time is
 * gathered between onResume and onPause. It is reported when switchTiming is called or in
 * onDestroy, through the model for normal courses or the experience-course recorder otherwise.
 * Background music goes through BackgroundMusicManager, with the playing and isActive flags
 * deciding whether lifecycle callbacks pause and resume it. Short effects go through a
 * PlayController that onPause stops and releases.
 */
package com.evdanix.module_maincourse.kidsPlay.view.activity.treasure;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.manager.BackgroundMusicManager;
import com.evdanix.module_library.utils.ToastUtils;
import com.evdanix.module_library.utils.openMouthUtil.ExperienceCourseLearnTimeRecorderKt;
import com.evdanix.module_library.utils.openMouthUtil.OpenMouthRecorderKt;
import com.evdanix.module_maincourse.R;
import com.evdanix.module_maincourse.Unit.UnitSelect.role_info.LearnPartnerInfo;
import com.evdanix.module_maincourse.Unit.UnitSelect.role_info.UnitPlayMode;
import com.evdanix.module_maincourse.Unit.UnitSelect.view.LearnPartnerController;
import com.evdanix.module_maincourse.kidsPlay.bean.PlayDetailBean;
import com.evdanix.module_maincourse.kidsPlay.logic.MusicRes;
import com.evdanix.module_maincourse.kidsPlay.logic.PlayController;
import com.evdanix.module_maincourse.kidsPlay.presenter.TreasurePresenter;
import com.evdanix.module_maincourse.kidsPlay.view.customView.ExitNoticeView;

/**
 * Subclasses supply initViews and createProgressState; the exit dialog calls back into this class
 * through ExitChoiceListener.
 */
public abstract class TreasureBaseAPresenter<M extends TreasurePresenter> extends APresenter<M>
        implements ExitNoticeView.ExitChoiceListener {

    /**
     * 知识点实体信息
     */
    protected PlayDetailBean playDetail;


    /**
     * 知识点答题进度
     */
    private ProgressState progress;

    /**
     * 进度条文字格式
     */
    private int progressFormatRes;

    /**
     * 进度条
     */
    protected TextView progressText;

    /**
     * 退出提示框
     */
    private ExitNoticeView exitNoticeView;

    /**
     * 恢复时间，默认一开始开始计时
     */
    private long resumeTime = 0;

    /**
     * 累计学习时长（毫秒）
     */
    private long elapsedMillis = 0;

    /**
     * 是否计时，默认计时
     */
    private boolean timing = true;

    /**
     * 背景音乐是否处于激活状态
     */
    private boolean isActive = true;

    /**
     * 是否已开始播放背景音乐
     */
    protected boolean playing = false;

    /**
     * 答题进度
     */
    static class ProgressState {
        int total;
        int current;

        /**
         * Takes current before total, the reverse of the field order; current can grow past total,
         * see updateProgress.
         */
        ProgressState(int current, int total) {
            this.total = total;
            this.current = current;
        }
    }

    /**
     * 初始化View对象
     */
    protected abstract void initViews();

    /**
     * 为 true 时返回直接退出，不弹出退出提示框
     */
    protected boolean finishOnBack = false;

    /**
     * Called from doCreate after playDetail is read and before progressText is first filled, so it
     * may use playDetail but not views set up in initViews.
     */
    protected abstract ProgressState createProgressState();

    private PlayController playStateReporter;

    @Override
    protected void doCreate() {
        ignoreEyeProtection(true);
        // Every effect on this screen is played through this controller; the onPrepare passed here
        // is empty.
        playStateReporter = new PlayController(TreasureBaseAPresenter::onPrepare);

        playDetail = getIntent().getParcelableExtra(PlayDetailBean.TAG);
        // Without data the screen toasts and finishes before progress and progressText are set;
        // onDestroy checks playDetail for this case.
        if (playDetail == null) {
            ToastUtils.showLong(this, getString(R.string.mc_kp_wrong_question_data));
            finish();
        } else {
            progress = createProgressState();
            progressText = get(R.id.kp_progress);
            // Three or fewer questions choose mc_kp_progress_six, four or more choose
            // mc_kp_progress_thirteen; the chosen format is kept for updateProgress.
            progressFormatRes = playDetail.getQuestion().size() <= 3 ? R.string.mc_kp_progress_six : R.string.mc_kp_progress_thirteen;
            progressText.setText(String.format(getString(progressFormatRes), progress.current));
            initViews();
        }
    }

    /**
     * 更新进度条
     */
    protected void updateProgress() {
        // Increments current before formatting and clamps only the shown value: with total 6 and
        // current 5 the text shows 6, and a further call stores 7 but still shows 6.
        progressText.setText(String.format(getString(progressFormatRes), Math.min(++progress.current, progress.total)));
    }

    /**
     * 上报学习时长
     */
    protected void switchTiming(boolean timing) {
        // Closes an open segment: 10000 ms since resumeTime with nothing stored gives
        // elapsedMillis 10000, reported as 10 seconds; integer division drops leftover
        // milliseconds, so 1999 ms reports 1.
        if (this.timing) {
            elapsedMillis += System.currentTimeMillis() - resumeTime;
            if (!playDetail.isExperienceCourse()) {
                model.upStudyTime((int) (elapsedMillis / 1000), playDetail.getUnitId());
                OpenMouthRecorderKt.upLoadRecordOnDestroyActivity(this);
            } else {
                ExperienceCourseLearnTimeRecorderKt.recordLearnTime(elapsedMillis / 1000);
            }
            this.timing = false;
        }
        // The counters restart from now whatever the previous state, so time gathered while timing
        // was off is dropped; the argument decides whether onDestroy reports the next segment.
        elapsedMillis = 0;
        resumeTime = System.currentTimeMillis();
        this.timing = timing;
    }

    @Override
    public void onContinue(ExitNoticeView dialog) {
        dialog.dismiss();
    }

    @Override
    public void onExit(ExitNoticeView dialog) {
        finish();
    }

    @Override
    public void onShow(ExitNoticeView dialog) {
    }

    /**
     * 退出提示框
     */
    protected void showExitNotice() {
        // finishOnBack skips the dialog; otherwise the dialog is built once, reused, and show is
        // skipped while it is already on screen.
        if (finishOnBack) {
            finish();
            return;
        }
        if (exitNoticeView == null) {
            (exitNoticeView = new ExitNoticeView(this)).setContentType(2).setListener(this);
        }
        if (!exitNoticeView.isShown()) {
            exitNoticeView.show();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled here; subclasses that register other ids need their own
        // handling.
        if (!checkClickAccess()) {
            return;
        }
        if (v.getId() == R.id.back) {
            showExitNotice();
        }
    }

    /**
     * 上传新的领取宝物列表
     */
    protected void submitResult() {
        //提交结果
        model.uploadTreasure(
                /*等级id*/playDetail.getLevel(),
                /*单元id*/playDetail.getUnitId(),
                playDetail.getUploadAudioDetailsList(),
                currentIndex,
                playDetail.isExperienceCourse()
        );

        // After the upload, plays not launched from the collection move the learning partner's
        // role to this level and unit in PLAY mode, both by notification and in the stored
        // LearnPartnerInfo.
        if (!playDetail.isFromCollection()) {
            LearnPartnerController.Companion.notifyRoleLocationChanged(playDetail.getLevel(), playDetail.getUnitId(), UnitPlayMode.PLAY);
            LearnPartnerInfo.Companion.get()
                    .updateRoleLocationInfo(playDetail.getLevel(), playDetail.getUnitId(), UnitPlayMode.PLAY);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //进入页面计时状态
        resumeTime = System.currentTimeMillis();
        // Restarting resumeTime on each resume keeps paused time out of the count; music resumes
        // only after beginPlay and while no suspendPlay or endPlay has cleared isActive.
        if (playing && isActive) {
            resumePlay();//后台音乐恢复播放
        }
        paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        long endTime = System.currentTimeMillis();
        // The foreground segment is added even when timing is off; switchTiming zeroes it later,
        // so only time gathered while timing is on reaches a report.
        elapsedMillis += endTime - resumeTime;
        if (isActive) {
            pausePlay();//后台音乐暂停
        }
        stopPlayEvents();//停止正在播放的音效
        paused = true;
        // After its sounds are stopped, the effects controller is released on every pause.
        playStateReporter.release();
    }

    /**
     * 是否暂停
     */
    protected boolean paused = false;

    /**
     * Only read in submitResult here, where it is sent as-is.
     */
    protected int currentIndex = 0;

    @Override
    protected void onDestroy() {
        // Reports what elapsedMillis still holds, onPause having already added the last segment;
        // unlike switchTiming it does not upload the open-mouth record.
        if (timing && playDetail != null) {
            if (!playDetail.isExperienceCourse()) {
                model.upStudyTime((int) (elapsedMillis / 1000), playDetail.getUnitId());
            } else {
                ExperienceCourseLearnTimeRecorderKt.recordLearnTime(elapsedMillis / 1000);
            }
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // endPlay also clears isActive and playing, so the onPause that follows does not dispatch
        // a pause.
        endPlay();//结束后台音乐
        super.finish();
    }

    /**
     * Leaves without endPlay: only isActive is cleared, so onPause skips pausePlay and no end code
     * reaches the background music.
     */
    protected void finishSilently() {
        isActive = false;
        super.finish();
    }

    @Override
    public void onBackPressed() {
        if (!checkClickAccess()) {
            return;
        }
        showExitNotice();
    }

    /**
     * Correct, wrong and complete effects go through dispatchPlayEvent and are dropped while
     * paused; playCancelEvent calls the controller directly and is not.
     */
    protected void playCorrectEvent() {
        dispatchPlayEvent(MusicRes.tonyAmazing);
    }

    protected void playWrongEvent() {
        dispatchPlayEvent(MusicRes.jump);
    }

    protected void playCompleteEvent() {
        dispatchPlayEvent(MusicRes.tonyWalk);
    }

    protected void stopPlayEvents() {
        playStateReporter.stop();
    }

    protected void playCancelEvent() {
        playStateReporter.playSound(MusicRes.happyWithBox);
    }

    // only plays the sound if paused is false,
    // so delayed calls are dropped while the page is paused
    protected void dispatchPlayEvent(int resId) {
        if (paused) {
            return;
        }

        playStateReporter.playSound(resId);
    }

    /**
     * 动画进度达到 progress 时播放一次音效
     */
    protected void dispatchEventAtProgress(LottieAnimationView lottieView, int res, float progress) {
        lottieView.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The listener removes itself on the first frame whose fraction reaches progress,
                // so the sound is asked for at most once; if the page is paused on that frame the
                // request is dropped and not retried.
                if (animation.getAnimatedFraction() >= progress) {
                    lottieView.removeUpdateListener(this);
                    dispatchPlayEvent(res);
                }
            }
        });
    }

    private static void onPrepare() {
    }

    /**
     * 开始播放
     */
    protected void beginPlay() {
        // Only beginPlay sets playing, so onResume resumes music only after a subclass has started
        // it.
        isActive = true;
        playing = true;
        BackgroundMusicManager.dispatch(20);
    }

    /**
     * 恢复播放状态
     */
    protected void resumePlay() {
        BackgroundMusicManager.dispatch(21);
    }

    /**
     * 暂停播放
     */
    protected void pausePlay() {
        BackgroundMusicManager.dispatch(23);
    }

    /**
     * 挂起播放
     */
    protected void suspendPlay() {
        // Clearing isActive makes onPause and onResume leave the music alone until continuePlay
        // sets it again.
        BackgroundMusicManager.dispatch(24);
        isActive = false;
    }

    /**
     * 恢复播放过程
     */
    protected void continuePlay() {
        BackgroundMusicManager.dispatch(22);
        isActive = true;
    }

    protected void endPlay() {
        BackgroundMusicManager.dispatch(25);
        isActive = false;
        playing = false;
    }
}
