/*
 * A two-option picker: a left and a right PlayChooseView, each paired with a PlayChooseStartView.
 * setChoices loads the images and marks exactly one option as correct, and showChoices plays their
 * entrance. A tap reports the result to the ChooseResultListener. A wrong option shakes. A correct
 * one blooms away, then its paired start view grows in over 400 ms and flies to flyToPoint, after
 * which onFlyEnd fires and the other option hides. release stops these steps and drops the
 * listener.
 */
package com.evdanix.module_maincourse.kidsPlay.view.customView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.evdanix.module_library.utils.GlideUtil;
import com.evdanix.module_library.widget.bloom.Bloom;
import com.evdanix.module_library.widget.bloom.BloomHelper;
import com.evdanix.module_library.widget.bloom.listener.BloomListener;
import com.evdanix.module_maincourse.R;

public class KidsPlayChooseView extends FrameLayout implements View.OnClickListener {
    private PlayChooseView leftView;
    private PlayChooseView rightView;
    private PlayChooseStartView leftStartView;
    private PlayChooseStartView rightStartView;
    private ChooseResultListener chooseListener;
    private ValueAnimator flyAnimator;
    private BloomHelper bloomHelper;
    /**
     * Result of the latest tap, overwritten by each tap and reset to false by showChoices.
     */
    private boolean chosen;
    /**
     * If this is null when the grow-in ends, no fly happens, onFlyEnd never fires and the other
     * option stays visible.
     */
    private Point flyToPoint;

    public KidsPlayChooseView(Context context) {
        super(context);
        initViews();
    }

    public KidsPlayChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public KidsPlayChooseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View contentView = LayoutInflater.from(getContext())
                .inflate(R.layout.mc_kp_view_kidsplay_choose, this, true);
        leftView = (PlayChooseView) contentView.findViewById(R.id.img_chooseA);
        leftStartView = (PlayChooseStartView) contentView.findViewById(R.id.img_chooseA_start);
        // Pairs each option with its start view, which getJoinView later returns for the fly step.
        leftView.setJoinView(leftStartView);
        leftView.setOnClickListener(this);
        rightView = (PlayChooseView) contentView.findViewById(R.id.img_chooseB);
        rightStartView = (PlayChooseStartView) contentView.findViewById(R.id.img_chooseB_start);
        rightView.setJoinView(rightStartView);
        rightView.setOnClickListener(this);
    }

    public void setChooseResultCallBack(ChooseResultListener chooseResultCallBack) {
        this.chooseListener = chooseResultCallBack;
    }

    public void hideChoices() {
        leftView.setVisibility(View.INVISIBLE);
        rightView.setVisibility(View.INVISIBLE);
        leftStartView.setVisibility(View.INVISIBLE);
        rightStartView.setVisibility(View.INVISIBLE);
        leftView.setPaddingScale(0.3f);
        rightView.setPaddingScale(0.3f);
    }

    public void showChoices() {
        chosen = false;
        leftView.setVisibility(View.VISIBLE);
        rightView.setVisibility(View.VISIBLE);
        leftView.playEntranceAnimation();
        rightView.playEntranceAnimation();

    }

    /**
     * When chooseLeftRight is true the left option is correct and the right one wrong; when false
     * it is the reverse. The guide image goes left and the question image goes right.
     */
    public void setChoices(String guideImgUrl, String questionImgUrl, boolean chooseLeftRight) {
        GlideUtil.loadImage(getContext(), guideImgUrl, leftView);
        GlideUtil.loadImage(getContext(), questionImgUrl, rightView);
        leftView.setChooseRight(chooseLeftRight);
        rightView.setChooseRight(!chooseLeftRight);
    }

    public void setChoicesEnabled(boolean enable) {
        leftView.setEnabled(enable);
        rightView.setEnabled(enable);
    }

    public void setFlyToPoint(Point point) {
        this.flyToPoint = point;
    }

    @Override
    public void onClick(View v) {
        if (v instanceof PlayChooseView) {
            final PlayChooseView chosenView = (PlayChooseView) v;
            // Set on every tap, wrong ones included.
            chosen = chosenView.isChooseRight();
            // 点击结果回调
            if (chooseListener != null) {
                // The listener hears the result before any animation begins.
                chooseListener.onChooseResult(chosen);
            }
            if (chosen) {
                // 回答正确
                flyToBloom(chosenView);
            } else {
                // 选择错误
                chosenView.shake();
            }
        }
    }

    /**
     * 选中，绽放后飞向目标位置
     *
     * @param chosenView 点击View
     */
    private void flyToBloom(final PlayChooseView chosenView) {
        // The context has to be an Activity or this cast throws; the bloom is centred on half the
        // option's width and height.
        bloomHelper = Bloom.create((Activity) getContext(), chosenView.getWidth() >> 1, chosenView.getHeight() >> 1);
        bloomHelper.setListener(new BloomListener() {
            @Override
            public void onBloomStart() {
                // Hidden as the bloom starts so only the effect shows.
                chosenView.setVisibility(INVISIBLE);
            }

            @Override
            public void onBloomEnd() {
                // The fly begins only after the bloom ends.
                flyFrom(chosenView, chosenView.getJoinView());
            }
        });
        bloomHelper.start(chosenView);
    }

    private void flyFrom(final View chosenView, final View startView) {
        // Animates from 0 to 1 over 400 ms; each frame copies the animated fraction into the start
        // view's scale and alpha, so at the midpoint both are 0.5.
        flyAnimator = ValueAnimator.ofFloat(0, 1f);
        flyAnimator.setDuration(400L);
        flyAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                startView.setScaleX(fraction);
                startView.setScaleY(fraction);
                startView.setAlpha(fraction);
            }
        });
        flyAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Shown at the start so the growth is visible; onFlyStart fires here.
                startView.setVisibility(VISIBLE);
                if (chooseListener != null) {
                    chooseListener.onFlyStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                startView.setVisibility(VISIBLE);
                // The fly needs both a PlayChooseStartView and a target point; otherwise the
                // sequence stops with the start view shown.
                if (startView instanceof PlayChooseStartView) {
                    if (flyToPoint != null) {
                        ((PlayChooseStartView) startView).flyTo(flyToPoint, new PlayChooseStartView.EndCallback() {
                            @Override
                            public void onEnd() {
                                if (chooseListener != null) {
                                    chooseListener.onFlyEnd();
                                }
                                // 隐藏另一个选项
                                PlayChooseView anotherChooseView;
                                // The other option is found by comparing references with leftView.
                                if (chosenView == leftView) {
                                    anotherChooseView = rightView;
                                } else {
                                    anotherChooseView = leftView;
                                }
                                anotherChooseView.hide();
                            }
                        });
                    }
                }
            }
        });
        flyAnimator.start();
    }

    public void release() {
        if (flyAnimator != null) {
            // Listeners are removed before cancel so cancelling does not fire onAnimationEnd and
            // start a fly.
            flyAnimator.removeAllUpdateListeners();
            flyAnimator.removeAllListeners();
            flyAnimator.cancel();
        }
        rightStartView.cancelMove();
        leftStartView.cancelMove();
        if (bloomHelper != null) {
            bloomHelper.cancel();
        }
        // With the listener dropped, any callback that arrives later reaches no one.
        chooseListener = null;
    }

    public interface ChooseResultListener {
        void onChooseResult(boolean result);

        void onFlyEnd();

        void onFlyStart();
    }
}
