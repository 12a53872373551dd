/*
 * Shows a unit's game entrance with practice, dubbing, treasure and picture-puzzle choices, using
 * unit and level extras read once in doCreate. Practice, dubbing and treasure first pass a network
 * check and a request for audio and storage permissions, then launch their screens with the same
 * unit context. The puzzle choice asks the presenter for a picture; onPuzzlePic caches it in
 * preferences per user and level and falls back to that cache when no data comes back. onResume
 * keeps requesting puzzle state until onToggle reports a new picture, and going back reopens unit
 * mode selection unless the screen was entered from the collection.
 */
package com.evdanix.module_maincourse.kidsPlay.view.activity;

import android.content.Intent;
import android.view.View;

import com.evdanix.module_library.application.RouterT;
import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.storage.PreferenceStoreCache;
import com.evdanix.module_library.utils.ActivityIntents;
import com.evdanix.module_library.utils.ToastUtils;
import com.evdanix.module_library.utils.UserInfoStore;
import com.evdanix.module_maincourse.R;
import com.evdanix.module_maincourse.kidsPlay.bean.PuzzlePicBean;
import com.evdanix.module_maincourse.kidsPlay.presenter.PuzzlePresenter;
import com.evdanix.module_maincourse.kidsPlay.view.activity.play.TreasureView;
import com.evdanix.module_maincourse.kidsPlay.view.activity.treasure.TreasureLoadingActivity;

/**
 * 游戏入口
 */
public class EntranceActivity extends APresenter<PuzzlePresenter> implements TreasureView{
    /**
     * 单元id
     */
    private int unitId;
    /**
     * 阶段等级
     */
    private int level;
    /**
     * 单元顺序id
     */
    private int unitSerialId;
    /**
     * 是否从收藏进入
     */
    private boolean fromCollection;
    /**
     * 体验课标志
     */
    private boolean experienceCourse;
    /**
     * Carried unchanged to the unit mode selection page on back; it is -1 when the extra is
     * absent.
     */
    private int experienceDay;
    /**
     * 拼图有无新图片
     */
    private boolean picPuzzleState = false;

    @Override
    protected ModelProvider<PuzzlePresenter> setModel() {
        return new ModelProvider<PuzzlePresenter>() {

            @Override
            public Class<? extends PuzzlePresenter> getModelClass() {
                return PuzzlePresenter.class;
            }

            @Override
            public int getRootLayoutId() {
                return R.layout.mc_kp_activity_entrance;
            }
        };
    }

    @Override
    protected void doCreate() {
        // Missing extras default to -1 or false, so later requests and launches receive -1 ids
        // rather than failing here.
        if (getIntent() != null) {
            unitId = getIntent().getIntExtra("key_unit_id", -1);
            level = getIntent().getIntExtra("key_level", -1);
            unitSerialId = getIntent().getIntExtra("key_unit_serial_id", -1);
            fromCollection = getIntent().getBooleanExtra("fromCollection", false);
            experienceCourse = getIntent().getBooleanExtra("experienceCourse", false);
            experienceDay = getIntent().getIntExtra("experience_day", -1);
        }
        // Experience courses hide the puzzle entry, and onResume likewise skips the puzzle-state
        // request for them.
        if (experienceCourse) {
            get(R.id.pic_puzzle_area).setVisibility(View.INVISIBLE);
        }
        setOnClickListener(this, R.id.practice, R.id.dubbing, R.id.treasure, R.id.pic_puzzle_area, R.id.kp_back);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 每次回到前台时检查是否有拼图新图片
        if (!experienceCourse && !picPuzzleState) {
            // Requests stop once onToggle has set picPuzzleState to true, and start again only if
            // a later onToggle sets it back to false.
            model.loadPuzzleState(unitId);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks rejected by checkClickAccess are dropped before any branch is chosen.
        if (!checkClickAccess()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.kp_back) {
            onBackPressed();
        } else if(id == R.id.practice || id == R.id.dubbing || id == R.id.treasure){
            checkPermissionAndStart(id);
        } else if(id == R.id.pic_puzzle_area){
            model.loadPuzzlePic(level, experienceCourse);
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass call finishes this screen first, and the mode selection page is then
        // started as a new activity; when entered from the collection, back only closes.
        super.onBackPressed();
        if (!fromCollection) {
            openUnitModeSelect();
        }
    }

    /**
     * 返回时跳到单元模式选择页
     */
    private void openUnitModeSelect() {
        Intent intent = new Intent(this, RouterT.getClassByTag("UnitModeSelectActivity"));
        intent.putExtra("key_unit_id", unitId);
        // Level is sent as a String under key_level_id, not the incoming key_level, so the
        // receiving page must read it as a string.
        intent.putExtra("key_level_id", String.valueOf(level));
        intent.putExtra("key_unit_serial_id", unitSerialId);
        intent.putExtra("experienceCourse", experienceCourse);
        intent.putExtra("experience_day", experienceDay);
        startActivity(intent);
    }

    /**
     * 检查网络及录音,读写存储权限,再跳转
     */
    private void checkPermissionAndStart(int viewId) {
        // When the network check returns true, the method stops before any permission is
        // requested.
        if (checkIfNoNetWithToast()) {
            return;
        }
        obtainPermission(granted -> startSelectedModule(viewId, granted),
                "android.permission.RECORD_AUDIO",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE");
    }

    private void startSelectedModule(int viewId, Boolean granted) {
        // When granted is false, nothing is launched and no message is shown here.
        if (granted) {
            if (viewId == R.id.practice) {
                ActivityIntents.PracticeLauncher
                        .launch(this, unitId, fromCollection, level, experienceCourse);
            } else if (viewId == R.id.dubbing) {
                DubListActivity.start(this, unitId, level, experienceCourse, fromCollection);
            } else if (viewId == R.id.treasure) {
                TreasureLoadingActivity.start(this, unitId, level, experienceCourse, fromCollection);
            }
        }
    }

    @Override
    public void onPuzzlePic(PuzzlePicBean data) {
        if (data != null) {
            // 获取到数据且有拼图
            if (data.getImage() != null){
                // The image is stored before launching so that a later null response can reuse it;
                // the key joins user id and level directly, e.g. user 12 and level 3 give
                // "puzzle_pic_level_123".
                PreferenceStoreCache.get("sp_kp_treasure").put("puzzle_pic_level_" + UserInfoStore.getUserId() + level, data.getImage()).apply();
                PicPuzzleActivity.start(this, data.getImage(), level);
            }else {
                // Data without an image means this level has no puzzle, and the cache is not
                // consulted in that case.
                ToastUtils.showLong(this, getString(R.string.mc_kp_no_puzzle));
            }
        } else {
            // 没有数据时读取缓存
            String cacheData = PreferenceStoreCache.get("sp_kp_treasure").getString("puzzle_pic_level_" + UserInfoStore.getUserId() + level, null);
            // 是否有缓存数据
            if (cacheData != null){
                // The cached string is launched exactly as if it had just been fetched.
                PicPuzzleActivity.start(this, cacheData, level);
            }else {
                ToastUtils.showLong(this, getString(R.string.mc_kp_wrong_question_data));
            }
        }
    }

    @Override
    public void onToggle(boolean isShowPuzzleState) {
        // This flag decides whether onResume requests the state again, and the badge shows it.
        picPuzzleState = isShowPuzzleState;
        get(R.id.pic_puzzle_state).setVisibility(isShowPuzzleState ? View.VISIBLE : View.INVISIBLE);
    }
}
