/*
 * Loads the treasure data for one unit, shows a loading dialog with an intro clip, and then opens
 * the matching treasure round. doCreate reads the unit, level and flags from the intent,
 * increments an entry counter kept per level and unit, asks the presenter to load, and opens the
 * dialog. The presenter answers through onTreasure, onPlayDetail and onProgressChanged.
 * tryNavigate is called from onPlayDetail, from the clip's completion and from onResume. It
 * proceeds only once the clip is done or skipped, the play detail has arrived and the screen is
 * not finishing.
 */
package com.evdanix.module_maincourse.kidsPlay.view.activity.treasure;

import android.content.Context;
import android.content.Intent;

import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.download.Callback;
import com.evdanix.module_library.storage.PreferenceStoreCache;
import com.evdanix.module_library.support.media.MusicPlayer;
import com.evdanix.module_library.utils.ToastUtils;
import com.evdanix.module_maincourse.R;
import com.evdanix.module_maincourse.kidsPlay.bean.PlayDetailBean;
import com.evdanix.module_maincourse.kidsPlay.bean.TreasureBean;
import com.evdanix.module_maincourse.kidsPlay.presenter.TreasurePresenter;
import com.evdanix.module_maincourse.kidsPlay.view.activity.play.TreasureView;
import com.evdanix.module_maincourse.kidsPlay.view.customView.KPLoadingDialog;

import java.util.List;

public class TreasureLoadingActivity extends APresenter<TreasurePresenter> implements Callback, TreasureView {
    private int unitId, level;
    private int enterCount;
    private TreasureBean treasureBean;
    private KPLoadingDialog loadingDialog;
    private boolean experienceCourse = false;
    /**
     * Set by finish(), so tryNavigate returns early once this screen is closing, even if several
     * triggers arrive after a launch.
     */
    private boolean finished = false;
    private PlayDetailBean playDetail;
    /**
     * True once the intro clip has completed or was cut short by onPause; despite its name it does
     * not follow the lifecycle.
     */
    private boolean resumed = false;
    private boolean fromCollection = false;

    public static void start(Context context, int unitId, int level, boolean experienceCourse, boolean fromCollection) {
        Intent intent = new Intent(context, TreasureLoadingActivity.class);
        intent.putExtra("key_unit_id", unitId);
        intent.putExtra("key_level", level);
        intent.putExtra("experienceCourse", experienceCourse);
        intent.putExtra("fromCollection", fromCollection);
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
                return R.layout.mc_kp_activity_treasure_loading;
            }
        };
    }

    @Override
    protected void doCreate() {
        // A missing extra reads as -1, so a missing or -1 unit id ends the screen at once with a
        // toast, and the return stops loading from starting.
        if (getIntent() == null || getIntent().getIntExtra("key_unit_id", -1) == -1) {
            finish();
            ToastUtils.showLong(TreasureLoadingActivity.this, "Illegal unitId");
            return;
        }
        unitId = getIntent().getIntExtra("key_unit_id", -1);
        level = getIntent().getIntExtra("key_level", -1);
        experienceCourse = getIntent().getBooleanExtra("experienceCourse", false);
        fromCollection = getIntent().getBooleanExtra("fromCollection", false);
        // The counter key is the level, then the unit id; for example, level 2 and unit 15 give
        // the key 2_15.
        String keyEnterCount = String.valueOf(level).concat("_").concat(String.valueOf(unitId));
        // A missing key reads as -1, so the first entry stores 0, the second stores 1, and so on;
        // the saved value is later copied into the play detail.
        enterCount = PreferenceStoreCache.get("sp_kp_treasure").getInt(keyEnterCount, -1);
        enterCount++;
        PreferenceStoreCache.get("sp_kp_treasure").put(keyEnterCount, enterCount).apply();
        model.loadTreasure(String.valueOf(unitId), experienceCourse);
        showLoadingDialog();
    }

    private void showLoadingDialog() {
        loadingDialog = new KPLoadingDialog(this);
        loadingDialog.setCallBack(this);
        loadingDialog.show();
        // Cleared before the clip starts, so navigation waits for the clip's completion callback.
        resumed = false;
        MusicPlayer.getInstance().play(TreasureLoadingActivity.this, "a1_v17_a1_v45", () -> onConfigReady());
    }

    private void onConfigReady() {
        resumed = true;
        tryNavigate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        tryNavigate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving during the clip counts it as finished and releases the player, so the
        // tryNavigate in the next onResume can go ahead.
        if (!resumed) {
            resumed = true;
            MusicPlayer.getInstance().release();
        }
    }

    @Override
    public void finish() {
        // The flag is set before super.finish() so that any later tryNavigate call returns early.
        finished = true;
        super.finish();
    }

    @Override
    public void onPlayFinished() {
        finish();
    }

    @Override
    public void onTreasure(TreasureBean treasureBean) {
        this.treasureBean = treasureBean;
    }

    @Override
    public void onProgressChanged(int progress) {
        if (loadingDialog != null) {
            loadingDialog.setProgress(progress);
        }
    }

    @Override
    public void onPlayDetail(PlayDetailBean playDetailBean) {
        this.playDetail = playDetailBean;
        tryNavigate();
    }

    @Override
    public void callBack() {
        finish();
    }

    /**
     * Synchronized because it is reached from presenter callbacks, from the clip's completion and
     * from onResume; the finish() inside each branch then sets finished and blocks a second
     * launch.
     */
    private synchronized void tryNavigate() {
        if (finished || !resumed || playDetail == null || treasureBean.getTreasureConfigs().isEmpty()) {
            return;
        }
        // All launch parameters are copied onto the play detail, which the next activity receives
        // as its only extra.
        playDetail.setUnitId(unitId);
        playDetail.setLevel(level);
        playDetail.setTreasureBean(treasureBean);
        playDetail.setTreasureEnterCount(enterCount);
        playDetail.setExperienceCourse(experienceCourse);
        playDetail.setFromCollection(fromCollection);
        List<PlayDetailBean.QuestionBean> questions = playDetail.getQuestion();
        if (questions != null && questions.size() > 0) {
            // More than three questions selects the longer round: 4 questions go to
            // TreasureMoreFirstActivity and 1 to 3 go to TreasureFirstActivity, while a null or
            // empty list ends the screen with an error toast.
            if (questions.size() > 3) {
                TreasureMoreFirstActivity.start(TreasureLoadingActivity.this, playDetail);
            } else {
                TreasureFirstActivity.start(TreasureLoadingActivity.this, playDetail);
            }
            finish();
        } else {
            ToastUtils.showLong(TreasureLoadingActivity.this, getString(R.string.mc_kp_wrong_question_data));
            finish();
        }
    }
}
