/*
 * Shows a study summary, made of the baby's avatar and counts of units, words, songs and
 * sentences, and links to the course, problem and song collection screens. The counts come from a
 * StudyDetailBean parcelled into the launching intent under "StudyDetailBean"; when it is absent
 * the number views keep their layout text. Each collection is opened through periodMultiClick,
 * while the back button goes through the ordinary onClick path.
 */
package com.evdanix.module_user.parentcenter.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.utils.GlideUtil;
import com.evdanix.module_library.utils.ScreenUtils;
import com.evdanix.module_library.utils.UserInfoStore;
import com.evdanix.module_library.widget.TypefaceTextView;
import com.evdanix.module_user.R;
import com.evdanix.module_user.parentcenter.Bean.StudyDetailBean;
import com.evdanix.module_user.parentcenter.contract.ParentCenterModuleInit;

import io.reactivex.functions.Consumer;

public class StudyDetailActivity extends APresenter<ParentCenterModuleInit> {

    /**
     * Read from the intent in doCreate before showData runs; may be null.
     */
    private StudyDetailBean bean;

    private AppCompatImageView courseImage;
    private AppCompatImageView problemImage;
    private AppCompatImageView songImage;
    private TypefaceTextView courseCollectionText;
    private TypefaceTextView problemSetText;
    private TypefaceTextView mySongText;
    private AppCompatTextView unitNumText;
    private AppCompatTextView wordsNumText;
    private AppCompatTextView songsNumText;
    private AppCompatTextView sentenceNumText;

    @Override
    protected ModelProvider<ParentCenterModuleInit> setModel() {
        return new ModelProvider<ParentCenterModuleInit>() {
            @Override
            public Class<? extends ParentCenterModuleInit> getModelClass() {
                return ParentCenterModuleInit.class;
            }

            @Override
            public int getRootLayoutId() {
                return R.layout.user_activity_study_detail;
            }
        };
    }

    @Override
    protected void doCreate() {
        // Fits the container using this screen's own background image.
        ScreenUtils.fitContainer(findViewById(R.id.container), R.mipmap.lib_bg_study_detail);
        initViews();
        // Must come after initViews and before showData, which reads it into the views initViews
        // looked up.
        bean = getIntent().getParcelableExtra("StudyDetailBean");
        showData();
        bindCollectionClicks();
    }

    private void initViews() {
        ImageView avatarView = get(R.id.pc_baby_avatar);
        courseImage = get(R.id.pc_study_detail_course);
        problemImage = get(R.id.pc_study_detail_problem);
        songImage = get(R.id.pc_study_detail_song);
        courseCollectionText = get(R.id.pc_study_detail_course_collection);
        problemSetText = get(R.id.pc_study_detail_problem_set);
        mySongText = get(R.id.pc_study_detail_my_song);
        unitNumText = get(R.id.pc_study_course_number);
        wordsNumText = get(R.id.pc_study_word_number);
        songsNumText = get(R.id.pc_study_children_song_number);
        sentenceNumText = get(R.id.pc_study_sentence_number);
        setOnClickListener(this,
                R.id.pc_study_detail_back,
                R.id.pc_study_detail_course_collection,
                R.id.pc_study_detail_my_song,
                R.id.pc_study_detail_problem_set);
        // The avatar source comes from UserInfoStore and is loaded through GlideUtil.
        GlideUtil.loadAvatar(this, avatarView, UserInfoStore.getBabyImg());
    }

    private void showData() {
        if (bean != null) {
            // String.valueOf makes setText take the number as text rather than as a resource id.
            unitNumText.setText(String.valueOf(bean.getUnitNum()));
            wordsNumText.setText(String.valueOf(bean.getWordsNum()));
            songsNumText.setText(String.valueOf(bean.getSongsNum()));
            sentenceNumText.setText(String.valueOf(bean.getSentenceNum()));
        }
    }

    private void bindCollectionClicks() {
        // image and label of each entry open the same collection page
        periodMultiClick(new Consumer() {
            @Override
            public void accept(Object v) {
                // The raw Consumer receives an Object, which is cast back to the clicked View.
                openCourseCollection((View) v);
            }
            public void openCourseCollection(View v) {
                openActivity(CourseCollectionActivity.class);
            }
        }, courseImage, courseCollectionText);
        periodMultiClick(new Consumer() {
            @Override
            public void accept(Object v) {
                openProblemCollection((View) v);
            }
            public void openProblemCollection(View v) {
                openActivity(ProblemCollectionActivity.class);
            }
        }, problemImage, problemSetText);
        periodMultiClick(new Consumer() {
            @Override
            public void accept(Object v) {
                openSongCollection((View) v);
            }
            public void openSongCollection(View v) {
                openActivity(SongCollectionActivity.class);
            }
        }, songImage, mySongText);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pc_study_detail_back) {
            onBackPressed();
        }
    }

    /**
     * A plain explicit intent with no extras; each collection screen loads its own data.
     */
    private void openActivity(Class clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
    }
}
