/*
 * Shows a loading dialog for picture books with a progress text and a back button. The show-in
 * animator holds alpha at 1 for three seconds, and the show-out animator fades it from 1 to 0 over
 * two seconds. Tapping back closes the dialog and fires the callback, but only after a callback
 * has been set.
 */
package com.evdanix.module_maincourse.pictureBook.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evdanix.module_library.download.Callback;
import com.evdanix.module_library.widget.BaseDialogView;
import com.evdanix.module_maincourse.R;

public class LoadingPictureBookDialog extends BaseDialogView implements View.OnClickListener {
    private TextView loadingText;
    private View backView;
    private Callback callBack;

    public LoadingPictureBookDialog(Context mContext) {
        super(mContext);
        this.mContext = mContext;
    }

    @Override
    protected Animator onShowOutAnimator(View dialogView) {
        // ObjectAnimator changes the "alpha" property on the dialog object itself through its
        // setAlpha method.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "alpha", 1, 0);
        objectAnimator.setDuration(2000);
        return objectAnimator;
    }

    @Override
    protected Animator onShowInAnimator(View dialogView) {
        // Going from 1 to 1 changes nothing visible; the entry animation only lasts 3000 ms.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "alpha", 1, 1);
        objectAnimator.setDuration(3000);
        return objectAnimator;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.mc_pb_loading_pb_dialog;
    }

    @Override
    protected void configView(View view) {
        // setLoadingText and hideBackButton use the views found here, so calling either before
        // configView runs throws NullPointerException.
        loadingText = (TextView) view.findViewById(R.id.loading_progress_textView);
        backView = view.findViewById(R.id.back);

        backView.setOnClickListener(this);
    }

    public void setLoadingText(String text) {
        loadingText.setText(text);
    }


    @Override
    public void onClick(View v) {
        // super.onClick runs first for every click, even when no callback is set.
        super.onClick(v);
        if (v.getId() == R.id.back) {
            if (callBack != null) {
                // dismiss runs before the callback, so the callback sees the dialog already
                // closing.
                dismiss();
                callBack.callBack();
            }
        }
    }

    public void setSimpleCallBack(Callback callBack) {
        this.callBack = callBack;
    }

    public void hideBackButton() {
        backView.setVisibility(View.GONE);
    }
}
