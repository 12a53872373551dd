/*
 * Shows a treasure box opening and the award inside it. show plays the opening sound, and
 * onShowInAnimator starts the box animation 500 ms later. When the box animation ends, a looping
 * box replaces it and the back button appears, along with the unlock button and next-unit text
 * outside bonus mode. For award types up to 2 outside bonus mode, the award group scales in
 * partway through the box animation. onCompletion queues one follow-up sound chosen by bonus mode
 * and award type. Button clicks go to the ActionListener.
 */
package com.evdanix.module_maincourse.kidsPlay.view.customView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evdanix.module_library.support.media.QueuedMediaPlayer;
import com.evdanix.module_library.utils.AnimationHelper;
import com.evdanix.module_library.widget.BaseDialogView;
import com.evdanix.module_library.widget.SimpleLottieAnimationView;
import com.evdanix.module_maincourse.R;
import com.evdanix.module_maincourse.kidsPlay.logic.MusicRes;
import com.evdanix.module_maincourse.kidsPlay.logic.PlayController;

public class OpenTreasureDialog extends BaseDialogView implements  QueuedMediaPlayer.PlaybackListener {
    private static final String TAG = "OpenTreasureDialog";
    public interface ActionListener {
        void onUnlock();
        void onBack();
    }

    /**
     * 1 selects the puzzle award and 2 the star award. Any other value hides the award views.
     */
    private int awardType;

    private SimpleLottieAnimationView awardAnimation;
    private SimpleLottieAnimationView boxAnimation;
    private View multiplySignal;
    private View starNum;
    private View backButton;
    private View unlockButton;
    private View nextUnitText;
    private ConstraintLayout awardGroup;
    private OpenTreasureDialog.ActionListener actionListener;
    private PlayController presenter;
    private boolean isBonus;
    /**
     * Guards onCompletion so the follow-up sound is requested at most once per dialog.
     */
    private boolean completed=false;

    public OpenTreasureDialog(Context context, int awardType,boolean isBonus) {
        super(context);
        this.awardType = awardType;
        presenter = new PlayController(this);
        this.isBonus = isBonus;

    }

    @Override
    public void onCompletion() {
        if (!completed) {
            completed = true;

            // Bonus mode always plays the same praise sound. Otherwise only types 1 and 2 have a
            // sound, and other types play nothing.
            if (isBonus) {
                presenter.playSound(MusicRes.youAreGreat);
            }else {
                if(awardType == 1){
                    presenter.playSound(MusicRes.collectPuzzle);
                }else if (awardType == 2){
                    presenter.playSound(MusicRes.collectStar);
                }
            }
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.mc_kp_open_treasure_dialog;
    }

    @Override
    protected void configView(View root) {
        backButton = get(R.id.back);
        unlockButton = get(R.id.unlock_imageView);
        nextUnitText = get(R.id.next_unit_textView);
        awardAnimation = (SimpleLottieAnimationView) get(R.id.award_image);
        boxAnimation = (SimpleLottieAnimationView) get(R.id.box);
        multiplySignal = get(R.id.multiply_signal);//乘号
        starNum = get(R.id.star_num);
        awardGroup = (ConstraintLayout) get(R.id.award_group);
        boxAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The one-shot box is stopped and hidden before the looping box, looked up from
                // the root, takes its place.
                boxAnimation.cancelAnimation();
                boxAnimation.setVisibility(View.INVISIBLE);
                SimpleLottieAnimationView boxLoopAnimation = root.findViewById(R.id.box_loop);
                boxLoopAnimation.setVisibility(View.VISIBLE);
                boxLoopAnimation.playAnimation();
                Log.i(TAG, "onAnimationEnd: end");
                backButton.setVisibility(View.VISIBLE);
                // Bonus mode offers only the back action.
                if (!isBonus){
                    unlockButton.setVisibility(View.VISIBLE);
                    nextUnitText.setVisibility(View.VISIBLE);
                }
            }
        });

        // The condition also holds for types 0 and below, whose award images setAwardType hides,
        // so for them only the group scale runs.
        if (awardType <= 2&&!isBonus){
            boxAnimation.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                // Per-listener flag so the award group scales in only once, however many updates
                // follow.
                boolean triggered = false;
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float frame = (float) animation.getAnimatedValue();
                    // The scale-in starts on the first update whose animated value passes 0.3,
                    // scaling the group from 0.3 to 1 over 300 ms.
                    if (!triggered && frame > 0.3F) {
                        triggered = true;
                        AnimationHelper.scaleFromPivot(awardGroup, 300, 0.3F, 1.0F, 0.3F,1f,null);
                    }
                }
            });
        }

        // Runs after the award views are bound, because it changes their source or visibility.
        setAwardType(awardType);

        setOnClickListener(this, new int[]{R.id.unlock_imageView, R.id.back});
    }

    private void setAwardType(int awardType) {
        if (awardType == 1){//拼图
            awardAnimation.setResDir("kp_puzzle");
        }else if (awardType == 2){//星星
            awardAnimation.setResDir("kp_star");
        }else {
            awardAnimation.setVisibility(View.INVISIBLE);
            multiplySignal.setVisibility(View.INVISIBLE);
            starNum.setVisibility(View.INVISIBLE);
        }
    }

    public void setActionListener(OpenTreasureDialog.ActionListener actionListener){
        this.actionListener = actionListener;
    }

    @Override
    public void onClick(View view) {
        // The base class's checkClickAccess can veto clicks. With no listener set, clicks do
        // nothing.
        if (!checkClickAccess()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.unlock_imageView) {
            if (actionListener!=null){
                actionListener.onUnlock();
            }
        } else if (id == R.id.back) {
            if (actionListener!=null){
                actionListener.onBack();
            }
        }
    }

    @Override
    protected Animator onShowInAnimator(View dialogView) {
        // The box starts 500 ms after the show-in begins, and the base show-in animator is applied
        // to the box view.
        boxAnimation.postDelayed(new Runnable() {
            @Override
            public void run() {
                boxAnimation.playAnimation();
            }
        },500);
        return super.onShowInAnimator(boxAnimation);
    }

    @Override
    public void show() {
        super.show();
        // The opening sound is requested after the dialog's own show.
        presenter.playSound(MusicRes.boxPen);
    }
}
