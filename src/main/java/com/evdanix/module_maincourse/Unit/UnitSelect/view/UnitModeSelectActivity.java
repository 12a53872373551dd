/*
 * Shows one course unit's mode picker: watch a cartoon, listen to a song, play, and pronunciation
 * correction, plus parent class, study report and check-in buttons. doCreate reads the launch
 * extras, plays the unit's intro audio, loads the background and asks the model for level data.
 * onResume asks for unit info every time, and onUnitInfo fills the titles, stars, icons and light
 * waves from it. A mode tap plays a click sound, or runs the partner animation in
 * LearnPartnerController, before starting the mode's activity. Taps are blocked by rootLayout
 * while a launch is in progress and allowed again on resume.
 */
package com.evdanix.module_maincourse.Unit.UnitSelect.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.evdanix.module_library.analytics.UmengEventTracker;
import com.evdanix.module_library.application.ServiceParams;
import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_library.support.media.MusicPlayer;
import com.evdanix.module_library.utils.ActivityIntents;
import com.evdanix.module_library.utils.AssetUtils;
import com.evdanix.module_library.utils.GlideUtil;
import com.evdanix.module_library.utils.LogUtil;
import com.evdanix.module_library.utils.ToastUtils;
import com.evdanix.module_library.widget.StarKidsConstraintLayout;
import com.evdanix.module_maincourse.R;
import com.evdanix.module_maincourse.Unit.ListenSong.view.ListenSongActivity;
import com.evdanix.module_maincourse.Unit.ParentClass.view.EnterActivity;
import com.evdanix.module_maincourse.Unit.UnitMain.bean.LevelUnitBean;
import com.evdanix.module_maincourse.Unit.UnitSelect.callback.UnitSelectCallback;
import com.evdanix.module_maincourse.Unit.UnitSelect.model.UnitSelectModel;
import com.evdanix.module_maincourse.Unit.UnitSelect.net.PunchInfo;
import com.evdanix.module_maincourse.Unit.UnitSelect.net.UnitInfo;
import com.evdanix.module_maincourse.Unit.UnitSelect.role_info.UnitPlayMode;
import com.evdanix.module_maincourse.Unit.WatchCartoons.view.WatchCartoonsActivity;
import com.evdanix.module_maincourse.correct_sound.view.CorrectSoundEntranceActivity;
import com.evdanix.module_maincourse.view.FormalCourseClockInDialog;

import java.util.ArrayList;
import java.util.Arrays;

public class UnitModeSelectActivity extends APresenter<UnitSelectModel> implements UnitSelectCallback {
    private int                unitId;//单元id
    private int                unitSerialId;//单元序列id
    private String             levelId;//等级id
    private StarKidsConstraintLayout rootLayout;//最外面有控制子布局是否可以点击的布局
    /**
     * Null until the first onUnitInfo callback; onClick ignores the mode entries until then.
     */
    private UnitInfo           unitInfo;
    @Deprecated
    private String             unlockValue;
    private LottieAnimationView watchCartoonView;//动画
    private LottieAnimationView listenSongView;//听歌
    private LottieAnimationView playView;//试玩
    private LottieAnimationView correctSoundView;//纠音
    /**
     * Only created outside experience courses, so each use is reached only after an
     * experienceCourse check or a null check.
     */
    private LearnPartnerController  modeSelector;
    private boolean            experienceCourse;//是否是体验课
    private int                experienceDay;//当前是第几天体验课
    private LightWaveController lightWaveController;
    /**
     * Filled asynchronously by loadLevelUnit; stays null if that response has not arrived or has
     * no data.
     */
    private LevelUnitBean levelUnitBean;

    @Override
    protected ModelProvider<UnitSelectModel> setModel() {
        return new ModelProvider<UnitSelectModel>() {
            @Override
            public Class<? extends UnitSelectModel> getModelClass() {
                return UnitSelectModel.class;
            }

            @Override
            public int getRootLayoutId() {
                return R.layout.mc_activity_unit_main;
            }
        };
    }

    /**
     * Same as the full launch with experienceCourse false and experienceDay 0.
     */
    public static void launch(Context context, int unitId, int unitSerialId, @Deprecated String unlockValue, String levelId) {
        launch(context, unitId, unitSerialId, unlockValue, levelId, false, 0);
    }

    public static void launch(Context context, int unitId, int unitSerialId, @Deprecated String unlockValue, String levelId, boolean experienceCourse, int experienceDay) {
        Intent intent = new Intent(context, UnitModeSelectActivity.class);
        // These extra keys must match the ones doCreate reads, or the activity falls back to
        // defaults or closes.
        intent.putExtra("key_unit_id", unitId);
        intent.putExtra("key_level_id", levelId);
        intent.putExtra("key_unit_unlock_value", unlockValue);
        intent.putExtra("key_unit_serial_id", unitSerialId);
        intent.putExtra("experienceCourse", experienceCourse);
        intent.putExtra("experience_day", experienceDay);
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is not read here, so the fields keep the values from the first launch.
        super.onNewIntent(intent);
    }

    @Override
    public void onClick(View v) {
        // The back, course call, parent class and report buttons are handled before the unitInfo
        // and network checks, so they work before unit info has loaded.
        if (!checkClickAccess()) return;
        final int id = v.getId();
        if (R.id.back == id) {
            onBackPressed();
            return;
        } else if (R.id.btn_course_call == id) {
            doOnUiThreadWithLogin(this::requestCourseCall);
            return;
        } else if (R.id.btn_parent_learn == id) {
            doOnUiThreadWithLogin(this::openParentLearn);
            return;
        } else if (R.id.btn_study_report == id) {
            doOnUiThreadWithLogin(this::openStudyReport);
            return;
        }

        if (unitInfo == null) {
            return;
        }
        if (checkIfNoNetWithToast()) {
            return;
        }
        // Each mode entry needs unit info and a network connection.
        if (R.id.watch_container == id) {
            doOnUiThreadWithLogin(this::openWatchCartoon);
        } else if (R.id.listen_container == id) {
            doOnUiThreadWithLogin(this::openListenSong);
        } else if (R.id.play_container == id) {
            doOnUiThreadWithLogin(this::openPlayGame);
        } else if (R.id.btn_correct_pronounce == id) {
            // A non-empty correction message from the server is shown instead of opening the mode.
            if (!TextUtils.isEmpty(unitInfo.getCorrectionClassMessage())) {
                ToastUtils.showLong(this, unitInfo.getCorrectionClassMessage());
                return;
            }
            doOnUiThreadWithLogin(this::openCorrectSound);
        }
    }

    private void openWatchCartoon() {
        // Disables taps on the root layout until onResume or a rejected selection turns them back
        // on, so a second tap can't launch twice.
        setBackButtonVisible(false);
        UmengEventTracker.track(this, "watch_cartoon_click_android");
        // Experience courses, or a tap on the area that is already selected, skip the partner
        // animation and start right after the click sound; the short-circuit also keeps
        // modeSelector, which is null here for experience courses, from being called.
        if (experienceCourse || !modeSelector.selectAreaIsChanged(UnitPlayMode.WATCH_CARTOON)) {
            MusicPlayer.getInstance().play(this, "a1_v24", this::startWatchCartoons);
            return;
        }
        onModeSelect(watchCartoonView, UnitPlayMode.WATCH_CARTOON, this::startWatchCartoons);
    }

    private void startWatchCartoons() {
        WatchCartoonsActivity.startWatchCartoons(
                this,
                unitId,
                true,
                levelId,
                unitSerialId,
                unlockValue,
                experienceCourse, unitInfo.getNextModule() >= 2);
    }

    private void openListenSong() {
        setBackButtonVisible(false);
        UmengEventTracker.track(this, "listen_to_music_click_android");
        if (experienceCourse || !modeSelector.selectAreaIsChanged(UnitPlayMode.LISTEN_SONG)) {
            MusicPlayer.getInstance().play(this, "a1_v22", this::startListenSongActivity);
            return;
        }
        onModeSelect(listenSongView, UnitPlayMode.LISTEN_SONG, this::startListenSongActivity);
    }

    private void startListenSongActivity() {
        Intent intent = new Intent(this, ListenSongActivity.class);
        ActivityIntents.LearnDetailIntentBuilder
                .putLearnDetailExtras(intent, "" + unitId, false, unlockValue, unitSerialId, levelId, experienceCourse, experienceDay);
        startActivity(intent);
    }

    private void openPlayGame() {
        setBackButtonVisible(false);
        UmengEventTracker.track(this, "play_game_click_android");
        if (experienceCourse || !modeSelector.selectAreaIsChanged(UnitPlayMode.PLAY)) {
            MusicPlayer.getInstance().play(this, "music_click_play_select", this::startPlayGame);
            return;
        }
        onModeSelect(playView, UnitPlayMode.PLAY, this::startPlayGame);
    }

    private void startPlayGame() {
        // levelId has already been checked as numeric in doCreate, so this parse does not throw.
        ActivityIntents.EntranceLauncher.launch(this, unitId, unitSerialId, Integer.parseInt(levelId), experienceCourse, experienceDay);
    }

    private void openParentLearn() {
        UmengEventTracker.track(this, "parent_class_click_android");
        // Plays the sound without a completion callback, so the activity starts at once.
        MusicPlayer.getInstance().play(this, "a1_v48");
        Intent intent = new Intent(this, EnterActivity.class);
        intent.putExtra("key_unit_id", unitId);
        intent.putExtra("experienceCourse", experienceCourse);
        startActivity(intent);
    }

    private void openStudyReport() {
        StudyReportActivity.Companion.skipTo(this, unitId, experienceCourse);
    }

    private void openCorrectSound() {
        // Both checks run before taps are disabled, so a toast here leaves the screen usable.
        if (levelUnitBean == null) {
            ToastUtils.showLong(this, "未获取到纠音课信息，请退出当前界面重新进入");
            return;
        }
        if (levelUnitBean.getLevelLastDays() <= 0) {
            ToastUtils.showLong(this, "纠音课已过期，请联系班主任续课哦");
            return;
        }
        setBackButtonVisible(false);
        if (experienceCourse || !modeSelector.selectAreaIsChanged(UnitPlayMode.CORRECT_SOUND)) {
            MusicPlayer.getInstance().play(this, "music_click_correct_sound_select", this::startCorrectSoundEntrance);
            return;
        }
        // Uses the logging variant when the partner animation runs first.
        onModeSelect(correctSoundView, UnitPlayMode.CORRECT_SOUND, this::startCorrectSoundEntranceLogged);
    }

    private void startCorrectSoundEntrance() {

        CorrectSoundEntranceActivity.Launcher.skipTo(
                this,
                Integer.parseInt(levelId),
                unitId,
                experienceCourse
        );
    }

    private void startCorrectSoundEntranceLogged() {

        CorrectSoundEntranceActivity.Launcher.skipTo(
                this,
                Integer.parseInt(levelId),
                unitId,
                experienceCourse
        );
        Log.i(TAG, "lottie composition go to UnitModeSelectActivity");
    }

    private void requestCourseCall() {
        // The response arrives through onPunchInfo.
        model.loadPunchInfo(String.valueOf(unitId), this);
    }

    private void loadLevelUnit(){
        model.loadUnitByLevel(String.valueOf(levelId),result->{
            onLevelUnitLoaded(result);
        });
    }

    private void onLevelUnitLoaded(Result<LevelUnitBean> result){
        // Stores the data even when it is null, which openCorrectSound treats as not loaded.
        levelUnitBean = result.getData();
    }

    @Override
    protected void doCreate() {
        // Extras are read before any view setup because the background path, intro audio and mode
        // selector all need levelId and unitSerialId.
        if (getIntent() != null) {
            unitId = getIntent().getIntExtra("key_unit_id", 0);
            unitSerialId = getIntent().getIntExtra("key_unit_serial_id", 0);
            levelId = getIntent().getStringExtra("key_level_id");
            try {
                // Validates levelId once so later parseInt calls can rely on it; a missing extra
                // also ends up here because parseInt(null) throws NumberFormatException.
                Integer.parseInt(levelId);
            } catch (NumberFormatException e) {
                ToastUtils.showLong(this, "level id is not a number");
                finish();
                return;
            }
            unlockValue = getIntent().getStringExtra("key_unit_unlock_value");
            experienceCourse = getIntent().getBooleanExtra("experienceCourse", false);
            experienceDay = getIntent().getIntExtra("experience_day", 0);
        }

        // Intro audio is named from level and serial, e.g. level "2", serial 3 gives "l2_t3"; a
        // serial of 0 plays nothing.
        if (levelId != null && unitSerialId != 0) {
            Log.i(TAG, "level:" + levelId + "unit:" + unitSerialId);
            MusicPlayer.getInstance().play(this, "l" + levelId + "_t" + unitSerialId);
        }

        setOnClickListener(this, R.id.back, R.id.watch_container, R.id.listen_container, R.id.play_container,
                R.id.btn_parent_learn, R.id.btn_study_report, R.id.btn_course_call, R.id.btn_correct_pronounce);
        // The views must be looked up before loadBackground, because createModeSelector reads
        // them.
        rootLayout = get(R.id.unit_main_select_root);
        watchCartoonView = get(R.id.role_up_watch_cartoon);
        listenSongView = get(R.id.role_up_listen_song);
        playView = get(R.id.role_up_play);
        correctSoundView = get(R.id.role_up_correct_sound);
        loadBackground();
        loadLevelUnit();
    }

    private void loadBackground() {
        // Six backgrounds are cycled by serial, e.g. level "2", serial 7 loads
        // "background_level_2/bg_unit1.jpg"; if that asset fails to load, the container is filled
        // with opaque white.
        Bitmap bitmap = AssetUtils.loadBitmapFromAsset(this, "background_level_" + levelId + "/bg_unit" + unitSerialId % 6 + ".jpg");
        if (bitmap != null) {
            ((AppCompatImageView) get(R.id.unit_main_select_container)).setImageBitmap(bitmap);
        } else {
            get(R.id.unit_main_select_container).setBackgroundColor(0xffffffff);
        }
        // Creating the selector here keeps it after the lookup of the four role views in doCreate.
        createModeSelector();
    }

    private void createModeSelector() {
        if (!experienceCourse) {
            // The four role views are passed in the same order as the modes: cartoon, song, play,
            // correction.
            modeSelector = new LearnPartnerController(this, new ArrayList<>(Arrays.asList(watchCartoonView, listenSongView, playView, correctSoundView)), Integer.parseInt(levelId), unitId);
        }
    }

    private void onModeSelect(LottieAnimationView view, UnitPlayMode area, LearnPartnerController.AfterEnterAnimation afterAnimation) {
        LogUtil.logInfo(TAG,"lottie onModeSelect");
        // Experience courses never animate; taps are turned back on and nothing starts.
        if (experienceCourse) {
            setBackButtonVisible(true);
            return;
        }
        // A mode whose position is past the next unlocked module is refused, and taps are turned
        // back on so the user can pick again.
        if (area.getAreaPosition() > unitInfo.getNextModule()) {
            ToastUtils.showLong(this, "请先学习上一模块");
            setBackButtonVisible(true);
            return;
        }
        modeSelector.startAnimation(view, afterAnimation, area);
        // The light waves stop once an animation starts; onUnitInfo creates them again on the next
        // resume.
        if (lightWaveController != null) {

            lightWaveController.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume so progress, stars and unlocked modules refresh after returning
        // from a mode.
        model.loadUnitInfo(String.valueOf(unitId), experienceCourse, this);
        // Turns taps back on after the previous launch turned them off.
        setBackButtonVisible(true);
    }

    @Override
    public void onUnitInfo(UnitInfo data) {
        this.unitInfo = data;
        // A next module of 0 or less from the server is treated as 1, so getNextModule() is at
        // least 1 from here on.
        if (unitInfo.getNextModule() <= 0) {
            unitInfo.setNextModule(1);
        }
        get(R.id.btn_study_report).setVisibility(ServiceParams.getParams().isOpenButton() && unitInfo.isDisplayStudyReport() ? View.VISIBLE : View.GONE);
        if (experienceCourse) {
            ((TextView) get(R.id.level_unit)).setText(getString(R.string.mc_experience_course_title));
            ((TextView) get(R.id.unit_title)).setText(getString(R.string.mc_experience_course_day, experienceDay));
        } else {
            // Only formal courses have a partner selector and the course call button.
            modeSelector.initLearnPartnerInfo(unitInfo.getNextModule());
            get(R.id.btn_course_call).setVisibility(View.VISIBLE);
            get(R.id.btn_course_call_tv).setVisibility(View.VISIBLE);
            ((TextView) get(R.id.level_unit)).setText(getString(R.string.mc_unit_mode_select_level_unit_num, levelId, String.valueOf(unitSerialId)));
            ((TextView) get(R.id.unit_title)).setText(unitInfo.getUnitName());
            // Picks the title colour by level, e.g. level "3" reads index 2 of the colour array;
            // 0x00000001 is the fallback when that index has no colour.
            if (TextUtils.isDigitsOnly(levelId)) {
                TypedArray typedArray = getResources().obtainTypedArray(R.array.mc_model_select_title);
                ((TextView) get(R.id.level_unit)).setTextColor(typedArray.getColor(Integer.parseInt(levelId) - 1, 0x00000001));
                ((TextView) get(R.id.unit_title)).setTextColor(typedArray.getColor(Integer.parseInt(levelId) - 1, 0x00000001));
                // TypedArray must be recycled after use.
                typedArray.recycle();
            }
        }
        // Runs on each unit-info response, so the controller is rebuilt with the latest next
        // module.
        createLightWaves();
        GlideUtil.loadImage(this, (ImageView) get(R.id.mc_watch_cartoon), unitInfo.getAnimationIcon(), R.drawable.lib_main_background_default_normal, R.drawable.lib_main_background_default_normal);
        GlideUtil.loadImage(this, (ImageView) get(R.id.mc_listen_song), unitInfo.getSongIcon(), R.drawable.lib_main_background_default_normal, R.drawable.lib_main_background_default_normal);
        // Experience courses pass -1, which shows all three stars full.
        updateStars(experienceCourse ? -1 : unitInfo.getWinBamboo());
    }

    private void createLightWaves() {
        // The four area views and the four wave views are paired by position.
        ArrayList<View> areaViews = new ArrayList<>(Arrays.asList(get(R.id.watch_cartoon_image_view), get(R.id.listen_song_image_view), get(R.id.play_container), get(R.id.btn_correct_pronounce)));
        ArrayList<LottieAnimationView> waveViews = new ArrayList<>(Arrays.asList(
                        get(R.id.light_wave_one),
                        get(R.id.light_wave_two),
                        get(R.id.light_wave_three),
                        get(R.id.light_wave_four)));
        // Stops the old controller before replacing it, because onResume can deliver unit info
        // more than once.
        if (lightWaveController != null) {
            lightWaveController.stop();
        }
        lightWaveController = new LightWaveController(this, areaViews, waveViews, unitInfo.getNextModule());
        lightWaveController.start();
    }

    @Override
    public void onPunchInfo(PunchInfo data) {
        // Called with the response to requestCourseCall.
        new FormalCourseClockInDialog.Builder(this).setPunchInfo(data).create();
    }

    private void updateStars(int starCount) {
        // Values 0 to 3 fill that many stars from the left, -1 fills all three, and any other
        // value leaves the stars as they are.
        switch (starCount) {
            case -1:
                AppCompatImageView star3 = get(R.id.star_first);
                star3.setImageResource(R.drawable.mc_bg_unit_select_star_full);
                star3 = get(R.id.star_second);
                star3.setImageResource(R.drawable.mc_bg_unit_select_star_full);
                star3 = get(R.id.star_third);
                star3.setImageResource(R.drawable.mc_bg_unit_select_star_full);
                break;
            case 0:
                AppCompatImageView star = get(R.id.star_first);
                star.setImageResource(R.drawable.mc_bg_unit_select_star_empty);
                star = get(R.id.star_second);
                star.setImageResource(R.drawable.mc_bg_unit_select_star_empty);
                star = get(R.id.star_third);
                star.setImageResource(R.drawable.mc_bg_unit_select_star_empty);
                break;
            case 1:
                AppCompatImageView star2 = get(R.id.star_first);
                star2.setImageResource(R.drawable.mc_bg_unit_select_star_full);
                star2 = get(R.id.star_second);
                star2.setImageResource(R.drawable.mc_bg_unit_select_star_empty);
                star2 = get(R.id.star_third);
                star2.setImageResource(R.drawable.mc_bg_unit_select_star_empty);
                break;
            case 2:
                AppCompatImageView star1 = get(R.id.star_first);
                star1.setImageResource(R.drawable.mc_bg_unit_select_star_full);
                star1 = get(R.id.star_second);
                star1.setImageResource(R.drawable.mc_bg_unit_select_star_full);
                star1 = get(R.id.star_third);
                star1.setImageResource(R.drawable.mc_bg_unit_select_star_empty);
                break;
            case 3:
                AppCompatImageView star0 = get(R.id.star_first);
                star0.setImageResource(R.drawable.mc_bg_unit_select_star_full);
                star0 = get(R.id.star_second);
                star0.setImageResource(R.drawable.mc_bg_unit_select_star_full);
                star0 = get(R.id.star_third);
                star0.setImageResource(R.drawable.mc_bg_unit_select_star_full);
                break;
            default:
                break;
        }
    }

    @Override
    protected void screenOffCallback() {
        // Audio is released when the screen turns off and again in finish, so sounds stop when the
        // user leaves.
        MusicPlayer.getInstance().release();
    }

    @Override
    public void finish() {
        MusicPlayer.getInstance().release();
        super.finish();
    }

    private void setBackButtonVisible(boolean visible) {
        // clickEnable gates taps on the child views; the back view is added as a filter view each
        // time.
        rootLayout.clickEnable = visible;
        rootLayout.addFilterViews(get(R.id.back));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null in experience courses, where no selector was created.
        if (modeSelector != null) {
            modeSelector.onDestroy();
        }
    }

}
