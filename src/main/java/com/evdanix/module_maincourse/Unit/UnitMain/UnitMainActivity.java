/*
 * Shows one course level as three horizontal lists stacked for parallax: a background strip, a
 * block strip, and the clickable unit list, whose scrolling drives the other two. doCreate reads
 * the level id, builds the lists in setupContent and may start a cloud opening animation. Each
 * onResume asks the presenter for the level's units, and showUnits fills the adapter, adds an
 * experience-course header or a next-level footer, sets the parallax ratio and scrolls to the unit
 * being learned. Back presses play a cloud closing animation that ends by opening the main screen
 * and finishing this one.
 */
package com.evdanix.module_maincourse.Unit.UnitMain;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.evdanix.module_library.analytics.UmengEventTracker;
import com.evdanix.module_library.application.RouterT;
import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_library.support.media.MusicPlayer;
import com.evdanix.module_library.utils.UserInfoStore;
import com.evdanix.module_library.widget.HeaderFooterRecyclerView;
import com.evdanix.module_library.widget.StarKidsConstraintLayout;
import com.evdanix.module_maincourse.R;
import com.evdanix.module_maincourse.Unit.PictureAndCardSelect.PictureAndCardSelectActivity;
import com.evdanix.module_maincourse.Unit.UnitMain.adapter.UnitImageAdapter;
import com.evdanix.module_maincourse.Unit.UnitMain.adapter.UnitMainAdapter;
import com.evdanix.module_maincourse.Unit.UnitMain.bean.LevelUnitBean;
import com.evdanix.module_maincourse.Unit.UnitMain.presenter.UnitPresenter;
import com.evdanix.module_maincourse.Unit.UnitMain.unitres.UnitImageHelper;

public class UnitMainActivity extends APresenter<UnitPresenter>  {

    /**
     * Width in pixels of one background tile once its image is scaled to the screen height; set in
     * setupContent and used by both image strips and the parallax ratio.
     */
    private int bgImageWidth = 0;
    RecyclerView blockRecycler;
    RecyclerView bgRecycler;
    HeaderFooterRecyclerView unitRecycler;
    private int levelId;
    private UnitMainAdapter unitAdapter;
    private int screenWidth = 0;
    private int screenHeight;
    private UnitImageHelper unitHelper;
    private boolean exiting = false;
    private int startPadding;
    /**
     * True until the first scroll to the learning unit, which jumps there; later scrolls animate.
     */
    private boolean needsInitialScroll=true;
    StarKidsConstraintLayout rootLayout;
    private LottieAnimationView cloudOpenAnim;
    private LottieAnimationView cloudCloseAnim;
    /**
     * True while the enter animation runs; onBackPressed ignores presses until its end listener
     * clears it.
     */
    private boolean showTransformAnim;
    /**
     * Pixels the background strip moves per pixel of unit-list scroll; it stays 0 until showUnits
     * sets it, so earlier scrolls leave the background still.
     */
    private float scrollRatio = 0;
    /**
     * These hold the fractional pixels not yet applied, because scrollBy only takes whole pixels.
     */
    private float bgScrollRemainder = 0;
    private float blockScrollRemainder = 0;
    TextView levelLastDaysText;
    View remainDaysBg;
    ImageView bgColorImage;

    /**
     * The extras set here are read back by doCreate and playEnterAnim; the level id falls back to
     * 1 if absent.
     */
    public static void start(Context context, int levelId,boolean isShowTransformAnim) {
        Intent intent = new Intent(context, UnitMainActivity.class);
        intent.putExtra("level_id", levelId);
        intent.putExtra("isShowTransformAnim", isShowTransformAnim);
        context.startActivity(intent);
    }

    @Override
    protected void doCreate() {
        rootLayout=get(R.id.root_unit_main);
        bgColorImage = get(R.id.img_bgColor);
        levelLastDaysText = get(R.id.txt_levelLastDays);
        remainDaysBg = get(R.id.level_remain_days_bg);
        unitHelper = new UnitImageHelper(this);
        if (getIntent() != null) {
            levelId = getIntent().getIntExtra("level_id", 1);
            TextView txtBack = get(R.id.txt_back);
            txtBack.setText(getString(R.string.mc_unit_play_main_title, levelId));
        }
        initViews();
        setupContent();
        playEnterAnim();

    }

    private void initViews() {
        blockRecycler = get(R.id.recycler_block);
        bgRecycler = get(R.id.recycler_bg);
        unitRecycler = get(R.id.recycler_unit);
        unitRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Parallax: the background follows the unit list at scrollRatio and the block
                // layer at a third. The fractional part of each step is carried to the next one.
                bgScrollRemainder += scrollRatio * dx;
                // Example: with scrollRatio 1.3 and three scrolls of dx 1, the steps are 1, 1 and
                // 1 while the remainder goes 0.3, 0.6, 0.9; on the fourth it reaches 1.2, so that
                // step is 2. Casting to int truncates toward zero, so leftward scrolls behave the
                // same way.
                int bgStep = (int) bgScrollRemainder;
                bgScrollRemainder -= bgStep;
                bgRecycler.scrollBy(bgStep, 0);
                // Dividing by 3f keeps the fraction; integer division would drop every dx below 3.
                blockScrollRemainder += dx / 3f;
                int blockStep = (int) blockScrollRemainder;
                blockScrollRemainder -= blockStep;
                blockRecycler.scrollBy(blockStep, 0);
            }
        });

        // Touches on the background strip go to the unit list instead, so dragging anywhere moves
        // all three layers through the scroll listener above.
        bgRecycler.setOnTouchListener(this::handleTouch);
    }

    private boolean handleTouch(View view, MotionEvent event) {
        unitRecycler.onTouchEvent(event);
        return true;
    }



    private void addFooter() {
        // Levels 5 and above get no footer, so there is no next-level link past level 5.
        if (levelId >= 5) return;
        View view = getLayoutInflater().inflate(R.layout.mc_adapter_unit_main_footer, null);
        TextView txtGoTo = view.findViewById(R.id.txt_goto);
        // levelId + 1 is summed before the string is appended, so level 3 shows "4", not "31".
        txtGoTo.setText(getString(R.string.mc_goto_next_unit, levelId + 1 + ""));
        view.setOnClickListener(this::onFooterClick);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        unitRecycler.addFooterView(view);
    }

    private void onFooterClick(View view) {
        // The footer is removed before the next level opens; the next showUnits call adds a new
        // one.
        unitRecycler._clearFooterViews();
        Intent intent = new Intent(getBaseContext(), UnitMainActivity.class);
        intent.putExtra("level_id", levelId + 1);
        startActivity(intent);
    }

    /**
     * Builds the experience-course header in code: a wrapper that fills the list height, with a
     * centered logo, and clicks on the whole wrapper open the course.
     */
    private void addHeader() {
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout rootLayout = new RelativeLayout(this);
        rootLayout.setLayoutParams(params);

        AppCompatImageView logo = new AppCompatImageView(this);
        logo.setImageResource(R.drawable.mc_experience_course_unit_header);
        logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        rootLayout.setOnClickListener(this::onExperienceClick);

        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        logoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        logo.setLayoutParams(logoParams);
        rootLayout.addView(logo);
        unitRecycler.addHeaderView(rootLayout);
    }


    private void onExperienceClick(View view) {
        doOnUiThreadWithLogin(this::openExperienceCourse);

    }

    private void openExperienceCourse() {
        // The header is removed before the experience course opens; showUnits adds it back if the
        // header case still holds.
        unitRecycler._clearHeaderViews();
        startActivity(new Intent(this, RouterT.getClassByTag("ExperienceCourseActivity")));
    }

    @Override
    protected ModelProvider<UnitPresenter> setModel() {
        return new UnitPresenter();
    }


    private void onBackClick(View view) {
        onBackPressed();
    }

    public void setupContent() {
        // 退出按钮
        View ivBack = get(R.id.img_back);
        // 返回按钮做一些防点击优化
        periodClick(ivBack, 3000, this::onBackClick);
        // 去学习更多按钮
        View entryLayout=get(R.id.entry_study_more);
        // 去学习更多按钮点击
        periodClick(entryLayout, 1000, view -> {
            onStudyMoreClick(view);
        });

        // Color.parseColor throws IllegalArgumentException if the helper returns text that is not
        // a valid color.
        bgColorImage.setBackgroundColor(Color.parseColor(UnitImageHelper.getColorHex(levelId)));

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        screenHeight = display.getHeight();
        screenWidth = display.getWidth();
        // Example: a 1080-pixel-wide screen gives a 108-pixel left padding on the unit list.
        startPadding = screenWidth / 10;

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds only the image size is read into options; no bitmap is
        // allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), unitHelper.getFirstUnitImage(levelId), options);
        // Scales the first unit image to the screen height, keeping its aspect ratio: a 2000×1000
        // image on a 1080-pixel-high screen gives 2160.
        bgImageWidth = (int) (screenHeight * ((float) options.outWidth / options.outHeight));

        // Both image strips share one view pool, so views taken off one strip can be reused by the
        // other.
        RecyclerView.RecycledViewPool tmpPool = new RecyclerView.RecycledViewPool();
        //Bg recycler
        LinearLayoutManager bgManager = new LinearLayoutManager(this);
        // Returns child views to the shared pool when the strip is detached from the window.
        bgManager.setRecycleChildrenOnDetach(true);
        bgManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        bgRecycler.setLayoutManager(bgManager);
        bgRecycler.setRecycledViewPool(tmpPool);
        UnitImageAdapter ruleAdapter = new UnitImageAdapter(UnitImageHelper.getUnitImages(levelId), this);
        ruleAdapter.setItemWidth(bgImageWidth);
        bgRecycler.setAdapter(ruleAdapter);
        //block recycler
        LinearLayoutManager headerManager = new LinearLayoutManager(this);
        headerManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        blockRecycler.setLayoutManager(headerManager);
        blockRecycler.setRecycledViewPool(tmpPool);
        headerManager.setRecycleChildrenOnDetach(true);
        UnitImageAdapter headerAdapter = new UnitImageAdapter(UnitImageHelper.getUnitBackgrounds(levelId), this);
        headerAdapter.setItemWidth(bgImageWidth);
        blockRecycler.setAdapter(headerAdapter);

        // Units view
        LinearLayoutManager unitManager = new LinearLayoutManager(this);
        unitManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        unitRecycler.setLayoutManager(unitManager);

        // setupContent runs again from onNewIntent, so each run replaces all three adapters, and
        // the unit adapter stays empty until showUnits fills it.
        unitAdapter = new UnitMainAdapter(this);
        unitAdapter.setCurrentLevel(levelId);
        unitRecycler.setAdapter(unitAdapter);

        unitRecycler.setPadding(startPadding, 0, 0, 0);

        cloudOpenAnim = findViewById(R.id.cloud_open);
        cloudCloseAnim = findViewById(R.id.cloud_close);
        cloudOpenAnim.setOnClickListener(this);
        cloudCloseAnim.setOnClickListener(this);
    }
    //去学习更多按钮功能
    private void onStudyMoreClick(View view) {
        //统计点击事件
        UmengEventTracker.track(this, "extra_class_learning_info_click");
        // The picture selection screen opens only when the click sound finishes playing.
        MusicPlayer.getInstance().play(this, "out_of_class_learning_click_music", new MusicPlayer.OnCompleteListener() {
            @Override
            public void onComplete() {
                        openPictureSelect();
            }
        });

    }

    private void openPictureSelect() {
        Intent intent = new Intent(UnitMainActivity.this, PictureAndCardSelectActivity.class);
        intent.putExtra("level",levelId);
        startActivity(intent);
    }


    public void loadUnits() {
        // The presenter delivers its result to showUnits.
        model.loadUnits(String.valueOf(levelId), this::showUnits);
    }


    private void showUnits(Result result) {
        // A null result or null data leaves the screen as it was.
        if (result == null || result.getData() == null) return;
        LevelUnitBean bean = (LevelUnitBean) result.getData();
        int levelLastDays=bean.getLevelLastDays();
        if (UserInfoStore.isAdvertising2()){
            levelLastDaysText.setVisibility(View.GONE);
            remainDaysBg.setVisibility(View.GONE);
        }else {
            levelLastDaysText.setVisibility(View.VISIBLE);
            remainDaysBg.setVisibility(View.VISIBLE);
            //模版转换
            levelLastDaysText.setText(getString(R.string.mc_course_remain_day,levelLastDays));
        }
        unitAdapter.updateLevel(bean);
        int footerCount=bean.getUnits().size();
        // Logged-in users not in the isAdvertising2 case get no header; all others get the
        // experience-course header, which counts as one more item.
        if (!UserInfoStore.isAdvertising2()&&UserInfoStore.isLoggedIn()){
            unitRecycler._clearHeaderViews();
        }else {
            // 否则添加体验课首部元素
            addHeader();
            footerCount++;
        }
        addFooter();
        unitAdapter.notifyDataSetChanged();

        // Total background width divided by the estimated unit-list width, which takes each item
        // as 0.65 of the screen height across footerCount + 1 items. Example: three 2160-pixel
        // tiles give 6480; eight units with no header give 702 × 9 = 6318; the ratio is about
        // 1.026.
        scrollRatio = (float) (bgImageWidth * UnitImageHelper.getUnitImages(levelId).size()) /
                (float) (screenHeight * 0.65 * (footerCount + 1));
        // Only scrolls when the unit being learned is in this level; post runs it after the list
        // has been laid out.
        if (bean.getLeaningUnit() > 0 && bean.getLeaningLevel() == levelId) {
            unitRecycler.post(()->scrollToLearningUnit(bean));
        }
    }

    private void scrollToLearningUnit(LevelUnitBean bean) {
        if (needsInitialScroll) {
            needsInitialScroll = false;
            // The learning unit number is 1-based and the list position is 0-based, so unit 3
            // becomes position 2.
            unitRecycler.getLayoutManager().scrollToPosition(bean.getLeaningUnit() - 1);
        } else {
            scrollToUnit(bean.getLeaningUnit() - 1);
        }
    }



    public void scrollToUnit(int position) {
        if (unitRecycler.getLayoutManager() instanceof LinearLayoutManager) {
            LinearSmoothScroller smoothScroller = new LinearSmoothScroller(this) {
                @Override
                protected int calculateTimeForScrolling(int dx) {
                    // Each scroll step the scroller works out takes 500 ms, whatever its distance.
                    return 500;
                }

                @Override
                protected int getHorizontalSnapPreference() {
                    // -1 is SNAP_TO_START: the target's left edge lines up with the list's left
                    // edge.
                    return -1;
                }
            };

            smoothScroller.setTargetPosition(position);
            unitRecycler.getLayoutManager().startSmoothScroll(smoothScroller);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A missing extra gives 0, which fails the check and keeps the current level.
        int newLevelId = intent.getIntExtra("level_id", 0);
        if (newLevelId >= 1) {
            levelId = newLevelId;
            TextView txtBack = get(R.id.txt_back);
            txtBack.setText(getString(R.string.mc_unit_play_main_title, levelId));
        }
        // Rebuilds the lists for the possibly new level; the onResume that follows reloads its
        // units.
        setupContent();
    }

    @Override
    protected void onResume() {
        // The immersive UI is set before super.onResume, and units reload on every resume, so
        // returning from another screen refreshes them.
        unitHelper.setImmersiveUi();
        super.onResume();
        loadUnits();
    }

    private void playEnterAnim() {
        if (getIntent()!=null){
           showTransformAnim= getIntent().getBooleanExtra("isShowTransformAnim" , false);
        }
        if (showTransformAnim) {
            // Clicks stay off until the opening animation ends.
            rootLayout.setClickEnable(false);
            cloudOpenAnim.setVisibility(View.VISIBLE);
            cloudOpenAnim.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // The placeholder is hidden only once the animation starts.
                    findViewById(R.id.cloud_place_hold).setVisibility(View.GONE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    rootLayout.setClickEnable(true);
                    showTransformAnim = false;
                    cloudOpenAnim.setVisibility(View.GONE);
                }
            });
            // Playback starts after a 200 ms delay.
            cloudOpenAnim.postDelayed(this::startCloudOpen,200);
        }
    }
    private void startCloudOpen(){
        cloudOpenAnim.playAnimation();
    }


    private void playExitAnim() {
        rootLayout.setClickEnable(false);
        cloudCloseAnim.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Intent intent = new Intent(UnitMainActivity.this, RouterT.getClassByTag("MainActivity"));
                startActivity(intent);
                // Passing 0, 0 turns off the window transition, so the closing clouds lead
                // straight into the main screen.
                overridePendingTransition(0, 0);
                finish();
                rootLayout.setClickEnable(true);
                exiting = false;
            }
        });
        cloudCloseAnim.setVisibility(View.VISIBLE);
        cloudCloseAnim.playAnimation();
    }

    @Override
    public void onBackPressed() {
        // Ignores back presses during the enter animation or while an exit is already playing, so
        // the exit runs once.
        if (showTransformAnim || exiting) return;
        exiting = true;
        playExitAnim();
    }

}
