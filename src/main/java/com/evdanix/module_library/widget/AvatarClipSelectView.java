/*
 * Shows a dialog overlay that offers camera, photo or cancel. showClipSelect builds the overlay,
 * stores the callback and shows it. Camera and photo taps call the callback and then dismiss the
 * overlay. Cancel, and taps on the content root outside the labels, only dismiss it.
 */
package com.evdanix.module_library.widget;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.evdanix.module_library.R;

public class AvatarClipSelectView extends BaseDialogView {

    public interface ClipSelect {
        void onCameraSelected();

        void onPhotoSelected();
    }

    private ClipSelect clipSelect;

    public AvatarClipSelectView(Context context) {
        super(context);
    }

    public static void showClipSelect(Context context, ClipSelect clipSelect) {
        AvatarClipSelectView avatarClipSelectView = new AvatarClipSelectView(context);
        // The callback is read only when a label is tapped, so it must be set before any tap can
        // happen; here that is before show().
        avatarClipSelectView.setIClipSelect(clipSelect);
        avatarClipSelectView.show();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.lib_layout_clip_select;
    }

    @Override
    protected void configView(View contentView) {
        // These listeners are wired from configView(), which BaseDialogView runs during show().
        // Until then the labels have no handlers.
        AppCompatTextView cameraTextView = contentView.findViewById(R.id.camera);
        cameraTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no null check, so the camera and photo labels need setIClipSelect to
                // have been called.
                clipSelect.onCameraSelected();
                dismiss();
            }
        });
        AppCompatTextView photoTextView = contentView.findViewById(R.id.photo);
        photoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clipSelect.onPhotoSelected();
                dismiss();
            }
        });
        AppCompatTextView cancelTextView = contentView.findViewById(R.id.cancel);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Taps that land on the content root itself close the overlay, in the same way as tapping
        // cancel.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setIClipSelect(ClipSelect clipSelect) {
        this.clipSelect = clipSelect;
    }
}
