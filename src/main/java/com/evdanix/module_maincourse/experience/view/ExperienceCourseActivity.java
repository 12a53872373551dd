/*
 * Shows the multi-day experience course screen. On create it binds views and asks the presenter
 * for the course list, and the presenter calls back into showCourseInfo, showWechatDialog or
 * showPunchShare. showCourseInfo stores the list and isFree, and later day clicks and the punch-in
 * summary depend on both. It then renders either a fixed three-day layout or a horizontal list
 * when there are more than three days. Day clicks record first visits in the "share_user_data"
 * preferences under keys tied to the user id and isFree, and the presenter reads that counter
 * back.
 */
package com.evdanix.module_maincourse.experience.view;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.storage.PreferenceStore;
import com.evdanix.module_library.storage.PreferenceStoreCache;
import com.evdanix.module_library.utils.GlideUtil;
import com.evdanix.module_library.utils.openMouthUtil.OpenMouthRecorderKt;
import com.evdanix.module_library.utils.ToastUtils;
import com.evdanix.module_library.utils.UserInfoStore;
import com.evdanix.module_library.widget.FeedbackImageView;
import com.evdanix.module_library.widget.TypefaceTextView;
import com.evdanix.module_maincourse.R;
import com.evdanix.module_maincourse.Unit.UnitSelect.view.UnitModeSelectActivity;
import com.evdanix.module_maincourse.Unit.WatchCartoons.view.WatchCartoonsActivity;
import com.evdanix.module_maincourse.experience.adapter.ExperienceCourseAdapter;
import com.evdanix.module_maincourse.experience.bean.ExperienceCourseBean;
import com.evdanix.module_maincourse.experience.bean.ExperienceCourseInfo;
import com.evdanix.module_maincourse.experience.bean.PunchShareInfo;
import com.evdanix.module_maincourse.experience.bean.ShowDto;
import com.evdanix.module_maincourse.experience.presenter.ExperienceCoursePresenter;
import com.evdanix.module_maincourse.experience.presenter.contract.ExperienceView;
import com.evdanix.module_maincourse.experience.widget.dialog.GetExperienceCourseDialog;
import com.evdanix.module_maincourse.view.ExperienceCourseClockInDialog;

import java.util.List;

/**
 * N天体验课页面
 */
public class ExperienceCourseActivity extends APresenter<ExperienceCoursePresenter> implements ExperienceView {

    AppCompatImageView learnDay1Image, picDay1Image, learnDay2Image, picDay2Image, learnDay3Image, picDay3Image;
    TypefaceTextView unitNumDay1Text, unitNumDay2Text, unitNumDay3Text;
    FeedbackImageView punchInButton, askButton;
    RecyclerView courseList;

    /**
     * Null until showCourseInfo runs; onDayClicked checks for this, and showPunchShare assumes it
     * is set.
     */
    private List<ExperienceCourseBean> courseBeans;
    private ExperienceCourseAdapter adapter;
    /**
     * Taken from the first course entry; it selects which preference keys record progress, so free
     * and paid runs stay apart.
     */
    private boolean isFree = false;

    @Override
    protected ModelProvider<ExperienceCoursePresenter> setModel() {
        return new ModelProvider<ExperienceCoursePresenter>() {
            @Override
            public Class<? extends ExperienceCoursePresenter> getModelClass() {
                return ExperienceCoursePresenter.class;
            }

            @Override
            public int getRootLayoutId() {
                return R.layout.mc_activity_experience_course;
            }
        };
    }

    @Override
    protected void doCreate() {
        bindViews();
        loadData();

        setOnClickListener(this, R.id.experience_img_back, R.id.experience_course_ask, R.id.experience_course_punch_in
                , R.id.experience_img_isLearn_day1, R.id.experience_img_isLearn_day2, R.id.experience_img_isLearn_day3);
    }

    private void bindViews() {
        learnDay1Image = get(R.id.experience_img_isLearn_day1);
        picDay1Image = get(R.id.experience_img_pic_day1);
        unitNumDay1Text = get(R.id.experience_txt_unit_num_day1);
        learnDay2Image = get(R.id.experience_img_isLearn_day2);
        picDay2Image = get(R.id.experience_img_pic_day2);
        unitNumDay2Text = get(R.id.experience_txt_unit_num_day2);
        learnDay3Image = get(R.id.experience_img_isLearn_day3);
        picDay3Image = get(R.id.experience_img_pic_day3);
        unitNumDay3Text = get(R.id.experience_txt_unit_num_day3);
        punchInButton = get(R.id.experience_course_punch_in);
        askButton = get(R.id.experience_course_ask);
        courseList = get(R.id.experience_course_list);

        // The day buttons stay disabled until unlockDay enables those whose course entry is open.
        learnDay1Image.setEnabled(false);
        learnDay2Image.setEnabled(false);
        learnDay3Image.setEnabled(false);
    }

    private void loadData() {
        model.loadCourseInfo();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Clicks rejected by the base class's access check are dropped after the base handling has
        // already run.
        if (!checkClickAccess()) {
            return;
        }

        if (v.getId() == R.id.experience_course_ask) {
            model.loadWechatId();
        } else if (v.getId() == R.id.experience_course_punch_in) {
            model.loadPunchShare();
        } else if (v.getId() == R.id.experience_img_isLearn_day1) {
            onDayClicked(0);
        } else if (v.getId() == R.id.experience_img_isLearn_day2) {
            onDayClicked(1);
        } else if (v.getId() == R.id.experience_img_isLearn_day3) {
            onDayClicked(2);
        } else if (v.getId() == R.id.experience_img_back) {
            finish();
        }

    }

    @Override
    public void showWechatDialog(String wechatId) {
        GetExperienceCourseDialog dialog = new GetExperienceCourseDialog(this);
        dialog.show();
        dialog.setWxId(wechatId);
    }

    @Override
    public void showPunchShare(PunchShareInfo result) {
        // learnedDays counts distinct days first opened, and the loop credits the first
        // learnedDays entries in list order. For example, with learnedDays 2 and song counts 3, 4
        // and 5, todayTotalSongNum is 7.
        int learnedDays = model.getLearnedDays(isFree);
        int index = 1;
        int todayTotalSongNum = 0;
        int todayTotalWordSentenceNum = 0;
        for (ExperienceCourseBean bean : courseBeans) {
            if (index <= learnedDays) {
                todayTotalSongNum += bean.getSongNum();
                todayTotalWordSentenceNum += bean.getWordAndSentenceNum();
            }
            index++;
        }
        result.setTodayTotalSongNum(todayTotalSongNum);
        result.setTodayTotalWordSentenceNum(todayTotalWordSentenceNum);
        result.setTodayOpenMouthNum(OpenMouthRecorderKt.getExperienceCourseOpenTime());
        result.setLearnedDay(learnedDays);
        new ExperienceCourseClockInDialog.Builder(this).setPunchInfo(result).create();
    }

    @Override
    public void showCourseInfo(ExperienceCourseInfo courseInfo) {
        courseBeans = courseInfo.getExperienceClassDtos();
        // Assumes at least one entry, since get(0) throws on an empty list; the first entry's flag
        // applies to the whole course.
        this.isFree = courseBeans.get(0).getIsFree() == 1;
        showActionButtons(courseInfo.getShowDto());

        // More than three days use the scrolling list; up to three use the fixed layout, which
        // only has views for days 1 to 3.
        if (courseBeans.size() > 3) {
            setupAdapter(isFree);
        } else {
            showCourseItems();
        }

    }

    private void showCourseItems() {
        get(R.id.experience_course_group).setVisibility(View.VISIBLE);

        fadeIn(get(R.id.experience_img_slider1));
        fadeIn(get(R.id.experience_img_slider2));
        for (int i = 0; i < courseBeans.size(); i++) {
            ExperienceCourseBean bean = courseBeans.get(i);
            if (bean.getIsOpen() == 1) {
                unlockDay(i);
            }

            // Index 0 and any unmatched index use the day-1 image; this path only runs for three
            // or fewer entries, so indices stay 0 to 2.
            AppCompatImageView view = picDay1Image;
            if (i == 1) {
                view = picDay2Image;
            } else if (i == 2) {
                view = picDay3Image;
            }

            // The same default drawable is passed for both fallback image arguments.
            GlideUtil.loadImage(this, view, bean.getImg(), R.drawable.lib_main_background_default_normal, R.drawable.lib_main_background_default_normal);
        }
    }

    private void setupAdapter(boolean isFree) {
        courseList.setVisibility(View.VISIBLE);
        // The adapter and layout manager are built once. Later course loads only swap the items,
        // so the isFree given at creation is kept.
        if (adapter == null) {
            adapter = new ExperienceCourseAdapter(this, courseBeans, isFree);
            // Item positions from the list go through the same onDayClicked path as the fixed day
            // buttons.
            adapter.setOnItemClickListener(position -> onDayClicked((int) position));
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            courseList.setLayoutManager(manager);
            courseList.setAdapter(adapter);
        } else {
            adapter.setItems(courseBeans);
            adapter.notifyDataSetChanged();
        }
    }

    private void showActionButtons(ShowDto showDto) {
        // A flag of 1 shows a button, and nothing here hides one again, so a later load with the
        // flag at 0 leaves it visible.
        if (showDto.isClock() == 1) {
            punchInButton.setVisibility(View.VISIBLE);
        }

        if (showDto.isCounselingCourse() == 1) {
            askButton.setVisibility(View.VISIBLE);
        }
    }

    private void unlockDay(int index) {
        // Indices outside 0 to 2 fall through and change nothing.
        switch (index) {
            case 0:
                learnDay1Image.setEnabled(true);
                learnDay1Image.setImageResource(R.drawable.mc_play_unit_unlock_bg);

                picDay1Image.setBackgroundResource(R.drawable.mc_unit_head_study_bg);

                // Clears every compound drawable on the day's unit label once the day is unlocked.
                unitNumDay1Text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
            case 1:
                learnDay2Image.setEnabled(true);
                learnDay2Image.setImageResource(R.drawable.mc_play_unit_unlock_bg);

                picDay2Image.setBackgroundResource(R.drawable.mc_unit_head_study_bg);

                unitNumDay2Text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
            case 2:
                learnDay3Image.setEnabled(true);
                learnDay3Image.setImageResource(R.drawable.mc_play_unit_unlock_bg);

                picDay3Image.setBackgroundResource(R.drawable.mc_unit_head_study_bg);

                unitNumDay3Text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
        }
    }

    /**
     * 点击某天课程：首次进入看动画页面，之后进入单元模式选择页面
     */
    private void onDayClicked(int position) {
        // Clicks that arrive before the course list has loaded are ignored.
        if (courseBeans == null) {
            return;
        }
        // A closed day shows the server's message if there is one and opens nothing; it is not
        // recorded as learned.
        if (courseBeans.get(position).getIsOpen() == 0) {
            if (!TextUtils.isEmpty(courseBeans.get(position).getMessage())) {
                ToastUtils.showLong(this, courseBeans.get(position).getMessage());
            }
            return;
        }
        // Study time is reported for every opened day, first visit or not, before any screen
        // starts.
        model.submitLearnTime();
        ExperienceCourseBean clickedBean = courseBeans.get(position);
        // The last day has no successor, so it passes itself: with three days, position 2 gives
        // nextBean at index 2.
        ExperienceCourseBean nextBean = courseBeans.get(Math.min(position + 1, courseBeans.size() - 1));

        PreferenceStore prefData = PreferenceStoreCache.get("share_user_data");

        // 按天记录是否学过，并累计已学天数
        String expericeCourseLearnDayKey = "experience_learned_day" + UserInfoStore.getUserId() + isFree;
        // Each day has its own flag at base key plus position, e.g. "...true1" for day 2. The
        // counter under the bare base key rises only when a flag goes from 0 to 1, so repeat
        // visits don't inflate it.
        if (prefData.getInt(expericeCourseLearnDayKey + position, 0) == 0) {
            prefData.put(expericeCourseLearnDayKey + position, 1);
            // Day numbers passed on are 1-based, so position 0 is sent as day 1.
            WatchCartoonsActivity.startWatchCartoons(this, clickedBean.getId(), true
                    , String.valueOf(clickedBean.getLevelSerialNumber())
                    , clickedBean.getUnitSerialNumber(), String.valueOf(nextBean.getUnitSerialNumber())
                    , true, position + 1, false);
            // Both the flag and the counter are written and then applied together; getLearnedDays
            // reads this counter for the punch-in summary.
            prefData.put(expericeCourseLearnDayKey, prefData.getInt(expericeCourseLearnDayKey, 0) + 1);
            prefData.apply();
        } else {
            // Later visits skip the cartoon and open unit mode selection, which takes the level
            // and next-unit arguments in a different order.
            UnitModeSelectActivity.launch(this, clickedBean.getId(), clickedBean.getUnitSerialNumber()
                    , String.valueOf(nextBean.getUnitSerialNumber()), String.valueOf(clickedBean.getLevelSerialNumber())
                    , true, position + 1);
        }
    }


    private void fadeIn(View v) {
        // Fades the view from fully transparent to opaque over 700 ms; the view is made visible in
        // the same call, so the animation shows it appearing.
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(700);
        v.startAnimation(animation);
        v.setVisibility(View.VISIBLE);
    }
}
