/*
 * Collects the settings and listeners that FlipViewHelper.attach copies onto a FlipView, one field
 * per setting. Each setter stores a single value and returns the same builder, so calls can be
 * chained in any order. The fields are package-private because the helper reads them directly. The
 * helper applies flipConfig only in SELF_DEFINE mode, sets the adapter after every listener, and
 * does not read the context field.
 */
package com.evdanix.module_library.widget.flipView;

import android.content.Context;
import android.widget.ListAdapter;

/**
 * What FlipViewHelper sets on a FlipView.
 */
public class FlipViewBuilder {
    Context context;
    ListAdapter adapter;
    /**
     * Applied only when attach is called with Mode.SELF_DEFINE and this is not null; otherwise the
     * view keeps its own card layout.
     */
    FlipView.FlipConfig flipConfig;
    /**
     * The array reference itself is kept, so changes made to that array before attach runs are
     * still seen by the FlipView.
     */
    int[] recordTimes;
    FlipView.OnFlipReadyListener onReadyListener;
    FlipView.OnFlipListener onFlipListener;
    FlipView.OnOverFlipListener onOverFlipListener;
    FlipView.OnFlipEndListener onFlipEndListener;
    boolean looping;
    /**
     * With no setters called, the defaults give over-flip on with the GLOW effect and no looping,
     * and the adapter and every listener are passed to the view as null.
     */
    boolean overFlipEnabled = true;
    OverFlipMode overFlipMode = OverFlipMode.GLOW;

    public FlipViewBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public FlipViewBuilder setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

    public FlipViewBuilder setFlipConfig(FlipView.FlipConfig flipConfig) {
        this.flipConfig = flipConfig;
        return this;
    }

    public FlipViewBuilder setRecordTimes(int[] recordTimes) {
        this.recordTimes = recordTimes;
        return this;
    }

    public FlipViewBuilder setOnReadyListener(FlipView.OnFlipReadyListener listener) {
        this.onReadyListener = listener;
        return this;
    }

    public FlipViewBuilder setOnFlipListener(FlipView.OnFlipListener listener) {
        this.onFlipListener = listener;
        return this;
    }

    public FlipViewBuilder setOnOverFlipListener(FlipView.OnOverFlipListener listener) {
        this.onOverFlipListener = listener;
        return this;
    }

    public FlipViewBuilder setOnFlipEndListener(FlipView.OnFlipEndListener listener) {
        this.onFlipEndListener = listener;
        return this;
    }

    public FlipViewBuilder setLooping(boolean looping) {
        this.looping = looping;
        return this;
    }

    public FlipViewBuilder setOverFlipEnabled(boolean overFlipEnabled) {
        this.overFlipEnabled = overFlipEnabled;
        return this;
    }

    public FlipViewBuilder setOverFlipMode(OverFlipMode overFlipMode) {
        this.overFlipMode = overFlipMode;
        return this;
    }
}
