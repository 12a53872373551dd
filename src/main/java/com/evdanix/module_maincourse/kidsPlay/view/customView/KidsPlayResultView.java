/*
 * Shows a kids-play result dialog with a win or lose panel, up to three stars that light up one
 * after another, and a running star counter. showResult stores the counts, the pass flag and the
 * listener just before calling show, because configView reads currentCount and passed.
 * onShowInAnimator slides the background in, then slides in the counter and scales up the center
 * panel, and then plays the star icons. The buttons stay disabled while icons light up and while
 * stars fly. A back or unlock click flies each earned star to the target image, raises the counter
 * up to targetCount, and then reports onClose or onUnlockClose. Every delayed step runs on one
 * Handler, which is cleared on detach.
 */
package com.evdanix.module_maincourse.kidsPlay.view.customView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.util.Size;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.evdanix.module_library.download.AnimationEndListener;
import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.support.media.SoundIds;
import com.evdanix.module_library.support.media.SoundPoolHolder;
import com.evdanix.module_library.utils.AnimationHelper;
import com.evdanix.module_library.widget.BaseDialogView;
import com.evdanix.module_maincourse.R;

public class KidsPlayResultView extends BaseDialogView {
    public interface ResultListener {
        void onClose();
        void onUnlockClose();
    }

    private ConstraintLayout winPanel;
    private ConstraintLayout losePanel;
    private View kpBackground;
    private View centerPanel;
    private ImageView startBg1,startBg2,startBg3;
    /**
     * Each start view is revealed when its glowing icon finishes and later flies to the counter.
     */
    private PlayResultStartView startView1,startView2,startView3;

    //发光星星
    private LottieAnimationView startIcon1,startIcon2,startIcon3;

    /**
     * Index i in startViews, startIcons and the background views refers to the same star slot, 0
     * to 2.
     */
    private PlayResultStartView[] startViews;
    private LottieAnimationView[] startIcons;
    private ConstraintLayout countLayout;
    private KidsPlayStarCountView countView;
    private ImageView tagStartImage;

    /**
     * Counter value, which each landed star raises by one but never past targetCount.
     */
    private int currentCount;
    /**
     * Number of stars earned this round, which sets how many icons light up and how many stars
     * fly.
     */
    private int iconCount;
    private int targetCount;
    private boolean passed;
    private ResultListener callback;
    /**
     * Carries the staggered icon starts, the staggered flights and the final dispatch, so removing
     * its callbacks stops the whole sequence.
     */
    private Handler handler = new Handler();

    /**
     * Set by the last button click and used by dispatchResult to pick onUnlockClose or onClose.
     */
    private boolean unlocked = false;

    public KidsPlayResultView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.mc_kp_view_kidsplay_result;
    }


    @Override
    protected void configView(View view) {
        setBackgroundColor(Color.TRANSPARENT);
        setCancelable(false);

        countLayout = view.findViewById(R.id.img_count);
        countView = view.findViewById(R.id.view_count);
        countView.setCount(currentCount);
        tagStartImage = view.findViewById(R.id.img_tagStart);

        kpBackground = view.findViewById(R.id.kp_background);
        centerPanel = view.findViewById(R.id.center_panel);
        countLayout.setVisibility(View.INVISIBLE);
        centerPanel.setVisibility(View.INVISIBLE);



        //拼接星星背景
        startBg1 = view.findViewById(R.id.img_start_bg1);
        startBg2 = view.findViewById(R.id.img_start_bg2);
        startBg3 = view.findViewById(R.id.img_start_bg3);

        startView1 = view.findViewById(R.id.img_start1);
        startView2 = view.findViewById(R.id.img_start2);
        startView3 = view.findViewById(R.id.img_start3);


        // The tags form a chain: each icon's tag is its start view and each start view's tag is
        // its background, so an icon's end listener can reveal the right star without a lookup.
        startView1.setTag(startBg1);
        startView2.setTag(startBg2);
        startView3.setTag(startBg3);

        startViews = new PlayResultStartView[]{startView1, startView2, startView3};

        //发光星星
        startIcon1= view.findViewById(R.id.img_start_icon1);
        startIcon2= view.findViewById(R.id.img_start_icon2);
        startIcon3= view.findViewById(R.id.img_start_icon3);

        startIcon1.setTag(startView1);
        startIcon2.setTag(startView2);
        startIcon3.setTag(startView3);

        startIcons = new LottieAnimationView[]{startIcon1, startIcon2, startIcon3};


        winPanel = view.findViewById(R.id.constraintLayout1);
        losePanel = view.findViewById(R.id.constraintLayout2);

        // passed selects which panel is visible, and the other panel is removed from layout.
        winPanel.setVisibility(passed ? View.VISIBLE : View.GONE);
        losePanel.setVisibility(passed ? View.GONE : View.VISIBLE);
        // All four buttons route to onClick, which tells them apart by id.
        setOnClickListener(this, new int[]{
                R.id.img_back, R.id.img_unlock, R.id.kp_back,R.id.img_back1
        });
    }

    /**
     * Puts the slots back into the pre-animation state, with glowing icons and backgrounds shown
     * and result stars hidden.
     */
    public void resetStartViews(){
        startIcon1.setVisibility(View.VISIBLE);
        startIcon2.setVisibility(View.VISIBLE);
        startIcon3.setVisibility(View.VISIBLE);

        startView1.setVisibility(View.INVISIBLE);
        startView2.setVisibility(View.INVISIBLE);
        startView3.setVisibility(View.INVISIBLE);

        startBg1.setVisibility(View.VISIBLE);
        startBg2.setVisibility(View.VISIBLE);
        startBg3.setVisibility(View.VISIBLE);
    }

    public void showResult(int currentStarCount, int count,int targetStarCount,boolean passed, ResultListener back) {
        this.currentCount = currentStarCount;
        this.iconCount = count;
        this.targetCount = targetStarCount;
        this.callback = back;
        this.passed = passed;
        super.show();
    }

    /**
     * Icons below iconCount start 200 ms apart, for example at 0, 200 and 400 ms for three stars.
     * The loop stops at three, so a larger iconCount plays only three icons.
     */
    public void playIconAnimations() {
        resetStartViews();
        setOnClickEnable(false);
        for (int i = 0; i < startIcons.length; i++) {
            LottieAnimationView iconView = startIcons[i];
            int index = i;
            if (i < iconCount) {
                handler.postDelayed(() -> playIconAnimation(iconView, index), i * 200);
            }
        }
        // With no stars earned, no icon end listener will run, so the clicks are re-enabled here.
        if (iconCount <= 0) {
            setOnClickEnable(true);
        }
    }

    private void playIconAnimation(LottieAnimationView iconView, int index) {
        iconView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                iconView.setVisibility(View.INVISIBLE);
                ((View) iconView.getTag()).setVisibility(View.VISIBLE);
                // Only the last icon played re-enables clicks. min caps the index when iconCount
                // exceeds the slot count, so iconCount 5 re-enables at index 2.
                if (index == Math.min(iconCount, startIcons.length) - 1) {
                    setOnClickEnable(true);
                }
            }
        });
        iconView.playAnimation();
        SoundPoolHolder.getSoundPool().play(SoundIds.STAR_SHAKE_CLICKED);
    }

    @Override
    protected Animator onShowInAnimator(View dialogView) {
        // The background slides in first, and only after it ends do the counter and center panel
        // animate.
        AnimationHelper.slideInFromRightDefault(kpBackground, 350, 1.0f, new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {

                countLayout.setVisibility(View.INVISIBLE);
                centerPanel.setVisibility(View.INVISIBLE);

                AnimationHelper.slideInFromRightDefault(countLayout, 350, 1.0f, null);
                // Scales the center panel from 0.6 to 1 on both axes over 350 ms, and the icons
                // play only after this finishes.
                AnimationHelper.scaleFromPivot(centerPanel, 350, 0.6f, 1.0f, 0.6f, 1f, new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        playIconAnimations();
                    }
                });
            }
        });
        // The entrance is driven by the AnimationHelper calls above rather than by a returned
        // Animator.
        return null;
    }

    private void flyStars(ResultListener back) {
        int[] tmp = new int[2];
        tagStartImage.getLocationOnScreen(tmp);
        // The flight target is the right edge of tagStartImage at its vertical middle. startPoint
        // is its horizontal middle at the same height.
        int x = tmp[0] + tagStartImage.getMeasuredWidth();
        int y = tmp[1] + tagStartImage.getMeasuredHeight() / 2;
        Point startPoint = new Point(tmp[0] + tagStartImage.getMeasuredWidth() / 2, y);
        // Flown stars end as a square whose side is 20 px less than the counter layout's height.
        Size endSize = new Size(countLayout.getMeasuredHeight() - 20, countLayout.getMeasuredHeight() - 20);

        // When the counter has already reached the target, no star flies and the result is
        // dispatched through the handler with no delay.
        if (targetCount - currentCount <= 0) {
            finishWithDelay(back,false);
            return;
        }

        // Stars launch from the last slot to the first, each one animation duration after the
        // previous. With iconCount 3, slot 2 starts at 0, slot 1 after one duration and slot 0
        // after two, so slot 0 lands last.
        for (int i = iconCount - 1; i >= 0; i--) {
            int index = i;
            int position = iconCount - 1 - index;
            PlayResultStartView startView = startViews[index];
            handler.postDelayed(new FlyStarRunnable(this, startView, startPoint, x, endSize, index, back), position * startView.getAnimDuration());
        }

        SoundPoolHolder.getSoundPool().play(SoundIds.STAR_SHOW_CLICKED);
    }

    static void runFlyStar(KidsPlayResultView view, PlayResultStartView icon, Point startPoint, int x, Size endSize, int index, ResultListener back) {
        view.flyStar(icon, startPoint, x, endSize, index, back);
    }

    /**
     * Each landing pulses the target image and adds one to the counter only while it is below
     * targetCount. For example, current 4, target 5 and three stars give a counter of 5 that then
     * stays there.
     */
    private void flyStar(PlayResultStartView icon, Point startPoint, int x, Size endSize, int index, ResultListener back) {
        icon.flyTo(startPoint, x, endSize, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                pulse(tagStartImage);
                if (targetCount - currentCount > 0) {
                    currentCount++;
                    countView.setCount(currentCount);
                }
                // Slot 0 is launched last, so its landing starts the one-second delayed dispatch.
                if (index == 0) {
                    finishWithDelay(back,true);
                }
            }
        });
    }


    /**
     * Scales the view up to 1.1 about its center over 120 ms, then snaps it back to 1. The
     * animator has no target and serves only as a timer.
     */
    public void pulse(View v) {
        ObjectAnimator oa = ObjectAnimator.ofFloat(null, "", 1, 0f);
        oa.addUpdateListener(animation -> applyPulse(v, (ValueAnimator) animation));
        oa.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                v.setScaleX(1f);
                v.setScaleY(1f);
            }
        });
        oa.setDuration(120);
        oa.start();
    }

    private static void applyPulse(View v, ValueAnimator animation) {
        // The time fraction runs from 0 to 1 whatever the animated values are, so halfway through
        // the scale is 1.05.
        float pulse = (float) (1 + 0.1 * (animation.getAnimatedFraction()));
        v.setPivotX((float) v.getMeasuredWidth() / 2);
        v.setPivotY((float) v.getMeasuredHeight() / 2);
        v.setScaleX(pulse);
        v.setScaleY(pulse);
    }

    /**
     * true waits 1000 ms. false still posts through the handler, so dispatch runs after the
     * current message.
     */
    private void finishWithDelay(ResultListener back, boolean delay) {
        handler.postDelayed( ()->dispatchResult(back), delay ? 1000 : 0);
    }

    private void dispatchResult(ResultListener back) {

        // With a null listener nothing is dispatched and the buttons stay disabled.
        if (back != null) {
            setOnClickEnable(true);
            if (unlocked) {
                back.onUnlockClose();
            } else {
                back.onClose();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops every pending icon, flight and dispatch post, so none of them runs after the view
        // leaves the window.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }


    @Override
    protected Animator onShowOutAnimator(View dialogView) {
        return null;
    }

    @Override
    public void onClick(View v) {
        // mContext must be an APresenter, and its checkClickAccess can veto any click.
        if (!((APresenter) mContext).checkClickAccess()) {
            return;
        }
        //退出
        if (v.getId() == R.id.kp_back) {
            setOnClickEnable(false);
            flyStars(new ResultListener() {
                @Override
                public void onClose() {
                    ((Activity)getContext()).finish();
                }

                @Override
                public void onUnlockClose() {
                    ((Activity)getContext()).finish();

                }
            });
        }
        if (v.getId() == R.id.img_back || v.getId() == R.id.img_unlock||v.getId() == R.id.img_back1) {
            // Only img_unlock sets unlocked. Either back button clears it.
            unlocked = v.getId() == R.id.img_unlock;
            setOnClickEnable(false);

            // With no stored callback, the buttons stay disabled and no star flies.
            if (callback != null) {
                flyStars(callback);
            }
        }
    }

    /**
     * Enables or disables all four buttons together, so no second click can start another flight
     * mid-sequence.
     */
    public void setOnClickEnable(boolean enable) {
        get(R.id.img_back).setEnabled(enable);
        get(R.id.img_back1).setEnabled(enable);
        get(R.id.img_unlock).setEnabled(enable);
        get(R.id.kp_back).setEnabled(enable);
    }
}
