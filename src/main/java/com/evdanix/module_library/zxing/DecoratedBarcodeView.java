/*
 * Stacks a full-size BarcodeView with a full-size ViewfinderView above it, both created by
 * initialize from every constructor, and links the viewfinder to the preview. decodeContinuous
 * wraps the caller's callback: results pass straight through, while each possible result point is
 * first added to the viewfinder before the list goes on to the caller. resume and pause only
 * forward to the barcode view. onKeyDown handles the camera, focus and volume keys itself and
 * passes every other key to FrameLayout.
 */
package com.evdanix.module_library.zxing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.evdanix.module_library.zxing.view.BarcodeResult;
import com.evdanix.module_library.zxing.view.ResultCallback;
import com.google.zxing.ResultPoint;

import java.util.List;

/**
 * A BarcodeView with the ViewfinderView drawn over it. The volume keys switch the torch (down
 * off, up on) and the camera/focus keys are swallowed.
 */
public class DecoratedBarcodeView extends FrameLayout {
    private BarcodeView barcodeView;
    private ViewfinderView viewFinder;

    public DecoratedBarcodeView(Context context) {
        super(context);
        initialize();
    }

    public DecoratedBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public DecoratedBarcodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        barcodeView = new BarcodeView(getContext());
        // Added first, so FrameLayout draws it underneath the viewfinder added next.
        addView(barcodeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewFinder = new ViewfinderView(getContext(), null);
        addView(viewFinder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewFinder.setCameraPreview(barcodeView);
    }

    public BarcodeView getBarcodeView() {
        return barcodeView;
    }

    public ViewfinderView getViewFinder() {
        return viewFinder;
    }

    /** The possible result points are also drawn on the viewfinder. */
    public void decodeContinuous(final ResultCallback callback) {
        barcodeView.decodeContinuous(new ResultCallback() {
            @Override
            public void onBarcodeResult(BarcodeResult result) {
                callback.onBarcodeResult(result);
            }

            @Override
            public void onPossibleResultPoints(List<ResultPoint> resultPoints) {
                // Every point is added to the viewfinder before the caller hears of any, and the
                // same list object is then passed on to the caller.
                for (ResultPoint point : resultPoints) {
                    viewFinder.addPossibleResultPoint(point);
                }
                callback.onPossibleResultPoints(resultPoints);
            }
        });
    }

    public void resume() {
        barcodeView.resume();
    }

    public void pause() {
        barcodeView.pause();
    }

    /**
     * Returning true consumes the key, so focus and camera presses end here, and the volume keys
     * only switch the torch instead of going on to super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_CAMERA:
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                barcodeView.setTorch(false);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                barcodeView.setTorch(true);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
