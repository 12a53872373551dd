/*
 * Frame layout that presents a word to speak and then plays the reward sequence. showSpeakingWord
 * slides the panel in from the right and reveals the image only when that slide ends, through this
 * view's own AnimationListener; showResult reveals it at once. Both report onWordShown. A reward
 * plays a watering pot or fireworks and, when a target point is given, grows a star while
 * shrinking the image, then flies the star along a curve to the target and reports onStarArrived.
 * Without a target, only the watering pot reports, through onWateringEnd.
 */
package com.evdanix.module_maincourse.kidsPlay.view.customView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.evdanix.module_library.anim.FrameAnimationView;
import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.download.AnimationEndListener;
import com.evdanix.module_library.support.media.MusicPlayer;
import com.evdanix.module_library.utils.AnimationHelper;
import com.evdanix.module_library.utils.GlideUtil;
import com.evdanix.module_maincourse.R;

/**
 * Describe: 口语跟读控件，跟读需要展示的内容是整体控件
 */
public class WordSpeakingView extends FrameLayout implements Animation.AnimationListener {


    private View displayPanel;
    private AppCompatImageView actor;
    private AppCompatImageView star;
    private FrameAnimationView wateringPot;
    private LottieAnimationView fireworks;

    /**
     * Star position captured before its first flight, relative to this view; each flight ends by
     * moving the star back there.
     */
    private int[] starOrigin;

    private SpeakingStateListener stateListener;
    private Point starTarget;

    public WordSpeakingView(Context context) {
        super(context);
        initViews(context);
    }

    public WordSpeakingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public WordSpeakingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflated without attaching, then added once as the single child.
        View content = LayoutInflater.from(context).inflate(R.layout.mc_kp_word_speaking_view, this, false);
        addView(content);

        setWillNotDraw(false);
        // Lets children draw outside this layout's bounds.
        setClipChildren(false);

        displayPanel = findViewById(R.id.display_panel);
        wateringPot = findViewById(R.id.frame_watering_pot);
        fireworks = findViewById(R.id.fireworks);
        actor = findViewById(R.id.actor);
        star = findViewById(R.id.star);
        ImageView fire = findViewById(R.id.fire);
        // Glide refuses to start a load for a destroyed activity, so the load is skipped when the
        // hosting APresenter reports it is destroyed.
        if (getContext() instanceof APresenter) {
            if (!((APresenter) getContext()).isDestroyed()) {
                Glide.with(getContext()).load(R.drawable.mc_kp_fire).into(fire);
            }
        } else {
            Glide.with(getContext()).load(R.drawable.mc_kp_fire).into(fire);
        }
    }

    public void setStateListener(SpeakingStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void showSpeakingWord(String content) {
        // Both stay hidden during the slide; onAnimationEnd below makes them visible.
        displayPanel.setVisibility(INVISIBLE);
        actor.setVisibility(INVISIBLE);
        AnimationHelper.slideInFromRightDefault(this, 2000, 1.5f, this);
        setVisibility(VISIBLE);
        GlideUtil.loadImage(getContext(), content, actor);
    }

    public void showResult(String content) {
        displayPanel.setVisibility(VISIBLE);
        actor.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
        GlideUtil.loadImage(getContext(), content, actor);
        if (stateListener != null)
            stateListener.onWordShown();
    }

    public void hide() {
        AnimationHelper.slideOutToRightDefault(this, 2000, -1.5f, null);
        setVisibility(INVISIBLE);
    }

    public void playWateringPot(final Point starTarget) {
        wateringPot.setVisibility(VISIBLE);
        wateringPot.startAndShow();
        wateringPot.postDelayed(new Runnable() {
            @Override
            public void run() {
                wateringPot.setVisibility(INVISIBLE);
                wateringPot.reset();
                // onWateringEnd fires only when no star target was given. With a target, the
                // sequence ends with onStarArrived instead.
                if (stateListener != null && starTarget == null)
                    stateListener.onWateringEnd();
            }
        }, wateringPot.getTotalDuration());
        // The star starts right away, alongside the watering pot, not after it.
        scaleStarIn(starTarget);
    }

    public void playFireworks(Point starTarget) {
        fireworks.setVisibility(VISIBLE);
        fireworks.playAnimation();
        scaleStarIn(starTarget);
    }

    private void scaleStarIn(final Point starTarget) {
        // A null target means no star and no flight.
        if (starTarget == null)
            return;
        this.starTarget = starTarget;
        star.setVisibility(VISIBLE);
        // Pivots use the current sizes, so the star and image must already be laid out to grow and
        // shrink around their centres.
        ScaleAnimation scaleStar = new ScaleAnimation(0, 1f, 0, 1f, star.getWidth() / 2f, star.getHeight() / 2f);
        scaleStar.setDuration(1000);
        scaleStar.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                actor.setVisibility(INVISIBLE);
                flyStarBack();
            }
        });
        star.startAnimation(scaleStar);

        ScaleAnimation hideActor = new ScaleAnimation(1f, 0, 1f, 0, actor.getWidth() / 2f, actor.getHeight() / 2f);
        hideActor.setDuration(1000);
        actor.startAnimation(hideActor);
    }

    private void flyStarBack() {
        int[] windowLocation = new int[2];
        getLocationInWindow(windowLocation);

        int[] starLocation = new int[2];
        star.getLocationInWindow(starLocation);
        // Star and target are converted from window coordinates to coordinates relative to this
        // view.
        starLocation[0] = starLocation[0] - windowLocation[0];
        starLocation[1] = starLocation[1] - windowLocation[1];
        if (starOrigin == null)
            starOrigin = starLocation;
        // The caller's Point is changed in place and ends up as the star's top-left position,
        // centred on the target.
        starTarget.x = starTarget.x - windowLocation[0];
        starTarget.y = starTarget.y - windowLocation[1];
        starTarget.x = starTarget.x - star.getWidth() / 2;
        starTarget.y = starTarget.y - star.getHeight() / 2;

        Path path = new Path();
        path.moveTo(starLocation[0], starLocation[1]);
        // The control point is a quarter of the way from start to target in x, and a quarter back
        // from the target toward the start in y. E.g. start (100,400) and target (500,0) give
        // (200,100).
        path.quadTo(starLocation[0] + (starTarget.x - starLocation[0]) / 4f, starTarget.y + (starLocation[1] - starTarget.y) / 4f, starTarget.x, starTarget.y);
        final PathMeasure measure = new PathMeasure(path, false);

        ValueAnimator animator = ObjectAnimator.ofFloat(0f, 1f);
        animator.setDuration(1100);
        animator.setRepeatCount(0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float[] pos = new float[2];

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = animation.getAnimatedFraction();
                // Position is taken by arc length along the curve, so the star moves at an even
                // speed along it.
                measure.getPosTan(measure.getLength() * value, pos, null);
                star.setX(pos[0]);
                star.setY(pos[1]);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The sound plays as the flight begins.
                MusicPlayer.getInstance().play(getContext(), "music_play_right");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                star.setVisibility(INVISIBLE);
                fireworks.setVisibility(INVISIBLE);
                fireworks.pauseAnimation();
                if (stateListener != null)
                    stateListener.onStarArrived();
                // Moved back to its original spot after hiding, ready for the next round.
                star.setX(starOrigin[0]);
                star.setY(starOrigin[1]);
            }
        });
        animator.start();
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        displayPanel.setVisibility(VISIBLE);
        actor.setVisibility(VISIBLE);
        if (stateListener != null)
            stateListener.onWordShown();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Callbacks for each stage of the sequence; all are skipped when no listener is set.
     */
    public interface SpeakingStateListener {
        void onWordShown();

        void onStarArrived();

        void onWateringEnd();
    }
}
