package com.evdanix.module_library.widget.flipView;

/**
 * Sets up a FlipView from a builder.
 */
public class FlipViewHelper {

    /**
     * DEFAULT keeps the view's own card layout; SELF_DEFINE takes the builder's FlipConfig.
     */
    public enum Mode {
        DEFAULT, SELF_DEFINE
    }

    public static void attach(FlipView flipView, FlipViewBuilder builder, Mode mode) {
        if (mode == Mode.SELF_DEFINE && builder.flipConfig != null) {
            flipView.setFlipConfig(builder.flipConfig);
        }
        flipView.setRecordTimes(builder.recordTimes);
        flipView.setLooping(builder.looping);
        flipView.setOverFlipEnabled(builder.overFlipEnabled);
        flipView.setOverFlipMode(builder.overFlipMode);
        flipView.setOnFlipReadyListener(builder.onReadyListener);
        flipView.setOnFlipListener(builder.onFlipListener);
        flipView.setOnOverFlipListener(builder.onOverFlipListener);
        flipView.setOnFlipEndListener(builder.onFlipEndListener);
        // The adapter comes last, so the first page is laid out with the listeners in place.
        flipView.setAdapter(builder.adapter);
    }
}
