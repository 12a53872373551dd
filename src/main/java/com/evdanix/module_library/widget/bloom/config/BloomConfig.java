package com.evdanix.module_library.widget.bloom.config;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * How a bloom runs: its duration (ms), the part of it after which particles fade, the range of the
 * particles' starting scale, how far (px) they fly and how, the point inside the view they fly
 * from, and the scale effect over the run.
 */
public class BloomConfig {
    public final int duration;
    public final float fadeStart;
    public final float fadeEnd;
    public final float minScale;
    public final float maxScale;
    public final int distance;
    public final Interpolator interpolator;
    public final int x;
    public final int y;
    public final ScaleEffect effect;

    private BloomConfig(Builder b) {
        duration = b.duration;
        fadeStart = b.fadeStart;
        fadeEnd = b.fadeEnd;
        minScale = b.minScale;
        maxScale = b.maxScale;
        distance = b.distance;
        interpolator = b.interpolator;
        x = b.x;
        y = b.y;
        effect = b.effect;
    }

    public static class Builder {
        private int duration = 500;
        private float fadeStart = 0f;
        private float fadeEnd = 1f;
        private float minScale = 1f;
        private float maxScale = 1f;
        private int distance = 0;
        private Interpolator interpolator = new LinearInterpolator();
        private int x = -1;
        private int y = -1;
        private ScaleEffect effect = new ScaleEffect(1f, 1f);

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        /** Each particle starts to fade at a random point between the two fractions of the run. */
        public Builder setFadeRange(float start, float end) {
            this.fadeStart = start;
            this.fadeEnd = end;
            return this;
        }

        public Builder setScaleRange(float min, float max) {
            this.minScale = min;
            this.maxScale = max;
            return this;
        }

        public Builder setTransition(int distance, Interpolator interpolator) {
            this.distance = distance;
            this.interpolator = interpolator;
            return this;
        }

        /** The point (px, in the view) the particles fly away from; the centre when not set. */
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
