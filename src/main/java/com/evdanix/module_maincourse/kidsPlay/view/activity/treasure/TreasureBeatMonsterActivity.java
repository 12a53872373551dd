/*
 * Scripted scene in which Tony walks in, collects three candies in a fixed order, beats a monster
 * and then hands off to TreasureMoreThirdActivity. After the first layout Tony walks to the helper
 * view's x and the first candy is enabled. Each accepted candy click walks Tony to that candy's
 * help line, plays the candy's fly animation, advances candyState and unlocks the next step. After
 * the third candy, moveToFinalLine swaps the monster for the beat-monster animation and at 70
 * percent plays Tony's turn; when the turn ends the next activity starts and this one finishes.
 * Music codes are sent from lifecycle callbacks, and walk and effect sounds go through a
 * PlayController driven by animateWalk.
 */
package com.evdanix.module_maincourse.kidsPlay.view.activity.treasure;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.manager.BackgroundMusicManager;
import com.evdanix.module_library.support.media.QueuedMediaPlayer;
import com.evdanix.module_library.utils.LottieUtils;
import com.evdanix.module_maincourse.R;
import com.evdanix.module_maincourse.kidsPlay.bean.PlayDetailBean;
import com.evdanix.module_maincourse.kidsPlay.logic.MusicRes;
import com.evdanix.module_maincourse.kidsPlay.logic.PlayController;
import com.evdanix.module_maincourse.kidsPlay.presenter.TreasurePresenter;
import com.evdanix.module_maincourse.kidsPlay.view.activity.play.TreasureView;
import com.evdanix.module_maincourse.kidsPlay.view.customView.ExitNoticeView;

/**
 * The progress text is fixed to mc_kp_progress_thirteen with 7, whatever the question data; the
 * PlaybackListener it implements has an empty onCompletion.
 */
public class TreasureBeatMonsterActivity extends APresenter<TreasurePresenter> implements QueuedMediaPlayer.PlaybackListener, TreasureView {
    /**
     * tony走路的状态
     */
    private LottieAnimationView walkAnimation;

    /**
     * 转身
     */
    private LottieAnimationView turnAnimation;

    /**
     * 请求详细信息
     */
    private PlayDetailBean playDetail;

    /**
     * 几个糖果
     */
    private View candyOne, candyTwo, candyThree;

    /**
     * 糖果点击状态
     */
    private enum CandyState {
        /**
         * 默认状态
         */
        CLICKED_NONE_CANDY,
        /**
         * 点了第一个糖果
         */
        CLICKED_FIRST_CANDY,
        /**
         * 点了第二个糖果
         */
        CLICKED_SEC_CANDY,
        /**
         * 点了第三个糖果
         */
        CLICKED_THIRD_CANDY
    }

    /**
     * 记录点击糖果的状态
     */
    private CandyState candyState = CandyState.CLICKED_NONE_CANDY;

    /**
     * Receives this activity as listener; walk, amazing and effect sounds are played and stopped
     * through it, and it is released in onDestroy.
     */
    private PlayController playStateReporter = new PlayController(this);

    /**
     * Stores the PlayDetailBean under PlayDetailBean.TAG, the key doCreate reads back.
     */
    public static void start(Context context, PlayDetailBean playDetail) {
        Intent in = new Intent(context, TreasureBeatMonsterActivity.class);
        in.putExtra(PlayDetailBean.TAG, playDetail);
        context.startActivity(in);
    }

    @Override
    protected void doCreate() {
        ignoreEyeProtection(true);
        walkAnimation = get(R.id.walk_tony);
        locationHelpView = get(R.id.locationHelpView);
        // playDetail is only passed on to TreasureMoreThirdActivity at the end of the scene.
        playDetail = getIntent().getParcelableExtra(PlayDetailBean.TAG);
        turnAnimation = get(R.id.tony_turn_body);
        LottieUtils.enableHardwareAcceleration(walkAnimation, turnAnimation);

        candyOne = get(R.id.candy_one);
        candyTwo = get(R.id.candy_two);
        candyThree = get(R.id.candy_three);

        // All candies start disabled; the first is enabled after the opening walk, each later one
        // after the previous candy's fly animation ends.
        candyOne.setEnabled(false);
        candyTwo.setEnabled(false);
        candyThree.setEnabled(false);

        bindCandy(candyOne, get(R.id.candy_fly_one), get(R.id.help_line1));
        bindCandy(candyTwo, get(R.id.candy_fly_two), get(R.id.help_line2));
        bindCandy(candyThree, get(R.id.candy_fly_three), get(R.id.help_line3));

        setOnClickListener(this, new int[]{R.id.back});

        ((TextView) get(R.id.kp_progress)).setText(
                String.format(getString(R.string.mc_kp_progress_thirteen), 7));
        // View positions are only set after layout, so the opening walk waits for the first global
        // layout and removes the listener so it runs once; Tony then walks to locationHelpView's x
        // in 2000 ms.
        locationHelpView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                locationHelpView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                animateWalk(locationHelpView.getX(), 2000, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        candyOne.setEnabled(true);
                    }
                });
            }
        });

    }

    @Override
    protected ModelProvider<TreasurePresenter> setModel() {
        // Supplies the presenter class and the root layout for the base class.
        return new ModelProvider<TreasurePresenter>() {
            @Override
            public Class<? extends TreasurePresenter> getModelClass() {
                return TreasurePresenter.class;
            }

            @Override
            public int getRootLayoutId() {
                return R.layout.mc_kp_activity_treasure_more_monster;
            }
        };
    }

    /**
     * @param candyView 糖果
     * @param flyView   糖果动画
     * @param lineView  tony 走到的目标位置
     */
    private void bindCandy(View candyView, LottieAnimationView flyView, View lineView) {
        // Each candy's click goes through periodClick with the value 10000 to the consumer below,
        // which casts the clicked object back to a View.
        periodClick(candyView, 10000, new io.reactivex.functions.Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                onCandyClick((View) o);
            }

            /**
             * 糖果点击事件
             * @param v 被点击的糖果
             */
            public void onCandyClick(View v) {
                // The walk to the candy line takes 1500 ms, or 2000 ms for the third candy.
                int nextStamp = 1500;
                //第几颗糖果状态
                final CandyState nextState;
                // A click counts only when candyState is the state before this candy: NONE accepts
                // candy one, FIRST accepts two, SEC accepts three; clicking candy two while NONE
                // returns with no sound or movement. The state only advances when the fly
                // animation ends.
                if (v.getId() == R.id.candy_one) {
                    if (candyState == CandyState.CLICKED_NONE_CANDY) {
                        nextState = CandyState.CLICKED_FIRST_CANDY;
                    } else {
                        return;
                    }
                } else if (v.getId() == R.id.candy_two) {
                    if (candyState == CandyState.CLICKED_FIRST_CANDY) {
                        nextState = CandyState.CLICKED_SEC_CANDY;
                    } else {
                        return;
                    }
                } else if (v.getId() == R.id.candy_three) {
                    if (candyState == CandyState.CLICKED_SEC_CANDY) {
                        nextState = CandyState.CLICKED_THIRD_CANDY;
                        nextStamp += 500;
                    } else {
                        return;
                    }
                } else {
                    return;
                }

                // One player per accepted click plays the click sound now and the fly sound later.
                final QueuedMediaPlayer player = new QueuedMediaPlayer(new QueuedMediaPlayer.PlaybackListener() {
                    @Override
                    public void onCompletion() {

                    }
                });

                player.playRawResource(R.raw.music_mc_kp_click_candy);
                animateWalk(lineView.getX(), nextStamp, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // When Tony reaches the line, the candy is hidden and its fly animation
                        // shown in its place.
                        candyView.setVisibility(View.INVISIBLE);
                        flyView.setVisibility(View.VISIBLE);
                        flyView.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            int played = 0;

                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                float a = valueAnimator.getAnimatedFraction();
                                // The animated fraction is never negative, so the fly sound plays
                                // on the first update frame and the listener then removes itself.
                                if (a >= 0 && played == 0) {
                                    played++;
                                    flyView.removeUpdateListener(this);
                                    player.playRawResource(R.raw.music_mc_kp_candy_fly);
                                }
                            }
                        });
                        flyView.playAnimation();
                        flyView.addAnimatorListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                flyView.setVisibility(View.INVISIBLE);
                                // nextState was captured for this click, so the state moves
                                // exactly one step and unlocks the next candy, or the final walk
                                // after the third.
                                candyState = nextState;
                                switch (candyState) {
                                    case CLICKED_FIRST_CANDY:
                                        candyTwo.setEnabled(true);
                                        break;
                                    case CLICKED_SEC_CANDY:
                                        candyThree.setEnabled(true);
                                        break;
                                    case CLICKED_THIRD_CANDY:
                                        moveToFinalLine();
                                        break;
                                    default:
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 用于定位 tony 起始位置的辅助 View
     */
    private View locationHelpView;

    /**
     * @param x    要动画到的x轴坐标位置
     * @param time 动画效果耗时
     */
    private void animateWalk(float x, int time, AnimatorListenerAdapter listenerAdapter) {
        // Animates the walk view's x from its current position to x over time milliseconds at
        // constant speed; the Lottie walk cycle and walk sound run only while this animator runs.
        ObjectAnimator animatorSet = ObjectAnimator.ofFloat(walkAnimation, "x", x);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.setDuration(time);
        // The caller's listener is added first, so its onAnimationEnd runs before the one below
        // calls playStateReporter.stop().
        if (listenerAdapter != null) {
            animatorSet.addListener(listenerAdapter);
        }
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                walkAnimation.resumeAnimation();
                playStateReporter.playWalk();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                walkAnimation.pauseAnimation();
                playStateReporter.stop();
            }
        });
        animatorSet.start();
    }

    /**
     * 移动到终点线
     */
    private void moveToFinalLine() {
        // Tony walks to help_line4 in 2000 ms; on arrival Tony and the monster are hidden, the
        // monster animation is cancelled and the beat-monster animation plays instead.
        animateWalk(get(R.id.help_line4).getX(), 2000, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                walkAnimation.setVisibility(View.INVISIBLE);
                LottieAnimationView monster = get(R.id.monster);
                monster.setVisibility(View.INVISIBLE);
                monster.cancelAnimation();
                final LottieAnimationView beatMonster = get(R.id.beat_monster);
                beatMonster.setVisibility(View.VISIBLE);
                beatMonster.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        // Once the turn view is visible every later frame returns here, so the
                        // turn sequence starts once, on the first frame at 0.7 or beyond.
                        if (turnAnimation.getVisibility() == View.VISIBLE) {
                            return;
                        }

                        float progress = valueAnimator.getAnimatedFraction();
                        if (progress >= 0.7f) {
                            turnAnimation.setVisibility(View.VISIBLE);
                            new QueuedMediaPlayer(null).playRawResource(MusicRes.monsterDizzy);
                            turnAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    // When the turn ends, sounds are stopped,
                                    // TreasureMoreThirdActivity starts with the same playDetail
                                    // and this screen finishes.
                                    playStateReporter.stop();
                                    TreasureMoreThirdActivity.start(TreasureBeatMonsterActivity.this, playDetail);
                                    finish();
                                }
                            });
                            turnAnimation.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                int step = 0;

                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    float progress = animation.getAnimatedFraction();
                                    // step makes each sound play once: amazing on the first frame,
                                    // walk once the turn reaches 0.35.
                                    if (step == 0 && progress >= 0) {
                                        ++step;
                                        playStateReporter.playAmazing();
                                    } else if (step == 1 && progress >= 0.35f) {
                                        ++step;
                                        playStateReporter.playWalk();
                                    }
                                }
                            });
                            turnAnimation.playAnimation();
                        }
                    }
                });
                beatMonster.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // The hit sound plays as the beat-monster animation starts.
                        playStateReporter.playSound(MusicRes.hitMonster);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // On each end the animation is set back to 0.83 and resumed, so its last
                        // part keeps replaying until the activity finishes.
                        beatMonster.setProgress(0.83f);
                        beatMonster.resumeAnimation();
                    }
                });
                beatMonster.playAnimation();
            }
        });
    }

    /**
     * 退出提示框
     */
    private void showExitNotice() {
        // Unlike TreasureBaseAPresenter there is no finishOnBack bypass; the dialog is built once,
        // reused, and show is skipped while it is on screen.
        if (exitNoticeView == null) {
            (exitNoticeView = new ExitNoticeView(this)).setContentType(2)
                    .setListener(new ExitNoticeView.ExitChoiceListener() {
                        @Override
                        public void onContinue(ExitNoticeView dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onExit(ExitNoticeView dialog) {
                            finish();
                        }
                    });
        }
        if (!exitNoticeView.isShown()) {
            exitNoticeView.show();
        }
    }

    private ExitNoticeView exitNoticeView;

    @Override
    public void onClick(View v) {
        if (!checkClickAccess()) {
            return;
        }
        // Only the back button is registered in doCreate; candies are handled through periodClick.
        if (v.getId() == R.id.back) {
            showExitNotice();
        }
    }

    @Override
    public void onBackPressed() {
        if (!checkClickAccess()) {
            return;
        }
        showExitNotice();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends the same code as resumePlay in TreasureBaseAPresenter, with no playing or isActive
        // check.
        BackgroundMusicManager.dispatch(21);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Same code as pausePlay in the base class.
        BackgroundMusicManager.dispatch(23);
    }

    @Override
    protected void onDestroy() {
        // Same code as endPlay; here the effects controller is released only on destroy, not on
        // pause.
        BackgroundMusicManager.dispatch(25);//结束背景音乐
        playStateReporter.release();
        super.onDestroy();
    }

    /**
     * Nothing is done when playback completes.
     */
    @Override
    public void onCompletion() {

    }
}
