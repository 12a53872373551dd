/*
 * Shows a dimmed overlay when a song ends, with a replay button, an optional second button and a
 * back button. showComplete stores the title and mode fields that configView reads, then shows the
 * dialog. The buttons appear one after another through chained animations: the first button, then
 * the second button when autoAdvance is set, then the back button and title together. All buttons
 * stay disabled until the back button's animation ends. Clicks go through the hosting APresenter's
 * checks before they reach the CompleteListener and close the dialog.
 */
package com.evdanix.module_singsong.details.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;

import androidx.appcompat.widget.AppCompatTextView;

import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.download.AnimationEndListener;
import com.evdanix.module_library.utils.AnimationHelper;
import com.evdanix.module_library.widget.BaseDialogView;
import com.evdanix.module_singsong.R;

public class ListenCompleteDialog extends BaseDialogView {

  private CompleteListener listener;
  private AppCompatTextView titleView;
  private View firstButton;
  private View secondButton;
  private View backButton;
  /**
   * Chooses the button set: when true, the second button is shown and animated between the first
   * and back buttons.
   */
  private boolean autoAdvance = true;
  private String titleText = "";

  public ListenCompleteDialog(Context context) {
    super(context);
  }

  public void setOnComplete(CompleteListener listener) {
    this.listener = listener;
  }

  @Override
  protected int getLayoutResource() {
    return R.layout.ss_sing_complete_dialog;
  }

  @Override
  protected void configView(View view) {
    setBackgroundColor(Color.parseColor("#B3000000"));
    titleView = (AppCompatTextView) get(R.id.complete_title);
    firstButton = get(R.id.first);
    secondButton = get(R.id.second);
    backButton = get(R.id.complete_back);
    titleView.setVisibility(View.INVISIBLE);
    backButton.setVisibility(View.INVISIBLE);
    firstButton.setVisibility(View.INVISIBLE);
    // Without autoAdvance the button is GONE rather than INVISIBLE, so it takes no space and is
    // never animated in.
    secondButton.setVisibility(autoAdvance ? View.INVISIBLE : View.GONE);
    firstButton.setOnClickListener(this);
    secondButton.setOnClickListener(this);
    backButton.setOnClickListener(this);
    titleView.setText(titleText);
    // Buttons ignore taps while they are still animating in; only startBackAnimation's end
    // callback re-enables them.
    setAllBtnEnable(false);
    // Fades the whole overlay in over 2100 ms while the button chain runs alongside it; the
    // listener adds nothing beyond the base behaviour.
    AnimationHelper.fadeIn(this, 2100, 1.0f, new AnimatorListenerAdapter() {
      @Override
      public void onAnimationStart(Animator animator) {
        super.onAnimationStart(animator);
      }
    });
    startFirstAnimation();
  }

  private void startFirstAnimation() {
    AnimationHelper.scaleIn(firstButton, 700, new AnimationEndListener() {
      @Override
      public void onAnimationEnd(Animation animation) {
        // Picks the next link in the chain; without the second button, the chain goes straight to
        // the back button and title.
        if (autoAdvance) {
          startSecondAnimation();
        } else {
          startBackAnimation();
        }
        firstButton.clearAnimation();
      }
    });
  }

  private void startSecondAnimation() {
    AnimationHelper.scaleIn(secondButton, 700, new AnimationEndListener() {
      @Override
      public void onAnimationEnd(Animation animation) {
        startBackAnimation();
        secondButton.clearAnimation();
      }
    });
  }

  private void startBackAnimation() {
    AnimationHelper.slideUpIn(backButton, 500, -1.5f, new AnimationEndListener() {
      @Override
      public void onAnimationEnd(Animation animation) {
        backButton.clearAnimation();
        // The title slides in alongside the back button but is not waited for; this is the only
        // place the buttons become usable.
        setAllBtnEnable(true);
      }
    });
    AnimationHelper.slideUpIn(titleView, 500, -1.5f, null);
  }

  @Override
  public void onClick(View view) {
    int vid = view.getId();
    Context context = getContext();
    // If the context is not an APresenter, a click does nothing and the dialog stays open.
    if (context instanceof APresenter) {
      APresenter presenter = (APresenter) context;
      if (!presenter.checkClickAccess()) return;
      // Back is handled before the network check, so it closes the dialog even when offline.
      if (vid == R.id.complete_back) {
        if (listener != null) {
          listener.onBackClick();
        }
        dismiss();
        return;
      }
      // Returning here leaves the dialog open, so the user can try replay or the second button
      // again.
      if (presenter.checkIfNoNetWithToast()) return;
      if (vid == R.id.first) {
        if (listener != null) {
          listener.onReplayClick();
        }
      } else if (vid == R.id.second) {
        if (listener != null) {
          listener.onShareNextClick();
        }
      }
      dismiss();
    }
  }

  /**
   * Sets the title and mode before showing, because configView applies them to the views.
   */
  public void showComplete(String title, boolean autoAdvance) {
    this.titleText = title;
    this.autoAdvance = autoAdvance;
    super.show();
  }

  private void setAllBtnEnable(boolean enable) {
    firstButton.setEnabled(enable);
    secondButton.setEnabled(enable);
    backButton.setEnabled(enable);
  }

  public interface CompleteListener {

    void onReplayClick();

    void onShareNextClick();

    void onBackClick();
  }
}
