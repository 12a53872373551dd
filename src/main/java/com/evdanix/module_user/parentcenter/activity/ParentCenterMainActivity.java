/*
 * Parent center home showing the child's name and avatar, study stats and a message badge. It also
 * links to the profile, study detail, teacher contact, settings, help, message and eye-protection
 * screens. Stats are requested from the model in every onResume and come back through the
 * ParentCenterView callbacks, which keep the last StudyDetailBean for the detail screen. Name and
 * avatar are first filled from UserInfoStore, then refreshed whenever UserInfoBus publishes a user
 * with a non-empty token.
 */
package com.evdanix.module_user.parentcenter.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.evdanix.module_library.analytics.UmengEventTracker;
import com.evdanix.module_library.application.RouterT;
import com.evdanix.module_library.bean.UserInfo;
import com.evdanix.module_library.i.UserInfoBus;
import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.support.media.MusicPlayer;
import com.evdanix.module_library.utils.GlideUtil;
import com.evdanix.module_library.utils.ScreenUtils;
import com.evdanix.module_library.utils.UserInfoStore;
import com.evdanix.module_user.R;
import com.evdanix.module_user.message.message.view.MessageListActivity;
import com.evdanix.module_user.parentcenter.Bean.MessageCount;
import com.evdanix.module_user.parentcenter.Bean.StudyDetailBean;
import com.evdanix.module_user.parentcenter.Bean.TeacherContactBean;
import com.evdanix.module_user.parentcenter.contract.ParentCenterPresenter;
import com.evdanix.module_user.parentcenter.contract2.ParentCenterView;
import com.evdanix.module_user.parentcenter.dialog.ContactTeacherDialogView;

import io.reactivex.functions.Consumer;

public class ParentCenterMainActivity extends APresenter<ParentCenterPresenter> implements ParentCenterView {
    /**
     * 设置
     */
    private ImageView settingView;
    /**
     * 联系老师
     */
    private ImageView contactTeacherView;
    /**
     * 帮助与反馈
     */
    private ImageView helpView;


    /**
     * 孩子名字
     */
    private TextView babyNameView;
    /**
     * 更改孩子名字
     */
    private ImageView nameEditView;
    /**
     * 孩子头像
     */
    private ImageView avatarView;

    /**
     * 学习天数
     */
    private AppCompatTextView studyDaysView;
    /**
     * 学习小时数
     */
    private AppCompatTextView studyHoursView;
    /**
     * 学习星星数
     */
    private AppCompatTextView studyStarsView;
    /**
     * 学习金币数
     */
    private AppCompatTextView starCoinView;
    /**
     * 学习详情按钮
     */
    private AppCompatTextView studyDetailView;
    @Override
    protected ModelProvider<ParentCenterPresenter> setModel() {
        return new ModelProvider<ParentCenterPresenter>() {
            @Override
            public Class<? extends ParentCenterPresenter> getModelClass() {
                return ParentCenterPresenter.class;
            }

            @Override
            public int getRootLayoutId() {
                return R.layout.user_activity_main;
            }
        };
    }

    @Override
    protected void doCreate() {
        // Fits the container using the parent-center background image.
        ScreenUtils.fitContainer(findViewById(R.id.container), R.mipmap.lib_bg_pc);
        initViews();
        bindClicks();
        observeUserInfo();
    }


    @Override
    protected void onResume() {
        // Runs on every resume, so the figures are fetched again each time the user comes back
        // from a child screen.
        requestData();
        super.onResume();
    }

    private void initViews() {
        babyNameView = (TextView) get(R.id.pc_baby_name);
        avatarView = (ImageView) get(R.id.pc_baby_avatar);
        nameEditView = (ImageView) get(R.id.pc_baby_name_edit);
        studyDetailView = (AppCompatTextView) get(R.id.pc_study_detail);
        contactTeacherView = (ImageView) get(R.id.pc_contact_teacher);
        settingView = (ImageView) get(R.id.pc_personal_setting);
        helpView = (ImageView) get(R.id.pc_help_feedback);
        studyDaysView = (AppCompatTextView) get(R.id.pc_study_days_number);
        studyHoursView = (AppCompatTextView) get(R.id.pc_study_hours_number);
        studyStarsView = (AppCompatTextView) get(R.id.pc_study_stars_number);
        starCoinView = (AppCompatTextView) get(R.id.pc_star_coin);

                // Initial header text comes from stored values, and observeUserInfo may overwrite
                // it later.
                String babyName = UserInfoStore.getBabyName() + getString(R.string.user_star_baby);
        babyNameView.setText(babyName);
        GlideUtil.loadAvatar(this, avatarView, UserInfoStore.getBabyImg());
    }

    private void bindClicks() {
        // Name, edit icon and avatar share one handler that opens the profile page.
        periodMultiClick(new Consumer<View>() {
            @Override
            public void accept(View view) {
                openProfile();
            }
        }, babyNameView, nameEditView, avatarView);
        periodClick(studyDetailView, 2000, new Consumer<View>() {
            @Override
            public void accept(View view) {
                openStudyDetail();
            }
        });
        periodClick(contactTeacherView, 1000, new Consumer<View>() {
            @Override
            public void accept(View view) {
                // Only starts the fetch; the result arrives through showTeacherContact.
                model.loadTeacherContact();
            }
        });
        periodClick(settingView, 1500, new Consumer<View>() {
            @Override
            public void accept(View view) {
                openPage(PersonalSettingActivity.class);
            }
        });
        periodClick(helpView, 1500, new Consumer<View>() {
            @Override
            public void accept(View view) {
                openPage(FeedBackActivity.class);
            }
        });
        // Back, message and eye-protect buttons are handled in onClick rather than through
        // periodClick.
        setOnClickListener(this, R.id.pc_back, R.id.tv_message,R.id.tv_eye_protect);
    }

    private void requestData() {
            model.loadHomeData();
    }

    private void observeUserInfo() {
        UserInfoBus.getInstance().subscribe(this, new Consumer<UserInfo>() {
            @Override
            public void accept(UserInfo obj) {
                UserInfo info = (UserInfo) obj;
                onUserInfo(info);

            }

            public void onUserInfo(UserInfo info) {
                // Only a user with a non-empty token updates the header; an empty token leaves the
                // previous name and avatar in place.
                if (!"".equals(info.getToken())) {
                    String babyName = info.getBabyName() + getString(R.string.user_star_baby);
                    babyNameView.setText(babyName);
                    GlideUtil.loadAvatar(ParentCenterMainActivity.this,
                            avatarView, info.getBabyImg());
                }
            }
        });

    }

    /**
     * 去掉无用的后缀
     */
    private String trimFloat(float sourceNum) {
        // Drops a ".0" suffix: 3.0f prints as "3.0" and becomes "3", while 2.5f stays "2.5". A
        // value printed in exponent form such as "1.0E10" splits into three parts and is returned
        // unchanged.
        String num = String.valueOf(sourceNum);
        String[] numbers = num.split("\\.");
        return (numbers.length == 2 && "0".equals(numbers[1])) ? numbers[0] : num;

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pc_back) {
            onBackPressed();
        } else if (id == R.id.tv_message) {
            UmengEventTracker.track(this,"homepage_to_message_click_android");
            // Plays a sound through MusicPlayer before opening the message list.
            MusicPlayer.getInstance().play(ParentCenterMainActivity.this,"a1_v33");
            startActivity(new Intent(this,MessageListActivity.class));
        }else if (id == R.id.tv_eye_protect){
            UmengEventTracker.track(this,"homepage_to_eye_protect_click_android");
            startActivity(new Intent(this,EyeProtectSettingActivity.class));
        }
    }

    private void openPage(Class pageClass) {
        Intent intent = new Intent(this, pageClass);
        startActivity(intent);
    }

    /**
     * Last study detail received. It stays null until showStudyDetail gets data, and is passed as
     * an extra so the detail screen shows the same figures.
     */
    private StudyDetailBean studyDetail;
    private void openStudyDetail() {
        Intent intent = new Intent(this, StudyDetailActivity.class);
        intent.putExtra("StudyDetailBean",studyDetail);
        startActivity(intent);
    }

    private void openProfile() {
        Intent intent = new Intent(this, RouterT.getClassByTag("LoginProfileActivity"));
        intent.putExtra("key_login_or_center", "center");
        startActivity(intent);
    }

    @Override
    public void showStudyDetail(StudyDetailBean info) {
        // Days and stars are printed as plain numbers, hours through trimFloat, and star coins
        // after a prefix string; a null info leaves the previous values on screen.
        if (info != null) {
            this.studyDetail = info;
            studyDaysView.setText(String.valueOf(info.getStudyDays()));
            studyHoursView.setText(trimFloat(info.getStudyHours()));
            studyStarsView.setText(String.valueOf(info.getBamboos()));
            String star_coin = getString(R.string.user_number_star_coin) + String.valueOf(info.getStarCoins());
            starCoinView.setText(star_coin);
        }

    }
    private ContactTeacherDialogView contactDialog;
    @Override
    public void showTeacherContact(TeacherContactBean data) {
        if (data != null) {
            // A new dialog is built for each non-null result.
            contactDialog = new ContactTeacherDialogView(this);
        }
        contactDialog.showContact(data);
    }

    @Override
    public void showMessageCount(MessageCount count) {
        // Uses the badge drawable when the count is above zero and the plain icon otherwise.
        if (count.getCount() > 0) {
            get(R.id.tv_message).setBackgroundResource(R.drawable.user_message_pot);
        } else {
            get(R.id.tv_message).setBackgroundResource(R.drawable.user_message);
        }
    }

    /**
     * An opened notification switches the message icon to its badge drawable without asking for
     * the count.
     */
    @Override
    protected void notificationOpenedCallback() {
        get(R.id.tv_message).setBackgroundResource(R.drawable.user_message_pot);
    }

}
