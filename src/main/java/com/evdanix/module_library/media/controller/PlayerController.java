/*
 * Binds the views of an inflated player layout, attaches one PlayerListenerHelper to the player,
 * the root and the buttons, and applies a PlayerConfig that decides which buttons show. The
 * listener and HideHandler then call back into it to swap play and pause icons, show the lock
 * button and the caption and collect states, update the time labels and seek bar, and slide the
 * top menu, bottom menu and cast container in or out. Auto-hide works through the handler:
 * scheduleHide posts hideControllerTask for 5000 ms, and release drops every pending callback and
 * message. Overlays such as the continue prompt, completion screens and error screen are added to
 * playerRoot and found again by tag, so these methods add at most one of each tag. The
 * constructor's order matters, because each step reads fields the step before it filled.
 */
package com.evdanix.module_library.media.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evdanix.module_library.R;
import com.evdanix.module_library.download.AnimationEndListener;
import com.evdanix.module_library.media.adapter.PlayerInfo;
import com.evdanix.module_library.media.bean.PlayerConfig;
import com.evdanix.module_library.media.handler.HideHandler;
import com.evdanix.module_library.media.listener.PlayerListenerHelper;
import com.evdanix.module_library.media.listener.ViewUtils;
import com.evdanix.module_library.media.player.StarkidPlayer;
import com.evdanix.module_library.media.util.TimeFormatter;
import com.evdanix.module_library.media.util.ViewAnimator;
import com.evdanix.module_library.media.widget.InterceptConstraintLayout;
import com.evdanix.module_library.media.widget.InterceptView;
import com.evdanix.module_library.media.widget.StrokeTextView;
import com.evdanix.module_library.utils.BitmapUtil;
import com.evdanix.module_library.widget.FeedbackImageView;
import com.evdanix.module_library.widget.FeedbackTextView;
import com.evdanix.module_library.widget.LoadingView;

import java.util.HashMap;

/**
 * Holds the bound views plus plain flags that the listener reads and writes through getters and
 * setters; setting a flag here changes nothing on screen by itself.
 */
@SuppressWarnings("WeakerAccess")
public class PlayerController {

    private static final String TAG = "com.evdanix.module_library.media.controller.a";

    /**
     * The view passed in at construction; the touch listener is set on it and every findViewById
     * lookup starts from it.
     */
    private View rootView;
    private PlayerConfig options;
    private ConstraintLayout playerRoot;
    private ConstraintLayout controllerRoot;
    private PlayerListenerHelper eventListener;
    private StarkidPlayer player;
    private HideHandler handler;
    /**
     * Keyed by the id turned into a string, so id 42 is stored under "42"; filled once by
     * cacheViews.
     */
    private HashMap<String, View> viewsById;
    private StrokeTextView titleView;
    private ConstraintLayout topMenu;
    private ConstraintLayout bottomMenu;
    private AppCompatTextView beginTimeView;
    private AppCompatTextView endTimeView;
    private AppCompatSeekBar seekBar;
    private FeedbackImageView backButton;
    private FeedbackImageView bottomPlayPauseButton;
    private FeedbackImageView centerPlayButton;
    private FeedbackImageView lockButton;
    private LoadingView loadingView;
    private InterceptConstraintLayout loadingMask;
    private InterceptView noMenuView;
    private AppCompatImageView collectButton;
    private FeedbackTextView singTogetherView;
    private FeedbackImageView throwScreenButton;
    private FrameLayout throwScreenContainer;
    private FeedbackImageView captionSwitchButton;
    /**
     * Set by togglePlayPause from the player's reported state after the toggle, not from the
     * requested action.
     */
    private boolean paused;
    private boolean menuHidden;
    private boolean controllerVisible;
    /**
     * True while a default slide animation of the controller or lock button runs, set by the start
     * and end callbacks.
     */
    private boolean animating;
    /**
     * Starts true and is cleared by loadVideo when playback begins from a nonzero position.
     */
    private boolean collectEnabled = true;
    /**
     * Only a flag read by other classes; the window keep-screen-on flag is handled separately in
     * the constructor and release.
     */
    private boolean keepScreenOn = false;
    private boolean pendingResume = false;

    /**
     * Does not hide anything itself: it sends message 1 to the HideHandler, which acts on it. The
     * same instance is always posted, so removeCallbacks in scheduleHide and cancelHide can find
     * and drop a pending run.
     */
    private Runnable hideControllerTask = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "msg_hide");
            handler.obtainMessage(1).sendToTarget();
        }
    };

    /**
     * The root must contain every id that bindViews reads, because later calls such as
     * titleView.applyStroke and the setOnClickListener calls dereference those fields with no null
     * check. The options must supply an activity whenever getAutoHide is true.
     */
    PlayerController(@NonNull View root, @NonNull PlayerConfig options) {
        this.rootView = root;
        this.options = options;

        // Adds FLAG_KEEP_SCREEN_ON to the activity window; release clears it under the same
        // getAutoHide condition, so the two stay paired.
        if (options.getAutoHide()) {
            this.options.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Created before bindViews, because bindViews ends by calling cacheViews, which fills this
        // map.
        viewsById = new HashMap<>();

        // The handler gets this controller so it can call back into it; it must exist before
        // scheduleHide, cancelHide or showContinuePrompt post anything.
        handler = new HideHandler(this);

        bindViews(root);

        // Built after bindViews because bindPlayerListeners attaches it to the fields that
        // bindViews just filled.
        eventListener = new PlayerListenerHelper(this, options.getStateAdapter());
        bindPlayerListeners(eventListener);

        // Runs last, since it changes visibility on views bound above and may call setMenuHidden,
        // which reads lockButton, controllerRoot and centerPlayButton.
        applyConfig(this.options);
    }

    /**
     * Looks up each view once into a field. The title text is replaced only when the options carry
     * a title; otherwise the text from the layout stays.
     */
    private void bindViews(View root) {
        playerRoot = root.findViewById(R.id.player_root);
        controllerRoot = root.findViewById(R.id.controller_root);
        titleView = root.findViewById(R.id.video_title);
        if (options.getTitle() != null) {
            titleView.setText(options.getTitle());
        }
        // Runs whether or not a title was set, so layout text also gets the stroke.
        titleView.applyStroke();
        topMenu = root.findViewById(R.id.video_controller_top_menu);
        bottomMenu = root.findViewById(R.id.video_controller_bottom_menu);
        player = root.findViewById(R.id.starkid_video_player);
        beginTimeView = root.findViewById(R.id.tv_begin);
        endTimeView = root.findViewById(R.id.tv_end);
        seekBar = root.findViewById(R.id.seekBar);
        backButton = root.findViewById(R.id.video_back);
        bottomPlayPauseButton = root.findViewById(R.id.sk_controller_play_or_pause_bottom);
        centerPlayButton = root.findViewById(R.id.btn_play_center);
        lockButton = root.findViewById(R.id.video_lock);
        throwScreenButton = root.findViewById(R.id.btn_throw_screen);
        throwScreenContainer = root.findViewById(R.id.container_throw_screen);
        captionSwitchButton = root.findViewById(R.id.btn_caption_switch);

        loadingView = root.findViewById(R.id.loading_progress);
        loadingMask = root.findViewById(R.id.video_loading_mask);

        collectButton = root.findViewById(R.id.video_collect);
        noMenuView = root.findViewById(R.id.no_menu);

        singTogetherView = root.findViewById(R.id.video_sing_together);

        // A second lookup of many of the same ids, plus gesture, volume and brightness ids that
        // have no field, so getCachedView can return them by id; toggleLock reads video_lock
        // through this map.
        cacheViews(root,
                R.id.player_root,
                R.id.controller_root,
                R.id.video_title,
                R.id.video_guesture_container,
                R.id.layout_video_guesture_control,
                R.id.video_volume_container,
                R.id.video_brightness_container,
                R.id.video_volume_amount,
                R.id.video_brightness_amount,
                R.id.video_controller_top_menu,
                R.id.video_controller_bottom_menu,
                R.id.starkid_video_player,
                R.id.tv_begin,
                R.id.tv_end,
                R.id.seekBar,
                R.id.sk_controller_play_or_pause_bottom,
                R.id.btn_play_center,
                R.id.video_back,
                R.id.container_throw_screen,
                R.id.loading_progress,
                R.id.video_loading_mask,
                R.id.video_lock,
                R.id.video_collect,
                R.id.no_menu,
                R.id.video_sing_together);
    }

    /**
     * A single object receives player state events, controller and player callbacks, root touches,
     * seek bar changes and every button click, so it must tell the sources apart itself.
     */
    private void bindPlayerListeners(PlayerListenerHelper eventListener) {
        player.setOnStateListener(eventListener);
        player.setIStateController(eventListener);
        player.setVideoPlayerCallback(eventListener);
        rootView.setOnTouchListener(eventListener);
        bottomPlayPauseButton.setOnClickListener(eventListener);
        centerPlayButton.setOnClickListener(eventListener);
        lockButton.setOnClickListener(eventListener);
        seekBar.setOnSeekBarChangeListener(eventListener);
        backButton.setOnClickListener(eventListener);
        collectButton.setOnClickListener(eventListener);
        singTogetherView.setOnClickListener(eventListener);
        throwScreenButton.setOnClickListener(eventListener);
        captionSwitchButton.setOnClickListener(eventListener);
    }

    /**
     * Each option decides one view by code: getShowProgress sets collectButton's visibility (set
     * twice with the same result) and, with getFullScreen, its selected state;
     * getCaptionSwitchEnabled drives backButton, getShowBottomBar drives throwScreenButton, and
     * getShowBackButton drives captionSwitchButton. A null config changes nothing.
     */
    private void applyConfig(@Nullable PlayerConfig options) {
        if (options == null) return;

        if (options.getShowProgress()) {
            collectButton.setVisibility(View.VISIBLE);
        } else {
            collectButton.setVisibility(View.GONE);
        }
        if (options.getCaptionSwitchEnabled()) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
        }

        if (options.getShowBottomBar()) {
            throwScreenButton.setVisibility(View.VISIBLE);
        } else {
            throwScreenButton.setVisibility(View.GONE);
        }

        if (options.getShowProgress()) {
            collectButton.setVisibility(View.VISIBLE);
        } else {
            collectButton.setVisibility(View.GONE);
        }

        // Showing the caption button also marks it selected, so isCaptionOn starts out true; its
        // icon keeps whatever the layout set until toggleCaption runs.
        if (options.getShowBackButton()) {
            captionSwitchButton.setVisibility(View.VISIBLE);
            captionSwitchButton.setSelected(true);
        } else {
            captionSwitchButton.setVisibility(View.GONE);
        }

        // Collect's selected state is only written when getShowProgress is true; otherwise it
        // keeps the layout's default.
        if (options.getShowProgress()) {
            if (options.getFullScreen()) {
                collectButton.setSelected(true);
            } else {
                collectButton.setSelected(false);
            }
        }

        // getCollectable false calls setMenuHidden(false), which shows noMenuView and hides the
        // lock button, controller root and center play button; true hides noMenuView.
        if (!options.getCollectable()) {
            setMenuHidden(false);
        } else {
            setMenuHidden(true);
        }
        // When getLockable is false, the sing-together view keeps its visibility from the layout;
        // the typeface is applied only when one is configured.
        if (options.getLockable()) {
            singTogetherView.setVisibility(View.VISIBLE);
            if (options.getTypeface() != null) {
                singTogetherView.setTypeface(options.getTypeface());
            }
        }
    }

    public PlayerConfig getOptions() {
        return options;
    }

    @Nullable
    public Activity getActivity() {
        return options.getActivity();
    }

    /**
     * Returns the play mode value. loadVideo treats 0 as no start position and any other value as
     * the argument to seekToSecond.
     */
    public int getStartPosition() {
        return options.getPlayMode();
    }

    @Nullable
    public PlayerInfo getPlayerInfo() {
        return options.getPlayer();
    }

    private void setRootVisibility(int visibility) {
        if (controllerRoot == null) return;
        controllerRoot.setVisibility(visibility);
    }

    /**
     * The flag is stored before branching. Only noMenuView is null-checked, so the other branch
     * needs lockButton, controllerRoot and centerPlayButton bound. Each of those is hidden only if
     * it is currently visible, and controllerVisible is cleared so the flag matches the screen.
     */
    public void setMenuHidden(boolean hidden) {
        if (noMenuView == null) return;
        menuHidden = hidden;
        if (hidden) {
            ViewUtils.setVisibility(View.GONE, noMenuView);
        } else {
            ViewUtils.setVisibility(View.VISIBLE, noMenuView);

            if (lockButton.getVisibility() == View.VISIBLE) {
                ViewUtils.setVisibility(View.GONE, lockButton);
            }
            if (controllerRoot.getVisibility() == View.VISIBLE) {
                ViewUtils.setVisibility(View.GONE, controllerRoot);
            }
            if (centerPlayButton.getVisibility() == View.VISIBLE) {
                ViewUtils.setVisibility(View.GONE, centerPlayButton);
            }
            setControllerVisible(false);
        }
    }

    /**
     * Returns null for any id that was not passed to cacheViews, for example R.id.btn_throw_screen
     * or R.id.btn_caption_switch.
     */
    public View getCachedView(int id) {
        return viewsById.get(String.valueOf(id));
    }

    /**
     * A repeated id would overwrite the earlier entry; an id missing from the layout is stored
     * with a null value.
     */
    private void cacheViews(View root, int... ids) {
        for (int id : ids) {
            viewsById.put(String.valueOf(id), root.findViewById(id));
        }
    }

    public void setLoadingVisibility(int visibility) {
        if (loadingView == null) return;
        ViewUtils.setVisibility(visibility, loadingView);
    }

    public StarkidPlayer getPlayer() {
        return player;
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    /**
     * Decodes a bitmap sampled to the button's size and sets it, rather than handing the resource
     * id to the view.
     */
    public void setPlayPauseIcon(@DrawableRes int id) {
        if (bottomPlayPauseButton == null) return;
        bottomPlayPauseButton.setImageBitmap(BitmapUtil.decodeSampledBitmap(bottomPlayPauseButton, id));
    }

    /**
     * Sets the pause icon and hides the center button without asking the player whether it is
     * actually playing.
     */
    public void showPlayingState() {
        setPlayPauseIcon(R.drawable.lib_media_pause_bottom);
        ViewUtils.setVisibility(View.GONE, centerPlayButton);
    }

    /**
     * Picks the icon from the player's current isPlaying: while playing it shows the pause icon,
     * otherwise the play icon.
     */
    public void updatePlayPauseIcon() {
        if (player == null) return;
        if (player.isPlaying()) {
            setPlayPauseIcon(R.drawable.lib_media_pause_bottom);
        } else {
            setPlayPauseIcon(R.drawable.lib_media_play_bottom);
        }
    }

    /**
     * If the player reports playing, resumeVideo runs, which calls player.pause and stops progress
     * updates. Otherwise pauseVideo runs, which calls player.resume. The state is then read again
     * instead of assumed. Example: the player was playing, resumeVideo runs, isPlaying now returns
     * false, so paused becomes true and the center play button appears.
     */
    public void togglePlayPause() {
        if (centerPlayButton == null) return;
        if (player == null) return;
        if (player.isPlaying()) {
            resumeVideo();
        } else {
            pauseVideo();
        }

        if (player.isPlaying()) {
            setPaused(false);
            ViewUtils.setVisibility(View.GONE, centerPlayButton);
        } else {
            setPaused(true);
            ViewUtils.setVisibility(View.VISIBLE, centerPlayButton);
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * The lock state lives only in lockButton's selected flag; isLocked reads it back and returns
     * false when the button is not bound.
     */
    public void setLocked(boolean locked) {
        if (lockButton == null) return;
        if (locked) {
            lockButton.setSelected(true);
        } else {
            lockButton.setSelected(false);
        }
    }

    public boolean isLocked() {
        return lockButton != null && lockButton.isSelected();
    }

    /**
     * Branches on the lock button's visibility, not on the lock state. A visible button slides
     * out; a hidden one slides in, and the controller is shown too unless locked. The cached
     * video_lock view must be present, because its result is not null-checked.
     */
    public void toggleLock() {
        if (getCachedView(R.id.video_lock).getVisibility() == View.VISIBLE) {
            hideLockButton();
        } else {
            showLockButton();
            showControllerIfUnlocked();
        }
    }

    /**
     * A configured right-in animation is started as is, with no visibility change or animating
     * flag. The default path makes the button visible before sliding it in, so the slide is seen,
     * and marks animating while it runs.
     */
    private void showLockButton() {
        if (lockButton == null) return;
        if (options.getRightInAnimation() != null) {
            assert lockButton != null;
            ViewUtils.startAnimation(lockButton, options.getRightInAnimation());
        } else {
            assert lockButton != null;
            ViewUtils.setVisibility(View.VISIBLE, lockButton);
            ViewUtils.startAnimation(lockButton, ViewAnimator.slideInFromLeft(new AnimationEndListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    super.onAnimationStart(animation);
                    setAnimating(true);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    setAnimating(false);
                }
            }));
        }
    }

    /**
     * On the default path the button stays visible while it slides and becomes GONE only in the
     * end callback. A configured right-out animation leaves visibility to that animation.
     */
    public void hideLockButton() {
        if (lockButton == null) return;
        if (options.getRightOutAnimation() != null) {
            assert lockButton != null;
            ViewUtils.startAnimation(lockButton, options.getRightOutAnimation());
        } else {
            assert lockButton != null;
            ViewUtils.startAnimation(lockButton, ViewAnimator.slideOutToLeft(new AnimationEndListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    super.onAnimationStart(animation);
                    setAnimating(true);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    setAnimating(false);
                    ViewUtils.setVisibility(View.GONE, lockButton);
                }
            }));
        }
    }

    public void setBeginTime(String time) {
        if (beginTimeView == null) return;
        beginTimeView.setText(time);
    }

    public void setEndTime(String time) {
        if (endTimeView == null) return;
        endTimeView.setText(time);
    }

    /**
     * Progress is in the seek bar's own units; setMax must use the same scale for the thumb to
     * match.
     */
    public void setProgress(int progress) {
        if (seekBar == null) return;
        seekBar.setProgress(progress);
    }

    public void setMax(int max) {
        if (seekBar == null) return;
        seekBar.setMax(max);
    }

    /**
     * Delegates to the player with no null guard, so it needs a bound player.
     */
    public boolean isDragging() {
        return player.getDragSeekBar();
    }

    public void setLoadingMaskVisibility(int visibility) {
        if (loadingMask == null) return;
        ViewUtils.setVisibility(visibility, loadingMask);
    }

    /**
     * Shows the controller only when the handler and controller root exist and the lock button is
     * not selected.
     */
    private void showControllerIfUnlocked() {
        if (handler != null && controllerRoot != null && !isLocked()) {
            showController();
        }
    }

    /**
     * If the player is playing, the time and seek bar are refreshed and progress updates start.
     * The controller is then shown unless locked, and the lock button slides in only when it is
     * not already visible and getShowTitle is true.
     */
    public void onPause() {
        if (player == null || lockButton == null) return;
        if (player.isPlaying()) {
            refreshProgress();
            getPlayer().startProgressUpdates();
        }
        showControllerIfUnlocked();//显示一下
        if (lockButton.getVisibility() != View.VISIBLE
                && options.getShowTitle()
                ) {
            showLockButton();
        }
    }

    /**
     * The controller slides out and progress updates stop. When unlocked, a visible lock button
     * slides out and any pending auto-hide is cancelled; when locked, the lock button and any
     * pending hide are left alone.
     */
    public void onResume() {
        if (player == null || lockButton == null) return;
        hideController();//隐藏一下
        player.stopProgressUpdates();
        if (!isLocked() && lockButton.getVisibility() == View.VISIBLE) {
            hideLockButton();
        }
        if (!isLocked()) {
            cancelHide();
        }
    }

    /**
     * The earlier posting is removed before posting again, so repeated calls restart the 5000 ms
     * window instead of stacking: calls at 0 ms and 3000 ms give a single hide at 8000 ms.
     */
    public void scheduleHide() {
        if (handler != null &&
                controllerRoot != null
                ) {
            handler.removeCallbacks(hideControllerTask);
            handler.postDelayed(hideControllerTask, 5000);
        }
    }

    /**
     * Removes only the pending runnable; if it has already run, the message it sent stays queued
     * on the handler.
     */
    public void cancelHide() {
        assert handler != null;
        handler.removeCallbacks(hideControllerTask);
    }

    /**
     * Copies the player's current time text into the begin label and its current progress into the
     * seek bar; the end label and the maximum are set only through setEndTime and setMax.
     */
    public void refreshProgress() {
        if (player == null) return;
        setBeginTime(player.getCurrentTime());
        setProgress(player.getCurrentProgress());
    }

    public void setControllerVisible(boolean controllerVisible) {
        this.controllerVisible = controllerVisible;
    }

    public boolean isControllerVisible() {
        return controllerVisible;
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    public boolean isAnimating() {
        return animating;
    }

    public void setCollectEnabled(boolean collectEnabled) {
        this.collectEnabled = collectEnabled;
    }

    public boolean isCollectEnabled() {
        return collectEnabled;
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
        this.keepScreenOn = keepScreenOn;
    }

    public boolean isKeepScreenOn() {
        return keepScreenOn;
    }

    /**
     * The controller root becomes GONE and controllerVisible false only when a slide ends, so the
     * menus stay visible while sliding out. The same listener goes to each default slide, so these
     * steps can run once per slide; they give the same result when repeated. If all three
     * out-animations come from options, the listener is never attached and these steps do not run.
     */
    public void hideController() {
        animateControllerOut(new AnimationEndListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                super.onAnimationStart(animation);
                setAnimating(true);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                setRootVisibility(View.GONE);
                setAnimating(false);
                setControllerVisible(false);
            }
        });
    }

    /**
     * Visibility and the flag are set before animating, unlike hideController, so the menus are on
     * screen to slide in.
     */
    public void showController() {
        setRootVisibility(View.VISIBLE);
        setControllerVisible(true);
        animateControllerIn(new AnimationEndListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                super.onAnimationStart(animation);
                setAnimating(true);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                setAnimating(false);
            }
        });
    }

    /**
     * Each of the three regions uses the configured animation if there is one, or else a default
     * slide. Only the default slides carry the listener. Nothing animates when topMenu is not
     * bound.
     */
    private void animateControllerIn(AnimationEndListener animationEndListener) {
        if (topMenu == null) return;
        if (options.getTopInAnimation() != null) {
            ViewUtils.startAnimation(topMenu, options.getTopInAnimation());
        } else {
            ViewUtils.startAnimation(topMenu, ViewAnimator.slideInFromTop(animationEndListener));
        }

        if (options.getBottomInAnimation() != null) {
            ViewUtils.startAnimation(bottomMenu, options.getBottomInAnimation());
        } else {
            ViewUtils.startAnimation(bottomMenu, ViewAnimator.slideInFromBottom(animationEndListener));
        }

        if (options.getLeftInAnimation() != null) {
            ViewUtils.startAnimation(throwScreenContainer, options.getLeftInAnimation());
        } else {
            ViewUtils.startAnimation(throwScreenContainer, ViewAnimator.slideInFromRight(animationEndListener));
        }
    }


    /**
     * Mirrors animateControllerIn with the out-animations and the same rule: only the default
     * slides report through the listener.
     */
    private void animateControllerOut(AnimationEndListener animationEndListener) {
        if (topMenu == null) return;
        if (options.getTopOutAnimation() != null) {
            ViewUtils.startAnimation(topMenu, options.getTopOutAnimation());
        } else {
            ViewUtils.startAnimation(topMenu, ViewAnimator.slideOutToTop(animationEndListener));
        }

        if (options.getBottomOutAnimation() != null) {
            ViewUtils.startAnimation(bottomMenu, options.getBottomOutAnimation());
        } else {
            ViewUtils.startAnimation(bottomMenu, ViewAnimator.slideOutToBottom(animationEndListener));
        }

        if (options.getLeftOutAnimation() != null) {
            ViewUtils.startAnimation(throwScreenContainer, options.getLeftOutAnimation());
        } else {
            ViewUtils.startAnimation(throwScreenContainer, ViewAnimator.slideOutToRight(animationEndListener));
        }
    }

    private void selectCollect() {
        collectButton.setSelected(true);
    }

    private void deselectCollect() {
        collectButton.setSelected(false);
    }

    /**
     * Flips only the button's selected state; nothing else is notified here.
     */
    public void toggleCollect() {
        if (isCollectSelected()) {
            deselectCollect();
        } else {
            selectCollect();
        }
    }

    public boolean isCollectSelected() {
        @SuppressLint("RestrictedApi")
        boolean selected = collectButton.isSelected();
        return selected;
    }

    public boolean isCaptionOn() {
        return captionSwitchButton.isSelected();
    }

    /**
     * Forwards a host resume to the player's onResume; pausePlayer below forwards onPause the same
     * way.
     */
    public void startPlayer() {
        if (player == null) return;
        player.onResume();
    }

    public void pausePlayer() {
        if (player == null) return;
        player.onPause();
    }

    /**
     * Play mode 0 hides the loading mask and calls player.resume. Any other value, for example 90,
     * clears collectEnabled, sets keepScreenOn and passes 90 to seekToSecond. Both paths then
     * refresh the time and seek bar and start progress updates.
     */
    public void loadVideo() {
        if (player == null) return;
        if (options.getPlayMode() == 0) {
            setLoadingMaskVisibility(View.GONE);
            player.resume();
        } else {
            setCollectEnabled(false);
            setKeepScreenOn(true);
            player.seekToSecond(options.getPlayMode());
        }
        refreshProgress();
        player.startProgressUpdates();
    }

    /**
     * Returns at once if a view tagged tag_continue is already in playerRoot, so the prompt is
     * never stacked. It needs a non-null activity, both to inflate and to load the string. The
     * message places the play mode, formatted by TimeFormatter.formatDuration, into a string
     * resource.
     */
    public void showContinuePrompt() {
        if (options == null) return;
        if (playerRoot.findViewWithTag("tag_continue") != null) return;
        setKeepScreenOn(false);

        // Inflated with no parent, so the layout's root params are dropped; the next line sets
        // match-parent params so the prompt covers the player.
        final View v = LayoutInflater.from(getActivity()).inflate(R.layout.lib_layout_video_play_continue, null);
        v.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        AppCompatTextView contentView = v.findViewById(R.id.content);
        String pattern = TimeFormatter.formatDuration(options.getPlayMode());

        String content = getActivity().getString(R.string.lib_video_sk_enquire_content, pattern);
        contentView.setText(content);
        v.setTag("tag_continue");
        playerRoot.addView(v);

        // The task is posted on the HideHandler, so release() clears it while it is pending.
        // After 3000 ms the prompt is removed, and pauseVideo() runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playerRoot.removeView(v);//隐藏
                pauseVideo();
            }
        }, 3000);
    }

    /**
     * PlayerInfo is notified first, even when type is null or a completion view is already shown.
     * An unknown type inflates nothing, and the tag check keeps it to one completion view at a
     * time.
     */
    public void showCompleteView(@Nullable String type) {
        if (getPlayerInfo() != null) {
            getPlayerInfo().onCompleteViewChanged();
        }
        if (type == null) return;
        if (playerRoot.findViewWithTag("tag_complete") != null) return;

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The four cartoon types share addCartoonCompleteLayout, which checks the type again to
        // choose the entrance animation.
        if ("type_watch_cartoon_complete_one".equals(type)) {
            View v1 = inflater.inflate(R.layout.lib_layout_video_watch_cartoon_complete_one, null);
            addCartoonCompleteLayout(playerRoot, v1, type);
        } else if ("type_watch_cartoon_complete_two".equals(type)) {
            View v1 = inflater.inflate(R.layout.lib_layout_video_watch_cartoon_complete_two, null);
            addCartoonCompleteLayout(playerRoot, v1, type);
        } else if ("type_watch_cartoon_complete_three".equals(type)) {
            View v1 = inflater.inflate(R.layout.lib_layout_video_watch_cartoon_complete_three, null);
            addCartoonCompleteLayout(playerRoot, v1, type);
        } else if ("type_watch_cartoon_complete_four".equals(type)) {
            View v1 = inflater.inflate(R.layout.lib_layout_video_watch_cartoon_complete_fourth, null);
            addCartoonCompleteLayout(playerRoot, v1, type);
        } else if ("type_listen_song_complete".equals(type)) {
            View v = inflater.inflate(R.layout.lib_layout_video_listen_song_complete, null);
            addCompleteLayout(playerRoot, v);
        } else if ("type_dub_result_complete".equals(type)) {
            // The dub result layout goes through addDubResultLayout, which binds only dub_replay;
            // the dub detail layout goes through addDubDetailLayout, which binds dub_replay and
            // dub_record.
            View v2 = inflater.inflate(R.layout.lib_layout_video_dub_result_complete, null);
            addDubResultLayout(playerRoot, v2);
        } else if ("type_dub_detail_complete".equals(type)) {
            View v2 = inflater.inflate(R.layout.lib_layout_video_dub_detail_complete, null);
            addDubDetailLayout(playerRoot, v2);
        }
    }

    /**
     * Adds the view full size with the tag_complete tag, binds its buttons, then starts the
     * entrance animation on the listed ids.
     */
    private void addCompleteLayout(ConstraintLayout root, @Nullable View v) {
        if (v == null) return;
        v.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        v.setTag("tag_complete");
        root.addView(v);

        bindCompleteListeners(v, eventListener);
        ViewAnimator.animateFourImagesShortEntrance(v,
                R.id.background,
                R.id.complete_back,
                R.id.second,
                R.id.third,
                R.id.btn_first,
                R.id.btn_second,
                R.id.btn_third);
    }

    /**
     * The type decides which ids are animated, so each layout must hold them: one uses first,
     * second and third; two uses first and third; three uses first and second; four uses only
     * first. Every type needs complete_back and btn_first for the listener binding.
     */
    private void addCartoonCompleteLayout(ConstraintLayout root, @Nullable View v, String type) {
        if (v == null) return;
        v.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        v.setTag("tag_complete");
        root.addView(v);
        bindCompleteListeners(v, eventListener);

        if (type.equals("type_watch_cartoon_complete_one")) {
            ViewAnimator.animateFourImagesEntrance(v,
                    R.id.background,
                    R.id.complete_back,
                    R.id.first,
                    R.id.second,
                    R.id.third,
                    R.id.btn_first,
                    R.id.btn_second,
                    R.id.btn_third);
        } else if (type.equals("type_watch_cartoon_complete_two")) {
            ViewAnimator.animateThreeImagesEntrance(v,
                    R.id.background,
                    R.id.complete_back,
                    R.id.first,
                    R.id.third,
                    R.id.btn_first,
                    R.id.btn_third);
        } else if (type.equals("type_watch_cartoon_complete_three")) {
            ViewAnimator.animateThreeImagesEntranceAlt(v,
                    R.id.background,
                    R.id.complete_back,
                    R.id.first,
                    R.id.second,
                    R.id.btn_first,
                    R.id.btn_second);
        } else if (type.equals("type_watch_cartoon_complete_four")) {
            ViewAnimator.animateTwoImagesShortEntrance(v,
                    R.id.background,
                    R.id.complete_back,
                    R.id.first,
                    R.id.btn_first);
        }
    }

    /**
     * Binds both dub buttons and animates the two images with their text labels.
     */
    private void addDubDetailLayout(ConstraintLayout root, @Nullable View v) {
        if (v == null) return;
        v.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        v.setTag("tag_complete");
        root.addView(v);
        bindDubResultListeners(v, eventListener);
        ViewAnimator.animateTwoImagesEntrance(v,
                R.id.background,
                R.id.dub_replay,
                R.id.dub_record,
                R.id.replay_textview,
                R.id.dub_textview);
    }

    /**
     * Binds only the replay button and runs the exit animation on the background and replay ids.
     */
    private void addDubResultLayout(ConstraintLayout root, @Nullable View v) {
        if (v == null) return;
        v.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        v.setTag("tag_complete");
        root.addView(v);
        bindDubDetailListeners(v, eventListener);
        ViewAnimator.animateImageExit(v,
                R.id.background,
                R.id.dub_replay);
    }

    /**
     * Removes the first view tagged tag_complete; the add guards keep at most one. PlayerInfo is
     * notified even when nothing was removed.
     */
    public void removeCompleteView() {
        if (playerRoot == null) return;
        if (playerRoot.findViewWithTag("tag_complete") != null) {
            playerRoot.removeView(playerRoot.findViewWithTag("tag_complete"));
        }
        if (getPlayerInfo() != null) {
            getPlayerInfo().onCompleteViewChanged();
        }
    }

    /**
     * Does nothing once release has cleared the listener. complete_back and btn_first must exist
     * in the layout; btn_second and btn_third are optional, since some cartoon layouts lack them.
     */
    private void bindCompleteListeners(View v, PlayerListenerHelper eventListener) {
        if (eventListener == null) return;
        v.findViewById(R.id.complete_back).setOnClickListener(eventListener);
        v.findViewById(R.id.btn_first).setOnClickListener(eventListener);
        View view_2 = v.findViewById(R.id.btn_second);
        if (view_2 != null) {
            view_2.setOnClickListener(eventListener);
        }
        View view_3 = v.findViewById(R.id.btn_third);
        if (view_3 != null) {
            view_3.setOnClickListener(eventListener);
        }
    }

    private void bindDubDetailListeners(View v, PlayerListenerHelper eventListener) {
        if (eventListener == null) return;
        v.findViewById(R.id.dub_replay).setOnClickListener(eventListener);
    }

    private void bindDubResultListeners(View v, PlayerListenerHelper eventListener) {
        if (eventListener == null) return;
        v.findViewById(R.id.dub_replay).setOnClickListener(eventListener);
        v.findViewById(R.id.dub_record).setOnClickListener(eventListener);
    }

    /**
     * Calls the player's restart; seekTo and stopVideo below forward to pauseAndSeek and
     * forceResume in the same way.
     */
    public void playVideo() {
        if (player == null) return;
        player.restart();
    }

    public void seekTo(int time) {
        if (player == null) return;
        player.pauseAndSeek(time);
    }

    public void stopVideo() {
        if (player == null) return;
        player.forceResume();
    }

    /**
     * Calls player.resume, and only if the player then reports playing does it refresh progress,
     * start progress updates and update the icon. The continue prompt's timeout and
     * togglePlayPause both call it.
     */
    public void pauseVideo() {
        if (player == null) return;
        player.resume();
        if (player.isPlaying()) {
            refreshProgress();
            player.startProgressUpdates();
            updatePlayPauseIcon();
        }
    }

    /**
     * Calls player.pause and stops progress updates; the icon and paused flag are left to the
     * caller.
     */
    public void resumeVideo() {
        if (player == null) return;
        player.pause();
        player.stopProgressUpdates();
    }

    /**
     * Handler work is dropped first, which covers the auto-hide task and a pending continue-prompt
     * timeout. After the listener is cleared, later error or completion views get no click
     * listeners, because their bind methods return on null. The player is released last.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (eventListener != null) {
            eventListener = null;
        }

        if (options != null) {
            if (options.getActivity() != null
                    &&
                    options.getAutoHide()
                    ) {
                options.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

        if (player != null) {
            player.release();
        }
    }

    /**
     * The layout comes from options.getErrorLayout and must contain error_back and error_retry
     * while a listener is set. The tag check keeps it to one error view.
     */
    public void showErrorView() {
        if (playerRoot == null) return;
        if (options == null) return;
        if (playerRoot.findViewWithTag("tag_error") != null) return;
        View v = LayoutInflater.from(getActivity()).inflate(options.getErrorLayout(), null);
        v.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        v.setTag("tag_error");
        playerRoot.addView(v);

        bindErrorListeners(v, eventListener);
    }

    public void removeErrorView() {
        if (playerRoot == null) return;
        if (playerRoot.findViewWithTag("tag_error") != null) {
            playerRoot.removeView(playerRoot.findViewWithTag("tag_error"));
        }
    }

    private void bindErrorListeners(View v, PlayerListenerHelper eventListener) {
        if (eventListener == null) return;
        v.findViewById(R.id.error_back).setOnClickListener(eventListener);
        v.findViewById(R.id.error_retry).setOnClickListener(eventListener);
    }

    /**
     * Flips the selected state and swaps the icon together, so isCaptionOn always matches the icon
     * this method shows.
     */
    public void toggleCaption() {
        if (captionSwitchButton == null) return;
        if (captionSwitchButton.isSelected()) {
            captionSwitchButton.setSelected(false);
            captionSwitchButton.setImageResource(R.drawable.lib_btn_caption_switch_off);
        } else {
            captionSwitchButton.setSelected(true);
            captionSwitchButton.setImageResource(R.drawable.lib_btn_caption_switch_on);
        }
    }

    /**
     * Goes through performClick, so the registered click listener handles the caption click
     * exactly as a user tap would. It does nothing when captions are already off, and it needs the
     * caption button bound.
     */
    public void turnOffCaption() {
        if (captionSwitchButton.isSelected()) {
            captionSwitchButton.performClick();
        }
    }
}
