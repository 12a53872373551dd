package com.evdanix.module_library.widget.bloom.config;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * How a bloom runs: its duration; when each particle fades (a random point between fadeFrom and
 * fadeTo of the duration, then linearly to nothing); each particle's start size (a random factor
 * between scaleFrom and scaleTo); how far particles fly (up to distance px, along the
 * interpolator); where in the view the burst starts (x, y; -1 for the centre); and the end scale.
 */
public class BloomConfig {
    public final long duration;
    public final float fadeFrom;
    public final float fadeTo;
    public final float scaleFrom;
    public final float scaleTo;
    public final int distance;
    public final Interpolator interpolator;
    public final int x;
    public final int y;
    public final ScaleEffect effect;

    private BloomConfig(Builder b) {
        duration = b.duration;
        fadeFrom = b.fadeFrom;
        fadeTo = b.fadeTo;
        scaleFrom = b.scaleFrom;
        scaleTo = b.scaleTo;
        distance = b.distance;
        interpolator = b.interpolator;
        x = b.x;
        y = b.y;
        effect = b.effect;
    }

    public static class Builder {
        private long duration = 800;
        private float fadeFrom = 0.3f;
        private float fadeTo = 0.6f;
        private float scaleFrom = 0.5f;
        private float scaleTo = 1.2f;
        private int distance = 300;
        private Interpolator interpolator = new LinearInterpolator();
        private int x = -1;
        private int y = -1;
        private ScaleEffect effect = new ScaleEffect(1f, 1f);

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setFadeRange(float from, float to) {
            this.fadeFrom = from;
            this.fadeTo = to;
            return this;
        }

        public Builder setScaleRange(float from, float to) {
            this.scaleFrom = from;
            this.scaleTo = to;
            return this;
        }

        public Builder setTransition(int distance, Interpolator interpolator) {
            this.distance = distance;
            this.interpolator = interpolator;
            return this;
        }

        public Builder setPosition(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder setEffect(ScaleEffect effect) {
            this.effect = effect;
            return this;
        }

        public BloomConfig build() {
            return new BloomConfig(this);
        }
    }
}
