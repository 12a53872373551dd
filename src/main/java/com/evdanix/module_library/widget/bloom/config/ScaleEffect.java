package com.evdanix.module_library.widget.bloom.config;

/**
 * The scale every particle reaches at the end of a bloom, as factors of its starting scale.
 */
public class ScaleEffect {
    final float endScaleX;
    final float endScaleY;

    public ScaleEffect(float endScaleX, float endScaleY) {
        this.endScaleX = endScaleX;
        this.endScaleY = endScaleY;
    }

    public float scaleX(float start, float progress) {
        return start + (start * endScaleX - start) * progress;
    }

    public float scaleY(float start, float progress) {
        return start + (start * endScaleY - start) * progress;
    }
}
